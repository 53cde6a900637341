package com.lannotia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.Button;
import android.widget.TextView;

import com.lannotia.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UninstallConfirmTest {

    @Test
    public void cancelClosesTheScreenThatTheDhLayoutShows() {
        ActivityController<UninstallConfirm> controller = Robolectric.buildActivity(UninstallConfirm.class).setup();
        UninstallConfirm activity = controller.get();
        // the layout comes from the DH app's resources under the id core's hand-written R gives
        TextView title = activity.findViewById(R.id.uninstall_confirm_title);
        Button cancel = activity.findViewById(R.id.uninstallCancel);
        assertEquals(0x7f0f0103, title.getId());
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okAsksTheSystemToDeleteThisPackage() {
        UninstallConfirm activity = Robolectric.buildActivity(UninstallConfirm.class).setup().get();
        Button ok = activity.findViewById(R.id.uninstallOk);
        ok.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + activity.getPackageName(), delete.getDataString());
        assertTrue(activity.isFinishing());
    }
}
