/*
 * Defines status codes as public short constants: success codes are small positives and error
 * codes set the sign bit through a private mask, so isError only has to test for a negative value.
 * Two reflection lookups translate between constant names and values.
 */
package com.lannotia.diagnostics;

import java.lang.reflect.Field;

public final class StatusCodes {
    public static final short Completed = 1;
    public static final short Partial = 2;
    public static final short EndOfTransmission = 3;
    public static final short CaseExists = 0x21;

    /**
     * As a short, 0x8000 is -32768, so OR-ing or adding small offsets gives negative codes; for
     * example PermissionDenied is -32767 and CaseNotExists is -32735.
     */
    private static final short ERROR_MASK = (short)0x8000;
    public static final short Error = (short)(ERROR_MASK | 0x0);
    public static final short PermissionDenied = (short)(ERROR_MASK + 1);
    public static final short NotSupported = (short)(ERROR_MASK + 2);
    public static final short CaseNotExists = (short)(ERROR_MASK | CaseExists);
    public static final short NodeNotFound = (short)(ERROR_MASK + 3);
    public static final short Rejected = (short)(ERROR_MASK + 4);
    public static final short ContextNotExists = (short)(ERROR_MASK + 5);

    public static boolean isError(short status) {
        return status < 0;
    }

    /**
     * The name match ignores case and covers only public fields, so the private mask is never
     * matched; an unknown name returns -32768, which is the same value as Error.
     */
    public static int getStatusCode(String statusName) {
        int statusCode = ERROR_MASK;
        for (Field f : StatusCodes.class.getFields()) {
           try {
               String name = f.getName();
               if (name.equalsIgnoreCase(statusName)) {
                   statusCode = f.getShort(null);
                   break;
               }
           } catch (IllegalAccessException | IllegalArgumentException ignored) {
           }
        }
        return statusCode;
    }
    /**
     * The comparison uses the sign-extended short, so a caller must pass -32767 rather than 32769
     * to get PermissionDenied; the result is null when no constant matches.
     */
    public static String get(int status) {
        String statusCode = null;
        for (Field f : StatusCodes.class.getFields()) {
            try {
                short code = f.getShort(null);
                if (code == status) {
                    statusCode = f.getName();
                    break;
                }
            } catch (IllegalAccessException | IllegalArgumentException ignored) {
            }
        }
        return statusCode;
    }
}
