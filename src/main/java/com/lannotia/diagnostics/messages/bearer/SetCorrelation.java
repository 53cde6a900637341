/*
 * Defines the bearer message pair for setting a correlation: the factory creates a
 * SetCorrelationRequest, wraps a request in a SetCorrelationResponse, and offers no post message.
 * The request body is a 32-bit correlation id followed by a Unicode context string, written and
 * read in that order. The response has an empty body and ignores any result record.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;

public final class SetCorrelation extends BearerMessages {
    @Override
    public BearerPostMessage createPost() {
        return null;
    }

    @Override
    public BearerRequestMessage createReq() {
        return new SetCorrelationRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage) {
        // The cast requires a SetCorrelationRequest; any other request type throws
        // ClassCastException.
        return new SetCorrelationResponse((SetCorrelationRequest) requestMessage);
    }
    public static final class SetCorrelationResponse extends DiagnosticsMessages.DiagnosticsResponseMessage{

        public SetCorrelationResponse(SetCorrelationRequest req) {
            super(req);
        }



        @Override
        protected byte[] serialize() {
            // The response body has no fields, so deserialize and setResult have nothing to read
            // or store.
            return new byte[0];
        }

        @Override
        protected void deserialize(byte[] is, int offset)
                throws Exception {

        }

        @Override
        public void setResult(DataRecord record) {

        }
    }
    public static final class SetCorrelationRequest extends DiagnosticsMessages.DiagnosticsRequestMessage {
        private STRING_UNICODE context = new STRING_UNICODE();
        private UINT_32 correlationId = new UINT_32();
        /**
         * Copies the correlation id and node from an async response; a null response leaves both
         * unset, as the no-argument constructor does.
         */
        public SetCorrelationRequest(DiagnosticsMessages.DiagnosticsAsyncResponseMessage responseMessage)
        {
            super(DiagnosticsClassID.SET_CORRELATION);
            if(responseMessage != null)
            {
                setCorrelationId(responseMessage.getCorrelationId());
                setNode(responseMessage.getNode());
            }


        }
        public SetCorrelationRequest() {
            super(DiagnosticsClassID.SET_CORRELATION);
        }

        public String getContext() {
            return context.getData();
        }

        public void setContext(String context) {
            this.context.setData(context);
        }

        public int getCorrelationId() {
            // The unsigned 32-bit value is narrowed to int, so ids above 2147483647 come back
            // negative, e.g. 4294967295 reads as -1.
            return (int) correlationId.getData().longValue();
        }

        public void setCorrelationId(int correlationId) {
            this.correlationId.setData(new UnsignedInteger(correlationId));
        }

        @Override
        protected byte[] serialize() {
            // Body layout is correlation id bytes then context bytes; deserialize must read in
            // this same order for a round trip to work.
            byte[] arr = new byte[correlationId.getDataLength() + context.getDataLength()];

            System.arraycopy(correlationId.convert(), 0, arr, 0, correlationId.getDataLength());
            System.arraycopy(context.convert(), 0, arr, correlationId.getDataLength(), context.getDataLength());
            return arr;
        }

        @Override
        protected void deserialize(byte[] is, int offset)
                throws Exception {
            correlationId.parse(is, offset ,is.length);
            // The context starts right after the id, so its offset is the id's length added to the
            // starting offset.
            context.parse(is, correlationId.getDataLength() + offset, is.length);
        }

    }
}
