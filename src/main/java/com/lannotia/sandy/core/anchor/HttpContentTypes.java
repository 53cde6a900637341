/*
 * Defines MIME type strings for JSON, XML and form-encoded HTTP bodies.
 */
package com.lannotia.sandy.core.anchor;

public class HttpContentTypes {

    public static final String Json = "application/json";
    public static final String Xml = "application/xml";
    public static final String UrlEncoded = "application/x-www-form-urlencoded";

}
