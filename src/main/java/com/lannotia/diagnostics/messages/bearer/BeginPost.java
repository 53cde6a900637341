/*
 * Defines the begin-post command as a request/response pair with no post. The request builds on
 * the diagnostics request base, so its wire body is the node followed by a context string. The
 * response has no payload beyond the node and status its base handles. Its setResult stores
 * nothing.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;

/**
 * This command has only request and response and no post.
 */
public final class BeginPost extends BearerMessages
{

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
	// The cast assumes the request came from createReq; any other type throws ClassCastException.
	return new BeginPostResponse((BeginPostRequest) requestMessage);
    }

    @Override
    public BearerRequestMessage createReq()
    {
	return new BeginPostRequest();
    }

    @Override
    public BearerPostMessage createPost()
    {
	return null;
    }

    public final static class BeginPostRequest extends DiagnosticsMessages.DiagnosticsRequestMessage
    {

	private STRING_UNICODE context;

	public BeginPostRequest()
	{
	    super(DiagnosticsClassID.BEGIN_POST);
	    this.context = new STRING_UNICODE();
	}

	public String getContext()
	{
	    return this.context.getData();
	}

	public void setContext(String context)
	{
	    this.context.setData(context);
	}

	@Override
	protected byte[] serialize()
	{
	    // Only the context is returned; the base places the node in front of it.
	    return this.context.convert();
	}

	@Override
	protected void deserialize(byte[] buffer, int offset) throws Exception

	{
	    // The base passes an offset just past the node, which is where the context begins.
	    this.context.parse(buffer, offset, buffer.length);
	}
    }

    public final static class BeginPostResponse extends DiagnosticsMessages.DiagnosticsResponseMessage
    {

	public BeginPostResponse(BeginPostRequest req)
	{
	    super(req);
	}

	@Override
	protected byte[] serialize()
	{
	    // An empty payload keeps the response body to the node plus the status.
	    return new byte[0];
	}

	@Override
	protected void deserialize(byte[] buffer, int offset) throws Exception
	{

	}

	@Override
	public void setResult(DataRecord result)
	{

	}
    }
}
