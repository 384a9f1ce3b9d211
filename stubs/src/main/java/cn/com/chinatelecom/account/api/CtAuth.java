// Stand-in for the CTCC number-login SDK's CtAuth (not the real SDK): for a CTCC SIM,
// requestPreLogin answers the SIM's masked number with a fresh access code and gwAuth per request;
// results are posted to the main thread and logged to the TraceLogger.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sdk.base.api.SimReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context context;
    private String appId;
    private String appSecret;
    private TraceLogger logger;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String appSecret, TraceLogger logger) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.logger = logger;
    }

    /**
     * timeoutMs is ignored in this stub, which answers at once from the SIM; the real SDK bounds
     * its network request by the timeout.
     */
    public void requestPreLogin(int timeoutMs, final ResultListener listener) {
        final String result = preLogin();
        TraceLogger log = logger;
        if (log != null) {
            log.info("CtAuth", "requestPreLogin " + result);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }

    private synchronized String preLogin() {
        try {
            if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                return failure(-8001, "未初始化");
            }
            String operator = SimReader.simOperator(context);
            String number = SimReader.maskedNumber(context);
            if (operator.isEmpty() || number.isEmpty()) {
                return failure(-8002, "未检测到SIM卡");
            }
            if (SimReader.operatorType(operator) != 3) {
                return failure(-8003, "非电信SIM卡");
            }
            JSONObject data = new JSONObject().put("number", number)
                    .put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                    .put("gwAuth", UUID.randomUUID().toString().replace("-", ""));
            return new JSONObject().put("result", 0).put("msg", "success").put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String failure(int code, String msg) throws JSONException {
        return new JSONObject().put("result", code).put("msg", msg).toString();
    }
}
