package com.lannotia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.messages.bearer.OpenCase;
import com.lannotia.messages.ToolMessages;
import com.lannotia.messages.bearer.BearerMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolServiceTest {

    @Test
    public void aBearerRequestFromTheBoundClientReachesItsListenerAndIsAnswered() throws Exception {
        ToolClient client = new ToolClient();
        try {
            OpenCase.OpenCaseRequest request = new OpenCase.OpenCaseRequest();
            request.setCaseId("case-1");
            client.hub.send(ToolMessages.createToolMessage(request));

            Message reply = client.next();
            assertEquals(ToolMessages.BEARER_MSG, reply.what);
            BearerMessage response = DiagnosticsClassID.getInstance()
                    .parse(reply.getData().getByteArray(ToolMessages.TOOL_MSG_ARG_BEARER_MESSAGE));
            assertTrue(response instanceof OpenCase.OpenCaseResponse);
            assertEquals(request.getSequenceNumber() & 0xFFFF, ((OpenCase.OpenCaseResponse) response).getReferenceSequenceNumber());
            assertEquals(1, ((OpenCase.OpenCaseResponse) response).getStatus());
        } finally {
            client.close();
        }
    }
}
