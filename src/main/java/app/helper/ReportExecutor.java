/*
 * Turns each reported login step into a BehaviorRecord and saves it through LoginDatabase, working
 * on the executor inherited from ExecutorHolder. After a save, upload runs when the task asks for
 * it or when the stored count passes uploadLimit. upload reads at most 5 rows, turns each into a
 * JSON string, deletes the rows and runs UploadTask inline on the same thread. Both AuthSession's
 * report path and PhoneInfoHelper's failure path end up in ReportTask.
 */
package app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.auth.AuthSession;
import app.report.UploadTask;
import app.storage.LoginDatabase;
import app.support.ExecutorHolder;
import app.support.PrefStore;
import app.support.RomDetector;
import app.support.SystemUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stores each reported login step as a login_behavior row on its one-thread executor, and hands
 * stored rows to the upload.
 */
public class ReportExecutor extends ExecutorHolder {
    /**
     * Volatile for the double-checked lock in getInstance.
     */
    public static volatile ReportExecutor instance;
    // Rows are handed to the upload once more than this many are stored (or when a task asks).
    public static int uploadLimit = 4;

    public static ReportExecutor getInstance() {
        if (instance == null) {
            synchronized (ReportExecutor.class) {
                if (instance == null) {
                    instance = new ReportExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Same argument order as AuthSession.reportOpenLoginResult, through ReportRunnable.
     */
    public void report(int code, String operator, int type, String subType, String status, String resDesc,
                       String beginTime, long costTime, long stepTime, String innerCode, String innerDesc,
                       boolean uploadNow, boolean repeat) {
        // Reorders the arguments into ReportTask's constructor order, where operator and uploadNow
        // come first.
        executor.execute(new ReportTask(operator, uploadNow, type, subType, beginTime, costTime, stepTime,
                status, code, resDesc, innerCode, innerDesc, repeat));
    }

    /**
     * Hands the 5 oldest stored rows to UploadTask and deletes them from the database: if the
     * upload fails, UploadTask keeps them in RecordQueue's file for the next upload. 5 is half of
     * RecordQueue's 10, so a batch and one saved failed batch are sent together.
     */
    public void upload(Context context, LoginDatabase database) {
        List<BehaviorRecord> rows = database.getBehaviorsWithLimit("5");
        // With no stored rows nothing is deleted and no upload is started.
        if (rows == null || rows.isEmpty()) {
            return;
        }
        List<String> store = new ArrayList<>();
        for (BehaviorRecord row : rows) {
            // A row that cannot be built is only logged; it is still removed by the delete below.
            try {
                JSONObject rowJson = new JSONObject();
                // These keys are the upload's field names. "DID" and "wifidbm" differ in case from
                // the fields, so keep them exactly as written.
                rowJson.put("DID", row.did);
                rowJson.put("telcom", row.telcom);
                rowJson.put("sdkMode", row.sdkMode);
                rowJson.put("osVersion", row.osVersion);
                rowJson.put("romVersion", row.romVersion);
                rowJson.put("sdkVersion", row.sdkVersion);
                rowJson.put("uuid", row.uuid);
                rowJson.put("ip", row.ip);
                rowJson.put("network", row.network);
                rowJson.put("dbm", row.dbm);
                rowJson.put("wifidbm", row.wifiDbm);
                rowJson.put("processName", row.processName);
                rowJson.put("method", row.method);
                rowJson.put("beginTime", row.beginTime);
                rowJson.put("costTime", row.costTime);
                rowJson.put("stepTime", row.stepTime);
                rowJson.put("status", row.status);
                rowJson.put("resCode", row.resCode);
                rowJson.put("resDesc", row.resDesc);
                rowJson.put("innerCode", row.innerCode);
                rowJson.put("innerDesc", row.innerDesc);
                rowJson.put("count", row.count);
                rowJson.put("sid", row.sid);
                store.add(rowJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rows are removed before the upload runs, so UploadTask alone holds them if sending
        // fails.
        database.deleteBehaviorsUpTo(database.lastId);
        // Mode 0: every record is sent; we are already on the executor thread.
        new UploadTask(context, store, 0).run();
    }

    /**
     * An inner class, so callers outside need an instance, as in reportExecutor.new
     * ReportTask(...) in PhoneInfoHelper.
     */
    public class ReportTask implements Runnable {
        public final String operator;
        public final boolean uploadNow;
        public final int type;
        public final String subType;
        public final String beginTime;
        public final long costTime;
        public final long stepTime;
        public final String status;
        public final int code;
        public final String resDesc;
        public final String innerCode;
        public final String innerDesc;
        public final boolean repeat;

        public ReportTask(String operator, boolean uploadNow, int type, String subType, String beginTime,
                          long costTime, long stepTime, String status, int code, String resDesc,
                          String innerCode, String innerDesc, boolean repeat) {
            this.operator = operator;
            this.uploadNow = uploadNow;
            this.type = type;
            this.subType = subType;
            this.beginTime = beginTime;
            this.costTime = costTime;
            this.stepTime = stepTime;
            this.status = status;
            this.code = code;
            this.resDesc = resDesc;
            this.innerCode = innerCode;
            this.innerDesc = innerDesc;
            this.repeat = repeat;
        }

        @Override
        public void run() {
            try {
                // Needs AuthSession.initSdk to have set the context; otherwise the calls below
                // throw and the catch drops the report.
                Context context = AuthSession.getInstance().context;
                String uuid = PrefStore.getString(context, "uuid", "");
                // Made once and saved, so every later row from this install carries the same uuid.
                if (uuid == null || uuid.length() == 0) {
                    uuid = UUID.randomUUID().toString();
                    PrefStore.putString(context, "uuid", uuid);
                }
                BehaviorRecord record = new BehaviorRecord();
                record.did = PrefStore.getString(context, "DID", "");
                record.telcom = operator;
                record.sdkMode = subType;
                record.osVersion = Build.VERSION.RELEASE;
                record.romVersion = RomDetector.getRomVersion();
                record.sdkVersion = "2.3.5.3";
                record.uuid = uuid;
                record.ip = SystemUtils.getLocalIpAddress();
                record.network = getNetwork(context);
                record.processName = context.getApplicationInfo().processName;
                // The step type is stored as text, so type 2 becomes "2".
                record.method = String.valueOf(type);
                record.beginTime = beginTime;
                record.costTime = costTime;
                record.stepTime = stepTime;
                record.status = status;
                record.resCode = String.valueOf(code);
                record.resDesc = resDesc;
                record.innerCode = innerCode;
                record.innerDesc = innerDesc;
                // Starts at 1; folding a repeat into an earlier row with the same sid is left to
                // saveBehavior.
                record.count = 1;
                // One login attempt is known by its begin time: a repeat of its step is merged
                // into the row stored for it.
                record.sid = beginTime;
                LoginDatabase database = new LoginDatabase(context);
                database.saveBehavior(record, repeat);
                // With uploadLimit 4, the save that leaves 5 rows stored starts an upload, which
                // takes those 5.
                if (uploadNow || database.isBehaviorCountAbove(uploadLimit)) {
                    upload(context, database);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the active network's type name, such as "WIFI" or "MOBILE". It gives "none" when
     * there is no active network and "unknown" when the lookup throws, for example a
     * SecurityException.
     */
    public static String getNetwork(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null ? "none" : info.getTypeName();
        } catch (Exception e) {
            return "unknown";
        }
    }
}
