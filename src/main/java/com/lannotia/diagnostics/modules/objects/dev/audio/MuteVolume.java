package com.lannotia.diagnostics.modules.objects.dev.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.IAudioService;
import android.os.ServiceManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Get, set the "Mute" mode of the audio level.
 * 
 */
public class MuteVolume extends GetSetDMObject {

	public MuteVolume(IToolService tools, Node node) {
		super(tools, node);
	}
    /*
     * getDetail: this shall return a boolean value whether the stream given by the Id
     * is muted or not.
     */
	@Override
	protected DataRecord getDetail(short sequenceNo, CommandResult.ICommandCallback callback)
			throws Exception {
		// The id holds the stream type as decimal text, for example "2" for STREAM_RING. Any other
		// id throws NumberFormatException before the service is queried.
		int streamType = Integer.valueOf(this.getId());
		// The mute state is read through the IAudioService binder obtained from ServiceManager,
		// not through AudioManager.
		IAudioService ias = IAudioService.Stub.asInterface(ServiceManager
				.getService(Context.AUDIO_SERVICE));
		UINT_8 uint8 = new UINT_8(ias.isStreamMute(streamType));
		DataRecord ret = new DataRecord(DataRecord.DataEncoding.UTF16LE,
				DataRecord.DataCompression.GZip,
				DataRecord.DataSerialization.Binary);
		ret.setData(UINT_8.class, uint8);
		return ret;
	}
    /*
     * setDetail: this shall mute or unmute the stream given by the Id according to the data
     * "uint8.getData().byteValue()" passed and it will check whether the operation is completed
     * or rather if it is failed to complete.
     */
	@Override
	protected void setDetail(short sequenceNo, CommandResult.ICommandCallback callback,
			DataRecord data) throws Exception {
		int streamType = Integer.valueOf(this.getId());
		UINT_8 uint8 = data.getData(UINT_8.class);
		// Only a byte value of exactly 1 mutes. Any other value, including 2 or 255, unmutes the
		// stream.
		boolean setValue = uint8.getData().byteValue() == (byte) 1 ? true
				: false;
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(streamType, setValue);
		IAudioService ias = IAudioService.Stub.asInterface(ServiceManager
				.getService(Context.AUDIO_SERVICE));
		// The state is re-read from the service after the change, so the callback reports ERROR
		// whenever the requested mute state did not take effect.
		if (setValue == ias.isStreamMute(streamType))
			callback.onCommandCompleted(sequenceNo,
					CommandResult.createCompleted(null));
		else
			callback.onCommandCompleted(sequenceNo, CommandResult.ERROR);
	}
}
