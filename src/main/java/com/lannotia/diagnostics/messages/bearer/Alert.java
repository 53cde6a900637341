/*
 * Defines the alert command, which exists only as a post: createReq and createResp return null,
 * and createPost builds an AlertPost. The post carries a 16-bit reference sequence number followed
 * by a 16-bit code. Both are written in that order and parsed back at positions derived from each
 * field's data length. For display, the code is turned into text through AlertCodes.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.AlertCodes;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

/**
 * This command has only post and no request and response.
 *
 */
public final class Alert extends BearerMessages
{

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
	return null;
    }

    @Override
    public BearerRequestMessage createReq()
    {
	return null;
    }

    @Override
    public BearerPostMessage createPost()
    {
	return new AlertPost();
    }

    public final static class AlertPost extends DiagnosticsMessages.DiagnosticsPostMessage
    {

	/**
	 * Written first in the post body, at position 0.
	 */
	private UINT_16 refSeqNumber;

	/**
	 * Written right after the sequence number.
	 */
	private UINT_16 code;

	public AlertPost()
	{
	    super(DiagnosticsClassID.ALERT);
	    this.refSeqNumber = new UINT_16();
	    this.code = new UINT_16();
	}

	public short getRefSeqNumber()
	{
	    return this.refSeqNumber.getData().shortValue();
	}

	public void setRefSeqNumber(short refSeqNumber)
	{
	    this.refSeqNumber.setData(new UnsignedShort(refSeqNumber));
	}

	public short getCode()
	{
	    return this.code.getData().shortValue();
	}

	public void setCode(short code)
	{
	    this.code.setData(new UnsignedShort(code));
	}

	public String getCodeDescription()
	{
	    // Passes the same signed short value that getCode returns.
	    return AlertCodes.get(this.code.getData().shortValue());
	}

	@Override
	protected byte[] __GetBytes()
	{
	    // The body size is the sum of the two field lengths, with the sequence number placed
	    // before the code.
	    byte[] messageBytes = new byte[this.refSeqNumber.getDataLength()
		    + this.code.getDataLength()];
	    System.arraycopy(this.refSeqNumber.convert(), 0, messageBytes, 0,
		    this.refSeqNumber.getDataLength());
	    System.arraycopy(this.code.convert(), 0, messageBytes, this.refSeqNumber
		    .getDataLength(), this.code.getDataLength());
	    return messageBytes;

	}

	@Override
	protected void __Parse(byte[] buffer) throws Exception

	{
	    // Parsing starts at position 0 of the buffer, and the code begins where the sequence
	    // number's length ends, mirroring __GetBytes.
	    this.refSeqNumber.parse(buffer, 0, this.refSeqNumber.getDataLength());
	    this.code.parse(buffer, this.refSeqNumber.getDataLength(), this.code
		    .getDataLength());

	}

	@Override
	public String toString()
	{
	    // Prints the class name, the reference sequence number and the text looked up for the
	    // code.
	    return String.format("Type: {%s} ResultPost, Ref.Seq.No: {%d},"
		    + " Status: {%s}, ", DiagnosticsClassID.get(super.classID),
		    this.getRefSeqNumber(), this.getCodeDescription());
	}

    }

}
