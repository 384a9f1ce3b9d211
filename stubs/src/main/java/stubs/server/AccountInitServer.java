// Stand-in for the embedded SDK's account-init service (not the real service): answers the init call
// AuthSession.fetchAccount posts to SdkConfig.accountInitUrlV3 with the settings registered for the app.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountInitServer {
    public static final String PATH = "/flash/accountInit/v3";

    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Registers the settings (cmccAppid, cmccAppkey, ctccAppid, aesKey, ...) answered for appId. */
    public void register(String appId, JSONObject settings) {
        apps.put(appId, settings.toString());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    /** The request bodies received so far, in order. */
    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange ex) throws IOException {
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

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
