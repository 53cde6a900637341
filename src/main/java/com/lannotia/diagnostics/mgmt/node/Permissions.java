/*
 * Each ordinal is a three-bit mask, with Execute 1, Write 2 and Read 4, so ReadWrite is 6. The can
 * methods test one bit; for example, ReadExecute 5 & 4 gives 4, so canRead is true.
 */
package com.lannotia.diagnostics.mgmt.node;

public enum Permissions{
	None, 
	Execute, 
	Write,
	WriteExecute, 
	Read, 
	ReadExecute,
	ReadWrite,
	ReadWriteExecute;
	
	public boolean canRead() {
		if((ordinal() & Read.ordinal()) == Read.ordinal()){
			return true;
		}
		return false;
	}
	
	public boolean canWrite() {
		if((ordinal() & Write.ordinal()) == Write.ordinal()){
			return true;
		}
		return false;
	}
	
	public boolean canExecute() {
		if((ordinal() & Execute.ordinal()) == Execute.ordinal()){
			return true;
		}
		return false;
	}
}
