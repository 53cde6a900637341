/*
 * Supplies the disconnect exchange: createReq returns a DisconnectRequest stamped with the
 * DISCONNECT_REQUEST class id, while createResp and createPost return null, so no response or post
 * object exists for this message. The request has no payload: its serializer returns null and its
 * parser ignores whatever bytes it is given.
 */
package com.lannotia.genie.messages.bearer;

import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.genie.GenieClassId;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;

public final class Disconnect extends BearerMessages {

	@Override
	public BearerRequestMessage createReq()
	{
		return new DisconnectRequest();
	}

	@Override
	public BearerResponseMessage createResp( BearerRequestMessage requestMessage )
	{
		return null;
	}

	@Override
	public BearerPostMessage createPost()
	{
		return null;
	}

	public static final class DisconnectRequest extends BearerRequestMessage {

		public DisconnectRequest(){super();
			classID = GenieClassId.DISCONNECT_REQUEST;
		}

		@Override
		protected byte[] __GetBytes()
		{
			return null;
		}

		@Override
		protected void __Parse(byte[] data) {
			//Do nothing
		}
	}
}
