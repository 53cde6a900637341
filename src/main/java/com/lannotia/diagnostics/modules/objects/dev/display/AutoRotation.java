/*
 * Reads and writes the accelerometer auto-rotation setting as a one-byte value in a
 * GZip-compressed binary record. A set writes the byte, reads the setting back, and replies
 * completed only when the stored value matches the request, otherwise ERROR.
 */
package com.lannotia.diagnostics.modules.objects.dev.display;

import android.provider.Settings;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class AutoRotation extends GetSetDMObject {

    public AutoRotation(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected DataRecord getDetail(short seqNo, com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback callback) throws Exception {

        UINT_8 mode = new UINT_8();
        int rotation;
        // No default is given, so a missing setting throws SettingNotFoundException out of
        // getDetail. The int is narrowed to a byte, and the values 0 and 1 keep their value.
        rotation = Settings.System.getInt(mContext.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
        mode.setData(Byte.valueOf((byte)rotation));
        DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        result.setData(UINT_8.class, mode);
        return result;
    }

    @Override
    protected void setDetail(short seqNo, com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback callback, DataRecord record)
            throws Exception {
        UINT_8 mode = record.getData(UINT_8.class);
        int rotation;
        // The signed byte is widened back to int for the write, so a requested value of 200 is
        // stored as -56; the read-back comparison uses the same signed byte, so it still matches.
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, mode.getData().byteValue());
        rotation = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION);
        if (mode.getData().byteValue() == rotation) {
            callback.onCommandCompleted(seqNo, CommandResult.createCompleted(null));
        }
        else {
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);
        }

    }

}
