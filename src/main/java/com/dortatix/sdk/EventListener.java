package com.dortatix.sdk;

/**
 * The listeners AppActivity keeps by event name in eventListeners ("*" for every event). It names
 * no callback, so dispatchEvent has none to invoke.
 */
public interface EventListener {
}
