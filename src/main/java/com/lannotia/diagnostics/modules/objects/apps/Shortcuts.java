/*
 * Builds an Intent from a ShortcutInfoData parameter and fires it as an activity, service or
 * broadcast. Component, action, category, flags, data, type and extras are applied only when
 * present, with an empty string or a zero flag value meaning absent. When the dispatch returns,
 * the command completes with a GZip binary record holding a true UINT_8. Exceptions propagate out
 * of execute.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.ShortcutInfoData;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.HashMap;
import java.util.Map;

/**
 * Exec action
 * 
 */

public class Shortcuts extends ExecuteSyncOnlyDMObject {

    public Shortcuts(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String runId, short cookie, ICommandCallback callback, DataRecord params) throws Exception {

        ShortcutInfoData shortcutInfoData = params.getData(ShortcutInfoData.class);
        int intenttype = shortcutInfoData.intenttype;
        String action = shortcutInfoData.action;
        String category = shortcutInfoData.category;
        int flags = shortcutInfoData.flags;
        String packageName = shortcutInfoData.packageName;
        String componentName = shortcutInfoData.className;
        String datastr = shortcutInfoData.dataUri;
        String type = shortcutInfoData.datatype;
        HashMap<String, Object> arguments = shortcutInfoData.extra;

        Intent shortcutIntent = new Intent();

        ComponentName componentname;
        // Both names together give an explicit component. A package alone uses its launcher intent
        // if one exists, and otherwise just limits resolution to that package. Each string field
        // is dereferenced, so it must be non-null.
        if (!componentName.isEmpty() && !packageName.isEmpty()) {
            componentname = new ComponentName(packageName, componentName);
            shortcutIntent.setComponent(componentname);
        } else if (!packageName.isEmpty()) {
            PackageManager manager = mContext.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                // The launcher intent replaces the blank one, so the settings below are layered
                // over its own action and category.
                shortcutIntent = launchIntent;
            } else {
                shortcutIntent.setPackage(packageName);
            }
        }

        if (!action.isEmpty()) {

            shortcutIntent.setAction(action);
        }
        if (!category.isEmpty()) {
            shortcutIntent.addCategory(category);
        }
        if (flags != 0) {
            // setFlags replaces every flag, including any the launcher intent already carried.
            shortcutIntent.setFlags(flags);
        }

        if (!datastr.isEmpty()) {
            shortcutIntent.setData(Uri.parse(datastr));
        }
        if (!type.isEmpty()) {
            // setDataAndType keeps the URI set above, whereas Intent.setType alone would clear it.
            shortcutIntent.setDataAndType(shortcutIntent.getData(), type);
        }
        if (arguments != null && arguments.size() > 0) { // extra data
            for (Map.Entry<String, Object> entry : arguments.entrySet()) {
                String argKey = entry.getKey();

                Object argValueAsObject = entry.getValue();

                // Only String, Boolean and Integer values become extras; entries of any other type
                // are skipped without error.
                if (argValueAsObject instanceof String) {
                    String arg = (String) argValueAsObject;
                    shortcutIntent.putExtra(argKey, arg);
                } else if (argValueAsObject instanceof Boolean) {
                    Boolean arg = (Boolean) argValueAsObject;
                    shortcutIntent.putExtra(argKey, arg);
                } else if (argValueAsObject instanceof Integer) {
                    Integer arg = (Integer) argValueAsObject;
                    shortcutIntent.putExtra(argKey, arg);
                }
            }

        }

        // Types 1 and 4 both start an activity, 2 starts a service and 3 sends a broadcast; any
        // other value sends nothing but still reports success below.
        if (intenttype == 1) {
            // for an activity
            mContext.startActivity(shortcutIntent);
        } else if (intenttype == 2) {
            // for a service
            mContext.startService(shortcutIntent);
        } else if (intenttype == 3) {
            // for a broadcast
            mContext.sendBroadcast(shortcutIntent);
        } else if (intenttype == 4) {
            mContext.startActivity(shortcutIntent);
        }

        UINT_8 shortcutData = new UINT_8(true);
        DataRecord data = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        data.setData(UINT_8.class, shortcutData);
        callback.onCommandCompleted(cookie, CommandResult.createCompleted(data));

    }

}
