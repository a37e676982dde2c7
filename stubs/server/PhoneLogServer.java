/*
 * Stand-in for the phone-log server, which cannot be had here. It listens on 127.0.0.1, takes the
 * three posts (.../calllog, .../smslog, .../data-usage), keeps each body in memory and as a file
 * <dir>/<last path segment>-<n>.json, and answers in PhoneLogResponse's form: {"code":"200"}, or
 * the code given with setReplyCode.
 *
 * Run: java stubs/server/PhoneLogServer.java <port> <dir>   (then PhoneLogUrl = http://127.0.0.1:<port>)
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneLogServer {
    private final HttpServer server;
    private final Path dir;
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<>());
    private volatile String replyCode = "200";

    public PhoneLogServer(int port, Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            received.add(new String[]{path, body});
            Files.write(dir.resolve(name + "-" + received.size() + ".json"), body.getBytes(StandardCharsets.UTF_8));
            boolean ok = "POST".equals(exchange.getRequestMethod());
            String code = ok ? replyCode : "405";
            byte[] reply = ("{\"code\":\"" + code + "\",\"type\":" + ("200".equals(code) ? "null" : "\"error\"")
                    + ",\"reason\":null}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The code the next replies carry; anything but "200" means the rows were not taken. */
    public void setReplyCode(String code) {
        replyCode = code;
    }

    /** The bodies posted to paths ending in this segment, in arrival order. */
    public List<String> bodies(String segment) {
        List<String> result = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) if (r[0].endsWith("/" + segment)) result.add(r[1]);
        }
        return result;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PhoneLogServer s = new PhoneLogServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "phonelog-received"));
        System.out.println("phone-log server stand-in on http://127.0.0.1:" + s.port());
    }
}
