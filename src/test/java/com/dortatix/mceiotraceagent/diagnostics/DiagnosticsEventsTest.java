package com.dortatix.mceiotraceagent.diagnostics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsEventsTest {
    @Test
    public void doneEndsOnlyItsOwnSession() throws Exception {
        final List<Integer> started = new ArrayList<>();
        DiagnosticsEvents first = new DiagnosticsEvents(7001);
        DiagnosticsEvents second = new DiagnosticsEvents(7002);
        second.OnStart(new EventHandler() {
            @Override
            public void onEvent(Object e) {
                started.add(((DiagnosticsEvents.StartEvent) e).GetSessionID());
            }
        });
        first.Done(new JSONObject());
        new DiagnosticsEvents(7002).Start(new JSONObject());
        assertEquals(1, started.size());
    }
}
