/*
 * Identifies the device's system build by probing vendor-specific system properties through the
 * getprop command, caching the first non-empty value in romProperty and a matching label in
 * romName. Both statics are filled on the first call to getRomVersion and reused afterwards.
 */
package app.support;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RomDetector {

    public static String romName;
    public static String romProperty;

    public static String getRomVersion() {

        // Properties are probed in a fixed order, and each assignment inside the test keeps the
        // value it read; the first non-empty one wins, so later properties are never read.
        if (romProperty == null && romName == null) {
            if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.miui.ui.version.name"))) {
                romName = "MIUI";
            } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.build.version.emui"))) {
                romName = "EMUI";
            } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.build.version.opporom"))) {
                romName = "OPPO";
            } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.vivo.os.version"))) {
                romName = "VIVO";
            } else if (!TextUtils.isEmpty(romProperty = getSystemProperty("ro.smartisan.version"))) {
                romName = "SMARTISAN";
            } else {
                // When no probe matches, Build.DISPLAY becomes the version string, and the label
                // comes either from it or from the manufacturer in upper case.
                romProperty = Build.DISPLAY;
                if (romProperty.toUpperCase().contains("FLYME")) {
                    romName = "FLYME";
                } else {
                    romName = Build.MANUFACTURER.toUpperCase();
                }
            }
        }
        return romProperty;
    }


    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        Process process = null;
        try {
            // Starts a separate process for each property and reads only the first line of its
            // output.
            process = Runtime.getRuntime().exec("getprop " + propName);
            inputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            input = new BufferedReader(inputStreamReader, 1024);
            line = input.readLine();
        } catch (Throwable ex) {
            // Any failure to start or read the process yields null, which TextUtils.isEmpty treats
            // as no match.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Ends the getprop process and releases its other streams.
            if (process != null) {
                process.destroy();
            }
        }
        return line;
    }
}
