/*
 * Reads and writes the automatic-brightness mode as a one-byte value in a GZip-compressed binary
 * record. Both directions pick the same system setting key: "display_outdoor_mode" when
 * CommonUtils reports outdoor mode as available, otherwise the standard screen brightness mode
 * key. A write is confirmed by reading the setting back before replying.
 */
package com.lannotia.diagnostics.modules.objects.dev.display;

import android.provider.Settings;

import com.lannotia.core.utils.CommonUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class AutoBrightness extends GetSetDMObject {

    public AutoBrightness(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected DataRecord getDetail(short seqNo, com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback callback) throws Exception {
        // The key is chosen anew on every call, so a get and a later set touch the same setting
        // only while the availability check keeps giving the same answer.
        String screenmode = CommonUtils.isBrightnessOutdoorModeAvailable() ? "display_outdoor_mode" : Settings.System.SCREEN_BRIGHTNESS_MODE;
        UINT_8 mode = new UINT_8();
        int screenBrightMode;
        // Reads 0 when the setting is absent. The int is narrowed to a byte, so only its low eight
        // bits are reported; the mode values 0 and 1 pass through unchanged.
        screenBrightMode = Settings.System.getInt(mContext.getContentResolver(),screenmode,0);
        mode.setData(Byte.valueOf((byte)screenBrightMode));
        DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        result.setData(UINT_8.class, mode);
        return result;
    }

    @Override
    protected void setDetail(short seqNo, com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback callback, DataRecord record)
            throws Exception {
        UINT_8 mode = record.getData(UINT_8.class);
        int screenBrightMode;
        // The same key that getDetail reads is written and then read back. The reply is completed
        // only if the stored value equals the requested byte, otherwise ERROR.
        String screenmode = CommonUtils.isBrightnessOutdoorModeAvailable() ? "display_outdoor_mode" : Settings.System.SCREEN_BRIGHTNESS_MODE;
        Settings.System.putInt(mContext.getContentResolver(),
                screenmode, mode.getData().byteValue());
        // No default is given here, so if the key is still missing after the write, getInt throws
        // SettingNotFoundException out of setDetail and neither reply below is sent.
        screenBrightMode = Settings.System.getInt(mContext.getContentResolver(),
                screenmode);
        if (mode.getData().byteValue() == screenBrightMode) {
            callback.onCommandCompleted(seqNo, CommandResult.createCompleted(null));
        }
        else {
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);
        }

    }

}
