// Stand-in for the CMCC number-login SDK's GenAuthnHelper (not the real SDK): reads the SIM's
// operator and number, keeps the prefetched number (the scrip) until delScrip or until the
// setOverTime lifetime runs out, opens the auth page for loginAuth and answers with a fresh token
// per login; every result is posted to the main thread.
package com.cmic.gen.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.sdk.base.api.SimReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class GenAuthnHelper {
    private static GenAuthnHelper instance;
    private Context context;
    private GenAuthThemeConfig themeConfig = new GenAuthThemeConfig.Builder().build();
    // lifetime of a scrip in ms
    private long overTime = 8000L;
    private String scripNumber;
    private long scripExpiry;
    // the loginAuth listener the open page answers, once
    private GenTokenListener pageListener;
    private WeakReference<Activity> page;

    /** Keeps the application context; a new application (another app run) starts with no cache. */
    public static synchronized GenAuthnHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.context != app) {
            instance = new GenAuthnHelper();
            instance.context = app;
        }
        return instance;
    }

    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener) {
        deliver(listener, prefetch(appId, appKey));
    }

    /** Opens the theme's auth page showing the masked number; the page answers the listener. */
    public void loginAuth(String appId, String appKey, GenTokenListener listener) {
        JSONObject result = prefetch(appId, appKey);
        if (!"103000".equals(result.optString("resultCode"))) {
            deliver(listener, result);
            return;
        }
        synchronized (this) {
            pageListener = listener;
        }
        Intent intent = new Intent();
        intent.setClassName(context, getAuthThemeConfig().authPageActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("securityphone", result.optString("securityphone"));
        context.startActivity(intent);
    }

    public void mobileAuth(String appId, String appKey, GenTokenListener listener) {
        JSONObject result = prefetch(appId, appKey);
        deliver(listener, "103000".equals(result.optString("resultCode")) ? tokenResult() : result);
    }

    /** "operatortype" 1 CMCC, 2 CUCC, 3 CTCC, 0 other; "networktype" 0 none, 1 mobile, 2 wifi. */
    public JSONObject getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String network = info == null || !info.isConnected() ? "0" : info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
        try {
            return new JSONObject().put("operatortype", String.valueOf(SimReader.operatorType(SimReader.simOperator(context))))
                    .put("networktype", network);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setAuthThemeConfig(GenAuthThemeConfig config) {
        themeConfig = config;
    }

    /** For the auth page: the theme it is built with. */
    public synchronized GenAuthThemeConfig getAuthThemeConfig() {
        return themeConfig;
    }

    public synchronized void delScrip() {
        scripNumber = null;
    }

    public synchronized void setOverTime(long ms) {
        overTime = ms;
    }

    /** Finishes the open auth page, answering nothing. */
    public void quitAuthActivity() {
        Activity open;
        synchronized (this) {
            open = page == null ? null : page.get();
            page = null;
        }
        if (open != null && !open.isFinishing()) {
            open.finish();
        }
    }

    /** For the auth page: registers it as the open page. */
    public synchronized void attachPage(Activity activity) {
        page = new WeakReference<>(activity);
    }

    /**
     * For the auth page: answers the pending loginAuth listener with a fresh token (login) or the
     * user's cancel (200020). Only the first answer after a loginAuth is delivered.
     */
    public void answerPage(boolean login) {
        GenTokenListener listener;
        synchronized (this) {
            listener = pageListener;
            pageListener = null;
        }
        if (listener != null) {
            deliver(listener, login ? tokenResult() : result("200020", "用户取消登录"));
        }
    }

    /** The scrip's masked number as {"resultCode":"103000","desc":"成功","securityphone":...}, or the failure. */
    private synchronized JSONObject prefetch(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return result("102203", "appId或appKey为空");
        }
        if (scripNumber == null || SystemClock.elapsedRealtime() >= scripExpiry) {
            String operator = SimReader.simOperator(context);
            String number = SimReader.maskedNumber(context);
            if (operator.isEmpty() || number.isEmpty()) {
                return result("200010", "无法识别sim卡或没有sim卡");
            }
            if (SimReader.operatorType(operator) == 0) {
                return result("103111", "无法识别运营商");
            }
            scripNumber = number;
            scripExpiry = SystemClock.elapsedRealtime() + overTime;
        }
        try {
            return result("103000", "成功").put("securityphone", scripNumber);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject tokenResult() {
        try {
            return result("103000", "成功").put("token", UUID.randomUUID().toString().replace("-", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject result(String code, String desc) {
        try {
            return new JSONObject().put("resultCode", code).put("desc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(final GenTokenListener listener, final JSONObject json) {
        if (c_2.debugMode) {
            Log.d("GenAuthnHelper", json.toString());
        }
        final int code = Integer.parseInt(json.optString("resultCode"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(code, json));
    }
}
