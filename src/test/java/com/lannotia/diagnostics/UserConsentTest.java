package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lannotia.diagnostics.messages.bearer.Disconnect;
import com.lannotia.diagnostics.messages.bearer.UserConsent;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class UserConsentTest {

    private static Future<UserConsent.UserConsentResponse> askConsent(final DiagnosticsLink link) {
        return link.begin(() -> (UserConsent.UserConsentResponse) link.controller.sendWait(new UserConsent.UserConsentRequest(), 20000));
    }

    /**
     * The prompt the request opened, shown on the screen.
     */
    private static AlertAuthentication prompt(DiagnosticsLink link) throws Exception {
        final Intent[] started = new Intent[1];
        link.await(() -> (started[0] = shadowOf(link.app).getNextStartedActivity()) != null);
        assertNotNull("no prompt", started[0]);
        assertEquals(AlertAuthentication.class.getName(), started[0].getComponent().getClassName());
        assertNotNull(started[0].getByteArrayExtra("request"));
        return Robolectric.buildActivity(AlertAuthentication.class, started[0]).setup().get();
    }

    @Test
    public void acceptAnswersTheClient() throws Exception {
        DiagnosticsLink link = new DiagnosticsLink();

        Future<UserConsent.UserConsentResponse> answer = askConsent(link);
        AlertAuthentication alert = prompt(link);
        assertEquals(link.app.getString(R.string.DIAG_AUTHENTICATION_TEXT),
                ((TextView) alert.findViewById(R.id.textText)).getText().toString());
        alert.findViewById(R.id.buttonAccept).performClick();

        assertEquals(0, link.finish(answer).getResponseCode());
        assertTrue(alert.isFinishing());
        assertNull("an accept does not disconnect", link.controller.getMessage());
    }

    @Test
    public void declineAnswersTheClientAndDisconnects() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        Future<UserConsent.UserConsentResponse> answer = askConsent(link);
        prompt(link).findViewById(R.id.buttonDecline).performClick();

        assertEquals(1, link.finish(answer).getResponseCode());
        final BearerMessage[] sent = new BearerMessage[1];
        link.await(() -> (sent[0] = link.controller.getMessage()) != null);
        assertTrue(String.valueOf(sent[0]), sent[0] instanceof Disconnect.DisconnectRequest);
    }

    @Test
    public void eachRequestIsAnsweredOnce() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        Future<UserConsent.UserConsentResponse> first = askConsent(link);
        prompt(link).findViewById(R.id.buttonAccept).performClick();
        assertEquals(0, link.finish(first).getResponseCode());

        // the first request's receiver is gone: the second answer is not sent twice
        Future<UserConsent.UserConsentResponse> second = askConsent(link);
        prompt(link).findViewById(R.id.buttonAccept).performClick();
        assertEquals(0, link.finish(second).getResponseCode());
        link.settle();
        assertNull(link.controller.getMessage());
    }

    @Test
    public void twoPendingRequestsAreEachAnsweredOnce() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        Future<UserConsent.UserConsentResponse> first = askConsent(link);
        AlertAuthentication firstPrompt = prompt(link);
        // a second request arrives before the user answers the first
        Future<UserConsent.UserConsentResponse> second = CompletableFuture.supplyAsync(
                () -> (UserConsent.UserConsentResponse) link.controller.sendWait(new UserConsent.UserConsentRequest(), 20000));
        prompt(link).findViewById(R.id.buttonAccept).performClick();
        assertEquals(0, link.finish(second).getResponseCode());

        firstPrompt.findViewById(R.id.buttonAccept).performClick();
        assertEquals(0, link.finish(first).getResponseCode());
        link.settle();
        assertNull(link.controller.getMessage());
    }
}
