/*
 * Moves report records, each a JSON object string, between the caller's list, the file kept by
 * LogFileWriter and an HTTP upload. loadRecords reads the file back through c_2.a and
 * Helper.dneulret, empties the file, merges in records from the caller's list and keeps at most
 * the last 10. sendRecords posts the queue as one JSON array. saveRecords writes a queue back to
 * the file through Helper.eneulret. Because loading clears the file, a loaded queue lives only in
 * memory until an upload succeeds or saveRecords stores it again.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.Helper;
import cn.com.chinatelecom.account.api.a.c_2;
import cn.com.chinatelecom.account.api.d.a_2;
import cn.com.chinatelecom.account.api.e.g_2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordQueue extends a_2 {
    public static int pendingCount;

    /**
     * 获取或添加数据上报对列（读取日志文件中的记录后会清空文件）
     *
     * @param context 上下文
     * @param store 待加入的上报记录
     * @param mode -1时只加入rt不为0的记录，0时全部加入，其他值不加入
     * @return 数据队列（最多10条）
     */
    public static Queue loadRecords(Context context, List store, int mode) {
        // The class lock covers both the read and the clearing of the file, so two concurrent
        // loads cannot both take the same stored records.
        synchronized (RecordQueue.class) {
            ConcurrentLinkedQueue<String> records = new ConcurrentLinkedQueue<>();
            File file = LogFileWriter.getLogFile(context);
            StringBuilder sb = new StringBuilder();
            String text = "";
            if (file != null && file.exists()) {
                FileInputStream fstream = null;
                InputStreamReader ir = null;
                BufferedReader br = null;
                try {
                    fstream = new FileInputStream(file);
                    ir = new InputStreamReader(fstream);
                    br = new BufferedReader(ir);
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lines are joined with no separator, so any line breaks in the stored
                        // text are gone before it is decoded.
                        sb.append(line);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (ir != null) {
                        try {
                            ir.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                text = sb.toString();
            }
            if (!TextUtils.isEmpty(text)) {
                // These calls sit outside the try block, so if either one throws, the exception
                // leaves loadRecords and the file keeps its content.
                byte[] decoded = Helper.dneulret(c_2.a(text));
                text = new String(decoded);
                try {
                    JSONArray array = new JSONArray(text);
                    int len = array.length();
                    // The i <= 10 bound allows indices 0 to 10, so up to 11 stored objects are
                    // taken. For example, a 15-element array yields 11, and the trim below cuts
                    // the total back to 10.
                    for (int i = 0; i < len && i <= 10; i++) {
                        JSONObject json = array.getJSONObject(i);
                        if (json != null) {
                            records.add(json.toString());
                        }
                    }
                    // The file is cleared only after the whole array has parsed. If parsing fails
                    // part way, the file keeps its content, but the objects added before the
                    // failure stay in the queue.
                    LogFileWriter.writeLog(context, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // store must be non-null when mode is -1 or 0. With -1, a record that fails to parse,
            // has no integer rt, or has rt 0 is skipped.
            if (mode == -1) {
                Iterator iterator = store.iterator();
                while (iterator.hasNext()) {
                    String record = (String) iterator.next();
                    try {
                        if (new JSONObject(record).getInt("rt") != 0) {
                            records.add(record);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mode == 0) {
                records.addAll(store);
            }
            // poll removes from the head, and file records were added before store records, so the
            // oldest go first. For example, 11 file records plus 5 store records lose the first 6
            // file records, which leaves 5 of each.
            while (true) {
                if (records.size() <= 10) {
                    break;
                }
                records.poll();
            }
            return records;
        }
    }

    /**
     * 上报数据
     *
     * @param context 上下文
     * @param queue 需要上报的数据队列
     * @return 返回的数据
     */
    public static String sendRecords(Context context, Queue queue) {
        JSONArray array = new JSONArray();
        String body = array.toString();
        if (!queue.isEmpty()) {
            Iterator iterator = queue.iterator();
            while (iterator.hasNext()) {
                String record = (String) iterator.next();
                try {
                    array.put(new JSONObject(record));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Queue entries that are not valid JSON objects were skipped above. If none remain, no
        // request is made and "" is returned, which UploadTask treats as a failed upload.
        if (array.length() <= 0) {
            return "";
        }
        if (!TextUtils.isEmpty(array.toString())) {
            try {
                // The array text goes through Helper.guulam with the context and is then
                // URL-encoded as UTF-8 to form the request body.
                body = URLEncoder.encode(Helper.guulam(context, array.toString()), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is sent without the encoded records: "" makes UploadTask keep the queue.
                return "";
            }
        }
        String requestMethod = "POST";
        String url = g_2.c();
        String response = "";
        InputStream in = null;
        BufferedReader reader = null;
        int connectTimeout = 5000;
        int readTimeout = 5000;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestMethod(requestMethod);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            conn.addRequestProperty("Accept-Charset", "UTF-8");
            // The body is written as raw bytes with no content type set. An empty body only opens
            // the connection and sends nothing.
            if (!TextUtils.isEmpty(body)) {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                out.write(body.getBytes("UTF-8"));
                out.flush();
                out.close();
            } else {
                conn.connect();
            }
            // Any status other than 200 leaves response as "". An exception during the read does
            // the same, because response is assigned only after the loop ends.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(in));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a trailing newline, so a one-line reply comes back ending in
                    // "\n".
                    sb.append(line).append("\n");
                }
                response = sb.toString();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 将数据队列加密后保存到日志文件
     *
     * @param context 上下文
     * @param data 需要保存的数据队列
     * @param mode -1时跳过rt为0的记录
     */
    public static void saveRecords(Context context, Queue data, int mode) {
        JSONArray array = new JSONArray();
        if (!data.isEmpty()) {
            int size = 0;
            Iterator iterator = data.iterator();
            while (iterator.hasNext()) {
                String record = (String) iterator.next();
                try {
                    JSONObject json = new JSONObject(record);
                    if (mode == -1 && json.getInt("rt") == 0) {
                        continue;
                    }
                    array.put(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // size goes up after each kept record and after each parse failure, but the
                // continue for rt 0 skips it, so skipped records do not use up the limit of 10.
                // For example, with mode 0 and 12 valid records, only the first 10 are saved.
                size++;
                if (size >= 10) {
                    break;
                }
            }
        }
        String encrypted = null;
        if (array.length() > 0) {
            try {
                // The stored text must be readable by the c_2.a and Helper.dneulret path in
                // loadRecords, so these two methods have to stay paired.
                encrypted = Helper.eneulret(array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When no record survives the filter or Helper.eneulret fails, the file is left alone, so
        // records that loadRecords already cleared from it are not kept.
        if (!TextUtils.isEmpty(encrypted)) {
            LogFileWriter.writeLog(context, encrypted);
        }
    }
}
