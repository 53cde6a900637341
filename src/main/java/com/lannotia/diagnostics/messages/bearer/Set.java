/*
 * Builds the SET message pair. The request carries one raw-byte block holding a serialized
 * DataRecord. The response has an empty payload and ignores results passed to setResult. On the
 * request side, setRecord keeps the record and its bytes in step, and deserialize rebuilds the
 * record only when the block holds data.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;

public final class Set extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        return new SetRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        // The cast requires the request to be a SetRequest.
        return new SetResponse((SetRequest) requestMessage);
    }

    @Override
    public BearerPostMessage createPost()
    {
        return null;
    }

    public static final class SetResponse extends DiagnosticsMessages.DiagnosticsResponseMessage
    {
        public SetResponse(SetRequest req)
        {
            super(req);
        }

        /**
         * The response body is always empty, so a SET reply carries no data beyond what its base
         * class adds.
         */
        @Override
        protected byte[] serialize(){return new byte[0];}

        @Override
        protected void deserialize(byte[] data, int offset) throws Exception {}

        @Override
        public void setResult(DataRecord record) {}
    }

    public static final class SetRequest extends DiagnosticsMessages.DiagnosticsRequestMessage
    {
        /**
         * Starts as a blank record with an empty byte block, so serialize sends nothing meaningful
         * until setRecord runs.
         */
        private DataRecord record = new DataRecord();
        private ARRAY_RAWBYTE data = new ARRAY_RAWBYTE();

        public SetRequest()
        {
            super(DiagnosticsClassID.SET);
        }

        @Override
        protected byte[] serialize() {return data.convert();}

        /**
         * Resets the record first, so a block that parses to null leaves getRecord returning null.
         * The block is read from offset to the array end.
         */
        @Override
        protected void deserialize(byte[] data, int offset) throws Exception
        {
            record = null;
            this.data.parse(data, offset, data.length);
            if (this.data.getData() != null)
            {
                record = new DataRecord();
                record.deserialize(this.data.getData(), 0);
            }
        }

        public DataRecord getRecord()
        {
            return record;
        }

        /**
         * Serializes at call time, so later changes to the record need another setRecord call
         * before sending.
         */
        public void setRecord(DataRecord record)
        {
            this.record = record;
            data.setData(record != null ? record.serialize() : null);
        }
    }
}
