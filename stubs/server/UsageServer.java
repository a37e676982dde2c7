/*
 * Stand-in for the app-usage server, which cannot be had here. It listens on 127.0.0.1, takes the
 * posted usage, checks the emm-signature header against the SHA-256 (hex) of the body, keeps each
 * accepted body in memory and as a file <dir>/usage-<n>.json, and answers 200; a wrong or missing
 * signature is answered 401 and not kept.
 *
 * Run: java stubs/server/UsageServer.java <port> <dir>   (then AppUsageUrl = http://127.0.0.1:<port>/api/appusage)
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsageServer {
    private final HttpServer server;
    private final List<String> accepted = Collections.synchronizedList(new ArrayList<>());
    private volatile int refused;

    public UsageServer(int port, Path dir) throws IOException {
        Files.createDirectories(dir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String signature = exchange.getRequestHeaders().getFirst("emm-signature");
            int status;
            if ("POST".equals(exchange.getRequestMethod()) && sha256(body).equals(signature)) {
                accepted.add(new String(body, StandardCharsets.UTF_8));
                Files.write(dir.resolve("usage-" + accepted.size() + ".json"), body);
                status = 200;
            } else {
                refused++;
                status = 401;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The bodies whose signature matched, in arrival order. */
    public List<String> accepted() {
        synchronized (accepted) {
            return new ArrayList<>(accepted);
        }
    }

    public int refused() {
        return refused;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UsageServer s = new UsageServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "usage-received"));
        System.out.println("usage server stand-in on http://127.0.0.1:" + s.port());
    }
}
