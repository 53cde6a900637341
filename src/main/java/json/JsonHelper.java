package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON shape helpers. */
public final class JsonHelper {

    private JsonHelper() {
    }

    /** [{"key":k,"value":v},...] as {k:v,...}; entries without a key are skipped. */
    public static JSONObject toJsonObject(JSONArray pairs) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; pairs != null && i < pairs.length(); i++) {
            JSONObject pair = pairs.optJSONObject(i);
            if (pair != null && pair.has("key")) {
                object.put(pair.getString("key"), pair.opt("value"));
            }
        }
        return object;
    }
}
