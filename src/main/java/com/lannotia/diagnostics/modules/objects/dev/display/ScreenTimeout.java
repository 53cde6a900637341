/*
 * Publishes the screen-off timeout as a parent node with two fixed children. The "value" child
 * reads and writes the system screen-off timeout setting as an unsigned 32-bit number. The "range"
 * child returns the timeout choices from a settings package's string-array resource as one
 * comma-separated string. The parent itself answers NOT_SUPPORTED to get, set and exec, so clients
 * reach the data only through the children that getDynamicChildren puts.
 */
package com.lannotia.diagnostics.modules.objects.dev.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.tools.IToolService;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenTimeout extends DMObject {

	public ScreenTimeout(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	protected void processGet(short id, ICommandCallback callback) {
		callback.onCommandCompleted(id, CommandResult.NOT_SUPPORTED);
	}

	@Override
	protected void processSet(short id, ICommandCallback callback, DataRecord params) {
		callback.onCommandCompleted(id, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public void exec(String id, short cmdId, ICommandCallback callback, DataRecord params) throws Exception {
		callback.onCommandCompleted(cmdId, CommandResult.NOT_SUPPORTED);
	}

	@Override
	public AsyncTask newPostTask(String id, String uri, ICommandCallback callback) {
		return null;
	}

	@Override
	public boolean isPersist() {
		return false;
	}

	@Override
	public boolean isExecAsync() {
		return false;
	}

	@Override
	public Permissions getPermissions() {
		return null;
	}

	@Override
	public String getAgent() {
		return null;
	}

	@Override
	public void getDynamicChildren(Context serv, ConcurrentHashMap<String, Node> children) {
		// Both children are rebuilt on each call. The value child is given the SCREEN_OFF_TIMEOUT
		// key, which ScreenTimeoutSettings uses through getId() as the setting name.
		children.put("range", createGetSetNode("range", "range", ScreenTimeoutRange.class.getName(), false));
		children.put("value", createGetSetNode("value", Settings.System.SCREEN_OFF_TIMEOUT, ScreenTimeoutSettings.class.getName(), false));
	}

	public static class ScreenTimeoutSettings extends GetSetDMObject {

		public ScreenTimeoutSettings(IToolService service, Node node) {
			super(service, node);
		}

		@Override
		protected DataRecord getDetail(short id, ICommandCallback callback) throws Exception {
			UINT_32 response = new UINT_32();
			// Settings.System.getInt without a default throws SettingNotFoundException when the
			// setting is absent, so a missing entry surfaces as an exception from getDetail rather
			// than as zero.
			response.setData(new UnsignedInteger(Settings.System.getInt(mContext.getContentResolver(), getId())));
			DataRecord data = new DataRecord(DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
			data.setData(UINT_32.class, response);
			return data;
		}

		@Override
		protected void setDetail(short id, ICommandCallback callback, DataRecord param) throws Exception {
			UINT_32 data = param.getData(UINT_32.class);
			// The unsigned value is narrowed to int, so values above Integer.MAX_VALUE wrap; for
			// example, 4294967295 becomes -1. A false result from putInt is turned into an
			// exception.
			boolean res = Settings.System.putInt(mContext.getContentResolver(), getId(), (int) data.getData().longValue());
			if (res == false) {
				throw new Exception("Internal Error");
			}

		}

	}

	public static class ScreenTimeoutRange extends GetDMObject {

		public ScreenTimeoutRange(IToolService service, Node node) {
			super(service, node);
		}

		@Override
		public DataRecord getData() throws Exception {
			STRING_UNICODE data = new STRING_UNICODE();

			String pkg;
			String resource;
			// The array to read depends on the manufacturer. One manufacturer uses a lock-screen
			// entries array in the settings app. A listed group uses the settings app's plain
			// entries array. All others use a values array from the settings provider package.
			if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				// special case for samsung devices
				pkg = "com.android.settings";
				resource = "com.android.settings:array/screen_timeout_for_device_lock_entries";
			} else if (Build.MANUFACTURER.equalsIgnoreCase("BlackBerry") || Build.MANUFACTURER.equalsIgnoreCase("AlcatelOneTouch") || Build.MANUFACTURER.equalsIgnoreCase("zte") || Build.MANUFACTURER.equalsIgnoreCase("motorola")
					|| Build.MANUFACTURER.equalsIgnoreCase("lenovo") || Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("XXX Platform") || Build.MANUFACTURER.equalsIgnoreCase("Sonimtech")
					|| Build.MANUFACTURER.equalsIgnoreCase("Yulong")) {
				// special case for these manufacturers' settings app
				pkg = "com.android.settings";
				resource = "com.android.settings:array/screen_timeout_entries";
			} else {
				pkg = "com.android.providers.settings";
				resource = "com.android.providers.settings:array/screen_timeout_values3";
			}

			Resources res;

			// This lookup is outside the try, so a missing package propagates
			// NameNotFoundException out of getData instead of producing an empty string.
			res = mContext.getPackageManager().getResourcesForApplication(pkg);
			String values[];
			try {
				// The name is fully qualified, so no type or package is passed. If the resource is
				// absent, getIdentifier returns 0, getStringArray then throws, and the catch turns
				// that into an empty string.
				int id = res.getIdentifier(resource, null, null);
				values = res.getStringArray(id);
				if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
					// keep only the first six entries
					LinkedList<String> list = new LinkedList<String>(Arrays.asList(values));
					if (list.size() > 6)
					{
						// Entries are removed from the tail; for example, a nine-entry array loses
						// indices 8, 7 and 6, leaving the first six in order.
						for (int i = list.size(); i > 6; i--)
						{
							list.remove(i - 1);
						}
					}
					values = list.toArray(new String[list.size()]);
				}

				data.setData(StringUtils.join(values, ", "));
			} catch (Exception ex) {
				ApLog.printStackTrace(ex);
				data.setData("");
			}

			DataRecord d = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
			d.setData(STRING_UNICODE.class, data);
			return d;
		}
	}

}
