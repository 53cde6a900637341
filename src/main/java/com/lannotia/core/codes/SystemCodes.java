package com.lannotia.core.codes;

/**
 * Base class that holds all the codes that belong to the core framework
 */
public class SystemCodes {
    public static final int DEFAULT_ERROR = 0xffffffff;// -1
    
    /** operation was successful */
    public static final int OK                   = (0x00000001);
    
    /** operation failed some common code */
    public static final int ERROR                = (0x00008000);
    
    /** operation failed some unrecoverable code **/
    public static final int FATAL_ERROR          = (0x00008001);

    /** operation failed because the request if for operation that isn't allowed **/
    public static final int AUTHORIZATION_EXECPTION = ERROR + 2;

    /** request cannot be served, method not supported **/
    public static final int NOT_SUPPORTED = ERROR + 3;
    
    /** mask used to indicate error codes **/
    private static final int ERROR_MASK = 0x00008000;
    
    /**
     * method used to get the module identifier form the given code
     * @param code system code
     * @return code's module identifier
     */
    public static short getModuleIdentifier(int code){
        return (short) ((~(0xFFFF) & code) >> 16);
    }
    
    /**
     * method used to check if the given status code belong to an error code or not
     * @param statusCode
     * @return true if the given code is error code else false.
     */
    public static boolean isError(int statusCode) {
        return (((short) (0xFFFF & statusCode)) & ERROR_MASK) == ERROR_MASK;
    }
    
    /**
     * gets the code belonging from the given code which is got from removing the module identifier
     * and the error bit
     * @param code
     * @return code
     */
    public static short getCode(int code){
        return (short) ((code) & 0x7fff);
    }
    
}
