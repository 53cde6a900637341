/*
 * Reports and changes the platform noise-suppression effect state for a diagnostics node. Each get
 * or set builds a short-lived 8 kHz mono 16-bit AudioRecord only to obtain an audio session id. It
 * attaches a NoiseSuppressor to that session, reads or sets its enabled flag, and releases both
 * objects in a finally block. The get result is a GZip binary record holding one UINT_8, and the
 * set result goes to the command callback.
 */
package com.lannotia.diagnostics.modules.objects.dev.audio.effects;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.NoiseSuppressor;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * The get and set paths share getAudioRecord and follow the same order: create, use, then release.
 */
public class AudioNoiseSuppressor extends GetSetDMObject {

	/** The sampling rate in Hz. */
	private static final int SAMPLING_RATE = 8000;

	/**
	 * Creates an instance of the class.
	 * 
	 * @param toolService
	 *            the tools service
	 * @param node
	 *            the node
	 */
	public AudioNoiseSuppressor(IToolService toolService, Node node) {
		super(toolService, node);
	}

	/**
	 * Returns null without touching audio hardware when the device offers no noise suppressor.
	 * Otherwise the UINT_8 carries the enabled state of the effect instance just created, or false
	 * when create returns null.
	 */
	@Override
	public DataRecord getDetail(short seqNo, CommandResult.ICommandCallback commandCallback)
			throws Exception {
		DataRecord dataRecord = null;
		if (!NoiseSuppressor.isAvailable()) {
			dataRecord = null;
		} else {

			AudioRecord ar = getAudioRecord();
			NoiseSuppressor ns = null;
			UINT_8 isNoiceSuppressorAvail = null;
			try {
				ns = NoiseSuppressor.create(ar.getAudioSessionId());
				if (ns != null) {
					isNoiceSuppressorAvail = new UINT_8(
							ns.getEnabled());
				}else{
					isNoiceSuppressorAvail = new UINT_8(false);
				}
			} finally {
				if (ns != null) {
					ns.release();
				}
				// The recorder sits in the finally block, so it is released even if create or
				// getEnabled throws.
				ar.release();
			}
			dataRecord = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
			dataRecord.setData(UINT_8.class, isNoiceSuppressorAvail);
		}
		return dataRecord;

	}

	/**
	 * This API is used to get the AudioRecord instance.
	 * 
	 * @return AudioRecord instance
	 */
	private AudioRecord getAudioRecord() {

		AudioRecord ar = null;
		try {
			// The buffer is ten times the platform minimum for 8000 Hz mono 16-bit PCM. No
			// recording is started, because the object only supplies a session id.
			ar = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					SAMPLING_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					AudioRecord.getMinBufferSize(SAMPLING_RATE,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT) * 10);
		} catch (IllegalArgumentException e) {
			// An invalid argument is logged and null is returned to the caller.
			ApLog.i("AudioRecord invalid parameter");
		}

		return ar;
	}

	@Override
	protected void setDetail(short seqNo, CommandResult.ICommandCallback commandCallback,
			DataRecord dataRecord) throws Exception {
		boolean enabled = true;
		if (NoiseSuppressor.isAvailable()) {
			byte setValue = dataRecord.getData(UINT_8.class).getData()
					.byteValue();
			// Only a byte of exactly 1 enables the effect; 0, 2 or any other value disables it.
			if (setValue == 1) {
				enabled = true;
			} else {
				enabled = false;
			}
			AudioRecord ar = getAudioRecord();
			NoiseSuppressor ns = null;
			try {
				ns = NoiseSuppressor.create(ar.getAudioSessionId());
				if (ns != null) {
					ns.setEnabled(enabled);
					// Reads the flag back so the command completes normally only when the effect
					// actually took the requested state, and reports ERROR otherwise.
					if (enabled == ns.getEnabled()) {
						commandCallback.onCommandCompleted(seqNo,  CommandResult.createCompleted(null) );
					} else {
						commandCallback.onCommandCompleted(seqNo,
								CommandResult.ERROR);
					}
				} else {
					commandCallback
							.onCommandCompleted(seqNo, CommandResult.ERROR);
				}
			} finally {
				if (ns != null) {
					ns.release();
				}
				ar.release();
			}
		}

	}
}
