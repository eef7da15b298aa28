// Stand-in for the Twitter API servers (api.twitter.com and the media hosts) that the Twitter Kit stand-in and the
// downloads talk to. JDK only (com.sun.net.httpserver); binds 127.0.0.1.
//   POST /oauth2/token              HTTP Basic consumer key:secret + grant_type=client_credentials -> bearer token (else 403)
//   GET  /1.1/statuses/show.json?id=N  needs "Authorization: Bearer <token>" (else 401); serves <dataDir>/N.json as is (else 404)
//   GET  /<any other path>          the file <dataDir>/<path> (else 404), with Content-Length and Range (206) support
// Run: java stubs/server/TwitterApiServer.java <port> <consumerKey> <consumerSecret> <dataDir>   (port 0 = any free port)
// Tests: TwitterApiServer s = TwitterApiServer.start(0, key, secret, dir); ... s.baseUrl() ...; s.stop();
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterApiServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Map<String, String> TYPES = Map.of(
            "mp4", "video/mp4", "m3u8", "application/x-mpegURL", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "png", "image/png", "gif", "image/gif", "webp", "image/webp", "json", "application/json;charset=utf-8");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String consumerKey;
    private final String consumerSecret;
    private final Path dataDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private TwitterApiServer(int port, String consumerKey, String consumerSecret, Path dataDir) throws IOException {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.dataDir = dataDir.toAbsolutePath().normalize();
        // Listens on loopback over plain HTTP, while the Twitter API it imitates answers only over
        // HTTPS on public hosts.
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "TwitterApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) answering for that key and secret, serving dataDir. */
    public static TwitterApiServer start(int port, String consumerKey, String consumerSecret, Path dataDir)
            throws IOException {
        TwitterApiServer s = new TwitterApiServer(port, consumerKey, consumerSecret, dataDir);
        s.server.start();
        return s;
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the system property twitter.api.url and the media URLs' base. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: java TwitterApiServer.java <port> <consumerKey> <consumerSecret> <dataDir>");
            System.exit(2);
        }
        TwitterApiServer s = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("TwitterApiServer listening on " + s.baseUrl() + ", serving " + s.dataDir);
        new CountDownLatch(1).await();
    }

    /**
     * No rate limits are kept here, while Twitter answers with status 429 once an endpoint's limit
     * for its time window is used up.
     */
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/oauth2/token")) {
                token(ex, method);
            } else if (path.equals("/1.1/statuses/show.json")) {
                show(ex, method);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                file(ex, path);
            } else {
                json(ex, 405, error(405, "Method not allowed"));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void token(HttpExchange ex, String method) throws IOException {
        if (!method.equals("POST")) {
            json(ex, 405, error(405, "Method not allowed"));
            return;
        }
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!credentialsMatch(ex.getRequestHeaders().getFirst("Authorization"))) {
            json(ex, 403, error(99, "Unable to verify your credentials"));
        } else if (!body.contains("grant_type=client_credentials")) {
            json(ex, 403, error(170, "Missing required parameter: grant_type"));
        } else {
            // Issues a fresh token on every call and never drops one. Twitter instead returns the
            // same bearer token for an app on repeated requests until that token is invalidated.
            byte[] raw = new byte[24];
            random.nextBytes(raw);
            String token = "AAAA" + HexFormat.of().formatHex(raw);
            tokens.add(token);
            json(ex, 200, "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
        }
    }

    private boolean credentialsMatch(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon >= 0
                    && URLDecoder.decode(pair.substring(0, colon), StandardCharsets.UTF_8).equals(consumerKey)
                    && URLDecoder.decode(pair.substring(colon + 1), StandardCharsets.UTF_8).equals(consumerSecret);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void show(HttpExchange ex, String method) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) {
            json(ex, 405, error(405, "Method not allowed"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || !tokens.contains(auth.substring(7).trim())) {
            json(ex, 401, error(89, "Invalid or expired token."));
            return;
        }
        String id = query(ex.getRequestURI().getRawQuery(), "id");
        Path file = id != null && id.matches("\\d+") ? dataDir.resolve(id + ".json") : null;
        if (file == null || !Files.isRegularFile(file)) {
            json(ex, 404, error(144, "No status found with that ID."));
            return;
        }
        // The stored JSON goes back unchanged whatever other query parameters come with the id,
        // while Twitter shapes the status by parameters such as tweet_mode=extended.
        send(ex, 200, "application/json;charset=utf-8", Files.readAllBytes(file));
    }

    private void file(HttpExchange ex, String path) throws IOException {
        Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)
                || !file.toRealPath().startsWith(dataDir.toRealPath())) {
            json(ex, 404, error(34, "Sorry, that page does not exist."));
            return;
        }
        long length = Files.size(file);
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) { // bytes=-n: the last n bytes
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                json(ex, 416, error(416, "Requested range not satisfiable"));
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String name = file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext, "application/octet-stream"));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}";
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
