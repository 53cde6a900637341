/*
 * Reports whether device storage is encrypted as a single binary UINT_8, 1 for encrypted and 0
 * otherwise, wrapped in a GZip-compressed record with no text encoding. isEncrypted asks
 * DevicePolicyManager for the storage encryption status and maps it to that flag.
 */
package com.lannotia.diagnostics.modules.objects.dev.security;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class IsEncrypted extends GetDMObject
{
    public IsEncrypted(IToolService service, Node node)
    {
        super(service, node);
    }
    
    @Override
    public DataRecord getData() throws Exception
    {
        
        UINT_8 uint8 = new UINT_8();
        uint8.setData(isEncrypted(mContext) ? (byte)1 : (byte)0);
        DataRecord record = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        record.setData(UINT_8.class, uint8);
        
        return record;
    }
    
    @SuppressLint("NewApi")
    private boolean isEncrypted(Context context)
    {
        DevicePolicyManager manager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // On Honeycomb and earlier the status query is skipped and the result is 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            int status = manager.getStorageEncryptionStatus();
            // Three active statuses count as encrypted, and inactive, activating and unsupported
            // statuses all fall through to false.
            if (DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE == status
                    || DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY == status
                    || DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER == status)
            {
                return true;
            }
        }
        
        return false;
    }
    
}
