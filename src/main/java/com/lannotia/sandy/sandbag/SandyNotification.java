/*
 * Carries a notification as an integer message type plus the notification object. The Type enum
 * maps that integer and a string key to a notification class, and can build an instance of it. An
 * ISandyNotification subclass holds its Type and wraps itself with get(). getType() turns the
 * stored integer back into a Type.
 */
package com.lannotia.sandy.sandbag;

import com.lannotia.sandy.sandbag.accounts.SecondLoginNotification;
import com.lannotia.sandy.sandbag.accounts.SetSecondLoginNotification;
import com.lannotia.sandy.sandbag.support.ChatNotification;
import com.lannotia.sandy.sandbag.support.IncidentNotification;
import com.lannotia.sandy.sandbag.support.TicketNotification;

public class SandyNotification 
{
	public int msgType = 0;
	public ISandyNotification message = null;

	public static enum Type
	{
		None(0,"None",null),
		Chat(1,"chat_message",ChatNotification.class), 
		Bulletins(2,"service_bulletin",IncidentNotification.class),
		Ticketing(3,"ticketing",TicketNotification.class),
		SecondLogin(4,"",SecondLoginNotification.class),
		SetSecondLogin(5,"",SetSecondLoginNotification.class);
		
		/**
		 * Any value not listed gives None.
		 */
		private static Type getType(int value)
		{
			for(Type t : values())
			{
				if(t.value == value)
					return t;
			}
			return None;
		}
		
		/**
		 * The match ignores case, and a null key gives None. SecondLogin and SetSecondLogin share
		 * the empty key, so "" gives SecondLogin, the first in declaration order.
		 */
		public static Type getType(String key)
		{
			for(Type t : values())
			{
				if(t.key.equalsIgnoreCase(key))
					return t;
			}
			return None;
		}
		int value;
		String key;
		private Class clazz;
		Type(int value, String key, Class<? extends ISandyNotification> notification)
		{
			this.value = value;
			this.key = key;
			this.clazz = notification;
		}
		
		public int getValue()
		{
			return value;
		}
		
		/**
		 * Needs a no-argument constructor on the class. None has no class and gives null.
		 */
		public ISandyNotification create() throws IllegalAccessException, InstantiationException
		{
			if(clazz == null) return null;
			return (ISandyNotification)clazz.newInstance();
		}
	}
	
	/**
	 * notification must not be null.
	 */
	public SandyNotification(ISandyNotification notification)
	{
		msgType = notification.getType().getValue();
		message = notification;
	}
	
	public Type getType()
	{
		return Type.getType(msgType);
	}
	

	
	public abstract static class ISandyNotification
	{
		private Type type = Type.None;
		public ISandyNotification(Type type)
		{
			this.type = type;
		}
		
		public Type getType()
		{
			return type;
		}
		
		public SandyNotification get()
		{
			return new SandyNotification(this);
		}
		
		public abstract String getSystemNotification();
	}
	
}
