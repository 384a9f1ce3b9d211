/*
 * Decides whether the code runs in the app's main process by comparing the current process name
 * with the package name. The name comes from up to three sources in order, each tried only while
 * the previous one left it empty: Application.getProcessName on API 28 and above, a reflective
 * ActivityThread call, then /proc/<pid>/cmdline.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class ProcessChecker {


    /**
     * 检查当前进程是否为主进程：进程名称与包名相同即为主进程，否则为其他子进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        // Android 9.0以上可通过此方式获取当前进程名称
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        // 反射获取当前进程名称
        if (TextUtils.isEmpty(processName)) {
            try {
                String className = "android.app.ActivityThread";
                Class<?> clazz = Class.forName(className, false, Application.class.getClassLoader());
                Method method = clazz.getDeclaredMethod("currentProcessName");
                method.setAccessible(true);
                Object result = method.invoke(null);
                if (result instanceof String) {
                    processName = (String) result;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // 通过解析当前进程的命令行获取的进程名称
        if (TextUtils.isEmpty(processName) && context != null) {
            int pid = android.os.Process.myPid();
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
                // NUL separators become spaces and the trailing ones are trimmed; an empty file
                // makes readLine return null, which the catch absorbs.
                processName = reader.readLine().replace('\0', ' ').trim();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // A null context returns false even when a name was found.
        return context != null && context.getPackageName().equals(processName);
    }


}
