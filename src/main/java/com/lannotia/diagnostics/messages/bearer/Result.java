/*
 * Builds the RESULT message, which is post-only: createReq and createResp return null and
 * createPost builds a ResultPost. A ResultPost carries, in order, a node string, a 16-bit status,
 * a correlation string (read and written as "context") and a raw-byte block holding a serialized
 * DataRecord. __GetBytes places each field at the summed length of the fields before it, and
 * __Parse reads the fields back at those same offsets. The record is rebuilt from the block only
 * when the block holds data. toString renders the post for logs, including the status text and the
 * record.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.StatusCodes;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

public final class Result extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        // Returning null means RESULT has no request or response; it travels only as a post.
        return null;
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        return null;
    }

    @Override
    public BearerPostMessage createPost()
    {
        return new ResultPost();
    }

    public static final class ResultPost extends DiagnosticsMessages.DiagnosticsPostMessage
    {
        private DataRecord record;
        private STRING_UNICODE node = new STRING_UNICODE();
        private UINT_16 status = new UINT_16();
        private STRING_UNICODE correlation = new STRING_UNICODE();
        private ARRAY_RAWBYTE data = new ARRAY_RAWBYTE();

        public ResultPost()
        {
            super(DiagnosticsClassID.RESULT);
            // The record stays null until setRecord or __Parse provides one.
            record = null;
        }

        public String getNode()
        {
            return node.getData();
        }

        public void setNode(String value)
        {
            node.setData(value);
        }

        public short getStatus()
        {
            return status.getData().shortValue();
        }

        /**
         * Wraps the short in UnsignedShort before storing.
         */
        public void setStatus(short value)
        {
            status.setData(new UnsignedShort(value));
        }

        public String getStatusDescription()
        {
            return StatusCodes.get(status.getData().shortValue());
        }

        /**
         * "Context" is stored in the correlation field, which sits third on the wire.
         */
        public String getContext()
        {
            return correlation.getData();
        }

        public void setContext(String value)
        {
            correlation.setData(value);
        }

        public DataRecord getRecord()
        {
            return record;
        }

        /**
         * Serializes the record into the byte block at call time; a null record hands null to the
         * block.
         */
        public void setRecord(DataRecord value)
        {
            this.record = value;
            data.setData(record != null ? record.serialize() : null);
        }

        @Override
        protected byte[] __GetBytes()
        {
            // Each field's offset is the running sum of the lengths before it. For example, if
            // node takes 12 bytes, status 2 and correlation 8, the record bytes start at 22 and
            // the buffer is 22 plus the record length.
            byte[] bytes = new byte[node.getDataLength() + status.getDataLength() + correlation.getDataLength() + data.getDataLength()];
            System.arraycopy(node.convert(), 0, bytes, 0, node.getDataLength());
            System.arraycopy(status.convert(), 0, bytes, node.getDataLength(), status.getDataLength());
            System.arraycopy(correlation.convert(), 0, bytes, node.getDataLength() + status.getDataLength(), correlation.getDataLength());
            System.arraycopy(data.convert(), 0, bytes, node.getDataLength() + status.getDataLength() + correlation.getDataLength(), data.getDataLength());
            return bytes;
        }

        @Override
        protected void __Parse(byte[] msgBytes) throws Exception
        {
            // The record is cleared first, so a post without record data ends with a null record.
            record = null;

            // The field offsets match the sums used in __GetBytes, so the fields are read back in
            // the order they were written.
            node.parse(msgBytes, 0, node.getDataLength());
            status.parse(msgBytes, node.getDataLength(), status.getDataLength());
            correlation.parse(msgBytes, node.getDataLength() + status.getDataLength(), correlation.getDataLength());
            data.parse(msgBytes, node.getDataLength() + status.getDataLength() + correlation.getDataLength(), data.getDataLength());

            if (this.data.getData() != null)
            {
                record = new DataRecord();
                record.deserialize(this.data.getData(), 0);
            }
        }

        @Override
        public String toString()
        {
            // String.valueOf prints "null" when no record is present, so toString does not throw
            // for a post without a result.
            return String.format("Type: {%s} ResultPost, Seq.No: {%d}, Node: {%s}, Status: {%s}, Result: {%s}",
                    DiagnosticsClassID.get(classID),
                    getSequenceNumber(),
                    getNode(),
                    getStatusDescription(),
                    String.valueOf(getRecord()));
        }
    }
}
