/*
 * Keeps a single record file under the app's private files directory, in eAccount/Log/, and
 * replaces its whole content on every write. getLogFile only finds a file that already exists,
 * writeText only overwrites a file that already exists, and writeLog combines them by creating the
 * directory and file first when they are missing. Callers clear the file by writing an empty
 * string.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class LogFileWriter {

    /**
     * 获取日志文件（目录或文件不存在时返回null）
     *
     * @param context 上下文
     * @return 日志文件
     */
    public static File getLogFile(Context context) {
        // Nothing is created here; null comes back when the context is null, the directory or the
        // file is missing, or building the path throws.
        File file = null;
        if (context != null) {
            try {
                String filePath = context.getFilesDir() + "/eAccount/Log/";
                File dir = new File(filePath);
                if (dir.exists()) {
                    file = new File(dir, "ipa_ol.ds");
                    if (!file.exists()) {
                        file = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 向日志文件写入内容（当需要写入的内容为空时，会把文件清空）
     *
     * @param file 日志文件
     * @param content 需要写入的内容
     */
    public static void writeText(File file, String content) {
        if (file != null && file.exists()) {
            FileWriter writer = null;
            BufferedWriter bw = null;
            try {
                // The false flag truncates the file, so each call replaces the old content instead
                // of appending, and empty content leaves a zero-length file.
                writer = new FileWriter(file, false);
                bw = new BufferedWriter(writer);
                if (TextUtils.isEmpty(content)) {
                    bw.write("");
                } else {
                    bw.write(content);
                }
                bw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 结合存储上下文写入内容（当需要写入的内容为空时，会把文件清空）
     *
     * @param context 存储上下文
     * @param content 需要写入的内容
     */
    public static void writeLog(Context context, String content) {
        File file = getLogFile(context);
        // getLogFile returns null both when the directory is missing and when only the file is
        // missing, so this branch handles both cases.
        if (file == null || !file.exists()) {
            file = null;
            if (context != null) {
                try {
                    String filePath = context.getFilesDir() + "/eAccount/Log/";
                    File dir = new File(filePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    file = new File(dir, "ipa_ol.ds");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    // With file reset to null, writeText below writes nothing, and the content is
                    // dropped without any error reaching the caller.
                    file = null;
                }
            }
        }
        writeText(file, content);
    }
}
