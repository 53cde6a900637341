/*
 * Reports as a single UINT_8 whether a live wallpaper is active, taken from
 * WallpaperManager.getWallpaperInfo(), which is non-null only for a live wallpaper.
 */
package com.lannotia.diagnostics.modules.objects.dev.display.wallpaper;

import android.app.WallpaperManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class IsLiveWallpaper extends GetDMObject {

	public IsLiveWallpaper(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	public DataRecord getData() throws Exception {
		WallpaperManager wm = WallpaperManager.getInstance(mContext);
		UINT_8 data = UINT_8.TRUE;
		// The TRUE default above is always replaced here, so the result depends only on this
		// check.
		data = new UINT_8(wm.getWallpaperInfo() != null);
		DataRecord d = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
		d.setData(UINT_8.class, data);
		return d;
	}

}
