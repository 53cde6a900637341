/*
 * Defines the begin-case command as a request/response pair with no post. BeginCaseRequest extends
 * the bearer request directly, not the diagnostics base, so it has no node prefix and its whole
 * body is the case id string. The response body holds a case id followed by a 16-bit status. For
 * display, the status is turned into text through StatusCodes.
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
public final class BeginCase extends BearerMessages
{

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
	// The cast assumes the request came from createReq; any other request type throws
	// ClassCastException.
	return new BeginCaseResponse((BeginCaseRequest) requestMessage);
    }

    @Override
    public BearerRequestMessage createReq()
    {
	return new BeginCaseRequest();
    }

    @Override
    public BearerPostMessage createPost()
    {
	return null;
    }

    public final static class BeginCaseRequest extends BearerRequestMessage
    {

	private STRING_UNICODE caseId;

	public BeginCaseRequest()
	{
	    super();
	    // The class ID is assigned by hand because this type skips the diagnostics base
	    // constructor that would take it as an argument.
	    this.classID = DiagnosticsClassID.BEGIN_CASE;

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
	    // The whole buffer from position 0 goes to the string parser, since no other field follows
	    // the case id.
	    this.caseId.parse(buffer, 0, buffer.length);
	}
    }

    public final static class BeginCaseResponse extends BearerResponseMessage
    {

	private STRING_UNICODE caseId;

	private UINT_16 status;

	public BeginCaseResponse(BeginCaseRequest req)
	{
	    super(req);
	    this.caseId = new STRING_UNICODE();
	    this.status = new UINT_16();
	}

	public String getCaseId()
	{
	    return this.caseId.getData();
	}

	public void setCaseId(String caseId)
	{
	    this.caseId.setData(caseId);
	}

	public short getStatus()
	{
	    return this.status.getData().shortValue();
	}

	/**
	 * Accepts an int but stores it as an unsigned 16-bit value, and getStatus reads it back as a
	 * short.
	 */
	public void setStatus(int status)
	{
	    this.status.setData(new UnsignedShort(status));
	}

	public String getStatusDescription()
	{
	    return StatusCodes.get(this.status.getData().shortValue());
	}

	@Override
	protected byte[] getBearerResponseMsgBytes()
	{
	    // The case id comes first and the status follows at the case id's length, which is the
	    // same order the parse below uses.
	    byte[] messageBytes = new byte[this.status.getDataLength()
		    + this.caseId.getDataLength()];
	    System.arraycopy(this.caseId.convert(), 0, messageBytes, 0, this.caseId
		    .getDataLength());
	    System.arraycopy(this.status.convert(), 0, messageBytes, this.caseId
		    .getDataLength(), this.status.getDataLength());
	    return messageBytes;
	}

	@Override
	protected void parseBearerResponseMsg(byte[] buffer) throws Exception
	{
	    this.caseId.parse(buffer, 0, buffer.length);
	    // The status offset depends on the case id's parsed length, so these two calls must run in
	    // this order.
	    this.status.parse(buffer, this.caseId.getDataLength(), buffer.length);
	}
    }
}
