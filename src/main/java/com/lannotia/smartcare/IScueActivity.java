package com.lannotia.smartcare;

import com.lannotia.sandy.sandbag.BooleanResult;

public interface IScueActivity {

    // Execution result, passed to activity, in case it was launched for update purposes
    String KEY_UPDATE_STATUS = "wasScueUpdated";
    /**
     * Keep distinct from other request codes the same activity uses, so update results can be told
     * apart.
     */
    int REQUEST_CODE_UPDATE = 0x01;

    BooleanResult establishChat() throws Exception;

    void refreshWebView();

}
