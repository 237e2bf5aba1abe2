// Stand-in for the anti-addiction server (a game's server, not rebuilt here): a small HTTP server
// on this machine's loopback. A POST whose JSON names a user ("uid") and a behaviour type
// ("behaviorType") gets 200 with the server's current time; anything else gets 400.
package antiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AntiServer {
    private final HttpServer server;

    public AntiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 400;
                String reply = "{\"error\":\"not a behaviour record\"}";
                try {
                    JSONObject record = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if ("POST".equals(exchange.getRequestMethod()) && !record.optString("uid").isEmpty()
                            && record.get("behaviorType") instanceof Integer) {
                        code = 200;
                        reply = new JSONObject().put("serverTime", System.currentTimeMillis()).toString();
                    }
                } catch (Exception e) {
                    // not JSON, or no behaviour type: 400
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
