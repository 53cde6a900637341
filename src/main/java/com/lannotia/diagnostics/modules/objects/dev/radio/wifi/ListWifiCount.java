/*
 * Reports the number of Wi-Fi scan results as a 16-bit binary record. It runs dumpsys and counts
 * lines in the scan-result section. getData turns the -1 returned without the dump privilege into
 * a SecurityException.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.os.Build;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ListWifiCount extends GetDMObject{

	
	public ListWifiCount(IToolService toolService, Node node) {
		super(toolService,node);
	}

	@Override
	public DataRecord getData() throws Exception {
		short count = executeCommand();
		if (count < 0) {
			throw new SecurityException("dump privilege not granted");
		}
		INT_16 wifiCount = new INT_16();
		wifiCount.setData(count);
		DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.None,
                DataRecord.DataSerialization.Binary);
		dataRecord.setData(INT_16.class, wifiCount);
        return dataRecord;
	}
	
	/**
	 * Returns 0 if the output has no "Latest scan results:" line, and the count reached so far if
	 * reading fails.
	 */
	short executeCommand()
	{
		short listCount = 0;
		try {
			// Without the dump privilege nothing is run and -1 is returned.
			if (!AppUtils.checkDumpPrivileged(mContext))
			{
				return -1;
			}
			// Android 8 (API 26) and later list scan results under the wifiscanner service
			String cmd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  ? "dumpsys wifiscanner" : "dumpsys wifi";
			Process process = Runtime.getRuntime()
					.exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.equals("Latest scan results:")) {
					break;
				}
			}

			// Skips the single line that follows the marker, so it is never counted.
			reader.readLine();

			while ((line = reader.readLine()) != null) {
				if (line.contains("Locks acquired:")) {
					break;
				}
				if (!line.isEmpty()) {
					// Runs of spaces collapse to one before splitting, so a line with seven fields
					// counts and a three-field line does not. Counting stops at "Locks acquired:"
					// or at the end of output.
					line = line.trim().replaceAll("( )+", " ");
					String[] wifiInfoList = line.split(" ");
					// only lines with more than five fields count as scan results
					if (wifiInfoList.length>5){
						listCount++;
					} 
				}
			}
			reader.close();
			process.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return listCount;
	}
}
