/*
 * Base for handlers that receive many content items as one JSON array string. The text is kept in
 * batchStr and grown with addChunck. writeContentItem(Context) parses it into batch, and
 * subclasses call that at the start of their writeContentItem(Context, uuids) before reading
 * batch. getUUIDsFromArray collects each item's uuid into a list the caller supplies.
 */
package com.dortatix.framework.services.transfer.handlers;

import text.ChunkJoiner;

import logging.LogFormatter;

import android.content.Context;
import android.util.Log;

import com.dortatix.framework.services.transfer.TransferableContentItemStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONArrayHandler extends TransferHandler {
    protected JSONArray batch;
    protected String batchStr;
    /**
     * True by default. Subclasses test it to choose the bulk insert over their single-item path.
     */
    protected boolean isHandlingArray = true;

    public JSONArrayHandler(String batch) {
        super(null, null, 0);
        this.batchStr = batch;
    }

    /**
     * Appends to the given list and returns that same list. Items without a uuid are logged and
     * skipped, so the list can end up shorter than the batch, and a null batch adds nothing.
     */
    public static ArrayList<String> getUUIDsFromArray(JSONArray batch, ArrayList<String> uuidsBatch) {

        for (int i = 0; batch != null && i < batch.length(); i++) {
            try {
                String uuid = batch.getJSONObject(i).getString("uuid");
                uuidsBatch.add(uuid);
            } catch (Exception ex) {
                Log.e("mce", LogFormatter.format("[TransferLink] (getUUIDsFromArray) failed to get uuid from index: " + i + " Exception: " + ex));
            }
        }
        return uuidsBatch;
    }

    public void addChunck(String chunck) {
        StringBuilder sb = new StringBuilder();
        // batchStr is replaced by ChunkJoiner's join of the current text and the new chunk, with a
        // fresh builder on each call.
        batchStr = ChunkJoiner.join(batchStr, chunck, sb);
    }

    public int getBatchSize() {
        // The size is measured in characters of the unparsed text, not in items.
        return batchStr.length();
    }

    public abstract TransferableContentItemStatus writeContentItem(Context context, ArrayList<String> uuids);

    @Override
    public TransferableContentItemStatus writeContentItem(Context context) {
        TransferableContentItemStatus retStatus = TransferableContentItemStatus.GeneralError;

        try {
            // On a parse failure, batch becomes an empty array instead of staying null and
            // GeneralError is returned. Subclasses stop on that status before they read batch.
            this.batch = new JSONArray(batchStr);
            retStatus = TransferableContentItemStatus.Ok;
        } catch (JSONException ex) {
            this.batch = new JSONArray();
        }

        return retStatus;
    }
}
