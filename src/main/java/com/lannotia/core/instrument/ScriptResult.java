/*
 * Records timing for named script requests and for numbered sequence steps in two static maps
 * shared by every caller. create stamps a start time and returns a new id. addResponse later
 * stores the response and end time for that id, and toString(int) formats the pair. Separately,
 * addT2 to addT6 stamp the current time into a per-sequence record, which timeElapsed turns into
 * four step durations.
 */
package com.lannotia.core.instrument;

import java.util.HashMap;

public class ScriptResult {
	private static HashMap<Integer, ScriptResult> results = new HashMap<Integer, ScriptResult>();
	public static HashMap<Long, ElapsedTimes> bmTimeElapsed = new HashMap<Long, ScriptResult.ElapsedTimes>();

	private static int scriptCount = 0;

	public int id;
	public String request;
	public String response;
	public String name;
	public long startTime;
	public long endTime;

	public static class ElapsedTimes {
		public long T2, T3, T4, T5, T6;
	}

	public static int create(String name, String request) {
		ScriptResult result = new ScriptResult();
		// Pre-increment makes the first id 1, so 0 is never handed out as an id.
		result.id = ++scriptCount;
		result.request = request;
		result.name = name;

		result.startTime = System.currentTimeMillis();
		results.put(result.id, result);
		return result.id;
	}

	public static void addResponse(Integer scriptId, String response) {
		ScriptResult result = results.get(scriptId);
		// Unknown ids are ignored silently.
		if (result != null) {
			result.response = response;
			result.endTime = System.currentTimeMillis();
		}
	}

	public static void addT2(int seqNo) {
		addElapsedTime(seqNo, 2);
	}

	public static void addT3(int seqNo) {
		addElapsedTime(seqNo, 3);
	}

	public static void addT4(int seqNo) {
		addElapsedTime(seqNo, 4);
	}

	public static void addT5(int seqNo) {
		addElapsedTime(seqNo, 5);
	}

	public static void addT6(int seqNo) {
		addElapsedTime(seqNo, 6);
	}

	private static void addElapsedTime(int seqNo, int timeId) {
		ElapsedTimes elapsedTimes = bmTimeElapsed.get((long) seqNo);
		// The record is created on the first stamp for a sequence, whichever step that is.
		if (elapsedTimes == null) {
			elapsedTimes = new ElapsedTimes();
			bmTimeElapsed.put((long) seqNo, elapsedTimes);
		}
		switch (timeId) {
		case 2:
			elapsedTimes.T2 = System.currentTimeMillis();
			break;
		case 3:
			elapsedTimes.T3 = System.currentTimeMillis();
			break;
		case 4:
			elapsedTimes.T4 = System.currentTimeMillis();
			break;
		case 5:
			elapsedTimes.T5 = System.currentTimeMillis();
			break;
		case 6:
			elapsedTimes.T6 = System.currentTimeMillis();
			break;
		}

	}

	public static String timeElapsed(int seqNo) {
		ElapsedTimes elapsedTimes = bmTimeElapsed.get((long) seqNo);
		if (elapsedTimes != null) {
			// A step never stamped stays 0, so with T3 set and T2 missing, the first gap is the
			// whole T3 epoch time in milliseconds.
			return String.format("Time Elapsed T2-%d-T3-%d-T4-%d-T5-%d-T6",
					(elapsedTimes.T3 - elapsedTimes.T2),
					(elapsedTimes.T4 - elapsedTimes.T3),
					(elapsedTimes.T5 - elapsedTimes.T4),
					(elapsedTimes.T6 - elapsedTimes.T5));
		}
		return String.format("No data found for %d", seqNo);
	}

	public static String toString(int scriptId) {

		ScriptResult result = results.get(scriptId);
		String strResult = null;
		if (result != null) {
			// If addResponse was never called, endTime is 0 and the elapsed value comes out
			// negative.
			strResult = String.format(
					"Script: %s Id: %d Request %s Response %s Elapsedtime %d ms", result.name,
					result.id, result.request, result.response,
					result.endTime - result.startTime);
		} else {
			strResult = String.format("No Data for %d", scriptId);
		}
		return strResult;
	}
}
