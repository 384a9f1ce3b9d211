// Stand-in for the report upload endpoint (not the real service): receives what RecordQueue.sendRecords
// posts to g_2.c() (URL-encoded Base64 of a JSON array text), keeps every record, answers {"code":0}.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {
    public static final String PATH = "/api/v1/upload";

    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean failing;
    private HttpServer server;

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

    /** Every record received so far (each a JSON object text), in arrival order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void clear() {
        received.clear();
    }

    /** While set, every upload is answered with HTTP 500 and nothing is kept. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (failing) {
                send(ex, 500, "{\"code\":500,\"msg\":\"failing on purpose\"}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONArray array;
            try {
                String text = new String(Base64.getDecoder().decode(URLDecoder.decode(body, "UTF-8")), StandardCharsets.UTF_8);
                array = new JSONArray(text);
            } catch (Exception e) {
                send(ex, 200, "{\"code\":1,\"msg\":\"bad body\"}");
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                received.add(String.valueOf(array.opt(i)));
            }
            send(ex, 200, "{\"code\":0}");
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
