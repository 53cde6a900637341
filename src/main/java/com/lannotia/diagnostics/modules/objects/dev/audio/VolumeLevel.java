package com.lannotia.diagnostics.modules.objects.dev.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.tools.IToolService;

/**
 * Get, set Volume Level.
 * 
 */
public class VolumeLevel extends GetSetDMObject {

	public VolumeLevel(IToolService tools, Node node) {
		super(tools, node);
	}
    /*
     * getDetail: this shall return the current volume level for the selected stream type 
     * (Ringer, Music, Call, Alarm, Notification) specified with the Id.
     */
	@Override
	protected DataRecord getDetail(short sequenceNo, CommandResult.ICommandCallback callback)
			throws Exception {
		// The id is the stream type as decimal text set by the parent Audio node. Any other id
		// throws NumberFormatException.
		int streamType = Integer.valueOf(this.getId());
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		UINT_16 data = new UINT_16();
		// The level uses the stream's own scale, from 0 up to the maximum that VolumeRange
		// reports, for example 0 to 15. It is sent as an unsigned 16-bit value.
		data.setData(new UnsignedShort(audioManager.getStreamVolume(streamType)));
		DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,
				DataRecord.DataCompression.GZip,
				DataRecord.DataSerialization.Binary);
		result.setData(UINT_16.class, data);
		return result;
	}
	/*
	 * setDetail: this shall set the volume level for the selected stream type
	 * to the value specified with the data uint16.getData().intValue() parameter.
	 */
	@Override
	protected void setDetail(short sequenceNo, CommandResult.ICommandCallback callback,
			DataRecord data) throws Exception {
		int streamType = Integer.valueOf(this.getId());
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		UINT_16 uint16 = data.getData(UINT_16.class);
		// The flags make the device show its volume panel and play a feedback sound. The value is
		// passed unchanged on the same scale as getStreamVolume.
		audioManager.setStreamVolume(streamType, uint16.getData().intValue(),
				AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);

	}
}
