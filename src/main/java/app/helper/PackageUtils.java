package app.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class PackageUtils {
    /**
     * Returns "-1" when context is null or the package lookup fails, never null.
     */
    public static String getPackageName(Context context) {
        String str;
        if (context == null) {
            return "-1";
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 64);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            str = packageInfo.packageName;
        } else {
            str = "-1";
        }
        return str;
    }

    /**
     * Uppercase hex MD5 of the first signing certificate only, 32 characters long. Returns "-1"
     * when context, package info or signatures are missing.
     */
    public static String getSignatureMd5(Context context) {
        Signature[] signatures;
        String str = "-1";
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, needed so packageInfo.signatures is
                // filled.
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 64);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (packageInfo != null && (signatures = packageInfo.signatures) != null && signatures.length > 0) {
                byte[] byteArray = signatures[0].toByteArray();
                StringBuffer stringBuffer = new StringBuffer();
                try {
                    MessageDigest instance = MessageDigest.getInstance("MD5");
                    instance.reset();
                    instance.update(byteArray);
                    for (byte b : instance.digest()) {
                        // Masking maps a negative byte into 0..255, and the zero pad keeps two
                        // digits per byte, e.g. 0x0a gives "0a", later "0A".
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
                return stringBuffer.toString().toUpperCase();
            }
            return "-1";
        }
        return str;
    }
}
