package com.dortatix.diagnostics;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawResourceIdsTest {

    /** NFCTest, TouchIDTest, ProximitySensorTest and SendEventHandler pass the dialog style as a number. */
    @Test
    public void theDialogStyleNumberTheTestsPassIsAlertDialogCustom() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("style/AlertDialogCustom", resources.getResourceTypeName(2131755260) + "/" + resources.getResourceEntryName(2131755260));
    }
}
