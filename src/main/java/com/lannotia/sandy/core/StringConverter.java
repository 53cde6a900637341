/*
 * A Gson adapter that writes the string wrapper as a plain JSON string and reads it back the same
 * way.
 */
package com.lannotia.sandy.core;

import com.lannotia.sandy.sandbag.string;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringConverter extends TypeAdapter<string> {
	public void write(JsonWriter out, string value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value.value);
		}
	}

	public string read(JsonReader in) throws IOException {
		string value = new string();
		// A JSON null still yields a wrapper object whose value is null, never a null reference.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			value.value = null;
		} else {
			value.value = in.nextString();
		}
		return value;
	}
}
