/*
 * Periodically sends interim snapshots of a running script's output object while the script is
 * still running. The constructor fills one SandyResponse, marked with status 206 and the caller's
 * correlation id. start schedules a task that serializes the output object and flushes its stream
 * field under a lock on that object. The task then hands the same response object to the callback
 * on the timer's thread. cancel stops the ticks.
 */
package com.lannotia.smartcare.sandra;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.sandbag.SandStream;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncPurgeTimer extends Timer {
	/**
	 * Set by checkStream to the last public, non-static field whose type is SandStream or a
	 * subtype; it stays null when there is no such field.
	 */
	Field streamField = null; 
	Task task = new Task();
	SandyResponse sandyResponse = new SandyResponse();
	SandyRequest request;
	Object outObject;
	Callback callback = null;
	String correlationContext; 
	public AsyncPurgeTimer (Object outObj, String context, SandyRequest req, Callback callback) {

		request = req;
		this.outObject = outObj;
		this.correlationContext = context;
		this.callback = callback;
		
		checkStream();

		// This one response object is reused on every tick, so each report carries the same
		// responseId and only output changes.
		sandyResponse.status = 206;
		sandyResponse.responseId = this.correlationContext;
		sandyResponse.callbackJsName = this.request.callbackJsName;
		sandyResponse.refObj = this.request.refObj;
		sandyResponse.scriptName = req.scriptName;
	}
	
	private void checkStream() {
		// getFields lists public fields only, including inherited ones.
		for(Field f : outObject.getClass().getFields()) {
			if(SandStream.class.isAssignableFrom(f.getType()) == false)
				continue;

			 if(Modifier.isStatic(f.getModifiers())) 
				 continue;

			 streamField = f;
		}
	}

	
	public void start() {
		// The first run is immediate, then it repeats every asyncPurgeInterval milliseconds; Timer
		// rejects a period of zero or less, which is why Executor only creates a timer when the
		// interval is positive.
		schedule(task, 0, request.asyncPurgeInterval);
	}
	public void cancel() {
		// The task is cancelled first, purge removes it from the queue, and super.cancel ends the
		// timer thread.
		task.cancel();
		purge();
		super.cancel();
	}
	private class Task extends TimerTask  {
		public void run() {
			// Locking on outObject keeps the serialize and flush steps together against other code
			// that also synchronizes on the same object.
			synchronized (outObject) {
				sandyResponse.output = JsonSerializer.getInstance().serialize(outObject);
				if(streamField != null) {
					try {
						SandStream stream = (SandStream)streamField.get(outObject);
						if(stream != null)
							stream.flush();
					} catch (IllegalAccessException e) {
						ApLog.printStackTrace(e);
					}
				}
			}
			// The callback runs outside the lock, so a slow receiver does not hold outObject.
			callback.onPurgeDataAvailable(sandyResponse);
		}
	}
	public interface Callback {
		void onPurgeDataAvailable(SandyResponse resp);
	}
}
