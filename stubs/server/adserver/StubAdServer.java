/*
 * Stub (stand-in) for the publisher's ad server, which the exit dialog's house ad asks
 * (adService.php?action=_readAd). It runs on 127.0.0.1 only.
 *
 * POST /publisher/adService.php with the form field params_ID=<ad code> answers the JSON array of
 * ads that the data file (e.g. stubs/server/ads.json) gives for that code, or [] for a code it
 * does not list. The data file is one JSON object from ad code to array of ads; an imageAddress
 * starting with "/" is answered as an address on this server. GET /images/<file> serves a file
 * from the data file's folder (e.g. ad.png). Any other path gets 404.
 *
 * Alone:  java stubs/server/adserver/StubAdServer.java <port> stubs/server/ads.json
 * Tests:  StubAdServer server = new StubAdServer(0, Path.of("stubs/server/ads.json")).start();
 *         then server.port(), server.requests(), server.stop().
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubAdServer {

    public static final String AD_PATH = "/publisher/adService.php";

    private final HttpServer server;
    private final Path dataFile;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StubAdServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile.toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public StubAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The paths of the requests received so far, in order.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (path.equals(AD_PATH)) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ads = adsFor(Files.readString(dataFile), formField(form, "params_ID"));
            ads = ads.replaceAll("(\"imageAddress\"\\s*:\\s*\")/", "$1http://127.0.0.1:" + port() + "/");
            send(exchange, 200, "application/json; charset=utf-8", ads.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/")) {
            Path file = dataFile.resolveSibling(Path.of(path).getFileName());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String formField(String form, String key) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(key)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * The JSON text the top-level object of json gives for key code, or "[]" when it has none.
     */
    static String adsFor(String json, String code) {
        int depth = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = stringEnd(json, i);
                if (depth == 1 && json.substring(i + 1, end).equals(code)) {
                    int start = json.indexOf(':', end) + 1;
                    return json.substring(start, valueEnd(json, start)).trim();
                }
                i = end;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return "[]";
    }

    /** Index of the quote closing the string that opens at start. */
    private static int stringEnd(String json, int start) {
        int i = start + 1;
        while (json.charAt(i) != '"') {
            i += json.charAt(i) == '\\' ? 2 : 1;
        }
        return i;
    }

    /** Index of the ',' or closing bracket that ends the JSON value starting at start. */
    private static int valueEnd(String json, int start) {
        int depth = 0;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                i = stringEnd(json, i);
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            } else if (c == ',' && depth == 0) {
                return i;
            }
        }
        return json.length();
    }

    public static void main(String[] args) throws IOException {
        StubAdServer server = new StubAdServer(Integer.parseInt(args[0]), Path.of(args[1])).start();
        System.out.println("Stub ad server: http://127.0.0.1:" + server.port() + AD_PATH + "?action=_readAd");
    }
}
