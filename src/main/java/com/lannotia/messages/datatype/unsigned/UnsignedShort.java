package com.lannotia.messages.datatype.unsigned;

/**
 * A 16-bit unsigned value, 0 to 65535.
 */
public class UnsignedShort {

    public static final int MAX_SHORT_VALUE = 65535;

    private int _data;

    /**
     * A negative value is a signed short's 16 bits (callers pass status codes such as -32764), so
     * it is stored as 65536 + value: -32764 gives 32772.
     */
    public UnsignedShort(int pData) {
        if (pData < Short.MIN_VALUE || pData > MAX_SHORT_VALUE) {
            throw new RuntimeException("Exception in UnsignedShort. Attempt to assign value beyond maximum range of an unsigned short, value=" + pData);
        }
        _data = pData & 0xFFFF;
    }

    /**
     * Takes the 16 bits as they are, so (short) 0xFFFF is 65535.
     */
    public UnsignedShort(short pData) {
        _data = pData & 0xFFFF;
    }

    public int intValue() {
        return _data;
    }

    public short shortValue() {
        return (short) _data;
    }

    public long longValue() {
        return _data;
    }

    public double doubleValue() {
        return _data;
    }

    public String toString() {
        return Integer.toString(_data);
    }

    public boolean equals(Object obj) {
        return obj instanceof UnsignedShort && ((UnsignedShort) obj)._data == _data;
    }

    public int hashCode() {
        return _data;
    }
}
