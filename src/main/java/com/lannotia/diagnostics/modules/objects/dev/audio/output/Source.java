/*
 * Reports which audio output route is active as a UTF-16LE, GZip-compressed binary string record,
 * found by querying AudioManager flags in a fixed order.
 */
package com.lannotia.diagnostics.modules.objects.dev.audio.output;

import android.content.Context;
import android.media.AudioManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

public class Source extends GetDMObject{
	
	@Override
	public DataRecord getData() throws Exception {

        STRING_UNICODE source = new STRING_UNICODE();
        
        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        

        // The checks run in priority order, so with both Bluetooth A2DP and speakerphone on the
        // result is Bluetooth. Only when none of the three flags is set does it fall back to
        // Internal Speakers.
        if(am.isBluetoothA2dpOn())
        {
            source.setData("Bluetooth");
        }
        else if(am.isSpeakerphoneOn())
        {
        	source.setData("Speaker");
        }
        else if (am.isWiredHeadsetOn()) 
        {
        	source.setData("Headset");
		}
        else
        {
        	source.setData("Internal Speakers");
        }
        
        DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        dataRecord.setData(STRING_UNICODE.class, source);
        return dataRecord;
	}
	
	
	public Source(IToolService aToolsService, Node aNode) {
		super(aToolsService, aNode);
	}

}
