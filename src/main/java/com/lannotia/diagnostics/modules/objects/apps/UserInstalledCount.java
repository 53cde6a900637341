/*
 * Returns details of user-installed apps, as gathered by UserInstalledAppHelper for the current
 * context.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.UserUnstalledAppData;
import com.lannotia.diagnostics.modules.helper.UserInstalledAppHelper;
import com.lannotia.tools.IToolService;

/**
 * Gets the data of user installed apps
 */

public class UserInstalledCount extends GetDMObject {
	
	private int appCount;
	
	public UserInstalledCount(IToolService toolService, Node node) {
        super(toolService, node);

    }
    @Override
    public DataRecord getData() throws Exception {
    	UserUnstalledAppData data=UserInstalledAppHelper.get(mContext);
        // The helper's result is stored under its own class in a GZip-compressed JSON record,
        // built fresh on every get.
        DataRecord user = new DataRecord(DataRecord.DataCompression.GZip,DataRecord.DataSerialization.JSON);
        user.setData(UserUnstalledAppData.class, data);

        return user;
    }

}
