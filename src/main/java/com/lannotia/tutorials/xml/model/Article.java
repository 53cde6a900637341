/*
 * Plain holder linking a titled, UUID-identified entry to its parent Section.
 */
package com.lannotia.tutorials.xml.model;

public class Article {

    public Section ParentSection;
    public String Title;
    public String UUID;
}
