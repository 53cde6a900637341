/*
 * Declares two notifications: bearer link connected, and hub disposed.
 */
package com.lannotia.tools;

public interface IToolHubCallback
{
	public void onBearerLinkConnected();
	public void onDisposed();
}
