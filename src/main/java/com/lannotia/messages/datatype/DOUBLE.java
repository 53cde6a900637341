/*
 * Double parameter stored as 8 bytes in little-endian order. DataOutputStream writes the
 * big-endian IEEE 754 form, convert reverses those bytes, and parse reverses them back before
 * reading.
 */
package com.lannotia.messages.datatype;

import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DOUBLE extends ApGenericParamDataType<Double>{

	private static final long serialVersionUID = 1L;
	private Double data 	= 0.0;
	
	public static DOUBLE createInstance(){
		return new DOUBLE();
	}
	
	@Override	
	public Double getData() {
		return data;
	}

	@Override	
	public void setData(Double value) {
		data = value;		
	}
	
	@Override
	public byte[] convert(){
		
		// Falls back to 8 zero bytes if writing fails.
		byte[] rawData = new byte[8];
		
		try{
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			DataOutputStream datastream = new DataOutputStream(bytestream);

			datastream.writeDouble(data);
			datastream.flush();
			
			rawData =  bytestream.toByteArray();		
			
		}catch(Exception e){
			ApLog.printStackTrace(e);
		}		
		
		// Swaps each byte with its mirror; e.g. 1.0 is 3F F0 00 00 00 00 00 00 big-endian and
		// becomes 00 00 00 00 00 00 F0 3F.
		for(int i = 0; i < rawData.length/2;i++){
			byte b = rawData[i];
			rawData[i] = rawData[rawData.length -1 - i];
			rawData[rawData.length -1 - i] = b;
		}
		
		return rawData;		
	}
	
	@Override
	protected void __Parse(byte[] data, int startIndex,int length) throws Exception {		
		if(data == null){
			throw new Exception("Data is Null");
		}		
		
		// Copies length bytes from startIndex; the length is not checked against 8 here.
		byte[] tempData=new byte[length]; 
		for(int i =0; i < length; i++) 
		{ 
			tempData[i] = data[startIndex+i]; 
		}
		
		for(int i = 0; i < tempData.length/2;i++){
			byte b = tempData[i];
			tempData[i] = tempData[tempData.length -1 - i];
			tempData[tempData.length -1 - i] = b;
		}
		
		ByteArrayInputStream instream = new ByteArrayInputStream(tempData);
		DataInputStream stream = new DataInputStream(instream);		
		
		try {
			// readDouble needs eight bytes, so a shorter length throws an EOFException, which is
			// logged and leaves the previous value in place.
			this.data = stream.readDouble();
		} catch (IOException e) {
			ApLog.printStackTrace(e);
		}
	}

	@Override
	public int getDataLength() {
		return 8;
	}

	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.DOUBLE;
	}
}
