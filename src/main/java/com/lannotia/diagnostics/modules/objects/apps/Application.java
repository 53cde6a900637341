/*
 * Represents one installed package, named by the node's name, as a branch of the diagnostics tree.
 * Its PackageInfo is looked up in the constructor and again each time getDynamicChildren builds
 * the children. Those children are storage, info and clearcache for the package, usages for its
 * uid, and uninstall only when the app is removable. The node itself refuses get, set and exec
 * with NOT_SUPPORTED. The nested ApplicationInfo node answers reads with the package's details and
 * its icon as Base64 JPEG.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.AppInfoData;
import com.lannotia.tools.IToolService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class Application extends DMObject {
    private byte compression = DataRecord.DataCompression.GZip;
    private byte serialization = DataRecord.DataSerialization.JSON;

    /**
     * Holds the last PackageInfo fetched for this package; it stays null when the constructor's
     * lookup throws and is replaced on each getDynamicChildren call.
     */
    PackageInfo packageInfo = null;


    public Application(IToolService toolService, Node node) {
        super(toolService, node);
        mContext.getPackageManager();

        // A lookup failure, such as a name that is not installed, is only logged, so the node is
        // still constructed.
        try {
            packageInfo = toolService.getContext().getPackageManager()
                    .getPackageInfo(
                            node.getName(),
                            32762);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    protected void processGet(short seqNo, ICommandCallback callback) {

        // A read of the package node itself carries no data; details are read through the info
        // child.
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    protected void processSet(short seqNo, ICommandCallback callback, DataRecord data) {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public void getDynamicChildren(Context context,
                                   ConcurrentHashMap<String, Node> childrens) {
        String packageName = getName();
        // The package is queried afresh here, so the children reflect the package's state at the
        // time they are listed.
        try {
            packageInfo = toolService.getContext().getPackageManager()
                    .getPackageInfo(
                            packageName,
                            32762);
            // Only removable apps get an uninstall child, which is marked non-dynamic and bound to
            // the Uninstall class.
            if (AppUtils.isRemovable(packageInfo.applicationInfo.flags)) {
                Node un = Node.create("uninstall", getNode().getPath(), getName());
                un.setDynamic(false);
                un.setClassPath(Uninstall.class.getName());
                childrens.put("uninstall", un);
            }

            int uid = packageInfo.applicationInfo.uid;

            // storage, info and clearcache get the package name, which those classes read back
            // with getId(). usages gets the uid as a decimal string because the traffic readers
            // beneath it parse getId() as an integer.
            childrens.put("storage", createOnlyChildsNode("storage",
                    packageName, AppStorageStat.class.getName()));
            childrens.put("info", createOnlyChildsNode("info", packageName,
                    ApplicationInfo.class.getName()));

            childrens.put("usages", createOnlyChildsNode("usages",
                    String.valueOf(uid), AppUsages.class.getName()));

            childrens.put("clearcache", createOnlyChildsNode("clearcache",
                    packageName, ApplicationClearCache.class.getName()));
        } catch (Exception e) {
            // Any failure in the block is only logged and leaves whatever children were already
            // put, for example none when the package lookup itself throws.
            ApLog.printStackTrace(e);

        }
    }

    @Override
    public void exec(String caseId, short seqNo, ICommandCallback callback,
                     DataRecord parameters)
            throws Exception {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);

    }

    @Override
    public AsyncTask newPostTask(String caseId, String correleationId,
                                 ICommandCallback callback) {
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

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    @Override
    public String getAgent() {
        return null;
    }

    /**
     * This function returns the information available in PackageInfo.
     */
    public static class ApplicationInfo extends GetDMObject {
        public ApplicationInfo(IToolService toolService, Node node) {
            super(toolService, node);
        }

        @Override
        public DataRecord getData() throws Exception {
            String packageName = getId();

            PackageInfo packageInfo = toolService.getContext().getPackageManager()
                    .getPackageInfo(
                            packageName,
                            32762);

            // A null PackageInfo is reported as an invalid package name. An unknown name normally
            // makes getPackageInfo throw NameNotFoundException instead, which propagates out of
            // getData.
            if (packageInfo == null) {
                throw new Exception("Invalid package name");
            }

            AppInfoData data = new AppInfoData();
            data.flags = packageInfo.applicationInfo.flags;
            data.installedTime = packageInfo.firstInstallTime;
            data.updatedTime = packageInfo.lastUpdateTime;
            data.isEnabled = packageInfo.applicationInfo.enabled;
            data.packageName = packageName;


            // The label is resolved through PackageManager, so it can be a localized resource
            // string rather than the package name.
            data.label = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager())
                    .toString();
            data.uid = packageInfo.applicationInfo.uid;
            data.versionCode = packageInfo.versionCode;
            data.versionName = packageInfo.versionName;

            // The icon is drawn into a bitmap, since from API 26 it is mostly an adaptive icon
            // rather than a BitmapDrawable.
            Drawable icon = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
            // Math.max keeps each side at least 1 pixel, since a drawable can report an intrinsic
            // size of -1 and createBitmap rejects sizes below 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG keeps no alpha channel, so transparent parts of the icon do not survive the
            // encoding, even at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            data.icon = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            try {
                stream.close();
            } catch (IOException ex) {
                ApLog.printStackTrace(ex);
            }

            DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            result.setData(AppInfoData.class, data);
            return result;

        }
    }
}
