/*
 * Reads the SIM card state through SimUtils and, when a card is present, also reads its operator,
 * country, MCC/MNC, IMSI, ICCID and voicemail number. All of it goes into one SimInfoData, which
 * getData returns as a GZip-compressed, JSON-serialized DataRecord.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.sim;

import com.lannotia.core.utils.SimUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.SimInfoData;
import com.lannotia.tools.IToolService;

/**
 * sim/Info: Return information related to the current sim card
 */
public class SimInfo extends GetDMObject {

    public SimInfo(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        
        SimInfoData data = new SimInfoData();
        
        // The state string decides which fields get filled; the check below is an exact,
        // case-sensitive match, so any state other than precisely "Unknown" or "Absent" counts as
        // a card being present.
        data.state = SimUtils.getStateString(mContext);

        // Operator and card details are only read when a card is present
        if ((data.state.compareTo("Unknown") != 0) && (data.state.compareTo("Absent") != 0)) {

            data.operator = SimUtils.getOperator(mContext);
            data.operatorName = SimUtils.getOperatorName(mContext);
            data.countryIsoCode = SimUtils.getCountryIso(mContext);

            data.mcc = SimUtils.getMcc(mContext);
            data.mnc = SimUtils.getMnc(mContext);

            data.imsi = SimUtils.getImsi(mContext);

            data.iccId = SimUtils.getIccId(mContext);

            data.voiceMailNumber = SimUtils.getVoiceMailNumber(mContext);
        }
        
        // With no card, the record still carries the state, and the other fields keep whatever
        // SimInfoData gives them by default.
        DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        result.setData(SimInfoData.class, data);

        return result;
    }
}
