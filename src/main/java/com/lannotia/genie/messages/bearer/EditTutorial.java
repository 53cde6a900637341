/*
 * Defines the edit-tutorial exchange as a request carrying two Unicode strings, a tutorial id then
 * a store path, and a response carrying an edited flag byte followed by an error string.
 * createResp ties each response to its request through the superclass constructor. Both sides
 * serialize by concatenating each field's convert() bytes at cumulative offsets and parse them
 * back in the same order, so adding or reordering a field means changing both methods together.
 */
package com.lannotia.genie.messages.bearer;

import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.genie.GenieClassId;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;

public class EditTutorial extends BearerMessages {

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

		// The cast throws ClassCastException for any request not created by this class's
		// createReq, including the same-named Request classes of the other messages.
		return new Response((Request) requestMessage);
	}

	public static class Response extends BearerResponseMessage {
		
		private UINT_8 edited = new UINT_8();
		public STRING_UNICODE editError = new STRING_UNICODE();

		public boolean isEdited(){
			// Any nonzero byte reads as true, while setIsEdited writes only 0 or 1.
			return edited.getData() != 0;
		}
		
		public void setIsEdited(boolean edited){
			this.edited.setData(new Byte((byte) (edited?1:0)));
		}
		
		public String getEditError(){
			return editError.getData();
		}
		
		public void setEditError(String editError){
			this.editError.setData(editError);
		}

		@Override
		protected byte[] getBearerResponseMsgBytes() {
			byte[] data = null;
			data = new byte[edited.getDataLength() + editError.getDataLength()];
			System.arraycopy(edited.convert(), 0, data, 0, edited.getDataLength());
			// Copy the other fields
			System.arraycopy(editError.convert(), 0, data, edited.getDataLength(), editError.getDataLength());

			return data;
		}

		@Override
		protected void parseBearerResponseMsg(byte[] data) throws Exception {
			if (data !=null){
				
				edited.parse(data,0,edited.getDataLength());
				// The error string starts right after the flag, and the length passed is the
				// field's current getDataLength(), evaluated before parsing rather than read from
				// data.
				editError.parse(data,edited.getDataLength(),editError.getDataLength());
			}
			
		}
		
		public Response(Request req) {
			super(req);
		}

	}

	public static class Request extends BearerRequestMessage {

		public STRING_UNICODE tutorialId = new STRING_UNICODE();
		public STRING_UNICODE storePath = new STRING_UNICODE();
		

		public Request() {
			super();
			classID = GenieClassId.EDIT_TUTORIAL;
		}

		@Override
		protected byte[] __GetBytes() {
			byte[] data = null;
			data = new byte[tutorialId.getDataLength() + storePath.getDataLength()];
			System.arraycopy(tutorialId.convert(), 0, data, 0, tutorialId.getDataLength());
			// Copy the other fields
			System.arraycopy(storePath.convert(), 0, data, tutorialId.getDataLength(), storePath.getDataLength());

			return data;
		}

		@Override
		protected void __Parse(byte[] data) throws Exception {
			if(data != null){
				tutorialId.parse(data, 0, tutorialId.getDataLength());
				storePath.parse(data, tutorialId.getDataLength(), storePath.getDataLength());
			}
		}

	}

}
