package com.dortatix.framework.services.storage;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.dortatix.framework.services.transfer.Transfer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the device's multimedia files. The storage service hands it its context when it starts.
 */
public class FilesLister {

    private static FilesLister sInstance;
    private Context mContext;

    public static synchronized FilesLister getInstance() {
        if (sInstance == null) {
            sInstance = new FilesLister();
        }
        return sInstance;
    }

    void setContext(Context context) {
        mContext = context;
    }

    /**
     * [{"type": SupportedTypes ordinal, "quantity", "size"}] for images, video and audio; empty
     * before the storage service has started.
     */
    public JSONArray getCount() throws JSONException {
        JSONArray result = new JSONArray();
        if (mContext == null) {
            return result;
        }
        result.put(count(Transfer.SupportedTypes.Images, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        result.put(count(Transfer.SupportedTypes.Video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        result.put(count(Transfer.SupportedTypes.Audio, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        return result;
    }

    private JSONObject count(Transfer.SupportedTypes type, Uri uri) throws JSONException {
        JSONObject entry = Storage.countFilesAndSumSize(
                mContext.getContentResolver().query(uri, new String[]{"_size"}, null, null, null));
        entry.put("type", type.ordinal());
        return entry;
    }
}
