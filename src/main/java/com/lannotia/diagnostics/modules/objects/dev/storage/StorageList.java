/*
 * Builds a diagnostics tree for the device's storage volumes and reports their sizes.
 * StorageList.fillChildrens reads the volume list from StorageManager and adds children under the
 * keys primary, internal-sd and external-sd, using each volume's path as the child's id. Each such
 * child is a Storage node, which adds info, volumes and volumesWithoutApps children carrying the
 * same path as id. When their getData runs, those three leaf classes look the path up again in the
 * volume list and return a GZip-compressed JSON DataRecord, or throw when no volume matches.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.core.utils.Utils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.StorageData;
import com.lannotia.diagnostics.modules.data.StorageVolumeData;
import com.lannotia.diagnostics.modules.helper.StorageMeasurement;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public class StorageList extends OnlyChildrensDMObject {

    public StorageList(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> children) {
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // count numbers removable cards starting at 0, and only a volume seen while count is
            // still 0 passes the removable test, so at most one external-sd child is added per
            // call.
            int count = 0;
            // Below API 18 (JELLY_BEAN_MR2) the primary volume is recognised by being
            // non-removable and mounted, with isPrimary consulted; from API 18 on,
            // StorageVolume.isPrimary decides, and the emulated and removable rules are the same
            // in both branches.
            if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.JELLY_BEAN_MR2) {

                StorageVolume[] list = storageManager.getVolumeList();
                for (int i = 0; i < list.length; i++) {
                    String key;
                    // A non-removable volume becomes primary only when its state reads mounted,
                    // ignoring case, and isPrimary returns false; otherwise nothing is added for
                    // it.
                    if(!list[i].isRemovable()) {
                        storageManager.getVolumeState(list[i].getPath());
                        if (storageManager.getVolumeState(list[i].getPath()).equalsIgnoreCase("mounted")) {
                            if (!isPrimary()) {
                                key = "primary";
                                children.put(key, createOnlyChildsNode(key, list[i].getPath(), Storage.class.getName()));
                            }
                        }
                    }
                    else if (list[i].isEmulated()) {
                        // Reached only for a removable volume that is also emulated; a second such
                        // volume would overwrite the first, since map keys are unique.
                        key = "internal-sd";
                        children.put(key, createOnlyChildsNode(key, list[i].getPath(), Storage.class.getName()));
                    } else if (count == 0 && list[i].isRemovable() && !list[i].allowMassStorage() && !list[i].getPath().contains("USB") && !list[i].getPath().contains("Usb")) {
                        // A removable volume counts as an SD card only when it does not allow mass
                        // storage and its path contains neither USB nor Usb, so a path like
                        // /storage/UsbDriveA is skipped.
                        if (count == 0)
                            key = "external-sd";
                        else
                            key = "external-sd" + count;
                        count++;
                        children.put(key, createOnlyChildsNode(key, list[i].getPath(), Storage.class.getName()));
                    }

                }
            }
            else
            {
                StorageVolume[] storageVolumeList = storageManager.getVolumeList();
                for (StorageVolume volume : storageVolumeList) {
                    String key;
                    // A volume flagged primary gets the key primary whether or not it is emulated
                    // or removable; the emulated test is reached only for non-primary volumes.
                    if (volume.isPrimary()) {
                        key = "primary";
                        children.put(key, createOnlyChildsNode(key, volume.getPath(), Storage.class.getName()));
                    } else if (volume.isEmulated()) {
                        key = "internal-sd";
                        children.put(key, createOnlyChildsNode(key, volume.getPath(), Storage.class.getName()));
                    } else if (count == 0 && volume.isRemovable() && !volume.allowMassStorage() && !volume.getPath().contains("USB") && !volume.getPath().contains("Usb")) {
                        if (count == 0)
                            key = "external-sd";
                        else
                            key = "external-sd" + count;
                        count++;
                        children.put(key, createOnlyChildsNode(key, volume.getPath(), Storage.class.getName()));
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable from the platform calls is printed and ends the listing; children
            // already put remain in the map.
            throwable.printStackTrace();
        }
    }

    /**
     * Checks whether the external storage directory is a /sdcard path mounted through /dev/fuse.
     */

    private boolean isPrimary() {
        boolean mount = false;

        // Returns false at once, without running mount, when external storage is not mounted or
        // its directory path lacks /sdcard.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Process process = null;
            try {
                File f = Environment.getExternalStorageDirectory();
                if (f.getPath().contains("/sdcard")) {
                    // Runs the mount command and scans every output line; one line that starts
                    // with /dev/fuse and mentions /sdcard is enough to return true.
                    process = Runtime.getRuntime().exec("mount");

                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        if (line.contains("/sdcard") && line.startsWith("/dev/fuse")) {
                            mount = true;
                        }
                    }
                    in.close();
                    process.waitFor();
                    return mount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The process is destroyed on every exit path, including after an exception, in
                // which case false is returned.
                if (process != null)
                    process.destroy();
            }
        }
        return mount;
    }

    /**
     * Intermediate node per volume: its id is the volume path set by StorageList, and it hands
     * that id unchanged to all three children so they resolve the same volume.
     */
    public static class Storage extends OnlyChildrensDMObject {

        public Storage(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @Override
        protected void fillChildrens(ConcurrentHashMap<String, Node> children) {
            children.put("info", createOnlyChildsNode("info", getId(), StorageInfo.class.getName()));
            children.put("volumes", createOnlyChildsNode("volumes",
                    getId(), StorageVolumes.class.getName()));
            children.put("volumesWithoutApps", createOnlyChildsNode("volumesWithoutApps",
                    getId(), StorageVolumesWithoutApps.class.getName()));
        }
    }
    
    /**
     * Reports name, removability, free space and total size for the volume whose path equals this
     * node's id.
     */
    public static class StorageInfo extends GetDMObject {
        public StorageInfo(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @Override
        public DataRecord getData() throws Exception {
        	String path = this.getId();
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume storageVolume = null;
            
            // The loop does not break, so if two paths match ignoring case the last one wins.
            for(StorageVolume sv : storageManager.getVolumeList())
            {
            	if(sv.getPath().equalsIgnoreCase(path))
            	{
            		storageVolume = sv;
            	}
            }
            
            if (storageVolume != null) {
                StorageData ad = new StorageData();
                // The volume description is not used below API 18; the volume's FAT id becomes the
                // name there (android-all 35 has no getStorageId).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    ad.name = String.valueOf(storageVolume.getFatVolumeId());
                else
                    ad.name = storageVolume.getDescription(mContext);
                ad.isRemovable = storageVolume.isRemovable();
                // StatFs is built from the id path itself, so the sizes describe the file system
                // mounted there.
                StatFs stat = new StatFs(path);

                // Before API 23 the int block counts are cast to long before multiplying, so
                // 3,000,000 blocks of 4096 bytes give 12,288,000,000 rather than overflowing int.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    ad.free = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
                else
                    ad.free = stat.getAvailableBytes();

                // statsTot holds the plain total of this file system on API 18+ and stays 0 below
                // it; it is used only as the fallback further down.
                long statsTot=0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    statsTot=stat.getTotalBytes();
                }

                // A volume whose name equals internal sd card, ignoring case, is reported as
                // non-removable whatever StorageVolume says.
                if (ad.name.equalsIgnoreCase("internal sd card"))
                    ad.isRemovable = false;

                // On API 18+ the total is the volume size plus the size of the partition at
                // Environment.getRootDirectory; for example 52 GB on the volume and 4 GB there
                // give 56 GB before the validation call.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ad.total = stat.getBlockCountLong() * stat.getBlockSizeLong();

                    File pathOS = Environment.getRootDirectory();
                    StatFs statOS = new StatFs(pathOS.getAbsolutePath());

                    long total_OS_memory = statOS.getBlockCountLong() * statOS.getBlockSizeLong();

                    ad.total = ad.total + total_OS_memory;
                }
                else
                    ad.total = (long) stat.getBlockCount() * (long) stat.getBlockSize();

                ad.total=Utils.getValidTotalDiskSize(ad.total);

                // If the adjusted total comes out smaller than the free space, the plain volume
                // total in statsTot is used instead, which is 0 below API 18.
                if(ad.total<ad.free)
                {
                    ad.total = statsTot;
                }

                DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
                result.setData(StorageData.class, ad);
                return result;
            }
            
            throw new Exception("No Storage Volume found");
        }

        /**
         * Leaf node: it adds no children.
         */
        @Override
        public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> children) {

        }

        /**
         * Runs a command, waits for it to exit, then sums splitTotal over lines that start with /
         * and mention /data, /system, /dev or /sys/fs/cgroup; the loop stops right after the first
         * /data line, and an exception returns the sum gathered so far.
         */
        private long executer(String command) {
            long totalSize = 0;
            try {
                Process process = Runtime.getRuntime().exec(command);
                process.waitFor();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("/") && (line.contains("/data") || line.contains("/system") || line.contains("/dev") || line.contains("/sys/fs/cgroup"))) {
                        totalSize = (long) (totalSize + (splitTotal(line)));
                        if (line.contains("/data")) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return totalSize;
        }

        /**
         * Returns the size from the first output line that starts with path, or 0 if no line does
         * or the command fails.
         */
        private long executer(String command, String path) {
            long totalSize = 0;
            try {
                Process process = Runtime.getRuntime().exec(command);
                process.waitFor();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith(path)) {
                        totalSize = (long) (totalSize + (splitTotal(line)));
                        break;
                    }
                }
            } catch (Exception e) {
            }
            return totalSize;
        }

        /**
         * Checks the listed directories in order and stops at the first that holds a file with the
         * given name.
         */
        private boolean findBinary(String binaryName) {
            boolean found = false;
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                    "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

            for (String where : places) {
                if (new File(where + binaryName).exists()) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        private boolean isRooted() {
            return findBinary("su");
        }

        /**
         * Takes the second field of a line split on runs of whitespace and converts it to M units:
         * a G suffix is multiplied by 1024, an M suffix is kept and a bare number is divided by
         * 1024. For example /data 12.5G gives 12800, 512M gives 512 and 2048 gives 2.0; a field
         * that is not a number throws NumberFormatException.
         */
        private double splitTotal(String line) {
            double calc;
            String demo = line.split("\\s*\\s")[1];
            int lineSize = demo.length();
            if (demo.endsWith("G"))
                calc = Double.parseDouble(demo.substring(0, lineSize - 1)) * 1024;
            else if (demo.endsWith("M"))
                calc = Double.parseDouble(demo.substring(0, lineSize - 1));
            else
                calc = Double.parseDouble(demo.substring(0, lineSize)) / 1024;
            return calc;
        }
    }
    
     /**
      * Splits the space of the volume at this node's path into category sizes, including apps,
      * using StorageMeasurement.
      */
     public static class StorageVolumes extends GetDMObject {
        public StorageVolumes(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public DataRecord getData() throws Exception {
            String path = this.getId();
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume storageVolume = null;

            // The id must match a volume path, ignoring case. If none matches, an exception is
            // thrown.
            for(StorageVolume sv : storageManager.getVolumeList())
            {
                // The id must equal a volume path ignoring case; as in StorageInfo the last match
                // wins.
                if(sv.getPath().equalsIgnoreCase(path))
                {
                    storageVolume = sv;
                }
            }
            
            if (storageVolume == null)
                throw new Exception("No Storage Volume found");

            StorageVolumeData ad = new StorageVolumeData();
            // getInstance is told whether the volume is primary, and measureStorage(true) runs
            // before any size is read from sm.
            StorageMeasurement sm = StorageMeasurement.getInstance(mContext, storageVolume, storageVolume.isPrimary());
            sm.measureStorage(true);
            ad.storageName = storageVolume.getDescription(mContext);
            ad.apps = sm.getAppsSize();
            ad.music = sm.getNewAudioSize();
            ad.photosandvideos = sm.getPhotosAndVideosSize();
            ad.downloads = sm.getmDownloadsSize();
            ad.documents = sm.getDocumentsSize();
            // misc is the used space that the named categories and cache do not explain: with
            // total 64, available 24 and categories plus cache 30, used is 40 and misc is 10. When
            // the categories already reach used, misc keeps its default value.
            double used = sm.getTotalSize() - sm.getAvailSize();
            long totalUsedCalculated = ad.photosandvideos + ad.music + ad.downloads + ad.documents + ad.apps + sm.getCacheSize();
            if(used>totalUsedCalculated)
                {
                ad.misc = (long) (used - (totalUsedCalculated));
            }
            // other carries the volume's total size, not a leftover category.
            ad.other = sm.getTotalSize();

            DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            result.setData(StorageVolumeData.class, ad);
            return result;
        }
    }


    /**
     * Same lookup as StorageVolumes, but measures with measureStorageWithoutApps and fills media,
     * photos and videos instead of apps, which is left at its default.
     */
    public static class StorageVolumesWithoutApps extends GetDMObject {
        public StorageVolumesWithoutApps(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public DataRecord getData() throws Exception {
            String path = this.getId();
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume storageVolume = null;

            for(StorageVolume sv : storageManager.getVolumeList())
            {
                if(sv.getPath().equalsIgnoreCase(path))
                {
                    storageVolume = sv;
                }
            }

            if (storageVolume == null)
                throw new Exception("No Storage Volume found");

            StorageVolumeData ad = new StorageVolumeData();
            StorageMeasurement sm = StorageMeasurement.getInstance(mContext, storageVolume, storageVolume.isPrimary());
            sm.measureStorageWithoutApps(true);
            ad.storageName = storageVolume.getDescription(mContext);
            ad.media = sm.getMediaSize();
            ad.misc = sm.getMiscSize() + sm.getCacheSize();   // including cache size
            ad.downloads = sm.getmDownloadsSize();
            ad.documents = sm.getDocumentsSize();
            ad.music = sm.getAudioSize();
            ad.photosandvideos = sm.getPicVideoSize();
            ad.other = sm.getTotalSize();
            ad.photos = sm.getPhotosSize();
            ad.videos = sm.getVideosSize();
            
            DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            result.setData(StorageVolumeData.class, ad);
            return result;
        }
    }
}
