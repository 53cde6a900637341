package com.lannotia.diagnostics.mgmt.node;

import com.lannotia.diagnostics.StatusCodes;
import com.lannotia.diagnostics.messages.bearer.Result;
import com.lannotia.diagnostics.messages.data.DataRecord;

public class CommandResult {
/**
 * These are shared instances. Calling setStatus or setRecord on one changes it for every user. The
 * short constructor masks the status, so NOT_SUPPORTED is stored as 32770, ERROR as 32768,
 * PermissionDenied as 32769 and REJECTED as 32772.
 */
public static CommandResult NOT_SUPPORTED = new CommandResult(StatusCodes.NotSupported,null);
public static CommandResult ERROR = new CommandResult(StatusCodes.Error,null);
public static CommandResult REJECTED = new CommandResult(StatusCodes.Rejected,null);
public static CommandResult PermissionDenied = new CommandResult(StatusCodes.PermissionDenied,null);

private int status;

public int getStatus() {
	return status;
}

public void setStatus(int status) {
	this.status = status;
}
public DataRecord getRecord() {
	return record;
}

public void setRecord(DataRecord record) {
	this.record = record;
}

private  DataRecord record;

public interface ICommandCallback
{
	void onAlert(short seq, AlertMessage message);
	void onCommandInit(short seq, int correlationId);
	void onResultPost(Result.ResultPost message);
	void onCommandCompleted(short seq,CommandResult result);
	
	
}

public static CommandResult createCompleted(DataRecord data) {
	
	return new CommandResult(StatusCodes.Completed, data);
}
private CommandResult(int status, DataRecord record) {
	super();
	this.status = status;
	this.record = record;
}

/**
 * Masking with 0xffff keeps the 16-bit pattern as an unsigned int in 0..65535.
 */
private CommandResult(short status, DataRecord record) {
	super();
	this.status = 0xffff&status;
	this.record = record;
}


}
