package com.lannotia.att.devicehelp.skripts;

import static org.junit.Assert.assertEquals;

import com.lannotia.smartcare.DhApp;

import org.json.JSONObject;

/** Runs the att skripts by name from the home page, as the page does. */
final class Skripts {

    private Skripts() {
    }

    /** Runs the script (name below the att skripts package) and returns its output once its status is checked. */
    static JSONObject run(DhApp dh, String name, String input, int status) throws Exception {
        JSONObject reply = dh.runScript("com.lannotia.att.devicehelp.skripts." + name, input);
        assertEquals(name + " " + reply, status, reply.getInt("status"));
        return new JSONObject(reply.getString("output"));
    }
}
