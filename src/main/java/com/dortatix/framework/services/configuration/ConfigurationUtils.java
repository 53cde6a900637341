package com.dortatix.framework.services.configuration;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the app's bundled settings. */
public final class ConfigurationUtils {

    private ConfigurationUtils() {
    }

    /** The JSON object in the asset fileName. */
    public static JSONObject LoadJSONFromAsset(String fileName, Context context) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
