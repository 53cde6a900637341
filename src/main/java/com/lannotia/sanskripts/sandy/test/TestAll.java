/*
 * Runs each diagnostic test class in turn against the same runtime context, ignoring their return
 * codes and outputs. Always returns 200.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class TestAll {

	public class In {
	}

	public class Out {
	}

	public int run(IRuntimeContext ctx, In in, Out out) {
		// `In` and `Out` are non-static inner classes, so each needs an enclosing instance. The
		// expression builds three separate test objects per line, and the filled `Out` is
		// discarded.
		new IApnTest().run(ctx, new IApnTest().new In(), new IApnTest().new Out());

		new IApplicationTest().run(ctx, new IApplicationTest().new In(), new IApplicationTest().new Out());
		new IAudioTest().run(ctx, new IAudioTest().new In(), new IAudioTest().new Out());
		new IBatteryTest().run(ctx, new IBatteryTest().new In(), new IBatteryTest().new Out());
		new IBluetoothTest().run(ctx, new IBluetoothTest().new In(), new IBluetoothTest().new Out());
		new IDeviceTest().run(ctx, new IDeviceTest().new In(), new IDeviceTest().new Out());
		new IDisplaySettingsTest().run(ctx, new IDisplaySettingsTest().new In(), new IDisplaySettingsTest().new Out());
		new ILocationTest().run(ctx, new ILocationTest().new In(), new ILocationTest().new Out());
		new IMessageTest().run(ctx, new IMessageTest().new In(), new IMessageTest().new Out());
		new INetworkTest().run(ctx, new INetworkTest().new In(), new INetworkTest().new Out());
		new INfcTest().run(ctx, new INfcTest().new In(), new INfcTest().new Out());
		new IPhoneTest().run(ctx, new IPhoneTest().new In(), new IPhoneTest().new Out());
		new IProcessTest().run(ctx, new IProcessTest().new In(), new IProcessTest().new Out());
		new IRadioTest().run(ctx, new IRadioTest().new In(), new IRadioTest().new Out());
		new IStorageTest().run(ctx, new IStorageTest().new In(), new IStorageTest().new Out());
		new IWifiTest().run(ctx, new IWifiTest().new In(), new IWifiTest().new Out());

		// Fixed code, returned whether or not any individual test succeeded.
		return 200;
	}
};
