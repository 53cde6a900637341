/*
 * Reports the device's current audio mode as text. getData calls getAudioMode, which maps
 * AudioManager.getMode() to a fixed name, and wraps that name as a STRING_UNICODE in a DataRecord.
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
 * 
 * The DataObject AudioMode.
 */
public class AudioMode extends GetDMObject {
	/**
	 * Instantiates a new audio mode.
	 * 
	 * @param tools the tools.
	 * @param nodeInfo the node info.
	 */
	public AudioMode(IToolService tools, Node nodeInfo) {
		super(tools, nodeInfo);

	}

	@Override
	public DataRecord getData() throws Exception {
		STRING_UNICODE data = new STRING_UNICODE();
		data.setData(getAudioMode());
		// Unlike the string records in RingerMode and VolumeRange, this one uses DataEncoding.NONE
		// rather than UTF16LE.
		DataRecord result = new DataRecord(DataRecord.DataEncoding.NONE,
				DataRecord.DataCompression.GZip,
				DataRecord.DataSerialization.Binary);
		result.setData(STRING_UNICODE.class, data);
		return result;
	}

	private String getAudioMode() {
		String ringerModeName = "";
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Each known mode constant maps to one name; for example MODE_IN_CALL yields "InCall".
		switch (audioManager.getMode()) {
		case AudioManager.MODE_CURRENT:
			ringerModeName = "Current";
			break;
		case AudioManager.MODE_INVALID:
			ringerModeName = "Invalid";
			break;
		case AudioManager.MODE_IN_CALL:
			ringerModeName = "InCall";
			break;
		case AudioManager.MODE_IN_COMMUNICATION:
			ringerModeName = "InCommunication";
			break;
		case AudioManager.MODE_NORMAL:
			ringerModeName = "Normal";
			break;
		case AudioManager.MODE_RINGTONE:
			ringerModeName = "Ringtone";
			break;
		// Any value not listed above yields "Unknown" instead of an exception.
		default:
			ringerModeName = "Unknown";
		}
		return ringerModeName;
	}
}
