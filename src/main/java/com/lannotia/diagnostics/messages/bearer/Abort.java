/*
 * Defines the abort command: a factory that builds a request and its matching response, but no
 * post. AbortRequest builds on the diagnostics request base, which writes the node first and then
 * calls serialize for the rest. The rest is a context string followed by a 16-bit reference
 * sequence number. On input the base parses the node and then calls deserialize with the offset
 * just past it. AbortResponse adds no payload beyond the node and status that its base writes.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

public final class Abort extends BearerMessages
{

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
	// The cast assumes the request came from this factory's createReq; any other request type
	// makes it throw ClassCastException.
	return new AbortResponse((AbortRequest) requestMessage);
    }

    @Override
    public BearerRequestMessage createReq()
    {
	return new AbortRequest();
    }

    @Override
    public BearerPostMessage createPost()
    {
	// Abort has no post form, so callers get null here.
	return null;
    }

    public final static class AbortRequest extends DiagnosticsMessages.DiagnosticsRequestMessage
    {

	private STRING_UNICODE context = new STRING_UNICODE();

	private UINT_16 refSeqNumber = new UINT_16();

	public AbortRequest()
	{
	    super(DiagnosticsClassID.ABORT);
	}

	/**
	 * When abort can be associated with a correlation context.
	 */
	public AbortRequest(String node, String context)
	{
	    super(DiagnosticsClassID.ABORT);
	    this.setNode(node);
	    this.setContext(context);
	}

	/**
	 * If abort is associated with a sequence number.
	 */
	public AbortRequest(String node, long refSeqNumber)
	{
	    super(DiagnosticsClassID.ABORT);
	    this.setNode(node);
	    // A plain Java cast narrows the long to int before it is wrapped, so only its low 32 bits
	    // reach UnsignedShort; this form leaves the context unset.
	    this.refSeqNumber.setData(new UnsignedShort((int) refSeqNumber));
	}

	public String getContext()
	{
	    return this.context.getData();
	}

	public void setContext(String context)
	{
	    this.context.setData(context);
	}

	public short getRefSeqNumber()
	{
	    return this.refSeqNumber.getData().shortValue();
	}

	public void setRefSeqNumber(short refSeqNumber)
	{
	    this.refSeqNumber.setData(new UnsignedShort(refSeqNumber));
	}

	@Override
	protected byte[] serialize()
	{
	    // The payload is the context bytes followed by the sequence number, sized from each
	    // field's current data length; the base puts the node in front of both.
	    byte[] messageBytes = new byte[this.refSeqNumber.getDataLength()
		    + this.context.getDataLength()];
	    System.arraycopy(this.context.convert(), 0, messageBytes, 0, this.context
		    .getDataLength());
	    System.arraycopy(this.refSeqNumber.convert(), 0, messageBytes, this.context
		    .getDataLength(), this.refSeqNumber.getDataLength());
	    return messageBytes;

	}

	@Override
	protected void deserialize(byte[] buffer, int offset) throws Exception

	{
	    this.context.parse(buffer, offset, buffer.length);
	    // The sequence number starts right after the context, so the context must be parsed first
	    // for its length to be known.
	    this.refSeqNumber.parse(buffer, this.context.getDataLength() + offset,
		    buffer.length);
	}

    }

    public static final class AbortResponse extends DiagnosticsMessages.DiagnosticsResponseMessage
    {

	public AbortResponse(AbortRequest req)
	{
	    super(req);
	}

	@Override
	protected byte[] serialize()
	{
	    // An empty array means the response body is only the node and status written by the base.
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
