/*
 * Stub (stand-in) for the publisher's ad server, which the exit dialog's house ad asks
 * (adService.php?action=_readAd). It runs on 127.0.0.1 only.
 *
 * POST /publisher/adService.php with the form field params_ID=<ad code> answers the JSON array of
 * ads in <ad code>.json of the data folder (e.g. stubs/server/ads/450.json), or [] for a code it
 * has no file for; an imageAddress starting with "/" is answered as an address on this server.
 * GET /images/<file> serves a file from the data folder (e.g. ad.png). Any other path gets 404.
 *
 * Alone:  java stubs/server/adserver/StubAdServer.java <port> stubs/server/ads
 * Tests:  StubAdServer server = new StubAdServer(0, Path.of("stubs/server/ads")).start();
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
    private final Path dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StubAdServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath();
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
            Path file = dataDir.resolve(formField(form, "params_ID") + ".json");
            String ads = Files.isRegularFile(file) ? Files.readString(file) : "[]";
            ads = ads.replaceAll("(\"imageAddress\"\\s*:\\s*\")/", "$1http://127.0.0.1:" + port() + "/");
            send(exchange, 200, "application/json; charset=utf-8", ads.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/")) {
            Path file = dataDir.resolve(Path.of(path).getFileName());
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

    public static void main(String[] args) throws IOException {
        StubAdServer server = new StubAdServer(Integer.parseInt(args[0]), Path.of(args[1])).start();
        System.out.println("Stub ad server: http://127.0.0.1:" + server.port() + AD_PATH + "?action=_readAd");
    }
}
