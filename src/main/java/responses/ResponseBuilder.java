package responses;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a service's answer: {"type":type,"answer":answer,"errorCode":code}. */
public class ResponseBuilder {

    private final int type;

    public ResponseBuilder(int type) {
        this.type = type;
    }

    public JSONObject build(int errorCode, Object answer) {
        JSONObject response = new JSONObject();
        try {
            response.put("type", type);
            response.put("answer", answer == null ? JSONObject.NULL : answer);
            response.put("errorCode", errorCode);
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
        return response;
    }
}
