package com.lannotia.messages;

/**
 * Generic Parameter Data Type
 * @param <T>
 */
public abstract class ApGenericParamDataType<T> extends ApParamValue {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Typed get/set for the held value, alongside the byte conversion inherited from ApParamValue.
	 */
	public abstract T getData();
	
	public abstract void setData(T data);
}
