/*
 * Length-prefixed byte-array parameter. A four-byte big-endian INT_32 holds the total size,
 * counting the prefix itself, and the raw bytes follow it. dataLen holds that total, is recomputed
 * whenever data is set or parsed, and sizes the buffer convert builds.
 */
package com.lannotia.messages.datatype;

import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

import java.nio.ByteBuffer;

public class ARRAY_RAWBYTE extends ApGenericParamDataType<byte[]>{

	private static final long serialVersionUID = 1L;
	private byte[] data;
	private INT_32 dataLen = new INT_32();
	
	public ARRAY_RAWBYTE(){
		// An empty value still takes up the 4-byte prefix, so the stored total starts at 4.
		dataLen.setData(dataLen.getDataLength());
	}
	
	public static ARRAY_RAWBYTE createInstance(){
		return new ARRAY_RAWBYTE();
	}
	
	@Override	
	public ApDataTypeEnum getType(){
		return ApDataTypeEnum.ARRAY_RAWBYTE;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public void setData(byte[] value) {		
		data = value;
		// E.g. 10 bytes make the total 14; null keeps it at 4.
		dataLen.setData(dataLen.getDataLength() + (value == null ? 0 : value.length));
	}
	
	public int getDataLength(){	
		return dataLen.getData();
	}
	
	/**
	 * Counts only the raw bytes, not the prefix, and needs data to be set.
	 */
	public int getByteDataLength(){	
		return data.length;
	}
	
	@Override
	protected void  __Parse(byte[] data, int startIndex,int length) {		
		try{
			if(data == null){
				throw new Exception("Data is Null");
			}
			
			// At least the four prefix bytes must follow startIndex.
			if(data.length < dataLen.getDataLength() + startIndex){
				throw new Exception("Insufficient Data Length");
			}
			
			int offset = startIndex;
			
			dataLen.parse(data, offset, dataLen.getDataLength());
			
			offset += dataLen.getDataLength();
			
			// The prefix counts itself; e.g. a prefix value of 14 leaves 10 raw bytes.
			int rawDataLength = dataLen.getData() - dataLen.getDataLength();
			
			if(rawDataLength > data.length - offset){
				throw new Exception("Insufficient Data Length");
			}
			
			if(rawDataLength > 0) {
				this.data = new byte[rawDataLength];
				System.arraycopy(data, offset, this.data, 0, rawDataLength);
			} else {
				// A total of 4 or less means no payload, which is stored as null.
				this.data = null;
			}
							
		}catch(Exception ex){
			// Errors are logged and swallowed rather than rethrown, and the total is recomputed
			// from whatever data is currently held.
			dataLen.setData(dataLen.getDataLength() + (this.data == null ? 0 : this.data.length));
			ApLog.printStackTrace(ex);
		}	
	}

	@Override
	public byte[] convert() {			
		// The buffer is sized from the stored total, so the prefix and the bytes fill it exactly
		// when dataLen matches data.
		byte[] buffer = new byte[dataLen.getData()];
		
		System.arraycopy(dataLen.convert(), 0, buffer, 0, dataLen.getDataLength());
		
		if(data != null)
			System.arraycopy(data,0, buffer, dataLen.getDataLength(), data.length);
		
		return buffer;
	}
	
	public void setData(byte[] bytes, int offset, int length){
		data = new byte[length];
		System.arraycopy(bytes, offset ,data, 0, length);		
		dataLen.setData(dataLen.getDataLength() +  (data != null ? data.length : 0));
	}
	public void setData(ByteBuffer byteBuffer, int offset, int length) {
		data = new byte[length];
		// Reading starts offset bytes past the buffer's current position and leaves the position
		// just after the copied bytes.
		byteBuffer.position(byteBuffer.position() + offset);
		byteBuffer.get(data,0,length);		
		dataLen.setData(dataLen.getDataLength() +  (data == null ? 0 : data.length) );
	}
}
