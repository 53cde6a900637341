/*
 * Reads the Bluetooth state from diagnostics into Out.state and returns the read's status; in
 * debug mode the state stays at its default of Off and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;

public class GetBluetoothState     {

     public  class In     {

    }

     public  class Out     {

         public BluetoothState state;

        /**
         * Defaulting to Off gives debug runs, which never set state, a defined value.
         */
        public Out()
        {
            state = BluetoothState.Off;
        }

    }

    public  int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	status = 200;
        }
        else
        {
        	BluetoothInfoResult bInfoRslt = context.getDiagnostics().getBluetooth().getBluetoothInfo();
            output.state = bInfoRslt.value.state;
            status = bInfoRslt.status;

        }
        return status;
    }

}
