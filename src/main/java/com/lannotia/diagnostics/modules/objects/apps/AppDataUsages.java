/*
 * Serves per-app traffic statistics as a small node tree. AppDataUsages holds no data itself and
 * only adds two fixed children, wifi and mobile, each a GetDMObject that answers a read. Both
 * children read the uid from getId(), check the data-usage privilege, and ask
 * NetworkUsageStatsHelper for that uid's stats on one network type. They wrap the result as a
 * GZip-compressed JSON record in UTF-16LE and differ only in which helper method they call.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import com.lannotia.core.exceptions.PlatformSignatureException;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.AppTrafficInfoData;
import com.lannotia.diagnostics.modules.helper.NetworkUsageStatsHelper;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class AppDataUsages extends OnlyChildrensDMObject {

    public AppDataUsages(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
        // Both children are created with this node's own id, so the uid this node received is what
        // WifiDataUsage and MobileDataUsage later parse.
        childrens.put("wifi",
                createOnlyChildsNode("wifi", getId(), WifiDataUsage.class.getName()));
        childrens.put("mobile",
                createOnlyChildsNode("mobile", getId(), MobileDataUsage.class.getName()));
    }

    /**
     * Data Usage of Application via WiFi. Returns the Data usage of a particular
     * application via wifi network.
     */
    public static class WifiDataUsage extends GetDMObject {

        public WifiDataUsage(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @Override
        public DataRecord getData() throws Exception {

            // Without the privilege the read fails with PlatformSignatureException before any
            // stats are queried.
            if (!AppUtils.checkDataUsageStatPrivileged(mContext)) {
                throw new PlatformSignatureException();
            }

            // getId() must be a decimal uid: "10123" parses to 10123, while a non-numeric id makes
            // parseInt throw NumberFormatException out of getData.
            AppTrafficInfoData trafficInfo =
                    NetworkUsageStatsHelper.getAppWifiDataStats(Integer.parseInt(getId()));
            // A null result becomes a thrown exception rather than an empty record, so the caller
            // sees the read as failed.
            if (trafficInfo == null) {
                throw new Exception("Could not retrieve stats");
            }
            DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,
                    DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            dataRecord.setData(AppTrafficInfoData.class, trafficInfo);
            return dataRecord;
        }

    }

    /**
     * Data Usage of Application via Mobile. Returns the Data usage of a particular
     * application via mobile network.
     */
    public static class MobileDataUsage extends GetDMObject {

        public MobileDataUsage(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @Override
        public DataRecord getData() throws Exception {
            if (!AppUtils.checkDataUsageStatPrivileged(mContext)) {
                throw new PlatformSignatureException();
            }
            // Same uid parsing and null handling as the WiFi reader, but the stats come from the
            // mobile-network query.
            AppTrafficInfoData trafficInfo =
                    NetworkUsageStatsHelper.getAppMobileDataStats(Integer.parseInt(getId()));
            if (trafficInfo == null) {
                throw new Exception("Could not retrieve stats");
            }
            DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,
                    DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            dataRecord.setData(AppTrafficInfoData.class, trafficInfo);
            return dataRecord;
        }

    }

}
