/*
 * Maps Genie bearer message class ids to the message classes that decode them, and converts ids to
 * and from their constant names. The single instance registers each id with its class when the
 * class loads. get and getClassID scan the public fields by reflection, so each public byte
 * constant serves as both id and name.
 */
package com.lannotia.genie;

import com.lannotia.core.logger.ApLog;
import com.lannotia.genie.messages.bearer.Disconnect;
import com.lannotia.genie.messages.bearer.EditTutorial;
import com.lannotia.genie.messages.bearer.ExecuteAll;
import com.lannotia.genie.messages.bearer.NewTutorial;
import com.lannotia.messages.bearer.BearerMessageProcessor;
import com.lannotia.messages.bearer.BearerMessages;

import java.lang.reflect.Field;

public class GenieClassId extends BearerMessageProcessor
{
	private GenieClassId()
	{
		add(NONE, BearerMessages.class);
		add(FEATURE_CAPABILITY, BearerMessages.class);
		add(NEW_TUTORIAL, NewTutorial.class);
		add(EXECUTE_ALL, ExecuteAll.class);
		add(DISCONNECT_REQUEST, Disconnect.class);
		add(EDIT_TUTORIAL, EditTutorial.class);
	}
	
	/**
	 * The constructor's constants are compile-time constants, so their values are ready although
	 * declared below.
	 */
	private static GenieClassId ourInstance = new GenieClassId();
    public static GenieClassId getInstance() { return ourInstance; }
    
    public static final byte NONE = 0;
	public static final byte FEATURE_CAPABILITY = 1;
	public static final byte NEW_TUTORIAL = 5;
	public static final byte EXECUTE_ALL = 10;
	public static final byte DISCONNECT_REQUEST = 23;
	public static final byte EDIT_TUTORIAL = 21;
    
    public static String get(final byte classId)
    {
    	Field[] fields = GenieClassId.class.getFields();
    	for (Field field : fields)
    	{
			try
			{
				// A public field that is not a byte makes getByte throw, which ends the scan with
				// null.
				if (field.getByte(null) == classId) 
					return field.getName();
			}
			catch (IllegalAccessException e)
			{
				ApLog.printStackTrace(e);
				break;
			}
			catch (IllegalArgumentException e)
			{
				ApLog.printStackTrace(e);
				break;
			}
    	}
 
		return null;
    }
    
    public static byte getClassID(final String classIdNameToFind)
    {
    	Field[] fields = GenieClassId.class.getFields();
    	for (Field field : fields)
    	{
			try
			{
				if (field.getName().equalsIgnoreCase(classIdNameToFind)) 
					return field.getByte(null);
			}
			catch (IllegalAccessException e)
			{
				ApLog.printStackTrace(e);
				break;
			}
			catch (IllegalArgumentException e)
			{
				ApLog.printStackTrace(e);
				break;
			}
    	}
 
		// 0 is returned both for NONE and for a name matching no field.
		return 0;
    }
}
