/*
 * Base class for the diagnostics areas. It keeps the DiagnosticsController passed in by each
 * subclass and forwards node reads, writes and command calls to it, with overloads that add an ms
 * argument. Its static converters turn millisecond tick counts into DateTime values or formatted
 * strings, and parse range strings from nodes into arrays of doubles, keeping no state apart from
 * one shared empty array.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.messages.datatype.DATETIME;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;

import java.text.SimpleDateFormat;

public abstract class DiagInternals {

	/**
	 * This one instance is returned for every empty or invalid range string, so a caller that adds
	 * to a returned array changes what later empty results contain.
	 */
	private static final DataArray<Double> EmptyNumericArray = new DataArray<Double>();
	protected DiagnosticsController controller=null;

	protected DiagInternals(DiagnosticsController controller) {
		this.controller=controller;
	}
	
	protected String[] getAttributes(String node) {			
			return this.controller.getAttributes(node);
	}
	
	protected String[] getAttributes(String node, int ms) {			
		return this.controller.getAttributes(node, ms);
	}
	
	protected int get(String node, Reference out) {
		return this.controller.get(node, out);
	}

	protected int get(String node, Reference out, int ms) {
		return this.controller.get(node, out, ms);
	}

	protected int set(String node, Object args) {
		return this.controller.set(node, args);
	}

	protected int exec(String node, Object args, Reference out) throws Exception {
		return this.controller.exec(node, args, out);
	}

	protected int exec(String node, Object args, Reference out, int ms) throws Exception {
		return this.controller.exec(node, args, out, ms);
	}

	protected int exec(String node, Object args) throws Exception {
		return this.controller.exec(node, args);
	}

	protected int exec(String node, Object args, int ms) throws Exception {
		return this.controller.exec(node, args, ms);
	}

	/**
	 * Unlike the other exec overloads, this one declares no checked exception, so callers such as
	 * DisplaySettings.disableLiveWallpaper need no try block.
	 */
	protected int exec(String node) {
		return this.controller.exec(node);
	}
	
	protected int exec(String node, int ms) throws Exception {
		return this.controller.exec(node, ms);				
	}
		
	protected static DateTime toDateTime(long ticks) {
		DATETIME dt = new DATETIME((byte)2);		
		// ticks is in milliseconds and DATETIME is given whole seconds, so integer division drops
		// the sub-second part: 1500 becomes 1.
		dt.setData(ticks/1000L);
		DateTime dateTime = new DateTime(DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND_ZONE);
		// These come from java.util.Date getters, which use the default time zone: getMonth is
		// zero-based and copied as is, and getYear counts from 1900, hence the addition below.
		dateTime.day = dt.getData().getDate();
		dateTime.hour = dt.getData().getHours();
		dateTime.minute = dt.getData().getMinutes();
		dateTime.month = dt.getData().getMonth();
		dateTime.seconds = dt.getData().getSeconds();
		dateTime.timezone = 0.0;
		dateTime.year = dt.getData().getYear() + 1900;
		return dateTime;
	}

	protected static String toDateTimeString(long ticks) {
		DATETIME dt = new DATETIME((byte)2);		

		// As in toDateTime, ticks is in milliseconds and DATETIME holds seconds.
		dt.setData(ticks/1000L);
		String dateFormat = "MMM-dd-yyyy HH:mm:ss.SSS";
		// SimpleDateFormat instances are not meant for concurrent use, so a new one is made per
		// call rather than shared.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);		
		return sdf.format(dt.getData());
	}
	
	protected static DATETIME fromDateTime(DateTime date) {
		DATETIME dt = new DATETIME();
		dt.setData(date.getDate());
		return dt;
	}

	protected static DataArray<Double> toNumericIntegerArray(String range) {

		DataArray<Double> array;

		if (!StringUtils.isValid(range)) {
			array = EmptyNumericArray;
		} else {
			String[] values;

			// A string made only of commas splits into no elements, which leads to the shared
			// empty array below.
			values = range.split(",");
			array = new DataArray<Double>();

			if (values.length > 0) {
				// For "15 seconds,2 minutes" the parts become 15000 and 120000, both milliseconds;
				// a part with no unit word, such as "30", stays 30.
				for (String value : values) {
					// take care of strings which contain "seconds"
					if(value.contains("seconds")) {
						int currentValue;
						String mvalue = value.replace("seconds", "");
						currentValue = Integer.parseInt(mvalue.trim())*1000;
						value = Integer.toString(currentValue);
					}
					// take care of strings which contain "minute" or "minutes"
					if(value.contains("minute")) {
						int currentValue;
						// "minutes" is checked first because replacing only "minute" in "2
						// minutes" would leave "2 s", which Integer.parseInt rejects.
						if(value.contains("minutes")) {
							String mvalue = value.replace("minutes", "");
							currentValue = Integer.parseInt(mvalue.trim())*60*1000;
							value = Integer.toString(currentValue);
						}
						else {
							String mvalue = value.replace("minute", "");
							currentValue = Integer.parseInt(mvalue.trim())*60*1000;
							value = Integer.toString(currentValue);
						}
					}
					// A part that is not an integer once its unit word is removed throws
					// NumberFormatException out of this method.
					Double d = (double)Integer.parseInt(value.trim());
					array.add(d);
				}
			} else {
				array = EmptyNumericArray;
			}
		}

		return array;
	}

	/**
	 * Expects at least three dash-separated numbers and keeps the first and third as min and max,
	 * so "0-128-255" gives [0.0, 255.0]. With fewer parts, the input is read as a comma-separated list.
	 */
	protected static DataArray<Double> toNumericArray(String range) {

		DataArray<Double> array;

		if (!StringUtils.isValid(range)) {
			array = EmptyNumericArray;
		} else {
			String[] values;

			values = range.split("-");
			array = new DataArray<Double>();

			if (values.length >= 3) {
				double min,max;

				// the middle value is parsed but not kept
				min = Double.parseDouble(values[0]);
				Double.parseDouble(values[1]);
				max = Double.parseDouble(values[2]);

				array.add(min);
				array.add(max);
			} else {

				// A two-part input such as "0-255" also lands here and makes Double.parseDouble
				// throw NumberFormatException, while "10, 20" gives [10.0, 20.0].
				values = range.split(",");

				if (values.length > 0) {
					for (String value : values) {
						array.add(Double.parseDouble(value.trim()));
					}
				} else {
					array = EmptyNumericArray;
				}
			}
		}

		return array;
	}
	
}
