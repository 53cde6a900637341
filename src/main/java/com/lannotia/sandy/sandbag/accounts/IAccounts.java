/*
 * Exposes the user principal that handles login, logout and account queries.
 */
package com.lannotia.sandy.sandbag.accounts;

public interface IAccounts
{
    // UI
    IUserPrincipal getUserPrincipal();

}
