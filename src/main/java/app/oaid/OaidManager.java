package app.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Gives the device's advertising id. No vendor id service is used: the id is ANDROID_ID, or a
 * generated UUID when that is empty.
 */
public class OaidManager {
    public static OaidManager instance;

    public String getOaid(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }
}
