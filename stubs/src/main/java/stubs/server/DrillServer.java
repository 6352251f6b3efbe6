// Stands in for the daily-drill micro-service (server type SA101002) and the file server, on loopback HTTP.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every path of NetConstant: {@code /api/v1/daily-drill/...} (answers in the envelope
 * {@code {"success","code","msg","data"}}), the multipart upload {@code .../file/upload/...} (data = URL of the
 * file) and {@code GET /XHFileServer/files/<id>/<name>} (raw bytes). Pupils are told apart by the UserId and
 * SchoolId headers. Start: {@code java stubs.server.DrillServer [port] [stateDir]}, or {@link #start} in a test.
 */
public final class DrillServer {
    private static final String API = "/api/v1/daily-drill/", FILES = "/XHFileServer/files/";
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final DrillStore store;
    private final File filesDir;

    private DrillServer(int port, File stateDir) throws IOException {
        if (stateDir != null && !stateDir.isDirectory() && !stateDir.mkdirs()) throw new IOException("cannot create " + stateDir);
        store = new DrillStore(stateDir);
        filesDir = stateDir != null ? new File(stateDir, "files") : Files.createTempDirectory("drill-files").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port); stateDir null keeps the state in memory only. */
    public static DrillServer start(int port, File stateDirOrNull) throws IOException {
        return new DrillServer(port, stateDirOrNull);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        DrillServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : null);
        System.out.println("stub server: " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/file/upload/")) { upload(ex); return; }
            if (path.startsWith(FILES)) { download(ex, path.substring(FILES.length())); return; }
            int i = path.indexOf(API);
            if (i < 0) { send(ex, 404, envelope(false, 404, "no such path: " + path, null)); return; }
            JsonObject p = params(ex);
            String user = header(ex, "UserId", DrillStore.str(p, "UserId", "0"));
            String school = header(ex, "SchoolId", "0");
            try {
                JsonElement data;
                synchronized (store) { data = store.call(path.substring(i + API.length()).replaceAll("/+$", ""), school, user, p); }
                send(ex, 200, envelope(true, 0, "success", data));
            } catch (DrillStore.ApiError e) {
                send(ex, e.code == 404 ? 404 : 200, envelope(false, e.code, e.getMessage(), null));
            } catch (java.time.DateTimeException e) {
                send(ex, 200, envelope(false, 400, "bad date or month: " + e.getMessage(), null));
            }
        } catch (RuntimeException e) {
            send(ex, 500, envelope(false, 500, String.valueOf(e), null));
        }
    }

    /** Query parameters, plus the members of a JSON object body (POST bodies, and GET bodies if a client sends them). */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            p.addProperty(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String header(HttpExchange ex, String name, String def) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.isBlank() ? def : v.trim();
    }

    /** Stores the first file part of a multipart body (or a raw body) and answers the URL it is served at. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes(), content = body;
        String name = "upload.bin", type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            content = null;
            for (int pos = indexOf(body, delimiter, 0); pos >= 0 && content == null; ) {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
                if (end < 0) break;
                Matcher m = FILENAME.matcher(new String(body, pos, headEnd - pos, StandardCharsets.UTF_8));
                if (m.find()) { name = m.group(1); content = Arrays.copyOfRange(body, headEnd + 4, end); }
                pos = end + 2;
            }
            if (content == null) { send(ex, 400, envelope(false, 400, "no file part", null)); return; }
        }
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) name = "upload" + name;
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        File f = new File(new File(filesDir, id), name);
        Files.createDirectories(f.getParentFile().toPath());
        Files.write(f.toPath(), content);
        String host = header(ex, "Host", baseUrl().substring("http://".length()));
        send(ex, 200, envelope(true, 0, "success", gson.toJsonTree("http://" + host + FILES + id + "/" + name)));
    }

    private void download(HttpExchange ex, String rest) throws IOException {
        File f = new File(filesDir, rest).getCanonicalFile();
        if (!f.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, envelope(false, 404, "no such file", null));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) { Files.copy(f.toPath(), out); }
    }

    private String envelope(boolean success, int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return gson.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
