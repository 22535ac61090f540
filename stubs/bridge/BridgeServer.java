package bridge;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's bridge server, on this machine at the URL that ICC_SDK.conf gives. It
 * prints and keeps each form post it receives and answers {"code":answerCode,"msg":...}, where
 * answerCode is 0 unless a test sets it.
 */
public class BridgeServer {

    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
    public volatile int answerCode = 0;

    private BridgeServer(URI uri) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            int code = answerCode;
            Map<String, String> form = new LinkedHashMap<String, String>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            System.out.println("bridge received " + form);
            posts.add(form);
            byte[] answer = String.format("{\"code\":%d,\"msg\":\"%s\"}", code, code == 0 ? "ok" : "refused")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** Starts the bridge at the URL's host, port and path. */
    public static BridgeServer start(String url) throws IOException {
        return new BridgeServer(URI.create(url));
    }
}
