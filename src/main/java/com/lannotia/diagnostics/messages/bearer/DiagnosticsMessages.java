/*
 * Holds the shared base classes for diagnostics messages and fixes their common framing. A request
 * is written as a node string followed by whatever its subclass's serialize returns. It is parsed
 * by reading the node and handing the following offset to deserialize. A response is written as
 * node, then 16-bit status, then subclass payload, and it copies its node from the request it
 * answers. The async response puts a 32-bit correlation id in front of its own payload, giving
 * node, status, correlation id, payload, and subclasses fill the last part through convert and
 * parse.
 */
package com.lannotia.diagnostics.messages.bearer;

import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.StatusCodes;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;

/**
 * Enclosing class of the base message types exchanged during diagnostics
 * with Agent.
 * 
 */
public final class DiagnosticsMessages
{

    /**
     * This is super-class of all Diagnostics Request Messages.
     * 
     */
    public static abstract class DiagnosticsRequestMessage extends BearerRequestMessage
    {
	/**
	 * This node string leads every request body that __GetBytes builds.
	 */
	private STRING_UNICODE node;

	/**
	 * You must invoke super class with a specific class ID as argument.
	 * 
	 * @param classID
	 */
	public DiagnosticsRequestMessage(byte classID)
	{
	    super();
	    // Stores the ID the subclass supplies in the inherited classID field, which toString uses
	    // for the type name.
	    this.classID = classID;
	    this.node = new STRING_UNICODE();
	}

	public String getNode()
	{
	    return this.node.getData();
	}

	public void setNode(String node)
	{
	    this.node.setData(node);
	}


	/**
	 * Returns the subclass payload that follows the node; it may return null, which __GetBytes
	 * treats as no payload.
	 */
	protected abstract byte[] serialize();

	/**
	 * offset is the first byte after the node, and implementations read the rest of the buffer
	 * from there.
	 */
	protected abstract void deserialize(byte[] buffer, int offset) throws Exception;

	@Override
	protected final byte[] __GetBytes()
	{
	    byte[] messageBytes;
	    byte[] payLoadBytes;
	    payLoadBytes = this.serialize();
	    // The size is the node length plus the payload length, with a null payload counted as
	    // zero; for example, a 10-byte node and a 4-byte payload give a 14-byte body with the
	    // payload at 10.
	    messageBytes = new byte[this.node.getDataLength()
		    + (payLoadBytes != null ? payLoadBytes.length : 0)];
	    System.arraycopy(this.node.convert(), 0, messageBytes, 0, this.node
		    .getDataLength());
	    if (payLoadBytes != null)
	    {
		System.arraycopy(payLoadBytes, 0, messageBytes, this.node.getDataLength(),
			payLoadBytes.length);
	    }
	    return messageBytes;

	}

	@Override
	protected final void __Parse(byte[] buffer) throws Exception

	{
	    // The node is parsed with the field's current data length, and that same length becomes
	    // the payload offset passed to deserialize.
	    this.node.parse(buffer, 0, this.node.getDataLength());
	    this.deserialize(buffer, this.node.getDataLength());
	}

	@Override
	public String toString()
	{
	    // Shows the request's own getSequenceNumber value under the Ref.Seq.No label.
	    return String.format("Type: {%s}, Ref.Seq.No: {%d}, Node: {%s}",
		    DiagnosticsClassID.get(super.classID), this.getSequenceNumber(),
		    this.getNode());
	}

    }

    public static abstract class DiagnosticsPostMessage extends BearerPostMessage
    {

	/**
	 * The class ID is supplied only by subclasses and stored in the inherited classID field.
	 */
	protected DiagnosticsPostMessage(byte classID)
	{
	    super();
	    super.classID = classID;
	}

	@Override
	public String toString()
	{
	    return String.format("Type: {%s}, Seq.No: {%d}", DiagnosticsClassID
		    .get(super.classID), this.getSequenceNumber());
	}
    }

    /**
     * This is super-class of any Diagnostics Response Message. Difference
     * between this and {@link DiagnosticsAsyncResponseMessage} is only that they
     * have a correlation context attached to them.
     * 
     */
    public static abstract class DiagnosticsResponseMessage extends BearerResponseMessage
    {

	/**
	 * Copied from the answered request in the constructor and written first in the response body.
	 */
	private STRING_UNICODE node;

	private UINT_16 status;

	protected DiagnosticsResponseMessage(DiagnosticsRequestMessage req)
	{
	    super(req);
	    this.node = new STRING_UNICODE();
	    this.status = new UINT_16();
	    
	    /**
	     * We use Request message only to get Node value. 
	     */
	    if (req != null)
	    {
		// With a null request this copy is skipped, and the node stays unset until setNode is
		// called.
		this.node.setData(req.getNode());
	    }
	}

	/**
	 * Returns the payload that goes after node and status; null means there is none.
	 */
	protected abstract byte[] serialize();

	protected abstract void deserialize(byte[] buffer, int offset) throws Exception;

	public String getNode()
	{
	    return this.node.getData();
	}

	public void setNode(String node)
	{
	    this.node.setData(node);
	}

	public short getStatus()
	{
	    return this.status.getData().shortValue();
	}

	/**
	 * Accepts an int but stores it as an unsigned 16-bit value, and getStatus returns it narrowed
	 * to a short.
	 */
	public void setStatus(int status)
	{
	    this.status.setData(new UnsignedShort(status));
	}

	public String getStatusDescription()
	{
	    return StatusCodes.get(this.status.getData().shortValue());
	}

	/**
	 * Each concrete response decides whether, and how, a result record changes its content.
	 */
	public abstract void setResult(DataRecord result);

	@Override
	protected final byte[] getBearerResponseMsgBytes()
	{
	    byte[] messageBytes;
	    byte[] payLoadBytes;

	    payLoadBytes = this.serialize();
	    // The size is node plus status plus payload; for example, with 10 node bytes, 2 status
	    // bytes and 6 payload bytes, the body is 18 bytes and the payload starts at 12.
	    messageBytes = new byte[this.node.getDataLength() + this.status.getDataLength()
		    + (payLoadBytes != null ? payLoadBytes.length : 0)];
	    System.arraycopy(this.node.convert(), 0, messageBytes, 0, this.node
		    .getDataLength());
	    System.arraycopy(this.status.convert(), 0, messageBytes, this.node
		    .getDataLength(), this.status.getDataLength());
	    if (payLoadBytes != null)
	    {
		System.arraycopy(payLoadBytes, 0, messageBytes, this.node.getDataLength()
			+ this.status.getDataLength(), payLoadBytes.length);
	    }
	    return messageBytes;
	}

	@Override
	protected final void parseBearerResponseMsg(byte[] buffer) throws Exception
	{
	    // Node and status are read with their fields' current lengths, and the sum of those
	    // lengths is the offset that deserialize receives.
	    this.node.parse(buffer, 0, this.node.getDataLength());
	    this.status
		    .parse(buffer, this.node.getDataLength(), this.status.getDataLength());
	    this.deserialize(buffer, this.node.getDataLength()
		    + this.status.getDataLength());
	}

	@Override
	public String toString()
	{
	    // Unlike the request form, this prints getReferenceSequenceNumber together with the status
	    // text.
	    return String.format("Type: {%s}, Ref.Seq.No: {%d}, Node: {%s}, Status: {%s}",
		    DiagnosticsClassID.get(super.classID), this.getReferenceSequenceNumber(),
		    this.getNode(), this.getStatusDescription());
	}
    }

    /**
     * This is a diagnostics response which has its payload prefixed with a
     * correlation id.
     * 
     */
    public static abstract class DiagnosticsAsyncResponseMessage extends
	    DiagnosticsResponseMessage
    {

	/**
	 * Written right after the status and ahead of the subclass payload.
	 */
	private UINT_32 correlationId;
	
	/**
	 * Held only in memory: serialize does not write it and deserialize does not read it.
	 */
	private String correlationContext = null;

	protected DiagnosticsAsyncResponseMessage(DiagnosticsRequestMessage req)
	{
	    super(req);
	    this.correlationId = new UINT_32();
	}

	public final int getCorrelationId()
	{
	    // The value is cast from long to int, so if longValue returns 2147483648 or more the
	    // result is negative, and isAsync then reports false.
	    return (int) this.correlationId.getData().longValue();
	}

	public final void setCorrelationId(int correlationId)
	{
	    this.correlationId.setData(new UnsignedInteger(correlationId));
	}

	public final boolean isAsync()
	{
	    // True only when the status is 2 and the correlation id is positive; for example, status 2
	    // with id 0 gives false.
	    return (this.getStatus() == 2 && this.getCorrelationId() > 0);
	}
	
	public final String getCorrelationContext()
	{
	    return this.correlationContext;
	}
	
	public final void setCorrelationContext(String correlationContext)
	{
	    this.correlationContext = correlationContext;
	}


	/**
	 * Returns the subclass payload that follows the correlation id; null or empty means the id
	 * alone is sent.
	 */
	protected abstract byte[] convert();

	protected abstract void parse(byte[] buffer, int offset) throws Exception;

	@Override
	protected final byte[] serialize()
	{
	    byte[] messageBytes;

	    byte[] payloadBytes = this.convert();
	    // With a payload the result is the id bytes followed by the payload; otherwise it is the
	    // id bytes alone.
	    if (payloadBytes != null && payloadBytes.length > 0)
	    {
		messageBytes = new byte[this.correlationId.getDataLength()
			+ payloadBytes.length];
		System.arraycopy(this.correlationId.convert(), 0, messageBytes, 0,
			this.correlationId.getDataLength());
		System.arraycopy(payloadBytes, 0, messageBytes, this.correlationId
			.getDataLength(), payloadBytes.length);
	    }
	    else
	    {
		messageBytes = this.correlationId.convert();
	    }

	    return messageBytes;

	}

	@Override
	protected final void deserialize(byte[] buffer, int offset) throws Exception
	{
	    // Here the offset is already past node and status, and the subclass payload starts after
	    // the correlation id's length.
	    this.correlationId.parse(buffer, offset, buffer.length);
	    this.parse(buffer, offset + this.correlationId.getDataLength());
	}

	@Override
	public String toString()
	{
	    // Appends the correlation id to the base response text.
	    return String.format("{%s}, CorrelationId: {%d}", super.toString(), this
		    .getCorrelationId());
	}

    }

}
