/*
 * Defines the close-case command as a request/response pair with no post. The request extends the
 * bearer request directly and sends only a case id string, with no node prefix. The response body
 * is just a 16-bit status, parsed from position 0. For display, the status is turned into text
 * through StatusCodes.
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

/**
 * This command has only request and response and no post.
 *
 */
public final class CloseCase extends BearerMessages
{

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
	// The cast assumes the request came from createReq; a different type throws
	// ClassCastException.
	return new CloseCaseResponse((CloseCaseRequest) requestMessage);
    }

    @Override
    public BearerRequestMessage createReq()
    {
	return new CloseCaseRequest();
    }

    @Override
    public BearerPostMessage createPost()
    {
	return null;
    }

    public final static class CloseCaseRequest extends BearerRequestMessage
    {

	private STRING_UNICODE caseId;

	public CloseCaseRequest()
	{
	    super();
	    // The class ID is set by hand because this request does not use the diagnostics base
	    // constructor.
	    this.classID = DiagnosticsClassID.CLOSE_CASE;

	    this.caseId = new STRING_UNICODE();
	}

	public String getCaseId()
	{
	    return this.caseId.getData();
	}

	public void setCaseId(String caseId)
	{
	    this.caseId.setData(caseId);
	}

	@Override
	protected byte[] __GetBytes()
	{
	    return this.caseId.convert();
	}

	@Override
	protected void __Parse(byte[] buffer) throws Exception
	{
	    // The case id is the only field, so the whole buffer from position 0 is given to it.
	    this.caseId.parse(buffer, 0, buffer.length);
	}

    }

    public final static class CloseCaseResponse extends BearerResponseMessage
    {

	private UINT_16 status;

	public CloseCaseResponse(CloseCaseRequest req)
	{
	    super(req);
	    this.status = new UINT_16();
	}

	public short getStatus()
	{
	    return this.status.getData().shortValue();
	}

	public void setStatus(int status)
	{
	    // Accepts an int but stores it as an unsigned 16-bit value, and getStatus narrows it back
	    // to a short.
	    this.status.setData(new UnsignedShort(status));
	}

	public String getStatusDescription()
	{
	    return StatusCodes.get(this.status.getData().shortValue());
	}

	@Override
	protected byte[] getBearerResponseMsgBytes()
	{
	    // The response body is the status alone.
	    return this.status.convert();
	}

	@Override
	protected void parseBearerResponseMsg(byte[] buffer) throws Exception
	{
	    // The status is read from the start of the buffer, since nothing precedes it.
	    this.status.parse(buffer, 0, buffer.length);
	}

    }
}
