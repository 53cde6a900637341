package com.lannotia.core.utils;

/**
 * String checks and conversions shared by the app.
 */
public class StringUtils {

    public static final String NOT_AVAILABLE = "Not Available";

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * True for a string that holds something besides blanks.
     */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * The value as it is reported, or "Not Available" when it is not valid.
     */
    public static String format(String value) {
        return isValid(value) ? value : NOT_AVAILABLE;
    }

    public static boolean containsIgnoreCase(String value, String part) {
        if (value == null || part == null) {
            return false;
        }
        return value.toLowerCase().contains(part.toLowerCase());
    }

    public static String join(String[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(values[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Two hex digits a byte, no separators: 20 bytes give 40 characters.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }
}
