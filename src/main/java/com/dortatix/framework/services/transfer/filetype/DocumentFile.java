package com.dortatix.framework.services.transfer.filetype;

import com.dortatix.framework.services.transfer.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

/** A document offered for transfer; its details also carry "mimeType". */
public class DocumentFile extends MultimediaItem {

    private final String mimeType;

    public DocumentFile(String id, String title, String path, long size, String mimeType) {
        super(id, title, path, size, Transfer.SupportedTypes.Documents);
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    protected JSONObject detailsJSON() throws JSONException {
        JSONObject details = super.detailsJSON();
        details.put("mimeType", mimeType);
        return details;
    }
}
