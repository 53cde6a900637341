/*
 * Builds the child nodes of the CPU list by running cat on /proc/cpuinfo and scanning its output
 * line by line. A line containing "Processor" adds a single "info" node served by CpuInfo, and
 * each "processor : N" line adds a node named from that key and number, served by ProcessorList.
 * ProcessorList in turn adds two fixed children, whose getData methods pull readings from helper
 * classes and return them as GZip-compressed JSON records. The tree therefore reflects the cpuinfo
 * text as it was when fillChildrens ran.
 */
package com.lannotia.diagnostics.modules.objects.dev.cpu;

import android.content.Context;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.CpuInfoData;
import com.lannotia.diagnostics.modules.data.CpuSpeedData;
import com.lannotia.diagnostics.modules.data.CpuUsage;
import com.lannotia.diagnostics.modules.helper.CpuInfoHelper;
import com.lannotia.diagnostics.modules.helper.CpuSpeedHelper;
import com.lannotia.diagnostics.modules.helper.CpuUsageHelper;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public class CpuList extends OnlyChildrensDMObject {

    public CpuList(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public void getDynamicChildren(Context ctx, ConcurrentHashMap<String, Node> children) {
        super.getDynamicChildren(ctx, children);
    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> children) {

        Process process = null;
        BufferedReader reader = null;
        try {
            // The file is read through the standard output of a cat process; waitFor blocks until
            // that process exits, and only then is its output read.
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            process.waitFor();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            String processName ="";
            // Blank lines and lines that match neither keyword are skipped.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                else if (line.contains("Processor")) {
                   // Reached only for lines with the capitalised word, because contains() is
                   // case-sensitive and this test comes before the lower-case one. The key is
                   // always "info", so several such lines replace the same map entry instead of
                   // adding more.
                   processName="info";
                    Node processor = Node.create("info", node.getPath(), "info");
                    processor.setDynamic(true);
                    processor.setClassPath(CpuInfo.class.getName());
                    children.put(processName, processor);
                }
                else if (line.contains("processor")) {
                    // For a trimmed line "processor : 2" the key part is "processor " and the
                    // number parses to 2, giving the node name "processor 2". A line with no colon
                    // or a non-numeric value throws, which ends the whole scan in the catch below.
                    String id = line.substring(0,line.indexOf(":"));
                    String coreId = line.substring(line.indexOf(":")+1);
                    int  processesCount = Integer.parseInt(coreId.trim());
                    // skip the line following the processor entry
                    reader.readLine();
                    processName =  id +  processesCount;
                    Node processor = Node.create(processName, node.getPath(), processName);
                    processor.setDynamic(true);
                    processor.setClassPath(ProcessorList.class.getName());
                    children.put(processName, processor);
                }
                else {
                    continue;
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the map keeps whatever children were added before the
            // error.
            ApLog.printStackTrace(e);
        } finally {
            // The reader is closed and the process destroyed in finally, so neither is left open
            // when parsing stops early.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Children of each per-core node: the fixed nodes "CpuSpeed" and "Usage", created under this
     * node's id. Inside CpuList the names CpuSpeed and CpuUsageInfo refer to the nested classes
     * declared below, which shadow the top-level classes of the same name in this package.
     */
    public static class ProcessorList extends OnlyChildrensDMObject {
        public ProcessorList(IToolService service, Node node) {
            super(service, node);
        }
        @Override
        protected void fillChildrens(ConcurrentHashMap<String, Node> children) {
            String nodeName = "CpuSpeed";
            Node node = this.createOnlyChildsNode(nodeName, getId(), CpuSpeed.class.getName());
            children.put(nodeName, node);

            nodeName = "Usage";
            node = this.createOnlyChildsNode(nodeName, getId(), CpuUsageInfo.class.getName());
            children.put(nodeName, node);
        }
    }
    /**
     * Read-only node for the "info" child; returns CpuInfoHelper's data as a GZip-compressed JSON
     * record.
     */
    public static class CpuInfo extends GetDMObject {
        public CpuInfo(IToolService service, Node node) {
            super(service, node);
        }
        @Override
        public DataRecord getData() throws Exception {

            CpuInfoData data = CpuInfoHelper.get();
            DataRecord res = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            res.setData(CpuInfoData.class, data);
            return res;
        }

    }
    /**
     * Returns CpuSpeedHelper's readings in the same GZip-compressed JSON record format.
     */
    public static class CpuSpeed extends GetDMObject {
        public CpuSpeed(IToolService service, Node node) {
            super(service, node);
        }

        @Override
        public DataRecord getData() throws Exception {
            CpuSpeedData data = CpuSpeedHelper.get();
            DataRecord res = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            res.setData(CpuSpeedData.class, data);
            return res;
        }

    }

    /**
     * Returns the CPU usage data from CpuUsageHelper.getCpuUsedPercentage as a GZip-compressed
     * JSON record.
     */
    public static class CpuUsageInfo extends GetDMObject {
        public CpuUsageInfo(IToolService service, Node node) {
            super(service, node);
        }
        @Override
        public DataRecord getData() throws Exception {
            CpuUsage data = CpuUsageHelper.getCpuUsedPercentage();
            DataRecord res = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            res.setData(CpuUsage.class, data);
            return res;
        }

    }
}
