/*
 * Stand-in for Google Cloud Storage, which cannot be had here. It answers the JSON-API calls the
 * storage client makes for the app's workers from the files in a folder (<dir>/<bucket>/<object>):
 * object metadata (GET /storage/v1/b/{bucket}/o/{object}) and its bytes (the same, or under
 * /download, with alt=media; Range honoured), 404 for a missing object. It serves HTTPS with the key in a PKCS#12 keystore;
 * runs reach it through the JVM's hosts file (storage.googleapis.com -> 127.0.0.1) and a trust
 * store holding its certificate. The OAuth token request of a service-account key's token_uri is
 * answered on plain HTTP at http://127.0.0.1:<tokenPort>/token.
 *
 * Run: java stubs/server/GcsServer.java <dir> <keystore.p12> <password> [httpsPort=443] [tokenPort=8092]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32C;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves only object reads: any method on an object path is answered as a read and no
 * Authorization header is checked, whereas Cloud Storage also takes uploads, deletes and bucket
 * calls and refuses requests without valid credentials.
 */
public class GcsServer {
    private final HttpsServer storage;
    private final HttpServer token;
    private final Path dir;

    public GcsServer(Path dir, Path keystore, String password, int httpsPort, int tokenPort) throws Exception {
        this.dir = dir;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        storage = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        storage.setHttpsConfigurator(new HttpsConfigurator(tls));
        storage.createContext("/storage/v1/b/", this::object);
        storage.createContext("/download/storage/v1/b/", this::object);
        storage.start();
        token = HttpServer.create(new InetSocketAddress("127.0.0.1", tokenPort), 0);
        // Every request gets the same fixed token and its body is ignored, whereas Google's token
        // endpoint checks the signed JWT assertion first.
        token.createContext("/token", exchange -> {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 200, "application/json",
                    "{\"access_token\":\"stub-token\",\"token_type\":\"Bearer\",\"expires_in\":3600}".getBytes(StandardCharsets.UTF_8));
        });
        token.start();
    }

    /** The token_uri a service-account key for this stand-in carries. */
    public String tokenUri() {
        return "http://127.0.0.1:" + token.getAddress().getPort() + "/token";
    }

    private void object(HttpExchange exchange) throws IOException {
        // [/download]/storage/v1/b/{bucket}/o/{object}
        String[] parts = exchange.getRequestURI().getRawPath().replaceFirst("^/download/", "/").split("/", 7);
        String query = exchange.getRequestURI().getRawQuery();
        if (parts.length < 7 || !"o".equals(parts[5])) {
            send(exchange, 404, "application/json", error(404));
            return;
        }
        String bucket = URLDecoder.decode(parts[4], StandardCharsets.UTF_8);
        String name = URLDecoder.decode(parts[6], StandardCharsets.UTF_8);
        Path file = dir.resolve(bucket).resolve(name).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/json", error(404));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        if (query != null && query.contains("alt=media")) {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                // Only the bytes=from-[to] form is read here, whereas Cloud Storage also honours a
                // suffix range such as bytes=-500.
                String[] span = range.substring(6).split("-", -1);
                int from = (int) Math.min(Long.parseLong(span[0]), data.length);
                int to = span[1].isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(span[1]), data.length - 1);
                if (from >= data.length) {
                    send(exchange, 416, "application/json", error(416));
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
                send(exchange, 206, "application/octet-stream", part);
            } else {
                send(exchange, 200, "application/octet-stream", data);
            }
            return;
        }
        send(exchange, 200, "application/json", metadata(bucket, name, data).getBytes(StandardCharsets.UTF_8));
    }

    private static String metadata(String bucket, String name, byte[] data) {
        String md5;
        try {
            md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CRC32C crc = new CRC32C();
        crc.update(data);
        long value = crc.getValue();
        byte[] crcBytes = {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
        String quoted = name.replace("\\", "\\\\").replace("\"", "\\\"");
        // Generation and metageneration are always 1 and contentType always
        // application/octet-stream, unlike Cloud Storage, which reports each object's own values
        // plus fields such as timeCreated.
        return "{\"kind\":\"storage#object\",\"id\":\"" + bucket + "/" + quoted + "/1\",\"name\":\"" + quoted
                + "\",\"bucket\":\"" + bucket + "\",\"generation\":\"1\",\"metageneration\":\"1\","
                + "\"contentType\":\"application/octet-stream\",\"size\":\"" + data.length + "\",\"md5Hash\":\"" + md5
                + "\",\"crc32c\":\"" + Base64.getEncoder().encodeToString(crcBytes) + "\"}";
    }

    private static byte[] error(int code) {
        return ("{\"error\":{\"code\":" + code + ",\"message\":\"" + (code == 404 ? "No such object" : "Error") + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void stop() {
        storage.stop(0);
        token.stop(0);
    }

    public static void main(String[] args) throws Exception {
        GcsServer s = new GcsServer(Paths.get(args[0]).toAbsolutePath(), Paths.get(args[1]), args[2],
                args.length > 3 ? Integer.parseInt(args[3]) : 443, args.length > 4 ? Integer.parseInt(args[4]) : 8092);
        System.out.println("storage stand-in on https://storage.googleapis.com (127.0.0.1), token_uri " + s.tokenUri());
    }
}
