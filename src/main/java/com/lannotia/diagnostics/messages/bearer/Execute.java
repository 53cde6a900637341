/*
 * Builds the EXECUTE message pair: the factory makes an ExecRequest, pairs each request with an
 * ExecResponse and has no post form. The request carries four DATETIME values that describe an
 * execution policy, followed by a raw-byte block holding a serialized DataRecord. The response
 * carries only that raw-byte record block. On both sides, setRecord keeps the DataRecord and its
 * byte block in step, so the bytes written out always reflect the last record set. Parsing reads
 * the fields in the same fixed order they are written and rebuilds the record only when the byte
 * block is non-null.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.mgmt.node.ExecutionPolicy;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.DATETIME;

import java.util.Date;

public final class Execute extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        return new ExecRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        // The cast requires the request to be an ExecRequest; any other request type throws
        // ClassCastException here.
        return new ExecResponse((ExecRequest) requestMessage);
    }

    @Override
    public BearerPostMessage createPost()
    {
        // Returning null means EXECUTE has no post message.
        return null;
    }

    public static final class ExecResponse extends DiagnosticsMessages.DiagnosticsAsyncResponseMessage
    {
        /**
         * Starts as a blank record while the byte block starts empty, so the two stay out of step
         * until setRecord or parse runs.
         */
        private DataRecord record = new DataRecord();
        private ARRAY_RAWBYTE data = new ARRAY_RAWBYTE();

        public
        ExecResponse(ExecRequest req)
        {
            super(req);
        }

        public DataRecord getRecord()
        {
            return record;
        }

        /**
         * Serializes the record straight into the byte block, so convert writes the record as it
         * was at this call; later changes to the record object are not sent unless setRecord is
         * called again.
         */
        public void setRecord(DataRecord record)
        {
            this.record = record;
            data.setData(record != null ? record.serialize() : null);
        }

        @Override
        protected byte[] convert() {return data.convert();}

        /**
         * Clears the record first, so a byte block that parses to null leaves getRecord returning
         * null rather than a stale record.
         */
        @Override
        protected void parse(byte[] data, int offset) throws Exception
        {
            record = null;
            this.data.parse(data, offset, data.length);
            if (this.data.getData() != null)
            {
                record = new DataRecord();
                record.deserialize(this.data.getData(), 0);
            }
        }

        /**
         * Sends the generic result hook through setRecord so the byte block is refreshed along
         * with the record.
         */
        @Override
        public void setResult(DataRecord record) {
            setRecord(record);
        }
    }

    public static final class ExecRequest extends DiagnosticsMessages.DiagnosticsRequestMessage
    {
        private DataRecord record;
        private ARRAY_RAWBYTE data = new ARRAY_RAWBYTE();
        private DATETIME startTime = new DATETIME();
        private DATETIME endTime = new DATETIME();
        private DATETIME execFreq = new DATETIME();
        private DATETIME purgeFreq = new DATETIME();

        public ExecRequest()
        {
            super(DiagnosticsClassID.EXECUTE);
            record = new DataRecord();
        }

        /**
         * The layout is start, end, exec frequency, purge frequency, then the record bytes;
         * deserialize depends on this exact order. If each DATETIME takes n bytes, the record
         * bytes begin at 4n.
         */
        @Override
        protected byte[] serialize()
        {
            final byte[] dataBytes = data.convert();
            byte[] bytes = new byte[startTime.getDataLength() + endTime.getDataLength() + purgeFreq.getDataLength() + execFreq.getDataLength() + (dataBytes != null ? dataBytes.length: 0)];
            int offset = 0;
            System.arraycopy(startTime.convert(), 0, bytes, offset, startTime.getDataLength());
            offset += startTime.getDataLength();
            System.arraycopy(endTime.convert(), 0, bytes, offset, endTime.getDataLength());
            offset += endTime.getDataLength();
            System.arraycopy(execFreq.convert(), 0, bytes, offset, execFreq.getDataLength());
            offset += execFreq.getDataLength();
            System.arraycopy(purgeFreq.convert(), 0, bytes, offset, purgeFreq.getDataLength());
            offset += purgeFreq.getDataLength();
            // With no record bytes, the buffer holds only the four timestamps.
            if (dataBytes != null) System.arraycopy(dataBytes, 0, bytes, offset, dataBytes.length);
            return bytes;
        }

        /**
         * Each parse starts at the running offset and is bounded by the end of the array; the
         * offset then advances by that field's length.
         */
        @Override
        protected void deserialize(byte[] data, int offset) throws Exception
        {
            startTime.parse(data, offset, data.length);
            offset += startTime.getDataLength();

            endTime.parse(data, offset, data.length);
            offset += endTime.getDataLength();

            execFreq.parse(data, offset, data.length);
            offset += execFreq.getDataLength();

            purgeFreq.parse(data, offset, data.length);
            offset += purgeFreq.getDataLength();

            // The record is reset before the block is read, so an absent block yields a null
            // record.
            record = null;
            this.data.parse(data, offset, data.length);
            if (this.data.getData() != null)
            {
                record = new DataRecord();
                record.deserialize(this.data.getData(), 0);
                byte[] dataBytes = record.getData(true);
                String jsonString = new String(dataBytes);
            }
        }

        public DataRecord getRecord()
        {
            return record;
        }

        public void setRecord(DataRecord record)
        {
            this.record = record;
            data.setData(record != null ? record.serialize() : null);
        }

        /**
         * Turns each DATETIME into epoch milliseconds with Date.getTime. The two frequencies
         * therefore travel as millisecond counts stored in Date form.
         */
        public ExecutionPolicy getExecutionPolicy()
        {
            ExecutionPolicy policy = new ExecutionPolicy();
            policy.setStartTime(startTime.getData().getTime());
            policy.setEndTime(endTime.getData().getTime());
            policy.setExecFrequency(execFreq.getData().getTime());
            policy.setPurgeFrequency(purgeFreq.getData().getTime());

            return policy;
        }

        /**
         * Inverse of getExecutionPolicy: wraps each millisecond value in a Date. This does not
         * touch the record or its bytes.
         */
        public void setExecutionPolicy(ExecutionPolicy policy)
        {
            startTime.setData(new Date(policy.getStartTime()));
            endTime.setData(new Date(policy.getEndTime()));
            execFreq.setData(new Date(policy.getExecFrequency()));
            purgeFreq.setData(new Date(policy.getPurgeFrequency()));
        }
    }
}
