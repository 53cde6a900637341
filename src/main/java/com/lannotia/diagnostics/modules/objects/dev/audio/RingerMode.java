/*
 * Exposes the ringer mode as one of three names: Normal, Silent or Vibrate. getDetail maps
 * AudioManager.getRingerMode() to a name through getRingerMode and returns it as a UTF-16LE
 * STRING_UNICODE. setDetail takes the same kind of record and, through setRingerMode, maps the
 * name back to a RINGER_MODE constant. The three public constants are the shared vocabulary for
 * both directions, so a value read can be written back unchanged, except "Unknown", which
 * setRingerMode rejects.
 */
package com.lannotia.diagnostics.modules.objects.dev.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Get, set Ringer Mode.
 */
public class RingerMode extends GetSetDMObject {

	/** The Constant NORMAL. */
	public static final String NORMAL = "Normal";

	/** The Constant SILENT. */
	public static final String SILENT = "Silent";

	/** The Constant VIBRATE. */
	public static final String VIBRATE = "Vibrate";

	public RingerMode(IToolService tools, Node node) {
		super(tools, node);
	}
	/*
	 * getDetail: this shall get the current Ringer Mode.
	 */
	@Override
	protected DataRecord getDetail(short sequenceNo, CommandResult.ICommandCallback callback)
			throws Exception {
		STRING_UNICODE data = new STRING_UNICODE();
		data.setData(getRingerMode());
		DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,
				DataRecord.DataCompression.GZip,
				DataRecord.DataSerialization.Binary);
		result.setData(STRING_UNICODE.class, data);
		return result;
	}

	/**
	 * Returns one of the three public constants, or "Unknown" for any other ringer mode value.
	 */
	private String getRingerMode() {
		String ringerModeName = "";
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			ringerModeName = NORMAL;
			break;

		case AudioManager.RINGER_MODE_SILENT:
			ringerModeName = SILENT;
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			ringerModeName = VIBRATE;
			break;

		// "Unknown" is not among the names setRingerMode accepts.
		default:
			ringerModeName = "Unknown";
		}

		return ringerModeName;
	}
	/*
	 * setDetail: this shall set the Ringer mode by using the name sent by the server ("Normal", "Silent", "Vibrate").
	 * An unknown name raises an exception.
	 */
	@Override
	protected void setDetail(short sequenceNo, CommandResult.ICommandCallback callback,
			DataRecord data) throws Exception {
		// A record with no string, or with null text, is ignored and the ringer mode is left
		// unchanged; neither path here calls the callback.
		STRING_UNICODE str = data.getData(STRING_UNICODE.class);
		if (str != null && str.getData() != null) {
			setRingerMode(str.getData());
		}
	}

	/**
	 * Comparison ignores case, so "silent" or "VIBRATE" are accepted.
	 */
	private void setRingerMode(String ringerModeName) throws Exception {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (ringerModeName.equalsIgnoreCase(NORMAL)) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} else if (ringerModeName.equalsIgnoreCase(SILENT)) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (ringerModeName.equalsIgnoreCase(VIBRATE)) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			// Any other name, including "Unknown" or an empty string, throws, and the exception
			// propagates out of setDetail.
			throw new Exception("Invalid mode");
		}
	}
}
