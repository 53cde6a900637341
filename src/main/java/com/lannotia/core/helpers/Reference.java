/*
 * Mutable holder for one value; the value constructor rejects null, but set accepts it.
 */
package com.lannotia.core.helpers;

public class Reference<T> {
	private T object;	
	public Reference(){}	
	public Reference(T t) throws Exception{
		if(t==null){
			throw new Exception("The value can't be null");
		}
		this.object=t;
	}
	public T get(){
		return this.object;
	}
	public void set(T t){
		this.object=t;
	}}
