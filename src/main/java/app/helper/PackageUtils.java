/*
 * Reads the app's own package details from PackageManager: its package name and an uppercase hex
 * MD5 of its first signing certificate. Both methods return "-1" when the context is null or the
 * package info cannot be obtained, and the digest method also returns "-1" when no signatures are
 * present.
 */
package app.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class PackageUtils {
    public static String getPackageName(Context context) {
        String packageName;
        if (context == null) {
            return "-1";
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // If NameNotFoundException is thrown, packageInfo stays null and the method returns
            // "-1".
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        } else {
            packageName = "-1";
        }
        return packageName;
    }

    public static String getSignatureMd5(Context context) {
        Signature[] signatures;
        String result = "-1";
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // GET_SIGNATURES is needed so packageInfo.signatures is filled.
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Only the first signature is hashed; a null or empty array skips hashing entirely.
            if (packageInfo != null && (signatures = packageInfo.signatures) != null && signatures.length > 0) {
                byte[] byteArray = signatures[0].toByteArray();
                StringBuffer stringBuffer = new StringBuffer();
                try {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    md5.reset();
                    md5.update(byteArray);
                    for (byte b : md5.digest()) {
                        // Masking with 0xff maps the signed byte to 0..255, and a single hex digit
                        // gets a leading zero so each byte yields two characters; e.g. byte -5
                        // gives 251, written "fb", while byte 10 gives "a", padded to "0a".
                        int value = b & 0xff;
                        if (Integer.toHexString(value).length() == 1) {
                            stringBuffer.append("0").append(Integer.toHexString(value));
                        } else {
                            stringBuffer.append(Integer.toHexString(value));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The 16-byte digest yields 32 hex characters, uppercased. If getInstance fails,
                // the buffer is still empty and an empty string is returned rather than "-1".
                return stringBuffer.toString().toUpperCase();
            }
            return "-1";
        }
        return result;
    }
}
