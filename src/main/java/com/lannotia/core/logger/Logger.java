/*
 * Holds one instance per Android log level; log builds a line of process id, the caller's simple
 * class name, method and line number, then each argument followed by a space, and writes it under
 * one tag.
 */
package com.lannotia.core.logger;

import android.util.Log;

public class Logger
{
	private static final String TAG = "LannoTia";
	protected static final Logger 	Debug	= new Logger(Log.DEBUG);
	protected static final Logger 	Info	= new Logger(Log.INFO);
	protected static final Logger 	Warning	= new Logger(Log.WARN);
	protected static final Logger 	Error	= new Logger(Log.ERROR);
	protected static final Logger 	Assert	= new Logger(Log.ASSERT);

	protected static boolean isDebuggable = false;

	int level;

	private Logger(int val)
	{
		level = val;
	}

	protected void log(Object... args)
	{
		// Warning, error and assert always pass because their levels exceed Log.INFO; debug and
		// info need isDebuggable.
		if(isDebuggable || level > Log.INFO)
		{
			{
				StringBuilder logMsg = new StringBuilder();

				// frame 2 is the caller of the ApLog method
				StackTraceElement s = new Exception().getStackTrace()[2];
				String Method = s.getMethodName();
				// Keeps only the text after the last dot, so
				// com.lannotia.core.listeners.PackageWatcher becomes PackageWatcher.
				String Class = s.getClassName().substring(s.getClassName().lastIndexOf('.') + 1);
				int LineNo = s.getLineNumber();

				logMsg = logMsg.append(android.os.Process.myPid());
				logMsg = logMsg.append(":").append(Class).append("/").append(Method).append(":").append(LineNo).append(" - ");

				for (Object arg : args)
				{
					// A null argument is written as NULL rather than calling toString on it.
					if (arg == null)
						logMsg.append("NULL");
					else
						logMsg.append(arg.toString());
					logMsg.append(" ");
				}

				// Every built message is written to Logcat at its own level.
				switch (level)
				{
					case Log.ERROR:
					{
						Log.e(TAG, logMsg.toString());
						break;
					}
					default:
						Log.println(level, TAG, logMsg.toString());
						break;
				}
			}
		}
	}
}
