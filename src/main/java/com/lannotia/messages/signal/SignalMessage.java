/*
 * Holds one signal as a 10-byte header plus a flat byte list of encoded parameter records. The
 * header carries destination, source, sequence and reference sequence as 16-bit big-endian values,
 * then the signal code byte and the parameter count byte. addParameter appends records;
 * containsParameter, getParameterValueDataType and getParameter walk them in order, using
 * parameterLength to step from one record to the next and matching names case-insensitively.
 * getBytes and parse convert to and from the wire form, and the Parcelable members carry the same
 * fields through an Android Parcel. Each instance built by the public constructor takes the next
 * value of a static counter shared by all instances.
 */
package com.lannotia.messages.signal;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApMessage;
import com.lannotia.messages.ApParamValue;
import com.lannotia.messages.datatype.ARRAY_BYTE;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.messages.datatype.INT_32;
import com.lannotia.messages.datatype.INT_64;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.STRING_BASE64;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;

import java.util.ArrayList;

public class SignalMessage extends ApMessage implements Cloneable, Parcelable
{
	/**
	 * Module passed to the constructor; CreateResponseFrom copies it into source, while getBytes
	 * and writeToParcel never write it.
	 */
	public long MySource 		= 0;	
	public long 				destination 		= 0; 
	public long 				source 				= 0; 
	public long 				sequenceNumber 		= 0;		
	public long 				refSequenceNumber 	= 0; 
	public SignalCode 			signalCode    		= SignalCode.ACK; 
	/**
	 * Number of records in paramList; every reader loops this many times, so it must match the
	 * records actually appended.
	 */
	public byte 				parameterCount		= 0;
	/**
	 * Each record is laid out as SignalParameter.getBytes writes it: two length bytes covering the
	 * whole record, a name length byte, the name, a data type byte, then the value.
	 */
	private ArrayList<Byte> 	paramList  			= new ArrayList<Byte>();
	
	/**
	 * Shared by all instances; getBytes keeps only its low 16 bits, so a count of 65537 goes on
	 * the wire as sequence number 1.
	 */
	public static long SeqNumCount = 0;
	
	public SignalMessage(long module)
	{
		MySource = module;
		sequenceNumber = SeqNumCount++;
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them; MySource is not carried, and no value
	 * is taken from SeqNumCount.
	 */
	private SignalMessage(Parcel parcel)
	{
		destination = parcel.readInt();
		source = parcel.readInt();
		sequenceNumber = parcel.readInt();
		refSequenceNumber = parcel.readInt();
		signalCode = SignalCode.parse(parcel.readByte(), false);
		parameterCount = parcel.readByte();
		paramList = (ArrayList<Byte>)parcel.readSerializable();
	}

	/**
	 * Appends the record bytes and bumps the count together, so the list and parameterCount stay
	 * in step for the readers below.
	 */
	public <T extends ApParamValue> void addParameter(SignalParameter<T>  parameter )
	{
		byte[] temp = parameter.getBytes();
		for(byte data : temp)
		{
			paramList.add(data);
		}
		parameterCount++;
	}
	
	public boolean containsParameter(String name)
	{
		boolean found = false;
		int i = 0;
		int pos = 0;

		// Parse  Parameter bytes from message 
		for (byte p = 0; p < this.parameterCount; p++) 
		{           
			// A negative length means the record at pos is cut short or inconsistent, which ends
			// the search as not found.
			int len = parameterLength(pos);
			if (len < 0)
			{
				break;
			}

			byte[] temp = new byte[len];

			for (i = 0; i < temp.length; i++) 
			{
				temp[i] = paramList.get(pos + i).byteValue();
			}
			// The name length sits at record offset 2 and the name starts at offset 3, so for
			// "URI" the name is bytes 3 to 5.
			byte len1 = temp[2];
			String name1 = new String(temp,3,len1);
			if (name1.equalsIgnoreCase(name)) 
			{
				found = true;
				break;
			}
			else 
			{
				// Steps past the whole record, because its first two bytes count every byte of it.
				pos = pos + len;
			}   
		}
		
		return found;     
	}
	
	
	/**
	 * Returns NONE when no record carries the name or a record is malformed.
	 */
	public ApDataTypeEnum getParameterValueDataType(String name)
	{
		ApDataTypeEnum dataType = ApDataTypeEnum.NONE;
		int pos = 0;
		// Parse  Parameter bytes from message 
		for (byte p = 0; p < this.parameterCount; p++) 
		{           
			int len = parameterLength(pos);
			if (len < 0)
			{
				break;
			}

			byte[] temp = new byte[len];

			for (int i = 0; i < temp.length; i++) 
			{
				temp[i] = paramList.get(pos + i).byteValue();
			}
			byte len1 = temp[2];
			String name1 = new String(temp,3,len1);
			if (name1.equalsIgnoreCase(name)) 
			{
				// Found
				dataType = ApDataTypeEnum.getEnum(temp[3+len1]);
				break;
			}
			else 
			{
				pos = pos + len;
			}   
		}
		
		return dataType;
	}
	
	/**
	 * Returns a SignalParameter parsed from the first matching record with a supported type, or
	 * null when none qualifies; the caller must cast to the expected value type.
	 */
	public Object getParameter(String name) throws Exception
	{
		int i = 0;
		int pos = 0;
		// Parse  Parameter bytes from message 
		for (byte p = 0; p < this.parameterCount; p++) 
		{           
			int len = parameterLength(pos);
			if (len < 0)
			{
				break;
			}

			byte[] temp = new byte[len];

			for (i = 0; i < temp.length; i++) 
			{
				temp[i] = paramList.get(pos + i).byteValue();
			}
			byte len1 = temp[2];
			String name1 = new String(temp,3,len1);
			if (name1.equalsIgnoreCase(name)) 
			{
				// Found

				ApDataTypeEnum valueDataType = ApDataTypeEnum.getEnum(temp[3+len1]);

				switch(valueDataType)
				{
				case UINT_8: 
					SignalParameter<UINT_8> signalParamUint8 = new SignalParameter<UINT_8>(valueDataType);
					signalParamUint8.parse(temp);
					return signalParamUint8;
				case INT_16: 
					SignalParameter<INT_16> signalParamInt16 = new SignalParameter<INT_16>(valueDataType);
					signalParamInt16.parse(temp);
					return signalParamInt16;
				case UINT_16:
					SignalParameter<UINT_16> signalParamUint16 = new SignalParameter<UINT_16>(valueDataType);
					signalParamUint16.parse(temp);
					return signalParamUint16;
				case INT_32:
					SignalParameter<INT_32> signalParamInt32 = new SignalParameter<INT_32>(valueDataType);
					signalParamInt32.parse(temp);
					return signalParamInt32;
				case UINT_32:
					SignalParameter<UINT_32> signalParamUint32 = new SignalParameter<UINT_32>(valueDataType);
					signalParamUint32.parse(temp);
					return signalParamUint32;
				case INT_64:
					SignalParameter<INT_64> signalParamInt64 = new SignalParameter<INT_64>(valueDataType);
					signalParamInt64.parse(temp);
					return signalParamInt64;
				case DOUBLE:
					SignalParameter<DOUBLE> signalParamDouble = new SignalParameter<DOUBLE>(valueDataType);
					signalParamDouble.parse(temp);
					return signalParamDouble;
				case STRING_ASCII:
					SignalParameter<STRING_ASCII> signalParamString = new SignalParameter<STRING_ASCII>(valueDataType);
					signalParamString.parse(temp);
					return signalParamString;
				case STRING_BASE64:
					SignalParameter<STRING_BASE64> signalParamBase64String = new SignalParameter<STRING_BASE64>(valueDataType);
					signalParamBase64String.parse(temp);
					return signalParamBase64String;
				case ARRAY_BYTE:
					SignalParameter<ARRAY_BYTE> signalParamArrayByte = new SignalParameter<ARRAY_BYTE>(valueDataType);
					signalParamArrayByte.parse(temp);
					return signalParamArrayByte;
				case ARRAY_RAWBYTE:
					SignalParameter<ARRAY_RAWBYTE> signalParamArrayRawByte = new SignalParameter<ARRAY_RAWBYTE>(valueDataType);
					signalParamArrayRawByte.parse(temp);
					return signalParamArrayRawByte;
				default:
					// Unsupported data type: keep searching the remaining parameters
					break;
				}
			}
			// A matching name whose type has no case also reaches here, so a later record with the
			// same name can still be returned.
			pos = pos + len;
		}
		
		return null;
	}

	@Override
	public byte[] getBytes() 
	{
		// The 10 header bytes precede the parameter bytes; each long is cut to its low 16 bits,
		// e.g. destination 0x12345 is written as 0x23, 0x45.
		byte[] data = new byte[10+paramList.size()];
		data[0] = (byte)((this.destination&0xFF00) >> 8);
		data[1] = (byte)(this.destination & 0x00FF);
		data[2] = (byte)((this.source&0xFF00) >> 8);
		data[3] = (byte)(this.source& 0x00FF);
		data[4] = (byte)((this.sequenceNumber&0xFF00) >> 8);
		data[5] = (byte)(this.sequenceNumber& 0x00FF);
		data[6] = (byte)((this.refSequenceNumber&0xFF00) >> 8);
		data[7] = (byte)(this.refSequenceNumber& 0x00FF);
		data[8] = SignalCode.toByte(this.signalCode);
		data[9] = this.parameterCount;
		int i = 10;
		for (byte temp : paramList) 
		{
			data[i]=temp;
			i++;
		}
		
		return data;
	}

	@Override
	public void parse(byte[] data) throws Exception
	{
		try
		{
			// Exceptions are logged and rethrown, and a null array throws before any field changes.
			int dataLen = data.length;
			// Shorter data than the 10 byte header is ignored
			if (dataLen >= 10) 
			{
				this.destination = UINT_16.byteArrayToInt(data, 0);			
				this.source = UINT_16.byteArrayToInt(data,2);
				this.sequenceNumber = UINT_16.byteArrayToInt(data,4);
				this.refSequenceNumber = UINT_16.byteArrayToInt(data,6);
				this.signalCode = SignalCode.parse(data[8], true);
				// Stored as a signed byte, so 200 parameters read back as -56 and every reader
				// loop then runs zero times.
				this.parameterCount = data[9]; 
				// The capacity comes from the data length, since a count byte of 0x80 or more is
				// negative.
				this.paramList = new ArrayList<Byte>(dataLen - 10);
				for (int i = 10; i <= data.length - 1 ; i++) 
				{
					this.paramList.add(data[i]); 
				}
			}
		}
		catch(Exception e)
		{
			ApLog.printStackTrace(e);
			throw e;
		}
	}
	
	
	/**
	 * Returns the record length at pos, or -1 when fewer than 3 bytes remain, the name length byte
	 * is negative, the length is below 4 plus the name length, or it runs past the list. For a
	 * 10-byte list starting 00 09 03, len is 9, nameLen is 3, and 9 lies between 7 and 10, so 9 is
	 * returned.
	 */
	private int parameterLength(int pos)
	{
		int size = paramList.size();
		if (pos < 0 || pos + 3 > size)
		{
			return -1;
		}
		int len = ((paramList.get(pos).byteValue() & 0xFF) << 8) + (paramList.get(pos + 1).byteValue() & 0xFF);
		int nameLen = paramList.get(pos + 2).byteValue();
		if (nameLen < 0 || len < 4 + nameLen || len > size - pos)
		{
			return -1;
		}
		return len;
	}
	
	/**
	 * The response points back at the request through refSequenceNumber and is addressed to the
	 * request's source; it keeps the default ACK code and gets no parameters.
	 */
	public static SignalMessage CreateResponseFrom(SignalMessage req, long module)
	{
		SignalMessage  resp = new SignalMessage(module);
		resp.refSequenceNumber = req.sequenceNumber;
		resp.destination = req.source;
		resp.source = resp.MySource;
		return resp;
	}

	/**
	 * Goes through the public constructor, so SeqNumCount still advances although sequenceNumber
	 * is then overwritten; the parameter list is copied so appending to the clone leaves the
	 * original unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		SignalMessage destObj = new SignalMessage(this.MySource);
		destObj.MySource = this.MySource;
		destObj.destination = this.destination;
		destObj.parameterCount = this.parameterCount;
		destObj.paramList = new ArrayList<Byte>();
		destObj.paramList.addAll(this.paramList);
		destObj.sequenceNumber = this.sequenceNumber;
		destObj.refSequenceNumber = this.refSequenceNumber;
		destObj.signalCode = this.signalCode;
		destObj.source = this.source;
		return destObj; 
	}

	/**
	 * Appends the other message's records after this one's and adds the counts as bytes, so a
	 * total above 127 wraps negative.
	 */
	public void copyParametersFrom(SignalMessage signalMessage)
	{
		if (signalMessage.parameterCount != 0) 
		{
			this.parameterCount += signalMessage.parameterCount;
			this.paramList.addAll(signalMessage.paramList);
		}
	}
	
	public static final Parcelable.Creator<SignalMessage> CREATOR = new Parcelable.Creator<SignalMessage>()
	{ 
		@Override
		public SignalMessage createFromParcel(Parcel in) 
        {
           return new SignalMessage(in); 
        }

		@Override
        public SignalMessage[] newArray(int size) 
        {
           return new SignalMessage[size];
        }
    };

	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
    public void writeToParcel(Parcel parcel, int flags) 
    {
		// Each long is narrowed to int, and the write order must match the Parcel constructor's
		// read order exactly.
		parcel.writeInt((int)destination);
		parcel.writeInt((int)source);
		parcel.writeInt((int)sequenceNumber);
		parcel.writeInt((int)refSequenceNumber);
		parcel.writeByte(SignalCode.toByte(signalCode));
		parcel.writeByte(parameterCount);
		parcel.writeSerializable(paramList);   
    }
	
	/**
	 * Yields an empty string when formatting fails, for example when signalCode is null after
	 * parsing an unknown code byte.
	 */
	@Override
	public String toString()
	{	
		String str = "";
		try
		{
			str = String.format("Signal: %s Source %d Destination %d Seq: %d RefSeq: %d",
					this.signalCode.name(), this.source, this.destination, this.sequenceNumber, this.refSequenceNumber);
        }
        catch(Exception e)
        {
        	ApLog.printStackTrace(e);
        }
        
		return str;        
	}
}
