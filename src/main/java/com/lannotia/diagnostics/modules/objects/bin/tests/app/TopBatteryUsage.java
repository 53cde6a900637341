/*
 * Finds the apps that use the most battery and returns them as a list. The command reads a count
 * from the argument record, checks for battery-stats privilege, and picks a battery helper by
 * Android version. The helper's list goes back through the callback as a compressed JSON record.
 * Each path ends in an onCommandCompleted call: a completed result with data, NOT_SUPPORTED when
 * the privilege check fails, or ERROR when the helper returns null or anything throws.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import android.os.Build;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppBatteryUsageList;
import com.lannotia.diagnostics.modules.helper.battery.kitkat.BatteryUsageKitKat;
import com.lannotia.diagnostics.modules.helper.battery.lollipop.BatteryUsageLollipop;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class TopBatteryUsage extends ExecuteSyncOnlyDMObject
{
 
    public TopBatteryUsage(IToolService mToolService,
                        Node mNode) 
    {
        super(mToolService,mNode);
    }

    @Override
    public void execute(String sessionId, short commandId,
                        CommandResult.ICommandCallback callback, DataRecord args)
            throws Exception
    {
        try 
        {
            // The mask keeps only the low eight bits as a non-negative int, so the count always
            // lies in 0 to 255; a stored byte of -1 reads as 255.
            int count = args.getData(UINT_8.class).getData() & 0xff;
            if (AppUtils.checkBatteryStatPrivileged(mContext))
            {

                AppBatteryUsageList data ;

                    // The test is strictly greater than KITKAT, so on API 19 the KitKat helper
                    // runs and any level above it uses the Lollipop helper.
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT)
                        data= (new BatteryUsageLollipop(mContext)).getTopBatteryUsages(count);
                    else
                        data= (new BatteryUsageKitKat(mContext)).getTopBatteryUsages(count);


                if(data != null){
                    // The reply is serialized as JSON, encoded as UTF-16LE and compressed with
                    // GZip.
                    DataRecord rc = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
                    rc.setData(AppBatteryUsageList.class,data);
                    callback.onCommandCompleted(commandId,CommandResult.createCompleted(rc));
                }
                else{
                    callback.onCommandCompleted(commandId,CommandResult.ERROR);
                }
            }
            else
            {
                // Without the privilege no helper is called, and the caller is told the command is
                // unsupported rather than failed.
                callback.onCommandCompleted(commandId,CommandResult.NOT_SUPPORTED);
            }
        } 
        catch ( Exception e)
        {
            // Anything thrown, including while reading the argument, is logged and answered with
            // ERROR, so the request is not left without a completion.
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(commandId, CommandResult.ERROR);
        }        
    }
}
