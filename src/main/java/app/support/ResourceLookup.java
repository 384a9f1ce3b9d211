/*
 * Looks up resources by name in the application's own package and inflates layouts, through a
 * lazily created shared instance holding the application context, its Resources and a
 * LayoutInflater. Lookups return 0 or null when a name is unknown.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceLookup {
    public volatile static ResourceLookup instance;
    public Context context = null;
    public Resources resources;
    public LayoutInflater inflater;

    public ResourceLookup(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // With a null context, this.context stays null and this line throws; getInstance catches
        // that, so instance stays null and a later call tries again.
        resources = this.context.getResources();
        inflater = LayoutInflater.from(this.context);
    }


    public static ResourceLookup getInstance(Context context) {

        if (instance == null) {
            try {
                instance = new ResourceLookup(context);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logWarn("ExceptionShanYanTask", "LCMResource  Exception_e=", e);
            }
        }
        return instance;
    }


    public View inflateLayout(String layoutName) {
        View layout = null;
        if (resources == null) {
            return null;
        }

        // getIdentifier returns 0 for an unknown name, which skips inflation.
        int resId = resources.getIdentifier(layoutName, "layout", context.getPackageName());

        if (inflater != null && resId != 0) {
            // Inflated with no parent, so the root's layout params are not applied until the
            // caller attaches the view.
            layout = inflater.inflate(resId, null);
        }
        return layout;
    }


    public int getIdResId(String idName) {
        if (resources == null) {
            return 0;
        }
        return resources.getIdentifier(idName, "id", context.getPackageName());
    }


    public int getAnimResId(String animName) {
        try {
            if (resources == null) {
                return 0;
            }
            return resources.getIdentifier(animName, "anim", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
