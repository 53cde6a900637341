/*
 * Builds the OPEN_CASE message pair. The request's whole payload is a case ID string. The
 * response's whole payload is a 16-bit unsigned status code, which StatusCodes maps to a
 * description. Both types extend the plain bearer bases and fill their hooks directly, so each
 * body is exactly one encoded field.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.StatusCodes;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

public final class OpenCase extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        return new OpenCaseRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        // The cast requires the request to be an OpenCaseRequest.
        return new OpenCaseResponse((OpenCaseRequest) requestMessage);
    }

    @Override
    public BearerPostMessage createPost()
    {
        return null;
    }

    public static final class OpenCaseRequest extends BearerRequestMessage
    {
        private STRING_UNICODE caseId = new STRING_UNICODE();

        public OpenCaseRequest()
        {
            classID = DiagnosticsClassID.OPEN_CASE;
        }

        public String getCaseId()
        {
            return caseId.getData();
        }

        public void setCaseId(String caseId)
        {
            this.caseId.setData(caseId);
        }

        @Override
        protected byte[] __GetBytes()
        {
            return caseId.convert();
        }

        @Override
        protected void __Parse(byte[] msgBytes) throws Exception
        {
            // The whole body is taken as the case ID, parsed from byte 0 to the array end.
            caseId.parse(msgBytes, 0, msgBytes.length);
        }
    }

    public static final class OpenCaseResponse extends BearerResponseMessage
    {
        private UINT_16 status = new UINT_16();

        public OpenCaseResponse(OpenCaseRequest req)
        {
            super(req);
        }

        /**
         * Returns the stored code narrowed with shortValue; getStatusDescription looks up the same
         * narrowed value.
         */
        public short getStatus()
        {
            return status.getData().shortValue();
        }
        
        /**
         * Accepts an int and wraps it in UnsignedShort before storing.
         */
        public void setStatus(int status)
        {
            this.status.setData(new UnsignedShort(status));
        }

        public String getStatusDescription()
        {
            return StatusCodes.get(status.getData().shortValue());
        }

        @Override
        protected byte[] getBearerResponseMsgBytes()
        {
            return status.convert();
        }

        @Override
        protected void parseBearerResponseMsg(byte[] msgBytes) throws Exception
        {
            // The whole response body is parsed as the status field.
            status.parse(msgBytes, 0, msgBytes.length);
        }
    }
}
