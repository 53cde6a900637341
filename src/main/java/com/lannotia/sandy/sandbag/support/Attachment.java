/*
 * Plain data holder for one attachment's name, link, type, size and thumbnail.
 */
package com.lannotia.sandy.sandbag.support;

public class Attachment {

    public String name;
    public String url;
    public String mediaType;
    public long   size;
    public String thumbnailB64;
}
