/*
 * Builds one child node for each access point stored for the network's current MCC and MNC, each
 * keyed by the APN's id and handled by Apn.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.apn;

import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.ApnInfoData;
import com.lannotia.diagnostics.modules.helper.ApnHelper;
import com.lannotia.tools.IToolService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ApnList extends OnlyChildrensDMObject {

    public ApnList(IToolService service, Node node) {
        super(service, node);

    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> children) {

        List<ApnInfoData> apns = ApnHelper.readAccesspoints(mContext, TelephonyUtils.getNetworkMcc(mContext), TelephonyUtils.getNetworkMnc(mContext));

        for (ApnInfoData apnInfo : apns
                ) {
            // Keying by id keeps two APNs with the same name as separate children, and a repeated
            // id would replace the earlier entry in the map.
            children.put(String.valueOf(apnInfo.id), createOnlyChildsNode(String.valueOf(apnInfo.id), apnInfo.apn, Apn.class.getName()));
        }
    }
}
