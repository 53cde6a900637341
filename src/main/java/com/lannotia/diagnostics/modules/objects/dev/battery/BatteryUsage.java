/*
 * Returns per-application battery usage as GZip-compressed UTF-16LE JSON. Access requires the
 * battery-stats privilege, and the helper that collects the usage is picked by platform level.
 */
package com.lannotia.diagnostics.modules.objects.dev.battery;

import android.os.Build;

import com.lannotia.core.exceptions.PlatformSignatureException;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppBatteryUsageList;
import com.lannotia.diagnostics.modules.helper.battery.kitkat.BatteryUsageKitKat;
import com.lannotia.diagnostics.modules.helper.battery.lollipop.BatteryUsageLollipop;
import com.lannotia.tools.IToolService;

/**
 * This class is used for getting the battery usages
 */
public class BatteryUsage extends GetDMObject {

    public BatteryUsage(IToolService aToolsService, Node aNode) {
        super(aToolsService, aNode);
    }

    @Override
    public DataRecord getData() throws Exception {

        // Without the privilege a PlatformSignatureException is thrown, so no record is built and
        // the caller receives the exception instead of data.
        if (!AppUtils.checkBatteryStatPrivileged(mContext)) {
            throw new PlatformSignatureException();
        }
        AppBatteryUsageList appBatteryUsageList;

        // Releases above KITKAT use the lollipop collector, and KITKAT and earlier use the kitkat
        // one. Both return the same AppBatteryUsageList type, so the serialization below is
        // shared.
        if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT){
            BatteryUsageLollipop batteryUsage = new BatteryUsageLollipop(mContext);
            appBatteryUsageList = batteryUsage.getBatteryUsages();
        }else{
            BatteryUsageKitKat batteryUsage = new BatteryUsageKitKat(mContext);
            appBatteryUsageList = batteryUsage.getBatteryUsages();
        }
        DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,
                DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        dataRecord.setData(AppBatteryUsageList.class, appBatteryUsageList);
        return dataRecord;
    }
}
