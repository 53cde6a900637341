package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannotia.diagnostics.messages.bearer.OpenCase;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaseLifecycleTest {

    @Test
    public void openBeginEndAndCloseACase() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        File folder = new File(link.app.getFilesDir(), "diagnostics/cases/case-7");

        assertEquals("case-7", link.call(() -> link.controller.openCase("case-7")));
        assertTrue(folder.isDirectory());
        assertTrue(link.call(() -> link.controller.beginCase("case-7")));
        assertTrue(link.call(() -> link.controller.endCase("case-7")));
        // closing also closes the case in the diagnostics engine, which it binds first
        assertTrue(link.call(() -> link.controller.closeCase("case-7")));
        assertFalse(folder.exists());
    }

    @Test
    public void aCaseNotOpenedCannotBeginAndAnIdLeavingTheCasesFolderIsRefused() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        assertFalse(link.call(() -> link.controller.beginCase("never-opened")));
        assertFalse(link.call(() -> link.controller.endCase("never-opened")));
        assertNull(link.call(() -> link.controller.openCase("../outside")));
        assertFalse(new File(link.app.getFilesDir(), "diagnostics/outside").exists());
    }

    @Test
    public void aCaseOpensAfterMoreThan32767Messages() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        // a long session's messages, until the next takes a sequence number of 32768 or more
        while ((new OpenCase.OpenCaseRequest().getSequenceNumber() & 0x8000) == 0) {
        }
        assertEquals("case-8", link.call(() -> link.controller.openCase("case-8")));
    }
}
