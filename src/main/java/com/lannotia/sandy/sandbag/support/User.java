/*
 * Plain holder of a user's id, names and email, all starting null.
 */
package com.lannotia.sandy.sandbag.support;

public class User
{
    public String id;
    public String displayName;
    public String firstName;
    public String lastName;
    public String email;
}
