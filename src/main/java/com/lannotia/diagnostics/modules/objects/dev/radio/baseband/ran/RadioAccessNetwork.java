package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.ran;

import android.telephony.TelephonyManager;

import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Radio access network.
 */
public class RadioAccessNetwork extends OnlyChildrensDMObject
    {
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public RadioAccessNetwork(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected void fillChildrens(final ConcurrentHashMap<String, Node> children)
    {
        // At most one child is added, chosen by phone type. Any other type, such as none or SIP,
        // leaves this node childless.
        switch(TelephonyUtils.getPhoneType(mContext))
        {
            case TelephonyManager.PHONE_TYPE_GSM:
                // The map key and the node name are both "gsm" and must stay identical.
                Node cidNode = Node.create("gsm", this.getNode().getPath(), getName());
                cidNode.setDynamic(true);
                // The class path names the object built for this child, and GsmRan in turn adds
                // "cell-id".
                cidNode.setClassPath(GsmRan.class.getName());
                children.put("gsm", cidNode);
                break;
    
            // The CDMA branch mirrors the GSM one with the key and name "cdma".
            case TelephonyManager.PHONE_TYPE_CDMA:
                final Node bsinfoNode = Node.create("cdma", this.getNode().getPath(), getName());
                bsinfoNode.setDynamic(true);
                bsinfoNode.setClassPath(CdmaRan.class.getName());
                children.put("cdma", bsinfoNode);
                break;

            default:
                break;
        }
    }

    /**
     * GSM RAN.
     */
    public static class GsmRan extends OnlyChildrensDMObject
        {
        /**
         * GSM RAN.
         * @param toolService tool service for this DM object
         * @param node wrapper to the represented node 
         */
        public GsmRan(IToolService toolService, Node node)
        {
            super(toolService, node);
        }

        @Override
        protected void fillChildrens(ConcurrentHashMap<String, Node> children) 
        {
            // There is a single "cell-id" child served by CellIdInfo, which also reports LTE
            // cells.
            final Node cidNode = Node.create("cell-id", getNode().getPath(), getName());
            cidNode.setDynamic(false);
            cidNode.setClassPath(CellIdInfo.class.getName());
            children.put("cell-id", cidNode);
        }

    }
    
    /**
     * CDMA RAN.
     */
    public static class CdmaRan extends OnlyChildrensDMObject
        {
        /**
         * CDMA RAN.
         * @param toolService tool service for this DM object
         * @param node wrapper to the represented node 
         */
        public CdmaRan(IToolService toolService, Node node)
        {
            super(toolService, node);
        }

        @Override
        protected void fillChildrens(ConcurrentHashMap<String, Node> children) 
        {
            // There is a single "bsinfo" child served by BaseStationInfo, which reads only
            // registered CDMA cells.
            final Node bsinfoNode = Node.create("bsinfo", this.getNode().getPath(), getName());
            bsinfoNode.setDynamic(false);
            bsinfoNode.setClassPath(BaseStationInfo.class.getName());
            children.put("bsinfo", bsinfoNode);
        }

    }
    
}
