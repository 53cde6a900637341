/*
 * Sends each message to Android logcat under the SandCore tag and, if the constructor managed to
 * open the log file, also writes a timestamped line to that file. instrument records a tag, the
 * stopwatch's elapsed time and a JSON form of a value, both to the file and to a buffer that
 * getInstrumentedResult returns and empties.
 */
package com.lannotia.sandy.core;

import android.util.Log;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.string;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Logger implements ILogger {

	private FileOutputStream stream = null;
	private StringBuilder instBuilder = new StringBuilder();
	
	/**
	 * A missing file is created first; opening a FileOutputStream this way truncates any existing
	 * content. If either step fails, stream stays null and log writes nothing to the file.
	 */
	Logger( String logFile) {
		try {
			File logFileObj = new File(logFile);
			if ( !logFileObj.exists ())
				logFileObj.createNewFile ();
			stream = new FileOutputStream(logFile);		
		} catch (FileNotFoundException e) {
			ApLog.printStackTrace(e);
		} catch (IOException e) {
			ApLog.printStackTrace(e);
		}		
	}
	
	private void log ( String toLog ) {
		if ( stream != null ) {
			try {
				stream.write(String.format("%s: SandCore: %s\n", Calendar.getInstance().getTime().toString(), toLog).getBytes());
			} catch (IOException e) {
				ApLog.printStackTrace(e);
			}
		}		
	}
	
	@Override
	public void logInfo ( string info ) {
		Log.i("SandCore", info.value);
		log ( info.value );
	}

	@Override
	public void logError ( string error ) {		
		Log.e("SandCore", error.value);
		log ( error.value );
	}

	@Override
	public void logInfo(String info) {
		Log.i("SandCore", info);
		log ( info );

	}

	@Override
	public void logError(String error) {
		Log.e("SandCore", error);
		log ( error );
	}

	@Override
	public void instrument(String tag, Object value, IStopwatch stopWatch) {
		try {
			long elapsedTime = stopWatch.getElapsedInMilliseconds();
			// For tag "load", 42 ms and some value, this gives a newline then " load 42 (ms) " and
			// the JSON; any exception, including from serializing, drops the entry silently.
			String toLog = String.format("\n %s %d (ms) %s", tag, elapsedTime, JsonSerializer.getInstance().serialize(value));
			log(toLog );
			instBuilder.append(toLog);
		} catch ( Exception ex ) {
		}		
	}
	
	@Override
	public string getInstrumentedResult() {
		string result = new string(instBuilder.toString());
		// Clearing after the copy means each call returns only the entries recorded since the
		// previous call.
		instBuilder.setLength(0);
		return result;
	}	
}
