/*
 * Process-wide singleton that checks whether the installed APK carries the native core library for
 * one of the device's ABIs, and turns switch lifecycle callbacks into timing reports.
 * onSwitchStart stamps a start time into the listener's session info. onSwitchFail and
 * onSwitchSuccess then queue a report on the shared ReportExecutor that carries that stamp and the
 * time elapsed since SDK start, so the start callback should come first.
 */
package app.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.auth.SessionTagHolder;
import app.config.SdkConfig;
import app.support.LogUtil;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NetworkSwitcher extends SwitchBase {
    public volatile static NetworkSwitcher     instance;

    /**
     * Once set, this must be a SessionTagHolder, because every callback casts it; while it is
     * null, all three callbacks do nothing.
     */
    public SwitchListener listener;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static SwitchBase getInstance() {
        if (instance == null) {
            synchronized (NetworkSwitcher.class) {
                if (instance == null) {
                    instance = new NetworkSwitcher();
                }
            }
        }
        return instance;
    }

    /**
     * 判断SO文件是否存在
     */
    public boolean isSoFileExist(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return false;
            }
            if (applicationInfo.sourceDir == null) {
                return false;
            }
            // The installed APK is a zip archive, so native libraries show up as entries under
            // lib/<abi>/.
            ZipFile zipFile = new ZipFile(applicationInfo.sourceDir);
            ZipEntry zipEntry = findAbiEntry(zipFile);
            zipFile.close();
            if (zipEntry == null) {
                LogUtil.logDebug("NetworkShanYanLogger", "not exist soFile");
                return false;
            }
        } catch (Exception e) {
            // Any failure while opening or reading the archive is treated as the library being
            // absent.
            e.printStackTrace();
            LogUtil.logDebug("NetworkShanYanLogger", "isExistSoFile Exception_e=", e);
            return false;
        }
        return true;
    }


    public final ZipEntry findAbiEntry(ZipFile zipFile) {
        String[] cpuAbis;
        // ABIs are listed in the device's preference order, so the first ABI whose folder holds
        // the library wins; for example, an arm64-v8a device whose APK has both arm64-v8a and
        // armeabi-v7a copies gets the arm64-v8a entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //获取支持的abi列表
            cpuAbis = Build.SUPPORTED_ABIS;
        } else {
            cpuAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        if (cpuAbis == null || cpuAbis.length <= 0) {
            return null;
        }
        for (String abi : cpuAbis) {
            ZipEntry zipEntry = zipFile.getEntry("lib/" + abi + "/libShanYCore.so");
            LogUtil.logDebug("NetworkShanYanLogger", "getZipEntry cupABI=", abi);
            if (zipEntry != null) {
                LogUtil.logDebug("NetworkShanYanLogger", "getZipEntry ExistSoFile ABI=", abi);
                return zipEntry;
            }
        }
        return null;
    }

    @Override
    public final void onSwitchStart() {
        if (listener != null) {
            ((SessionTagHolder) listener).info.switchStartTime = System.currentTimeMillis() + "";
            LogUtil.logDebug("NetworkShanYanLogger", "SwitchStart__");
        }

    }

    @Override
    public final void onSwitchFail(int code, String result) {
        if (listener != null) {
            SessionTagHolder holder = (SessionTagHolder) listener;
            LogUtil.logDebug("NetworkShanYanLogger", "Switchfail code", code, "_result", result);
            // Elapsed time is measured from the SDK-wide start stamp, not from switchStartTime,
            // which is sent as a separate field.
            long usedTime = System.currentTimeMillis() - SdkConfig.startTimeMillis;
            ReportExecutor reportExecutor = ReportExecutor.getInstance();
            // The report runs asynchronously on the shared executor; the failure report passes "0"
            // in the two result-flag positions where the success report passes "1".
            reportExecutor.executor.execute(reportExecutor.new ReportTask(holder.operator, false, 1,
                    "0", holder.info.switchStartTime, usedTime, usedTime, "0", code,
                    result, "0", result, false));
        }

    }

    @Override
    public final void onSwitchSuccess(int code, String result) {
        if (listener != null) {
            SessionTagHolder holder = (SessionTagHolder) listener;
            LogUtil.logDebug("NetworkShanYanLogger", "Switchsuccess code", code, "_result", result);
            long usedTime = System.currentTimeMillis() - SdkConfig.startTimeMillis;
            ReportExecutor reportExecutor = ReportExecutor.getInstance();
            reportExecutor.executor.execute(reportExecutor.new ReportTask(holder.operator, false, 1,
                    "0", holder.info.switchStartTime, usedTime, usedTime, "1", code,
                    result, "1", result, false));
        }
    }


    public interface SwitchListener {
    }
}
