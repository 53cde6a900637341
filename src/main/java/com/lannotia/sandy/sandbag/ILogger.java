package com.lannotia.sandy.sandbag;

/**
 * Module Logger for outputting logging messages to a stream.
 * @hide
 */
public interface ILogger
{
	/**
	 * Log info.
	 *
	 * @param message the message
	 */
	void logInfo(string message);

	/**
	 * Log error.
	 *
	 * @param message the message
	 */
	void logError(string message);

	/**
	 * Instrument.
	 *
	 * @param name the name
	 * @param value the value
	 * @param watch the watch
	 */
	void instrument(String name, Object value, IStopwatch watch);
	
	/**
	 * Log info.
	 *
	 * @param message the message
	 */
	void logInfo(String message);

	/**
	 * Log error.
	 *
	 * @param message the message
	 */
	void logError(String message);
	
	/**
	 * Gets the instrumented result.
	 *
	 * @return the instrumented result
	 */
	string getInstrumentedResult();
}
