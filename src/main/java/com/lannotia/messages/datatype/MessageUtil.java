/*
 * Lays parameter values end to end in one byte array and reads them back in list order, each
 * element taking as many bytes as its getDataLength reports; Serialize sizes its buffer with
 * GetSize before copying.
 */
package com.lannotia.messages.datatype;

import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.ApGenericParamDataType;
import com.lannotia.messages.ApParamValue;

import java.util.Vector;

public class MessageUtil {
	
	public static int GetSize(Vector<ApParamValue> params)
	{
		int totalLength = 0;
		ApGenericParamDataType<?> obj;
		for(int i=0;i<params.size();i++)
		{
			obj = (ApGenericParamDataType<?>) params.elementAt(i);
			totalLength += obj.getDataLength();
		}
		return totalLength;
	}
	public static void ParseIntoParametersList(Vector<ApParamValue> params, byte[] data, int startIndex) 
	{
		ApGenericParamDataType<?> obj;
		
		int offset = startIndex;
		for(int i=0;i<params.size();i++)
		{
			obj = (ApGenericParamDataType<?>) params.elementAt(i);
			// A failed parse is only logged and the offset still advances by the element's
			// reported width, which is read after parsing, so an element whose length changes
			// while parsing moves the offset by its new size.
			try {
				obj.parse(data, offset, obj.getDataLength());
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
			offset += obj.getDataLength();
		}
	}
	public static byte[] Serialize(Vector<ApParamValue> params)
	{
		int totalLength = MessageUtil.GetSize(params);
		byte[] buffer = new byte[totalLength];
		ApGenericParamDataType<?> obj;
		int offset = 0;
		for(int i=0;i<params.size();i++)
		{
			obj = (ApGenericParamDataType<?>) params.elementAt(i);
			System.arraycopy(obj.convert(),0, buffer, offset, obj.getDataLength());
			offset += obj.getDataLength();
		}
		return buffer;
	}
}
