package com.lannotia.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannotia.diagnostics.messages.bearer.GetAttributes;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTreeTest {

    private static GetAttributes.GetAttributesResponse attributes(final DiagnosticsLink link, String node) throws Exception {
        final GetAttributes.GetAttributesRequest request = new GetAttributes.GetAttributesRequest();
        request.setNode(node);
        return link.call(() -> (GetAttributes.GetAttributesResponse) link.controller.sendWait(request, DiagnosticsLink.WAIT));
    }

    @Test
    public void getAttributesGivesANodesPermissionAndChildren() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        GetAttributes.GetAttributesResponse dev = attributes(link, "/dev");
        assertEquals(StatusCodes.Completed, dev.getStatus());
        assertEquals("dev", dev.getName());
        assertEquals(Permissions.Read.ordinal(), dev.getPermission());
        List<String> children = Arrays.asList(dev.getChildren().split(","));
        assertTrue(children.toString(), children.containsAll(Arrays.asList(
                "os", "oem", "clock", "cpu", "memory", "security", "display", "battery", "audio",
                "storage", "location", "radio", "phone")));

        // a node whose object adds its children
        List<String> brightness = Arrays.asList(link.call(() -> link.controller.getAttributes("/dev/display/brightness", DiagnosticsLink.WAIT)));
        assertTrue(brightness.toString(), brightness.containsAll(Arrays.asList("range", "auto-enabled", "value")));

        assertEquals(Permissions.Execute.ordinal(), attributes(link, "/bin/tests/net/tcping").getPermission());
        assertEquals(Permissions.ReadWrite.ordinal(), attributes(link, "/dev/radio/wifi/state").getPermission());
    }
}
