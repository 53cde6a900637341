package com.dortatix.framework.services.device;

import org.json.JSONException;
import org.json.JSONObject;

import result.ResultCode;

/**
 * The answer of a device setting or suggestion as it goes to the client:
 * {"answer": value, "errorCode": ResultCode ordinal}. It starts as generalError with no answer.
 */
public class Result extends JSONObject {

    public Result() {
        setErrorCode(ResultCode.generalError);
    }

    /** A null answer removes it. */
    public void setAnswer(Object answer) {
        try {
            put("answer", answer);
        } catch (JSONException e) {
            remove("answer");
        }
    }

    public Object getAnswer() {
        return opt("answer");
    }

    public void setErrorCode(ResultCode errorCode) {
        try {
            put("errorCode", errorCode.ordinal());
        } catch (JSONException e) {
            // an int always goes in
        }
    }
}
