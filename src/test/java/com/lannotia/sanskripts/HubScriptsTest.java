package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lannotia.enrollment.AnchorFixture;
import com.lannotia.smartcare.sandra.SandraService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.anchor.Hub;

/**
 * Jobs: the accounts and support families (sanskripts.sandy.accounts, .support) against the hub
 * the device is enrolled with (the stand-in anchor's hub on 127.0.0.1, named by the managed
 * deployment URL), the user signed in through the runtime name of IUserPrincipal.login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HubScriptsTest {

    private static final String ACCOUNTS = "com.lannotia.sanskripts.sandy.accounts.";
    private static final String SUPPORT = "com.lannotia.sanskripts.sandy.support.";
    private static final String LOGIN = "com.lannotia.sanskripts.runtime.accounts.userPrincipal.Login";

    private AnchorFixture anchor;
    private final SandyScripts scripts = new SandyScripts();
    private Hub hub;

    @Before
    public void setUp() throws Exception {
        anchor = new AnchorFixture();
        hub = anchor.server.hub();
        hub.addUser("bob", "s3cret", "Bob Builder", "bob@example.com");
        scripts.start();
        JSONObject enrolled = scripts.out("com.lannotia.sanskripts.sandy.enrollment.AutoEnrollment",
                "{\"emailId\":\"bob@example.com\",\"autoConnect\":\"False\"}");
        assertEquals("Enrolled", enrolled.getJSONObject("enrollmentStatus").getString("state"));
    }

    @After
    public void tearDown() throws Exception {
        scripts.stop();
        anchor.close();
    }

    @Test
    public void accountsSignInLockUnlockAndAttributes() throws Exception {
        JSONObject status = scripts.out(ACCOUNTS + "GetEnrollmentStatus", "{}").getJSONObject("status");
        assertEquals(anchor.server.url(), status.getString("server"));

        // three wrong passwords lock the account; the device's user is the one who tried
        for (int i = 0; i < Hub.LOCK_AFTER; i++) {
            JSONObject token = new JSONObject(scripts.run(LOGIN, "[\"bob\",\"wrong\"]").getString("output"));
            assertEquals("", token.getString("retValue"));
        }
        assertEquals("0", accountStatus());
        assertEquals(200, scripts.run(ACCOUNTS + "UnlockAccount", "{}").getInt("status"));
        assertEquals("1", accountStatus());

        JSONObject token = new JSONObject(scripts.run(LOGIN, "[\"bob\",\"s3cret\"]").getString("output"));
        assertTrue(token.getString("retValue").length() > 0);

        JSONArray attributes = scripts.out(ACCOUNTS + "GetUserAttributes", "{}").getJSONObject("result").getJSONArray("value");
        assertTrue(attributes.toString(), attributes.toString().contains("{\"key\":\"displayName\",\"value\":\"Bob Builder\"}"));
        assertEquals(anchor.server.url() + "/enterprise/hub/reset?user=bob",
                scripts.out(ACCOUNTS + "GetPasswordResetUrl", "{}").getString("url"));
    }

    private String accountStatus() throws Exception {
        return scripts.out(ACCOUNTS + "GetUserAccountStatus", "{}").getJSONObject("accountstatus").getString("value");
    }

    @Test
    public void supportTicketsIncidentsAndRemoteControl() throws Exception {
        scripts.run(LOGIN, "[\"bob\",\"s3cret\"]");

        String ticketId = scripts.out(SUPPORT + "OpenTicket",
                "{\"subject\":\"No signal\",\"description\":\"Since this morning\"}").getString("ticketId");
        assertEquals(200, scripts.run(SUPPORT + "AddComment",
                "{\"ticketId\":\"" + ticketId + "\",\"comment\":{\"content\":\"Still none\"}}").getInt("status"));
        hub.reply(ticketId, "Please restart the phone");
        assertEquals(1, scripts.out(SUPPORT + "GetPendingTicketNotificationCount", "{}").getJSONObject("count").getInt("value"));

        JSONObject ticket = scripts.out(SUPPORT + "GetTicketInfo", "{\"ticketId\":\"" + ticketId + "\"}").getJSONObject("ticket");
        assertEquals("No signal", ticket.getString("subject"));
        assertEquals("Still none", ticket.getJSONArray("comments").getJSONObject(0).getString("content"));
        assertEquals("Please restart the phone", ticket.getJSONArray("comments").getJSONObject(1).getString("content"));
        assertEquals(0, scripts.out(SUPPORT + "GetPendingTicketNotificationCount", "{}").getJSONObject("count").getInt("value"));
        assertEquals(1, scripts.out(SUPPORT + "GetTicketList", "{\"recordcount\":10,\"state\":1}").getJSONArray("list").length());
        hub.close(ticketId);
        assertEquals(0, scripts.out(SUPPORT + "GetTicketList", "{\"recordcount\":10,\"state\":1}").getJSONArray("list").length());

        String outage = hub.postIncident("Outage", "No data in the north", "Crews are on it");
        hub.postIncident("Maintenance", "Tonight 2-4am", "Short drops");
        assertEquals(2, scripts.out(SUPPORT + "GetPendingIncidentNotificationCount", "{}").getJSONObject("count").getInt("value"));
        JSONObject incident = scripts.out(SUPPORT + "GetIncidentInfo", "{\"incidentId\":\"" + outage + "\"}").getJSONObject("incident");
        assertEquals("Crews are on it", incident.getString("details"));
        JSONArray incidents = scripts.out(SUPPORT + "GetIncidentList", "{\"recordcount\":10}").getJSONArray("list");
        assertEquals(2, incidents.length());
        assertEquals("True", incidents.getJSONObject(0).getString("read"));
        assertEquals("False", incidents.getJSONObject(1).getString("read"));
        assertEquals(1, scripts.out(SUPPORT + "GetPendingNotificationsCount", "{}").getJSONObject("count").getInt("value"));

        // a ticket update pushed to the device, kept until the page clears it
        Bundle push = new Bundle();
        push.putString("com.lannotia.trigger.message", "DH SUPPORT ticketing {t:" + ticketId + ",ts:1700}");
        scripts.dh.startService(SandraService.class, new Intent(scripts.dh.app, SandraService.class)
                .putExtra("lannotia.sandy.trigger.source", 5).putExtra("lannotia.sandy.trigger.params", push));
        assertTrue(scripts.dh.await(() -> scripts.out(SUPPORT + "GetPendingTicketNotification", "{}")
                .getJSONObject("pendingNotification").getInt("count") == 1, 20000));
        JSONObject pushed = scripts.out(SUPPORT + "GetPendingTicketNotification", "{}").getJSONObject("pendingNotification")
                .getJSONArray("ticketNots").getJSONObject(0);
        assertEquals("1700", pushed.getString("key"));
        assertTrue(scripts.out(SUPPORT + "ClearTicketNotifications", "{}").getJSONObject("cleared").getBoolean("value"));
        assertEquals(0, scripts.out(SUPPORT + "GetPendingTicketNotification", "{}").getJSONObject("pendingNotification").getInt("count"));

        String url = scripts.out(SUPPORT + "GetRemoteControlUrl", "{}").getJSONObject("rcUrl").getString("value");
        assertTrue(url, url.startsWith(anchor.server.url() + "/enterprise/hub/remote/"
                + anchor.enrollment().getDeviceUUID().value));
    }

    @Test
    public void anIncidentInMultiByteCharactersComesWhole() throws Exception {
        scripts.run(LOGIN, "[\"bob\",\"s3cret\"]");
        String details = "Repairs: " + "\u20ac".repeat(1200);
        String id = hub.postIncident("Outage", "No data", details);
        assertEquals(details, scripts.out(SUPPORT + "GetIncidentInfo", "{\"incidentId\":\"" + id + "\"}")
                .getJSONObject("incident").getString("details"));
    }
}
