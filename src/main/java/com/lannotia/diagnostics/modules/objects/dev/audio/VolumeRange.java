/*
 * Reports a stream's volume range as a "min-step-max" string. The minimum is fixed at 0 and the
 * step at 1, and the maximum comes from AudioManager.getStreamMaxVolume for the stream type held
 * in the node id.
 */
package com.lannotia.diagnostics.modules.objects.dev.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Get audio volume range.
 * 
 */
public class VolumeRange extends GetDMObject {

	public VolumeRange(IToolService tools, Node node) {
		super(tools, node);
	}
	/*
	 * getData: this shall return the values in [min]-[step size]-[max] format which
	 * could be like "0-1-15" string.
	 */
	@Override
	public DataRecord getData() throws Exception {
		// The id must be decimal text such as the value Audio passes for a stream constant; any
		// other text throws NumberFormatException.
		int streamType = Integer.valueOf(this.getId());
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		STRING_UNICODE data = new STRING_UNICODE();
		// For a stream whose maximum volume is 15, this produces "0-1-15".
		data.setData(String.format("%d-%d-%d", 0, 1,
				audioManager.getStreamMaxVolume(streamType)));
		DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,
				DataRecord.DataCompression.GZip,
				DataRecord.DataSerialization.Binary);
		result.setData(STRING_UNICODE.class, data);
		return result;
	}
}
