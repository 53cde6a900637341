/*
 * Defines the new-tutorial exchange: the request carries only a tutorial UUID string, and the
 * response carries a posted flag byte followed by an error string. createResp builds the response
 * around the originating request, casting it to this class's Request. Fields are serialized by
 * copying convert() bytes at cumulative offsets and parsed back in the same order.
 */
package com.lannotia.genie.messages.bearer;

import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.genie.GenieClassId;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;

public class NewTutorial extends BearerMessages {

	@Override
	public BearerPostMessage createPost() {

		return null;
	}

	@Override
	public BearerRequestMessage createReq() {

		return new Request();
	}

	@Override
	public BearerResponseMessage createResp(BearerRequestMessage requestMessage) throws ClassCastException {

		return new Response((Request) requestMessage);
	}

	public static class Response extends BearerResponseMessage {
		
		private UINT_8 posted = new UINT_8();
		public STRING_UNICODE postError = new STRING_UNICODE();

		public boolean isPosted(){
			// Any nonzero byte counts as posted, while setIsPosted writes only 0 or 1.
			return posted.getData() != 0;
		}
		
		public void setIsPosted(boolean posted){
			this.posted.setData(new Byte((byte) (posted?1:0)));
		}
		
		public String getPostError(){
			return postError.getData();
		}
		
		public void setPostError(String postError){
			this.postError.setData(postError);
		}

		@Override
		protected byte[] getBearerResponseMsgBytes() {
			byte[] data = null;
			data = new byte[posted.getDataLength() + postError.getDataLength()];
			System.arraycopy(posted.convert(), 0, data, 0, posted.getDataLength());
			// Copy the other fields
			System.arraycopy(postError.convert(), 0, data, posted.getDataLength(), postError.getDataLength());

			return data;
		}

		@Override
		protected void parseBearerResponseMsg(byte[] data) throws Exception {
			if (data !=null){
				
				posted.parse(data,0,posted.getDataLength());
				// The error string begins immediately after the flag, at offset
				// posted.getDataLength().
				postError.parse(data,posted.getDataLength(),postError.getDataLength());
			}
			
		}
		
		public Response(Request req) {
			super(req);
		}

	}

	public static class Request extends BearerRequestMessage {

		public STRING_UNICODE tutorialUuid = new STRING_UNICODE();

		public Request() {
			super();
			classID = GenieClassId.NEW_TUTORIAL;
		}

		@Override
		protected byte[] __GetBytes() {
			byte[] data = null;
			// With a single field, the buffer is exactly the UUID's length and the copy starts at
			// offset 0.
			data = new byte[tutorialUuid.getDataLength()];
			System.arraycopy(tutorialUuid.convert(), 0, data, 0, tutorialUuid.getDataLength());

			return data;
		}

		@Override
		protected void __Parse(byte[] data) throws Exception {

			// A null array is ignored, leaving tutorialUuid unchanged rather than throwing.
			if (data != null) {
				tutorialUuid.parse(data, 0, tutorialUuid.getDataLength());
			}
		}

	}

}
