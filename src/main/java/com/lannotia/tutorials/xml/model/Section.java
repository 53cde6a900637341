/*
 * Plain holder of a named Section and its list of Articles.
 */
package com.lannotia.tutorials.xml.model;

import java.util.List;

public class Section {
    public List<Article> Articles;
    public String Name;
}
