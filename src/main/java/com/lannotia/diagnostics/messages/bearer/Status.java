/*
 * Defines the status bearer message pair: the factory creates a StatusRequest and wraps it in a
 * StatusResponse, with no post message. A request names a node and either a correlation context or
 * a 16-bit reference sequence number, serialized as context then sequence number. The response
 * carries a DataRecord as a raw byte array and keeps the record and its bytes in step.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

public final class Status extends BearerMessages {
    @Override
    public BearerPostMessage createPost() {
        return null;
    }

    @Override
    public BearerRequestMessage createReq() {
        return new StatusRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage) {
        return new StatusResponse((StatusRequest) requestMessage);
    }
    public final static class StatusRequest extends DiagnosticsMessages.DiagnosticsRequestMessage{
        private STRING_UNICODE context = new STRING_UNICODE();
        private UINT_16 refSeqNumber = new UINT_16();
        public StatusRequest() {
            super(DiagnosticsClassID.STATUS);
        }
        /**
         * The long is cast to int and stored as an unsigned 16-bit value, so only reference
         * numbers in 0..65535 survive intact; the context stays empty.
         */
        public StatusRequest(String node, long refNo) {
            super(DiagnosticsClassID.STATUS);
            refSeqNumber.setData(new UnsignedShort((int)refNo));
            setNode(node);

        }
        /**
         * Correlation-based form: the context is set and the reference number keeps its default.
         */
        public StatusRequest(String node, String correlation) {
            super(DiagnosticsClassID.STATUS);
            setNode(node);
            setContext(correlation);
        }

        public String getContext() {
            return context.getData();
        }

        public void setContext(String context) {
            this.context.setData(context);
        }

        public short getRefSeqNumber() {
            return refSeqNumber.getData().shortValue();
        }

        public void setRefSeqNumber(short refSeqNumber) {
            this.refSeqNumber.setData(new UnsignedShort(refSeqNumber));
        }

        /**
         * True when the context passes StringUtils.isValid, which lets callers tell a correlation
         * request from a reference-number one.
         */
        public boolean hasContext() {
            return StringUtils.isValid(getContext());
        }

        @Override
        protected byte[] serialize() {
            byte[] arr = new byte[refSeqNumber.getDataLength() + context.getDataLength()];
            // Context is written first and the sequence number after it; deserialize reads in the
            // same order, so the two must change together.
            System.arraycopy(context.convert(), 0, arr, 0, context.getDataLength());
            System.arraycopy(refSeqNumber.convert(), 0, arr, context.getDataLength(), refSeqNumber.getDataLength());

            return arr;
        }

        @Override
        protected void deserialize(byte[] is, int offset)
                throws Exception {
            context.parse(is, offset, is.length);
            refSeqNumber.parse(is, context.getDataLength() + offset, is.length);
        }
    }

    public final static class StatusResponse extends DiagnosticsMessages.DiagnosticsResponseMessage{
        private DataRecord record;
        private ARRAY_RAWBYTE data;
        public StatusResponse(StatusRequest req) {
            super(req);
            record = new DataRecord();
            data = new ARRAY_RAWBYTE();
        }

        @Override
        protected byte[] serialize() {
            return data.convert();
        }

        @Override
        protected void deserialize(byte[] is, int offset)
                throws Exception {
            // The record is cleared first, so a body without raw data makes getRecord return null
            // rather than an earlier record.
            record = null;
            data.parse(is, offset, is.length);
            if(data.getData() != null)
            {
                record = new DataRecord();
                // The raw bytes hold a whole serialized DataRecord, header included, so parsing
                // starts at offset 0 of that array.
                record.deserialize(data.getData(), 0);
            }


        }

        public DataRecord getRecord() {
            return record;
        }

        public void setRecord(DataRecord record) {
            this.record = record;
            // Keeps the raw bytes matched to the record so serialize sends what was set; a null
            // record clears the bytes.
            data.setData(record != null?record.serialize():null);
        }

        @Override
        public void setResult(DataRecord record) {
            setRecord(record);
        }
    }
}
