/*
 * Builds the GET message pair. The request carries no payload and serializes to an empty array.
 * The response carries one raw-byte block holding a serialized DataRecord. setRecord and setResult
 * keep the record and its bytes in step. deserialize rebuilds the record only when the block
 * parses to non-null data.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;

public final class Get extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        return new GetRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        // The cast requires the request to be a GetRequest.
        return new GetResponse((GetRequest) requestMessage);
    }

    @Override
    public BearerPostMessage createPost()
    {
        return null;
    }

    public static final class GetResponse extends DiagnosticsMessages.DiagnosticsResponseMessage
    {
        /**
         * Before setRecord or deserialize runs, getRecord returns this blank record while the byte
         * block is still empty.
         */
        private DataRecord record = new DataRecord();
        private ARRAY_RAWBYTE data = new ARRAY_RAWBYTE();
        public GetResponse(GetRequest req)
        {
            super(req);
        }

        @Override
        protected byte[] serialize()
        {
            return data.convert();
        }

        /**
         * Resets the record first, so an empty block gives a null record instead of a leftover
         * one. The block is read from offset to the array end.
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
         * Serializes into the byte block at call time, so later changes to the record need another
         * setRecord call. A null record hands null to the block.
         */
        public void setRecord(DataRecord record)
        {
            this.record = record;
            data.setData(record != null ? record.serialize() : null);
        }

        /**
         * Routes the result hook through setRecord so the outgoing bytes are refreshed.
         */
        @Override
        public void setResult(DataRecord record)
        {
            setRecord(record);
        }
    }

    public static final class GetRequest extends DiagnosticsMessages.DiagnosticsRequestMessage
    {
        public GetRequest()
        {
            super(DiagnosticsClassID.GET);
        }

        @Override
        protected byte[] serialize(){return new byte[0];}

        @Override
        protected void deserialize(byte[] data, int offset) {}
    }
}
