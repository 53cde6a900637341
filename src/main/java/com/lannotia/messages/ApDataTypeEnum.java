/*
 * Maps each data type tag to and from the byte code used on the wire. The codes are assigned
 * explicitly in the switches rather than taken from ordinal(), because the declaration order and
 * the code order differ.
 */
package com.lannotia.messages;

public enum ApDataTypeEnum {
	NONE,
	UINT_8,
	INT_16,
	UINT_16,
	INT_32,
	UINT_32,
	INT_64,
	DOUBLE,
	STRING_ASCII,
	STRING_UNICODE,
	STRING_BASE64,
	ARRAY_BYTE,ARRAY_RAWBYTE,STRUCT,DATE_TIME;

	public byte getByteValue(){
		return getByteValue(this);
	}
	
	public static byte getByteValue(ApDataTypeEnum dateType){
		byte temp = 0;
		switch (dateType) {
		case NONE:
			temp = 0;
			break;
		case UINT_8:
			temp = 1;
			break;
		case INT_16:
			temp = 2;
			break;
		case UINT_16:
			temp = 3;
			break;
		case INT_32:
			temp = 4;
			break;
		case UINT_32:
			temp = 5;
			break;
		case INT_64:
			temp = 6;
			break;
		case DOUBLE:
			temp = 7;
			break;
		case STRING_ASCII:
			temp = 8;
			break;
		// STRING_UNICODE is declared before STRING_BASE64 but takes code 11, while STRING_BASE64
		// takes 9, so ordinal() would not match these codes.
		case STRING_BASE64:
			temp =9;
			break;
		case ARRAY_BYTE:
			temp = 10;
			break;
		case STRING_UNICODE:
			temp = 11;
			break;
		case STRUCT:
			temp= 12;
			break;
		case ARRAY_RAWBYTE:
			temp =13;
			break;
		case DATE_TIME:
			temp = 14;
			break;
		default:
			break;
		}
		return temp;
	}
	public static ApDataTypeEnum getEnum(byte b){
		// Any byte outside 0 to 14, negatives included, falls through to NONE, so an unknown code
		// cannot be told apart from code 0.
		ApDataTypeEnum dataType = NONE;
		switch (b) {
		case 0:
			dataType = NONE;
			break;
		case 1:
			dataType = UINT_8;
			break;
		case 2:
			dataType = INT_16;
			break;
		case 3:
			dataType = UINT_16;
			break;
		case 4:
			dataType = INT_32;
			break;
		case 5:
			dataType = UINT_32;
			break;
		case 6:
			dataType = INT_64;
			break;
		case 7:
			dataType = DOUBLE;
			break;
		case 8:
			dataType = STRING_ASCII;
			break;
		case 11:
			dataType = STRING_UNICODE;
			break;
		case 9:
			dataType = STRING_BASE64;
			break;
		case 10:
			dataType = ARRAY_BYTE;
			break;
		case 12:
			dataType = STRUCT;
			break;
		case 13:
			dataType = ARRAY_RAWBYTE;
			break;
		case 14:
			dataType = DATE_TIME;
			break;
		default:
			break;
		}
		return dataType;
	}

}
