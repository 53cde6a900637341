/*
 * Callback with no arguments, invoked when an asynchronous step finishes.
 */
package com.lannotia.firebase;

public interface ICompleteListener {
    void onComplete();
}
