/*
 * Runs a synchronous command that resets the wallpaper to the system default through
 * WallpaperManager.clear(), which also removes any live wallpaper, and then reports completion
 * with no data.
 */
package com.lannotia.diagnostics.modules.objects.dev.display.wallpaper;

import android.app.WallpaperManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

public class DisableLiveWallpaper extends ExecuteSyncOnlyDMObject {

	public DisableLiveWallpaper(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	public void execute(String id, short cmdId, ICommandCallback callback, DataRecord data) throws Exception {
		WallpaperManager wm = WallpaperManager.getInstance(mContext);
		// An exception from clear() leaves execute before the callback is called.
		wm.clear();
		callback.onCommandCompleted(cmdId, CommandResult.createCompleted(null));
	}

}
