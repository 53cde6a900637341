package com.lannotia.core.accessibility.utils;

/**
 * Told by the screen layout service when the soft keyboard comes up or goes away.
 */
public interface KeyboardVisibilityListener {
	void onKeyboardVisible();
	void onKeyboardHidden();
}
