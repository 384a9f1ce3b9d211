/*
 * Stateless device and process queries. getLocalIpAddress and getAppName catch failures and return
 * null or "" instead of throwing. checkPermissions logs each missing permission through LogUtil.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtils {
    /**
     * 本机第一个非回环 IPv4 地址；没有或出错时返回 null。
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the platform lists them, so when
            // several networks are up, that order decides the result. IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 应用名称（application label）；取不到时返回 ""。
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否在主进程中运行。stage 只标明调用方，不影响结果。
     */
    public static boolean isTargetProcess(int stage, Context context) {
        return ProcessChecker.isMainProcess(context);
    }

    /**
     * 全部权限都已授予时返回 true，缺少的权限记录到日志。
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // A null context returns false even when no permissions are asked for.
        if (context == null) {
            return false;
        }
        // The loop does not stop at the first denial, so every missing permission is logged. An
        // empty list returns true.
        boolean granted = true;
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                LogUtil.logWarn("SystemUtils", "permission not granted: ", permission);
            }
        }
        return granted;
    }
}
