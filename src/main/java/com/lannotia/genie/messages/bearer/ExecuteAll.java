/*
 * Defines the execute-all exchange: a request holding an asynchronous flag byte and a tutorial
 * UUID string, and a response holding a posted flag, an error string and a 16-bit rating. Each
 * field is written by copying its convert() output at an offset equal to the summed lengths of the
 * fields before it. The parser reads them back at the same offsets, so writer and parser must list
 * fields in the same order.
 */
package com.lannotia.genie.messages.bearer;

import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.genie.GenieClassId;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

public class ExecuteAll extends BearerMessages {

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

		// Throws ClassCastException unless the request came from this class's createReq.
		return new Response((Request) requestMessage);
	}

	public static class Response extends BearerResponseMessage {
		
		private UINT_8 posted = new UINT_8();
		public STRING_UNICODE postError = new STRING_UNICODE();
		private UINT_16 rating = new UINT_16();

		public boolean isPosted(){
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
		
		public int getRating(){
			return rating.getData().intValue();
		}
		
		public void setRating(int r){
			// The int is wrapped in an UnsignedShort, and getRating returns it as an int through
			// intValue().
			this.rating.setData(new UnsignedShort(r));
		}
		
		@Override
		protected byte[] getBearerResponseMsgBytes() {
			byte[] data = null;
			data = new byte[posted.getDataLength() + postError.getDataLength() + rating.getDataLength()];
			System.arraycopy(posted.convert(), 0, data, 0, posted.getDataLength());
			// Copy the other fields
			System.arraycopy(postError.convert(), 0, data, posted.getDataLength(), postError.getDataLength());
			// The rating lands after both the flag and the error string, so its offset is the sum
			// of their two lengths.
			System.arraycopy(rating.convert(), 0, data, posted.getDataLength()+postError.getDataLength(), rating.getDataLength());

			return data;
		}

		@Override
		protected void parseBearerResponseMsg(byte[] data) throws Exception {
			// Null data is skipped without error, leaving every field at its previous value.
			if (data !=null){
				
				posted.parse(data,0,posted.getDataLength());
				postError.parse(data,posted.getDataLength(),postError.getDataLength());
				rating.parse(data,posted.getDataLength()+postError.getDataLength(),rating.getDataLength());
			}
			
		}
		
		public Response(Request req) {
			super(req);
		}

	}

	public static class Request extends BearerRequestMessage {

		public Request() {
			super();
			classID = GenieClassId.EXECUTE_ALL;
		}
		
		/**
		 * Although it is declared after the constructor, Java runs field initializers before the
		 * constructor body, so this flag already exists when classID is set.
		 */
		private UINT_8 asynchronous = new UINT_8();
		
		public void setAsynchronous(boolean b){
			asynchronous.setData(new Byte((byte)(b?1:0)));
		}
		
		public boolean isAsynchronous(){
			// Any nonzero byte counts as asynchronous, while setAsynchronous writes only 0 or 1.
			return asynchronous.getData() != 0;
		}
		
		public STRING_UNICODE tutorialUuid = new STRING_UNICODE();

		@Override
		protected byte[] __GetBytes() {
			byte[] data = null;
			data = new byte[asynchronous.getDataLength() + tutorialUuid.getDataLength()];
			System.arraycopy(asynchronous.convert(), 0, data, 0, asynchronous.getDataLength());
			// Copy the other fields
			System.arraycopy(tutorialUuid.convert(), 0, data, asynchronous.getDataLength(), tutorialUuid.getDataLength());

			return data;
		}

		@Override
		protected void __Parse(byte[] data) throws Exception {
			if (data!=null) {
				asynchronous.parse(data,0,asynchronous.getDataLength());
				
				tutorialUuid.parse(data, asynchronous.getDataLength(),tutorialUuid.getDataLength());
			}
		}

	}

}
