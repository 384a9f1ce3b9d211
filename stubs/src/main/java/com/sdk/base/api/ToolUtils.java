// Stand-in for the CUCC number-login SDK's ToolUtils (not the real SDK): clearCache drops the
// prefetched number and access code that UniAccountHelper keeps.
package com.sdk.base.api;

import android.content.Context;

import com.unikuwei.mianmi.account.shield.UniAccountHelper;

public class ToolUtils {
    public static void clearCache(Context context) {
        UniAccountHelper.getInstance().clearCache();
    }
}
