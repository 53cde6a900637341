/*
 * Holds an unsigned 32-bit value in a signed int field, accepting 0 to 4294967295 on construction
 * and converting back by adding 2^32 when the stored int is negative. Serialization writes and
 * reads the raw four bytes through data streams, and equals compares the converted long values.
 */
package com.lannotia.messages.datatype.unsigned;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UnsignedInteger
       implements SerializationInterface, Cloneable {

   private static final long serialVersionUID = 1L;
   private int _data;

   // Constants
   public static final long MAX_INTEGER_VALUE = 4294967295L;

   // Constructors
   public UnsignedInteger() {
       _data = 0;
   }

   public UnsignedInteger(int pData) {
       if (pData < 0 || pData > MAX_INTEGER_VALUE) {
           throw new RuntimeException("Exception in UnsignedInteger. Attempt to assign value beyond maximum range of an unsigned int, value="+pData);
       }
       _data = pData;
   }

   public UnsignedInteger(long pData) {
       if (pData > MAX_INTEGER_VALUE || pData < 0) {
           throw new RuntimeException("Exception in UnsignedInteger. Attempt to assign value beyond maximum range of an unsigned int.");
       }
       // Values above Integer.MAX_VALUE wrap to negative ints here, e.g. 3000000000 becomes
       // -1294967296.
       _data = (int) pData;
   }

   public double doubleValue() {
       double temp;

       if (_data < 0) {
           temp = MAX_INTEGER_VALUE + _data + 1;
       } else {
           temp = _data;
       }
      
       return temp;
   }

   
   public float floatValue() {
	       float temp;

	       if (_data < 0) {
	           temp = MAX_INTEGER_VALUE + _data + 1;
	       } else {
	           temp = _data;
	       }
	      
	       return temp;
	   
   }
   public long longValue() {
       long temp;

       if (_data < 0) {
           // MAX_INTEGER_VALUE + 1 is 2^32, so -1294967296 maps back to 3000000000 and -1 to
           // 4294967295.
           temp = MAX_INTEGER_VALUE + _data + 1;
       } else {
           temp = _data;
       }
       return temp;
   }

   public void serialize(DataOutputStream outputStream) {
       try {
           // writeInt puts the raw bits out big-endian, so readInt in deSerialize restores the
           // same value, negative ints included; a stream failure becomes a RuntimeException.
           outputStream.writeInt(_data);
       } catch (IOException e) {
           throw new RuntimeException("Exception in UnsignedShort. Error writing to file.");
       }
   }

   public void deSerialize(DataInputStream inputStream) {
       try {
           _data = inputStream.readInt();
       } catch (IOException e) {
           throw new RuntimeException("Exception in UnsignedShort. Error reading from file.");
       }
   }

   public String toString() {
       Long temp = longValue();
       return temp.toString();
   }


   public Object clone() {
       Object newObject;

       try {
           // The only instance field is an int, so the field-by-field copy from Object.clone gives
           // an independent value.
           newObject = super.clone();
       } catch (CloneNotSupportedException e) {
           throw new RuntimeException("Exception in UnsignedByte. Error cloning object.");
       }
       return newObject;
   }

   public boolean equals(Object obj) {
       boolean equal = false;
       // An object of another class, a subclass included, is never equal.
       if (getClass() == obj.getClass()) {
           long myValue = longValue();
           long objValue = ((UnsignedInteger)obj).longValue();
           if (myValue == objValue) {
               equal = true;
           } else {
               equal = false;
           }
       }
       return equal;
   }
}
