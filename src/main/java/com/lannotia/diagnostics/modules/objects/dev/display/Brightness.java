/*
 * Groups the screen brightness controls under one parent node that answers no commands itself:
 * get, set and exec all reply NOT_SUPPORTED. Its getDynamicChildren adds three children: "range",
 * served by BrightnessRange, and "auto-enabled" and "value", both served by BrightnessSettings,
 * which reads and writes the system setting named by its node id. BrightnessRange queries
 * PowerManager for the minimum and maximum and stores the minimum in the shared static field each
 * time it runs.
 */
package com.lannotia.diagnostics.modules.objects.dev.display;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class Brightness extends DMObject {
    /**
     * Static, so every instance shares the one value; each read of the range overwrites it.
     */
    static int mScreenBrightnessMinimum;


    public Brightness(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected void processGet(short seqNo, CommandResult.ICommandCallback callback) {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    protected void processSet(short seqNo, CommandResult.ICommandCallback callback, DataRecord record) {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public Permissions getPermissions() {
        return null;
    }

    @Override
    public void getDynamicChildren(Context ctx, ConcurrentHashMap<String, Node> children) {
        // The three children are rebuilt on each call. The two BrightnessSettings children are
        // given the brightness mode key and the brightness level key as their second argument,
        // which is the setting name BrightnessSettings looks up through getId().
        children.put("range", createGetSetNode("range", "range", BrightnessRange.class.getName(), false));
        children.put("auto-enabled", createGetSetNode("auto-enabled", Settings.System.SCREEN_BRIGHTNESS_MODE, BrightnessSettings.class.getName(), false));
        children.put("value", createGetSetNode("value", Settings.System.SCREEN_BRIGHTNESS, BrightnessSettings.class.getName(), false));

    }

    @Override
    public void exec(String correlationId, short seqNo, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public AsyncTask newPostTask(String correlationId, String path, CommandResult.ICommandCallback callback) {
        return null;
    }

    @Override
    public boolean isPersist() {
        return false;
    }

    @Override
    public boolean isExecAsync() {
        return false;
    }

    /**
     * Reads or writes the integer system setting whose key is this node's id, carried as an
     * unsigned 32-bit value in an uncompressed binary record.
     */
    public static class BrightnessSettings extends GetSetDMObject {

        public BrightnessSettings(IToolService service, Node node) {
            super(service, node);
        }

        @Override
        protected DataRecord getDetail(short seqNo, CommandResult.ICommandCallback callback) throws Exception {


            UINT_32 value = new UINT_32();
            // No default is given, so a missing key throws SettingNotFoundException out of
            // getDetail.
            int screenBrightMode = Settings.System.getInt(mContext.getContentResolver(), getId());
            value.setData(new UnsignedInteger(screenBrightMode));
            DataRecord result = new DataRecord(DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
            result.setData(UINT_32.class, value);
            return result;
        }

        @Override
        protected void setDetail(short seqNo, CommandResult.ICommandCallback callback, DataRecord record) throws Exception {
            UINT_32 value = record.getData(UINT_32.class);

            // Read with a default of 0, which equals the manual constant, so an absent mode
            // setting counts as manual and nothing is written first.
            int isAutoBrightnessEnabled =
                    Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);

            // switch to manual mode before writing the brightness value
            if (isAutoBrightnessEnabled != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            // The unsigned value is narrowed from long to int. For the auto-enabled node the id is
            // the mode key itself, so writing 1 while automatic first stores manual (0) and then
            // 1, leaving automatic on. A false return from putInt becomes an exception; on success
            // setDetail sends no reply itself.
            if (!Settings.System.putInt(mContext.getContentResolver(), getId(), (int) value.getData().longValue())) {
                throw new Exception("Internal Error");
            }
        }
    }

    /**
     * Reports the range as text "min-step-max". For example, with a minimum of 0 and a maximum of
     * 255 the text is "0-1-255".
     */
    public static class BrightnessRange extends GetDMObject {

        public BrightnessRange(IToolService service, Node node) {
            super(service, node);
        }

        @Override
        public DataRecord getData() throws Exception {

            STRING_UNICODE range = new STRING_UNICODE();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mScreenBrightnessMinimum = 0;
            // The minimum is stored in the static field shared by all instances and then used for
            // the text below.
            mScreenBrightnessMinimum = pm.getMinimumScreenBrightnessSetting();
            int mScreenBrightnessMaximum = pm.getMaximumScreenBrightnessSetting();
            int step = 1;
            int value = mScreenBrightnessMaximum - mScreenBrightnessMinimum;

            // formatted as "min-step-max"
            StringBuilder min_max = new StringBuilder();
            int max;
            int min;

            min = mScreenBrightnessMinimum;
            max = mScreenBrightnessMaximum;


            // With a minimum of 10 and a maximum of 255 the parts appended are 10, 1 and 255,
            // joined by dashes; the step part is the fixed value 1.
            min_max.append(min);
            min_max.append('-');

            min_max.append(step);
            min_max.append('-');

            min_max.append(Integer.toString(max));

            range.setData(min_max.toString());

            // Unlike the BrightnessSettings records, this one is GZip-compressed.
            DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
            result.setData(STRING_UNICODE.class, range);
            return result;
        }
    }


}
