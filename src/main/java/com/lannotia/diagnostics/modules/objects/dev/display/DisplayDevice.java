/*
 * Reports the properties of one display, chosen by this node's numeric id, as a GZip-compressed
 * JSON record. The constructor parses the id and looks the display up through DisplayManagerGlobal
 * once; processGet then reads metrics, refresh rate, rotation, type, name, id and address from
 * that Display on each request. Only get does work: set and exec reply NOT_SUPPORTED, permission
 * is read, and no children are added.
 */
package com.lannotia.diagnostics.modules.objects.dev.display;

import android.content.Context;
import android.hardware.display.DisplayManagerGlobal;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.DisplayInfoData;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class DisplayDevice extends DMObject {

    /**
     * Looked up once in the constructor and reused by every get.
     */
    protected Display display;
    protected int displayID;

    public DisplayDevice(IToolService service, Node node) {
        super(service, node);
        displayID = -1;
        // A non-numeric id makes parseInt throw, so the node cannot be constructed; on success the
        // -1 written just before is replaced.
        displayID=Integer.parseInt(this.getId());
        DisplayManagerGlobal dmg = DisplayManagerGlobal.getInstance();
        // The lookup happens only here, so later gets keep reading this same Display object.
        display= dmg.getRealDisplay(displayID) ;
    }

    @Override
    protected void processGet(short seqNo, CommandResult.ICommandCallback callback) {
        try {
            DisplayInfoData displayInfoData = new DisplayInfoData();

            DisplayMetrics displayMetric = new DisplayMetrics();
            // Before API 17 only getMetrics is available, which leaves out the area taken by
            // system decorations; from API 17 getRealMetrics reports the full panel size.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                display.getMetrics(displayMetric);
            }
            else
            {
                display.getRealMetrics(displayMetric);
            }
            displayInfoData.height=displayMetric.heightPixels;
            displayInfoData.width=displayMetric.widthPixels;
            displayInfoData.density=displayMetric.densityDpi;
            displayInfoData.refreshrate= display.getRefreshRate();
            // getRotation returns a quarter-turn index from 0 to 3, so ROTATION_90 (1) becomes 90
            // and ROTATION_270 (3) becomes 270 degrees.
            displayInfoData.rotation=(display.getRotation() * 90);
            displayInfoData.type=getType(display.getType());
            // Display.getName exists only from API 17, so on older releases the name field is left
            // unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                displayInfoData.name= display.getName();
            }
            displayInfoData.id=display.getDisplayId();
            displayInfoData.address=String.valueOf(display.getAddress());

            DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            result.setData(DisplayInfoData.class, displayInfoData);
            callback.onCommandCompleted(seqNo, CommandResult.createCompleted(result));
        } catch (Exception e) {
            // Any exception while reading the display, including a null display left by the
            // constructor's lookup, is logged and answered with ERROR.
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);
        }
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
        return Permissions.Read;
    }

    @Override
    public void getDynamicChildren(Context ctx, ConcurrentHashMap<String, Node> children) {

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
     * Maps a Display type constant to a short label, for example TYPE_EXTERNAL to "hdmi"; any
     * value not listed yields "unknown".
     */
    private String getType( int type){
        String displayType = "unknown";
        switch (type)
        {
            case Display.TYPE_INTERNAL:
                displayType="built-in";
                break;
            case Display.TYPE_OVERLAY:
                displayType="overlay";
                break;
            case Display.TYPE_EXTERNAL:
                displayType="hdmi";
                break;
            case Display.TYPE_WIFI:
                displayType="wifi";
                break;
            case Display.TYPE_VIRTUAL:
                displayType="virtual";
                break;
            default:
                displayType="unknown";
        }
        return displayType;
    }
}
