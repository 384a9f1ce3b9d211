// Stand-in for the report upload endpoint (not the real service): receives what RecordQueue.sendRecords
// posts to g_2.c() (URL-encoded Base64 of a JSON array text), keeps every record, answers {"code":0}.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer extends LoopbackServer {
    public static final String PATH = "/api/v1/upload";

    public ReportServer() {
        super(PATH);
    }

    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean failing;

    /** Every record received so far (each a JSON object text), in arrival order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** While set, every upload is answered with HTTP 500 and nothing is kept. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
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
}
