/*
 * Wraps one shared Gson instance, built once in the static block with adapters for the string and
 * DateTime types and with HTML escaping off, and hands out a lazily created singleton that uses
 * it. serialize and deserialize pass straight through to Gson. deserializeInto builds a derived
 * Gson for each call so the parsed fields land in an existing object.
 */
package com.lannotia.sandy.core;

import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.IJsonSerializer;
import com.lannotia.sandy.sandbag.string;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class JsonSerializer implements IJsonSerializer {
    private static IJsonSerializer instance = null;
    private static GsonBuilder gsonBuilder = new GsonBuilder();
    private static Gson gson = null;

    static {
        gsonBuilder.registerTypeAdapter(string.class, new StringConverter());
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeConverter());
        // Without this, Gson writes characters such as < > & as Unicode escapes.
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
    }

    private JsonSerializer() {
    }

    public static IJsonSerializer getInstance() {
        if (instance == null) {
            instance = new JsonSerializer();
        }
        return instance;
    }

    @Override
    public String serialize(Object value) {

        return gson.toJson(value);
    }

    @Override
    public Object deserialize(String json, java.lang.reflect.Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * Reads json into the given object: Gson fills its fields instead of building a new one.
     */
    public Object deserializeInto(String json, final Object into) {
        // newBuilder keeps the shared settings. The InstanceCreator returns into for its class, so
        // Gson fills that object and returns it, and fields absent from the json keep their
        // values.
        return gson.newBuilder().registerTypeAdapter(into.getClass(), (InstanceCreator<Object>) type -> into)
                .create().fromJson(json, into.getClass());
    }


}
