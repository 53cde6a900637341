/*
 * Builds the GET_ATTRIBUTES message pair. The request is empty. The response carries three Unicode
 * strings (name, class path, children) and a one-byte permission, written back to back. serialize
 * sizes the buffer from the summed field lengths and copies the fields in order. deserialize reads
 * the fields in that same order, moving the offset by each field's length after it is parsed.
 * setResult ignores the DataRecord; the fields are filled only through their setters or by
 * parsing.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;

public final class GetAttributes extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        return new GetAttributesRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        // The cast requires the request to be a GetAttributesRequest.
        return new GetAttributesResponse((GetAttributesRequest) requestMessage);
    }

    @Override
    public BearerPostMessage createPost()
    {
        return null;
    }

    public static final class GetAttributesResponse extends DiagnosticsMessages.DiagnosticsResponseMessage
    {
        private STRING_UNICODE name = new STRING_UNICODE();
        private STRING_UNICODE classPath = new STRING_UNICODE();
        private STRING_UNICODE children = new STRING_UNICODE();
        private UINT_8 permission = new UINT_8();

        public GetAttributesResponse(GetAttributesRequest req)
        {
            super(req);
        }

        public String getName()
        {
            return name.getData();
        }

        public void setName(String value)
        {
            name.setData(value);
        }

        public String getClassPath()
        {
            return classPath.getData();
        }

        public void setClassPath(String value)
        {
            classPath.setData(value);
        }

        public String getChildren()
        {
            return children.getData();
        }

        public void setChildren(String value)
        {
            children.setData(value);
        }

        public byte getPermission()
        {
            return permission.getData();
        }

        public void setPermission(byte value)
        {
            permission.setData(value);
        }

        @Override
        protected byte[] serialize()
        {
            // The buffer size is the sum of the four encoded lengths. For example, if name encodes
            // to 10 bytes, classPath to 20, children to 6 and permission to 1, the buffer is 37
            // bytes and permission sits at offset 36.
            byte[] bytes = new byte[name.getDataLength() + classPath.getDataLength() + children.getDataLength() + permission.getDataLength()];
            int offset = 0;
            System.arraycopy(name.convert(), 0, bytes, offset, name.getDataLength());
            offset += name.getDataLength();
            System.arraycopy(classPath.convert(), 0, bytes, offset, classPath.getDataLength());
            offset += classPath.getDataLength();
            System.arraycopy(children.convert(), 0, bytes, offset, children.getDataLength());
            offset += children.getDataLength();
            System.arraycopy(permission.convert(), 0, bytes, offset, permission.getDataLength());
            // The final offset increment is skipped because permission is the last field.
            return bytes;
        }

        @Override
        protected void deserialize(byte[] data, int offset) throws Exception
        {
            // Each field is parsed from the running offset up to the end of the array. The offset
            // advances by the length that field reports after parsing, which is what keeps the
            // next field aligned.
            name.parse(data, offset, data.length);
            offset += name.getDataLength();
            classPath.parse(data, offset, data.length);
            offset += classPath.getDataLength();
            children.parse(data, offset, data.length);
            offset += children.getDataLength();
            permission.parse(data, offset, data.length);
        }

        /**
         * Has an empty body, so a DataRecord result leaves the attribute fields unchanged.
         */
        @Override
        public void setResult(DataRecord record)
        {

        }
    }

    public static final class GetAttributesRequest extends DiagnosticsMessages.DiagnosticsRequestMessage
    {
        public GetAttributesRequest()
        {
            super(DiagnosticsClassID.GET_ATTRIBUTES);
        }

        @Override
        protected byte[] serialize(){return new byte[0];}

        @Override
        protected void deserialize(byte[] data, int offset) {}
    }
}
