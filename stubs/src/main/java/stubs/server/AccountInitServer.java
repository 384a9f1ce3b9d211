// Stand-in for the embedded SDK's account-init service (not the real service): answers the init call
// AuthSession.fetchAccount posts to SdkConfig.accountInitUrlV3 with the settings registered for the app.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountInitServer extends LoopbackServer {
    public static final String PATH = "/flash/accountInit/v3";

    public AccountInitServer() {
        super(PATH);
    }

    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Registers the settings (cmccAppid, cmccAppkey, ctccAppid, aesKey, ...) answered for appId. */
    public void register(String appId, JSONObject settings) {
        apps.put(appId, settings.toString());
    }

    /** The request bodies received so far, in order. */
    public List<String> requests() {
        return requests;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"retCode\":405,\"retMsg\":\"method not allowed\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(body);
            String appId;
            try {
                appId = new JSONObject(body).optString("appId");
            } catch (Exception e) {
                appId = "";
            }
            String settings = apps.get(appId);
            JSONObject answer = new JSONObject();
            if (settings == null) {
                answer.put("retCode", 1001);
                answer.put("retMsg", "appId not registered");
            } else {
                JSONObject data = new JSONObject(settings);
                data.put("DID", UUID.randomUUID().toString());
                answer.put("retCode", 0);
                answer.put("retMsg", "success");
                answer.put("data", data);
            }
            send(ex, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }
}
