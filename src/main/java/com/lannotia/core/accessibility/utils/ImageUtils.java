package com.lannotia.core.accessibility.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for the images stored with tutorial steps.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Decodes PNG/JPEG bytes; null when they are empty or not an image.
	 */
	public static Bitmap decodeBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
