/*
 * Runs one upload round for report records: load the queue, send it, then either clear the log
 * file on success or write the queue back on failure. Success means the reply parses as a JSON
 * object whose integer code is 0. Anything else, including an empty reply, counts as failure.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public final class UploadTask implements Runnable {

    public final Context context;
    public final List store;
    /**
     * Passed to both loadRecords and saveRecords, so -1 filters out store records with rt 0 when
     * loading and also drops queued records with rt 0 when saving.
     */
    public final int mode;

    public UploadTask(Context context, List store, int mode) {
        this.context = context;
        this.store = store;
        this.mode = mode;
    }

    @Override
    public void run() {
        Queue queue = null;
        try {
            queue = RecordQueue.loadRecords(this.context, this.store, this.mode);
            if (!queue.isEmpty()) {
                String response = RecordQueue.sendRecords(this.context, queue);
                JSONObject json = null;
                int code = -1;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        json = new JSONObject(response);
                        // A missing or non-integer code throws here and leaves code at -1, so the
                        // upload is treated as failed.
                        code = json.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json != null && code == 0) {
                    try {
                        LogFileWriter.writeLog(this.context, "");
                        queue.clear();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                } else {
                    try {
                        RecordQueue.saveRecords(this.context, queue, this.mode);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            // The log file was emptied when the queue was loaded, so the queue is written back.
            if (queue != null) {
                // If loadRecords itself threw, queue is still null and nothing is written back.
                RecordQueue.saveRecords(this.context, queue, this.mode);
            }
        }
    }
}
