/*
 * Runnable that reads any stored OAID from preferences and, when uploading is enabled and that
 * value is not valid, starts a new thread running OaidWorker against the shared OaidManager,
 * creating that manager the first time it is needed.
 */
package app.auth;

import android.content.Context;

import app.config.SdkConfig;
import app.oaid.OaidManager;
import app.oaid.OaidWorker;
import app.support.MessageResolver;
import app.support.PrefStore;

/**
 * 获取OAID的操作
 */

public class OaidFetcher implements Runnable

{
    public OaidFetcher(AuthSession session, Context context) {
        this.context = context;
    }

    public final Context context;

    @Override
    public void run() {
        // The null default means a missing key reaches the validity check as null.
        String oaid = PrefStore.getString(this.context, "deviceOaid", null);
        // Work starts only when uploading is enabled and no valid OAID is stored yet.
        if ((SdkConfig.canUpload) && (!MessageResolver.isValid(oaid))) {

            if (OaidManager.instance == null) {

                OaidManager.instance = new OaidManager();
            }
            new Thread(new OaidWorker(OaidManager.instance, this.context)).start();
        }
    }
}
