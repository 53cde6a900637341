package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.PingArgsData;
import com.lannotia.diagnostics.modules.data.SpeeTestArgs;
import com.lannotia.diagnostics.modules.data.TrafficInfoData;
import com.lannotia.messages.datatype.DOUBLE;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.INetwork;
import com.lannotia.sandy.sandbag.diag.NetworkType;
import com.lannotia.sandy.sandbag.diag.NetworkTypeResult;
import com.lannotia.sandy.sandbag.diag.NetworkUsage;
import com.lannotia.sandy.sandbag.diag.NetworkUsageResult;
import com.lannotia.sandy.sandbag.string;

/**
 * Network diagnostics of the device.
 * 
 */
public class Network extends DiagInternals implements INetwork {

	/**
	 * Constructor
	 * 
	 * @param c
	 */
	protected Network(DiagnosticsController c) {
		super(c);
	}

	/**
	 * Represents the currently active network interface's information.
	 * 
	 * @see NetworkTypeResult
	 */
	@Override
	public NetworkTypeResult getActiveNetworkType() {
		// The status returned by get is kept unless a later step throws. If the reference comes
		// back null, value stays at its default.
		final NetworkTypeResult data = new NetworkTypeResult();
		try {
			final Reference<STRING_UNICODE> _data = new Reference<STRING_UNICODE>(new STRING_UNICODE());
			data.status = get("/net/active-network", _data);
			if (_data.get() != null) {
				// valueOf needs the exact constant name. An unknown or differently cased name
				// throws and ends up as status 0x01a4.
				data.value = NetworkType.valueOf(_data.get().getData());
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			// Any exception, including one from valueOf, replaces the status from get with 0x01a4.
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Executes a TCP ping.
	 * 
	 * @param server
	 *            Destination server.
	 * @param port
	 *            Destination port.
	 * @param socketTimeout
	 *            Socket timeout.
	 * @return The ping result.
	 * 
	 * @see NumericResult
	 */
	@Override
	public NumericResult doTcpPing(final string server, final int port, final int socketTimeout) {
		final NumericResult data = new NumericResult();
		final PingArgsData inData = new PingArgsData();

		inData.port = port;
		// server is dereferenced before the try, so a null server throws to the caller instead of
		// producing status 0x01a4.
		inData.server = server.value;
		inData.timeoutSeconds = socketTimeout;

		try {
			final Reference<DOUBLE> _data = new Reference<DOUBLE>(new DOUBLE());
			// The exec limit is a fixed 15000, independent of socketTimeout.
			data.status = exec("bin/tests/net/tcping", inData, _data, 15000);
			if (_data.get() != null) {
				data.value = _data.get().getData();
				// A value that compares below -1 overrides the exec status with 0x01f4. A value of
				// -1 or above keeps the exec status.
				if (Double.compare(data.value, -1) == -1) {
					data.status = 0x01f4;
				}
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Executes a Ping.
	 * 
	 * @param server
	 *            Destination server.
	 * @param iteration
	 *            Number of ping requests to be sent
	 * 
	 * @return The ping result.
	 * 
	 * @see NumericResult
	 */
	@Override
	public NumericResult doPing(final string server, final int iteration) {
		final NumericResult data = new NumericResult();
		final PingArgsData inData = new PingArgsData();

		inData.iteration = iteration;
		inData.server = server.value;

		try {
			final Reference<DOUBLE> _data = new Reference<DOUBLE>(new DOUBLE());
			// This uses the same fixed 15000 limit as the TCP ping, whatever the iteration count.
			data.status = exec("bin/tests/net/ping", inData, _data, 15000);
			if (_data.get() != null) {
				data.value = _data.get().getData();
				// As in doTcpPing, only values below -1 switch the status to 0x01f4.
				if (Double.compare(data.value, -1) == -1) {
					data.status = 0x01f4;
				}
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Runs the download component of a speed test against the given server.
	 * 
	 * @param fileURL
	 *            File located at the server
	 * @param iteration
	 *            Number of iterations
	 * @param timeout
	 *            Test duration in seconds
	 * 
	 * @return The speed test result.
	 * 
	 * @see NumericResult
	 */
	@Override
	public NumericResult doHttpDownloadTest(final string fileURL, final int iteration, final int timeout) {
		final NumericResult data = new NumericResult();
		// value starts at 0.0, so a null or NaN result is reported as 0.0 with the exec status.
		data.value = 0.0;

		final SpeeTestArgs inData = new SpeeTestArgs();
		inData.iteration = iteration;
		inData.fileURL = fileURL.value;
		inData.duration = timeout;

		try {
			final Reference<DOUBLE> _data = new Reference<DOUBLE>(new DOUBLE());
			// The limit is the full test time in milliseconds plus 10000 of slack. For example,
			// timeout 10 and iteration 3 give 10*3*1000+10000 = 40000. The product uses int
			// arithmetic and wraps once it passes Integer.MAX_VALUE.
			data.status = exec("/bin/tests/net/speed", inData, _data, (timeout * iteration * 1000) + 10000);
			// Double.compare ranks NaN above every number, so without this check NaN would pass
			// the -1 test and be reported as a result.
			if (_data.get() != null && !_data.get().getData().isNaN()) {
				data.value = _data.get().getData();
				if (Double.compare(data.value, -1) == -1) {
					data.status = 0x01f4;
				}
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Runs the download component of a speed test asynchronously.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue doHttpDownloadTestAsync() {
		// TODO: Implement this.
		return null;
	}

	/**
	 * Runs the upload component of a speed test against the given server.
	 * 
	 * @param fileURL
	 *            File located at the server
	 * @param iteration
	 *            Number of iterations
	 * @param bufSize
	 *            Size of the buffer in bytes
	 * @param timeout
	 *            Test duration in seconds
	 * 
	 * @return The speed test result.
	 * 
	 * @see NumericResult
	 */
	@Override
	public NumericResult doHttpUploadTest(final string fileURL, final int iteration, final int bufSize, final int timeout) {
		final NumericResult data = new NumericResult();
		// This uses the same 0.0 default as the download test for null or NaN results.
		data.value = 0.0;

		final SpeeTestArgs inData = new SpeeTestArgs();
		inData.iteration = iteration;
		inData.fileURL = fileURL.value;
		inData.bufSize = bufSize;
		inData.duration = timeout;
		// Apart from bufSize, isUpload is what separates this request from the download test. Both
		// requests go to the same speed path.
		inData.isUpload = true;

		try {
			final Reference<DOUBLE> _data = new Reference<DOUBLE>(new DOUBLE());
			// This uses the same limit formula as the download test. For example, timeout 5 and
			// iteration 2 give 5*2*1000+10000 = 20000.
			data.status = exec("/bin/tests/net/speed", inData, _data, (timeout * iteration * 1000) + 10000);
			if (_data.get() != null && !_data.get().getData().isNaN()) {
				data.value = _data.get().getData();
				if (Double.compare(data.value, -1) == -1) {
					data.status = 0x01f4;
				}
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Runs the upload component of a speed test asynchronously.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue doHttpUploadTestAsync() {
		// TODO: Implement this.
		return null;
	}

	/**
	 * Retrieves the results of a speed test that was run asynchronously.
	 * 
	 * @param Handle
	 *            Handle that uniquely identifies the test
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue getHttpAsyncTestStats(final string Handle) {
		// TODO: Implement this.
		return null;
	}

	/**
	 * Gets a value indicating whether Airplane Mode is enabled or not.
	 * 
	 * @return True if Airplane mode is enabled, False otherwise.
	 * 
	 * @see BooleanResult
	 */
	@Override
	public BooleanResult isAirplaneModeEnabled() {
		final BooleanResult data = new BooleanResult();
		try {
			final Reference<UINT_8> _data = new Reference<UINT_8>(new UINT_8());
			data.status = get("/net/airplane-mode", _data);
			if (_data.get() != null) {
				// Only a byte of exactly 0x01 reads as enabled. Any other value, including values
				// above 1, reads as disabled.
				data.value = (_data.get().getData().byteValue() == 0x01);
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Sets the airplane mode state.
	 * 
	 * @param setup
	 *            True to enable, false to disable.
	 */
	private SResultValue mutateAirplaneMode(final boolean setup) {
		// This is shared by enableAirplaneMode and disableAirplaneMode. There is no try block, so
		// anything set throws reaches the caller, and the status is exactly what set returns.
		final SResultValue data = new SResultValue();
		final com.lannotia.messages.datatype.UINT_8 enabled = new com.lannotia.messages.datatype.UINT_8(setup);
		data.status = set("/net/airplane-mode", enabled);
		return data;
	}

	/**
	 * Enables Airplane mode.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue enableAirplaneMode() {
		return mutateAirplaneMode(true);
	}

	/**
	 * Disables Airplane Mode.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue disableAirplaneMode() {
		return mutateAirplaneMode(false);
	}

	/**
	 * Gets a value indicating whether mobile data auto-sync is enabled on the
	 * device or not.
	 * 
	 * @see BooleanResult
	 */
	@Override
	public BooleanResult isAutoSyncDataEnabled() {
		final BooleanResult data = new BooleanResult();
		try {
			final Reference<UINT_8> _data = new Reference<UINT_8>(new UINT_8());
			data.status = get("/net/auto-sync", _data);
			if (_data.get() != null) {
				// The same rule as airplane mode applies: only 0x01 means enabled.
				data.value = (_data.get().getData().byteValue() == 0x01);
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Gets the amount of data received/sent over the given network type.
	 * 
	 * @param network
	 *            Target network for which data usage is required
	 * 
	 * @return Received/sent data; -1 each if unavailable
	 * 
	 * @see NetworkUsageResult
	 */
	@Override
	public NetworkUsageResult getNetworkUsage(final NetworkType network) {
		final NetworkUsageResult data = new NetworkUsageResult();
		// -1 marks usage as unavailable. It survives when network is neither Mobile nor Wifi,
		// including null, and in that case this method leaves status unassigned.
		data.value.rxMib = -1;
		data.value.txMib = -1;

		try {
			final Reference<TrafficInfoData> _data = new Reference<TrafficInfoData>(new TrafficInfoData());
			if (network == NetworkType.Mobile) {
				data.status = get("/net/usage/mobile", _data);
				if (_data.get() != null) {
					// The byte totals go into the Mib fields unconverted.
					data.value.rxMib = _data.get().totalRxBytes; // Rx
					data.value.txMib = _data.get().totalTxBytes; // Tx
				}
			} else if (network == NetworkType.Wifi) {
				data.status = get("/net/usage/wifi", _data);
				if (_data.get() != null) {
					data.value.rxMib = _data.get().totalRxBytes;
					data.value.txMib = _data.get().totalTxBytes;
				}
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Launches the Mobile data UI.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue launchMobileData() {
		final SResultValue data = new SResultValue();
		// The path has no format specifiers, so String.format returns it as written. The launchers
		// have no try block, so status is whatever exec returns.
		data.status = exec(String.format("/launcher/net/mobile-data"));
		return data;
	}

	/**
	 * Launches the Data Roaming UI.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue launchDataRoaming() {
		final SResultValue data = new SResultValue();
		data.status = exec(String.format("/launcher/net/data-roaming"));
		return data;
	}

	/**
	 * Launches the APN settings UI.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue launchApnSettings() {
		final SResultValue data = new SResultValue();
		data.status = exec(String.format("/launcher/net/apn-settings"));
		return data;
	}

	/**
	 * Launches the Wi-Fi settings UI.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue launchWiFiSettings() {
		final SResultValue data = new SResultValue();
		data.status = exec(String.format("/launcher/net/wifi-settings"));
		return data;
	}

	/**
	 * Launches the Wi-Fi Hotspot settings UI.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue launchHotspotSettings() {
		final SResultValue data = new SResultValue();
		data.status = exec(String.format("/launcher/net/hotspot-settings"));
		return data;
	}

	/**
	 * Launches the Airplane Mode settings UI.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue launchAirplaneMode() {
		final SResultValue data = new SResultValue();
		data.status = exec(String.format("/launcher/net/airplane-mode"));
		return data;
	}
}
