/*
 * Reports the current Bluetooth state, which stays Off in debug mode. The state is copied before
 * the status is checked, and any status other than 200 becomes 420.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;

public class GetBluetoothState {

public class In {

}

public class Out {
	public BluetoothState state = BluetoothState.Off;
}

public int run(IRuntimeContext ctx, In in , Out out) {
    if (true == ctx.isDebugEnabled()) {

	        return 200;
    }
	    
    BluetoothInfoResult bRslt = ctx.getDiagnostics().getBluetooth().getBluetoothInfo();
    out.state = bRslt.value.state;
	return bRslt.status == 200 ? 200 : 420;
}
}
