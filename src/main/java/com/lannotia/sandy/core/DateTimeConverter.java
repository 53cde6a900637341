package com.lannotia.sandy.core;

import com.lannotia.sandy.sandbag.DateTime;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Maps DateTime to its text form (DateTime.toString), with null written as JSON null. Reading
 * takes the form with a time zone first, then the one without.
 */
public class DateTimeConverter extends TypeAdapter<DateTime> {
	public void write(JsonWriter out, DateTime value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value.toString());
		}
	}

	public DateTime read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String text = in.nextString();
		for (String format : new String[] { DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND_ZONE,
				DateTime.YEAR_MONTH_DATE_HOUR_MINUTE_SECOND }) {
			try {
				return new DateTime(new SimpleDateFormat(format).parse(text));
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new JsonSyntaxException("Not a date and time: " + text);
	}
}
