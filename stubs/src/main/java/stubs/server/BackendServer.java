// Stand-in for the library's backend (not the real service): answers the provider-list request that
// OneKeyLoginManager posts to http://ums.api.dev.example/v1/verification/init. The library reaches it
// through the JVM proxy settings (see useAsProxy), so requests arrive with the absolute URI.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer extends LoopbackServer {
    public static final String PATH = "/v1/verification/init";

    public BackendServer() {
        super(PATH);
    }
    public static final int CODE_BAD_REQUEST = 40000;
    public static final int CODE_UNKNOWN_APP = 40001;
    public static final int CODE_BAD_SIGN = 40002;

    /** One entry of the provider list the backend hands out. */
    public static class Provider {
        public final String provider, appId, appKey;
        public final boolean current;

        public Provider(String provider, String appId, String appKey, boolean current) {
            this.provider = provider;
            this.appId = appId;
            this.appKey = appKey;
            this.current = current;
        }
    }

    private static class App {
        final String secret, providers;

        App(String secret, String providers) {
            this.secret = secret;
            this.providers = providers;
        }
    }

    private final Map<String, App> apps = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private String oldHost, oldPort;
    private boolean proxySet;

    /** Registers an app: its secret and its provider list as JSON array text. */
    public void register(String appId, String secret, String providersJson) {
        try {
            new JSONArray(providersJson); // fails early on bad text
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        apps.put(appId, new App(secret, providersJson));
    }

    public void register(String appId, String secret, List<Provider> providers) {
        JSONArray array = new JSONArray();
        for (Provider p : providers) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("provider", p.provider);
            o.put("app_id", p.appId);
            o.put("app_key", p.appKey);
            o.put("current", p.current);
            array.put(new JSONObject(o));
        }
        register(appId, secret, array.toString());
    }

    /** Stops the server and restores the proxy properties useAsProxy replaced. */
    @Override
    public synchronized void stop() {
        super.stop();
        if (proxySet) {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
            proxySet = false;
        }
    }

    /** Points the JVM's HTTP proxy (http.proxyHost/http.proxyPort) at this server. */
    public synchronized void useAsProxy() {
        if (!proxySet) {
            oldHost = System.getProperty("http.proxyHost");
            oldPort = System.getProperty("http.proxyPort");
            proxySet = true;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Number of requests answered so far (any outcome). */
    public int requestCount() {
        return requests.get();
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(ex, 200, answer(body).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String body) throws JSONException {
        JSONObject resp = new JSONObject();
        resp.put("request_id", UUID.randomUUID().toString());
        JSONObject req;
        try {
            req = new JSONObject(body);
        } catch (Exception e) {
            return fail(resp, CODE_BAD_REQUEST, "request is not a JSON object");
        }
        String appId = req.optString("app_id");
        App app = apps.get(appId);
        if (app == null) {
            return fail(resp, CODE_UNKNOWN_APP, "app not registered: " + appId);
        }
        String text = "app_id=" + appId + "&sdk_version=" + req.optString("sdk_version")
                + "&timestamp=" + req.optString("timestamp");
        try {
            if (!hmacHex(app.secret, text).equals(req.optString("sign"))) {
                return fail(resp, CODE_BAD_SIGN, "invalid sign");
            }
            resp.put("code", 0);
            resp.put("message", "success");
            resp.put("data", encrypt(app.secret, app.providers));
            return resp;
        } catch (Exception e) {
            return fail(resp, 50000, "server error: " + e);
        }
    }

    private static JSONObject fail(JSONObject resp, int code, String message) throws JSONException {
        resp.put("code", code);
        resp.put("message", message);
        return resp;
    }

    /** Uppercase hex HMAC-SHA256 of text keyed with the UTF-8 bytes of secret. */
    private static String hmacHex(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    /**
     * AES/CBC of the UTF-8 text, padded with n bytes of value n (1..16); key = first 16 and IV = last
     * 16 characters of the uppercase hex MD5 of the secret. Returns lowercase hex.
     */
    private static String encrypt(String secret, String text) throws Exception {
        String md5 = hex(MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int pad = 16 - plain.length % 16;
        byte[] padded = new byte[plain.length + pad];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        for (int i = plain.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(md5.substring(16).getBytes(StandardCharsets.US_ASCII)));
        return hex(cipher.doFinal(padded));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
