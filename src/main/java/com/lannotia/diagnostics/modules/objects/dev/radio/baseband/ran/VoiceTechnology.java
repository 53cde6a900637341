/*
 * Read-only value reporting the current voice radio technology as text; getData wraps
 * TelephonyUtils.getVoiceTechnology in a STRING_UNICODE.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.ran;

import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Voice technology.
 */
public class VoiceTechnology extends GetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public VoiceTechnology(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    public DataRecord getData() throws Exception 
    {
        final STRING_UNICODE technology = new STRING_UNICODE();
        technology.setData(TelephonyUtils.getVoiceTechnology(mContext));
        // Same record layout as DataTechnology, GZip-compressed binary with no text encoding
        // declared, so both technology values are decoded the same way.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        dataRecord.setData(STRING_UNICODE.class, technology);
        return dataRecord;
    }

}
