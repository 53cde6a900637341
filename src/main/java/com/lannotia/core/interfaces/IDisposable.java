/*
 * A contract for objects that release their resources when dispose is called.
 */
package com.lannotia.core.interfaces;

public interface IDisposable {
	public void dispose();
}
