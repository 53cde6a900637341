/*
 * Forwards variadic log calls to the Logger instance for each level; setDebuggable sets the shared
 * flag that decides whether debug and info output is written and how printStackTrace reports.
 */
package com.lannotia.core.logger;

public class ApLog
{
	public static void setDebuggable(boolean flag)
	{
		Logger.isDebuggable = flag;
	}

	public static void d(Object... args)
	{
		Logger.Debug.log(args);
	}

	public static void e(Object... args)
	{
		Logger.Error.log(args);
	}

	public static void i(Object... args)
	{
		Logger.Info.log(args);
	}

	public static void w(Object... args)
	{
		Logger.Warning.log(args);
	}

	public static void f(Object... args)
	{
		Logger.Assert.log(args);
	}

	@Deprecated
	public static void v(Object... args)
	{
		Logger.Debug.log(args);
	}

	public static void entry()
	{
		d("entry");
	}

	public static void exit()
	{
		d("exit");
	}

	public static void printStackTrace(Throwable t)
	{
		// Without the flag, only the message is logged at error level, not the trace.
		if(Logger.isDebuggable)
		{
			t.printStackTrace();
		}
		else
		{
			Logger.Error.log("Exception :" + t.getMessage());
		}
	}
}
