package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.DMAgent;
import com.lannotia.diagnostics.mgmt.node.ExecutionPolicy;
import com.lannotia.diagnostics.mgmt.node.ProcessDMAgent;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsEngineTest {

    @Test
    public void anAgentRunsForACaseReportsItsStatusIsAbortedAndItsOutputPurged() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        assertEquals("case-1", link.call(() -> link.controller.openCase("case-1")));
        // the correlation context's folder, as DMObject.setContext makes it
        File context = new File(link.app.getFilesDir(), "diagnostics/cases/case-1/ctx-1");
        assertTrue(context.mkdir());
        final ExecutionPolicy policy = new ExecutionPolicy();
        policy.setExecFrequency(7200000);
        policy.setPurgeFrequency(3600000);

        // the app's handle to the engine, bound through IDiagnosticsEngine
        final EngineConnection engine = link.call(() -> EngineConnection.get(link.app));
        final int correlationId = link.call(() -> engine.createAgent("case-1", "/bin/tests/net/ping",
                WaitingAgent.class.getName(), policy, new DataRecord()));
        assertTrue(correlationId > 0);
        assertEquals(1, (int) link.call(() -> engine.execAgent(correlationId, "ctx-1")));

        final File out = new File(context, "out.bin");
        link.await(() -> out.length() > 0);
        assertEquals(DMAgent.AgentStates.Running, (int) link.call(() -> engine.getStatus("case-1", "ctx-1")));

        // two alarms: the next runs of the agent, and the purge that starts DiagnosticsPurge,
        // which deletes the agent's output
        Intent exec = null;
        Intent purge = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(link.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (DiagnosticsPurge.class.getName().equals(target.getComponent().getClassName())) {
                purge = target;
            } else if (DiagnosticsEngine.class.getName().equals(target.getComponent().getClassName())) {
                exec = target;
            }
        }
        assertNotNull("no exec alarm", exec);
        assertEquals("ctx-1", exec.getStringExtra("dm.agent.corrleation.context"));
        assertNotNull("no purge alarm", purge);
        Robolectric.buildService(DiagnosticsPurge.class, purge).create().startCommand(0, 1);
        assertFalse(out.exists());

        link.call(() -> {
            engine.abort("case-1", "ctx-1");
            return null;
        });
        // an aborted agent is gone from the engine
        link.await(() -> engine.getStatus("case-1", "ctx-1") == 0);
        assertEquals(0, (int) link.call(() -> engine.getStatus("case-1", "ctx-1")));
    }

    @Test
    public void anAgentThatEndsReportsCompletedAndLeavesTheEngine() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        assertEquals("case-2", link.call(() -> link.controller.openCase("case-2")));
        assertTrue(new File(link.app.getFilesDir(), "diagnostics/cases/case-2/ctx-2").mkdir());

        final EngineConnection engine = link.call(() -> EngineConnection.get(link.app));
        final int correlationId = link.call(() -> engine.createAgent("case-2", "/proc", ProcessDMAgent.class.getName(),
                new ExecutionPolicy(), new DataRecord()));
        assertEquals(1, (int) link.call(() -> engine.execAgent(correlationId, "ctx-2")));

        // Completed: the engine drops the agent and its record
        link.await(() -> engine.getStatus("case-2", "ctx-2") == 0);
        assertEquals(0, (int) link.call(() -> engine.getStatus("case-2", "ctx-2")));
    }

    @Test
    public void closingACaseEndsTheAlarmsOfItsAgentsRunningOrScheduled() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        final EngineConnection engine = link.call(() -> EngineConnection.get(link.app));
        AlarmManager alarms = link.app.getSystemService(AlarmManager.class);
        final ExecutionPolicy policy = new ExecutionPolicy();
        policy.setExecFrequency(7200000);
        policy.setPurgeFrequency(3600000);
        // case-5's agent starts in an hour, case-6's runs now
        for (final String id : new String[]{"5", "6"}) {
            policy.setStartTime(id.equals("5") ? System.currentTimeMillis() + 3600000 : 0);
            assertEquals("case-" + id, link.call(() -> link.controller.openCase("case-" + id)));
            assertTrue(new File(link.app.getFilesDir(), "diagnostics/cases/case-" + id + "/ctx-" + id).mkdir());
            final int correlationId = link.call(() -> engine.createAgent("case-" + id, "/bin/tests/net/ping",
                    WaitingAgent.class.getName(), policy, new DataRecord()));
            assertEquals(1, (int) link.call(() -> engine.execAgent(correlationId, "ctx-" + id)));
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

            assertTrue(link.call(() -> link.controller.closeCase("case-" + id)));
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
            assertEquals(0, (int) link.call(() -> engine.getStatus("case-" + id, "ctx-" + id)));
        }
    }

    @Test
    public void anAgentScheduledForLaterReportsItsStoredStateRepeatsAndIsAborted() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        assertEquals("case-3", link.call(() -> link.controller.openCase("case-3")));
        assertTrue(new File(link.app.getFilesDir(), "diagnostics/cases/case-3/ctx-3").mkdir());
        final EngineConnection engine = link.call(() -> EngineConnection.get(link.app));
        // an agent of the case runs now
        final int running = link.call(() -> engine.createAgent("case-3", "/bin/tests/net/ping",
                WaitingAgent.class.getName(), new ExecutionPolicy(), new DataRecord()));
        assertEquals(1, (int) link.call(() -> engine.execAgent(running, "ctx-3")));
        // another starts in an hour and then every two hours
        final ExecutionPolicy later = new ExecutionPolicy();
        later.setStartTime(System.currentTimeMillis() + 3600000);
        later.setExecFrequency(7200000);
        final int scheduled = link.call(() -> engine.createAgent("case-3", "/bin/tests/net/ping",
                WaitingAgent.class.getName(), later, new DataRecord()));
        assertEquals(1, (int) link.call(() -> engine.execAgent(scheduled, "ctx-4")));

        assertEquals(DMAgent.AgentStates.Init, (int) link.call(() -> engine.getStatus("case-3", "ctx-4")));
        AlarmManager alarms = link.app.getSystemService(AlarmManager.class);
        PendingIntent exec = shadowOf(alarms).peekNextScheduledAlarm().operation;
        // the alarm's every run starts the engine
        exec.send();
        exec.send();

        link.call(() -> {
            engine.abort("case-3", "ctx-4");
            return null;
        });
        assertEquals(0, (int) link.call(() -> engine.getStatus("case-3", "ctx-4")));
        // the alarm of the aborted agent ends when it next fires
        Robolectric.buildService(DiagnosticsEngine.class, shadowOf(exec).getSavedIntent()).create().startCommand(0, 1);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        link.call(() -> {
            engine.abort("case-3", "ctx-3");
            return null;
        });
    }
}
