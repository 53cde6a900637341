/*
 * Plain pair of an identifier and a display name for a bulletin group.
 */
package com.lannotia.sandy.sandbag.support;

public class BulletinGroup
{
    public String id;
    public String displayName;
}
