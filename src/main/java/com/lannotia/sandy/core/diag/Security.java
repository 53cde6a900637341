/*
 * Reports the encryption flag under /dev/security: it first queries that node's attributes through
 * DiagInternals, then reads is-encrypted.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.diag.ISecurity;

public class Security extends DiagInternals implements ISecurity{
	public Security(DiagnosticsController diagnosticsController) {
		super(diagnosticsController);
	}

	@Override
	public BooleanResult isEncrypted() {
		BooleanResult result = new BooleanResult();

		try {
			Reference<UINT_8> isEncrypted = new Reference<UINT_8>(new UINT_8());

			// The attributes result is discarded; if this call throws, the flag is never read and
			// the status is Failure.
			getAttributes("/dev/security");

			result.status = get("/dev/security/is-encrypted", isEncrypted);

			if(isEncrypted.get() != null) {
				// Only 1 counts as encrypted; a null reference leaves the value and the status
				// from get unchanged.
				result.value = isEncrypted.get().getData() == 1 ?  true : false;
			}
		}
		catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

}
