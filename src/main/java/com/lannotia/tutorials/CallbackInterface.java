/*
 * Single-method callback that hands one result of type T to its receiver.
 */
package com.lannotia.tutorials;

public interface CallbackInterface<T> {
	void returnResult(T result);
}
