/*
 * Defines the disconnect command, which exists only as a request: createResp and createPost both
 * return null. DisconnectRequest sets its class ID directly on the bearer request base. It carries
 * no body: __GetBytes returns null and __Parse ignores its buffer.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;

/**
 * Just request and no post / response.
 * 
 */
public final class Disconnect extends BearerMessages
{

    @Override
    public BearerRequestMessage createReq()
    {
	return new DisconnectRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
	return null;
    }

    @Override
    public BearerPostMessage createPost()
    {
	return null;
    }

    public final static class DisconnectRequest extends BearerRequestMessage
    {

	public DisconnectRequest()
	{
	    super();
	    // The class ID is assigned by hand because this type extends the bearer request directly.
	    this.classID = DiagnosticsClassID.DISCONNECT_REQUEST;
	}

	@Override
	protected byte[] __GetBytes()
	{
	    // Returns null rather than an empty array, so the bearer base decides how an absent body
	    // is framed.
	    return null;
	}

	@Override
	protected void __Parse(byte[] buffer)
	{

	}
    }
}
