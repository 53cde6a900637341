package com.lannotia.sandy.sandbag.accounts;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.string;

import javax.crypto.SealedObject;

/**
 * Login, logout and account queries for one user; most results carry an HTTP-style status.
 */
public interface IUserPrincipal
{

    /**
     * Plaintext credential variant; the sealed overload below takes an encrypted password and its
     * key instead.
     */
    TokenResult login(string userName, string password);

    /**
     * Login with a credential that is provided in encrypted format
     * @param userName user name in plaintext
     * @param encryptedPassword password encrypted using the encryptionKey
     * @param encryptionKey encryption key to use for decrypting the password
     * @return TokenResult
     */
    TokenResult login(string userName, SealedObject encryptedPassword, string encryptionKey);

    HttpResult logout() throws Exception;

    HttpResult getAccountStatus(string userName);

    /**
     * PIN login returns a plain SResult, not a TokenResult.
     */
    SResult pinLogin(string pin);

    UserAttributesResult getUserAttributes();

    HttpResult unlockAccount( string userName );

    string getPasswordResetUrl();
}
