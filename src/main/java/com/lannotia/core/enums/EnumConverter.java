/*
 * Converts between values of type T, names and constants of enum E.
 */
package com.lannotia.core.enums;

public interface EnumConverter <T, E extends Enum<E>>{
    public static final String NONE = "NONE";
    
    public E getEnum(T object);
    public E getEnum(String name);
    public T getValue();
}
