/*
 * Defines the user-consent bearer message pair: the request has no body and only sets its class
 * id, while the response carries a single unsigned byte response code. The factory builds the
 * request, wraps it in a response, and offers no post message.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.UINT_8;

public final class UserConsent extends BearerMessages{
    public class UserConsentResponseCode
    {
        /**
         * Response code values: 0 for accepted and 1 for rejected, as held in the response's
         * one-byte field.
         */
        public final byte ACCEPTED =  0;
        public final byte REJECTED  = 1;
    }
    public final static class UserConsentRequest extends BearerRequestMessage
    {
        public UserConsentRequest()
        {
            // The class id is assigned directly on the field, because this request extends
            // BearerRequestMessage rather than the diagnostics request base that the status and
            // correlation requests use.
            classID = DiagnosticsClassID.USERCONSENT;
        }

        @Override
        protected byte[] __GetBytes() {
            return null;
        }

        @Override
        protected void __Parse(byte[] is)
                throws Exception {

        }
    }
    public final static class UserConsentResponse extends BearerResponseMessage
    {
        private UINT_8 responseCode = new UINT_8();
        public UserConsentResponse(UserConsentRequest req)
        {
            super(req);
        }

        public byte getResponseCode() {
            return responseCode.getData();
        }

        public void setResponseCode(byte responseCode) {
            this.responseCode.setData(new Byte(responseCode));
        }

        @Override
        protected byte[] getBearerResponseMsgBytes() {
            // The body is exactly the response code's bytes, with nothing before or after them.
            byte[] arr = new byte[responseCode.getDataLength()];
            System.arraycopy(responseCode.convert(), 0, arr, 0, responseCode.getDataLength());
            return arr;
        }

        @Override
        protected void parseBearerResponseMsg(byte[] is)
                throws Exception {
            // The code is read from the start of the body, offset 0.
            responseCode.parse(is, 0, is.length);
        }
    }
    @Override
    public BearerPostMessage createPost() {
        return null;
    }


    @Override
    public BearerRequestMessage createReq() {
        return new UserConsentRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage) {
        return new UserConsentResponse((UserConsentRequest) requestMessage);
    }
}
