/*
 * Date parameter encoded as one epoch-code byte followed by a signed 64-bit big-endian count of
 * seconds, nine bytes in all. The epoch byte is carried on the wire, but getData and setData(Date)
 * always treat the seconds as counted from 1970.
 */
package com.lannotia.messages.datatype;

import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ApGenericParamDataType;

import java.util.Date;

public class DATETIME extends ApGenericParamDataType<Date>{

	private static final long serialVersionUID = 1L;
	private INT_64 _ticks = new INT_64();
	private UINT_8 _epochDate = new UINT_8();
	
	
	public DATETIME(){
		// The default epoch code is EpochDate.Jan011970, which matches how getData reads the
		// seconds.
		_epochDate.setData(EpochDate.Jan011970);
	}
	
	public DATETIME(byte epochDate){
		_epochDate.setData(epochDate);
	}
	
	@Override
	public ApDataTypeEnum getType() {
		return ApDataTypeEnum.DATE_TIME;
	}

	@Override
	public Date getData(){		
		// Converts seconds to milliseconds; e.g. 86400 ticks gives one day after the Unix epoch.
		return new Date(_ticks.getData() * 1000L);		
	}

	@Override
	public int getDataLength(){
		return _epochDate.getDataLength() + _ticks.getDataLength();
	}

	@Override
	protected void __Parse(byte[] data, int startIndex, int length) {
		try{
			
		// The epoch byte sits at startIndex and the seconds start at startIndex + 1; failures are
		// logged and rethrown unchecked.
		_epochDate.parse(data, startIndex,0);
		}catch(Exception e){
			ApLog.printStackTrace(e);
			throw new RuntimeException(e);
		}
		try{
			_ticks.parse(data, startIndex + _epochDate.getDataLength(), _ticks.getDataLength());
		}catch(Exception e){
			ApLog.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setData(Date value) {
		// Integer division drops sub-second precision; e.g. 1500 ms is stored as 1.
		_ticks.setData(value.getTime()/1000);		
	}
	
	public void setData(long ticks) {
		_ticks.setData(ticks);		
	}

	@Override
	public byte[] convert() {
		byte[] data = new byte[getDataLength()];
		System.arraycopy(_epochDate.convert(), 0, data, 0, _epochDate.getDataLength());
		System.arraycopy(_ticks.convert(), 0, data, _epochDate.getDataLength(), _ticks.getDataLength());
		return data;
	}

	
}
