package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, on loopback: the HTTP servers of the Publish profile
 * (server.example:8046/8086/8056/8016/8006/8106), useracc.example:8054, the hosts on port 80
 * (service.example comments and feedback, app-server.example update check) and the "dream"
 * socket server on 9988. State lives in memory ({@link State}); nothing is canned.
 *
 * Admin: every admin call goes to http://127.0.0.1:8046/admin/..., so an instance loaded by
 * another class loader (each Robolectric sandbox loads its own copy) or a separate process
 * reaches the one that holds the ports.
 */
public class Backend {

    static final int[] HTTP_PORTS = {8046, 8086, 8056, 8016, 8006, 8106, 8054, 80};
    static final int SOCKET_PORT = 9988;
    static final String ADMIN = "http://127.0.0.1:8046/admin/";

    private static Backend running;

    private final List<HttpServer> servers = new ArrayList<>();
    private Hub hub;

    /** Starts the servers, or returns the running instance; ports already held here or elsewhere are used as they are. */
    public static synchronized Backend start() {
        if (running != null && (!running.servers.isEmpty() || held())) {
            return running;
        }
        Backend b = new Backend();
        try {
            b.open();
        } catch (BindException e) {
            log("ports in use, using the backend that holds them");
            b.close();
        } catch (IOException e) {
            b.close();
            throw new IllegalStateException(e);
        }
        running = b;
        return b;
    }

    /** Whether another process still holds the ports that a borrowed instance uses (it may have ended since). */
    private static boolean held() {
        try (java.net.Socket s = new java.net.Socket(InetAddress.getLoopbackAddress(), HTTP_PORTS[0])) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void stop() {
        close();
        synchronized (Backend.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        log("running; admin at " + ADMIN + " (smsCode?phone=, ...)");
        Thread.currentThread().join();
    }

    private void open() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        final State state = new State();
        HttpServer first = HttpServer.create(new InetSocketAddress(lo, HTTP_PORTS[0]), 50);
        servers.add(first);
        hub = new Hub(state, new java.net.ServerSocket(SOCKET_PORT, 50, lo));
        state.hub = hub;
        for (int i = 1; i < HTTP_PORTS.length; i++) {
            try {
                servers.add(HttpServer.create(new InetSocketAddress(lo, HTTP_PORTS[i]), 50));
            } catch (BindException e) {
                log("port " + HTTP_PORTS[i] + " is in use, not served");
            }
        }
        for (final HttpServer s : servers) {
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(state, ex);
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(Hub.daemons("standin-http")));
            s.start();
        }
        hub.start();
        log("listening on 127.0.0.1 ports 8046 8086 8056 8016 8006 8106 8054 80 and socket 9988");
    }

    private void close() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (hub != null) {
            hub.close();
            hub = null;
        }
    }

    static void log(String msg) {
        System.out.println("[standin] " + msg);
    }

    // ------------------------------------------------------------------ admin (tests and runs)

    /** The register (or password) SMS code last sent to this phone, or "" if none. */
    public String smsCode(String phone) {
        return admin("smsCode", "phone", phone);
    }

    /** The uid of a registered phone, or "". */
    public String uid(String phone) {
        return admin("uid", "phone", phone);
    }

    /** The coins of a user. */
    public int coins(String uid) {
        return Integer.parseInt(admin("coins", "uid", uid));
    }

    /** Offers an app update (the file is served for download); returns its MD5. */
    public String offerUpdate(int versionCode, String versionName, String title, String detail,
                              boolean force, byte[] file) {
        return post("offerUpdate", file, "versionCode", String.valueOf(versionCode), "versionName", versionName,
                "title", title, "detail", detail, "force", String.valueOf(force));
    }

    /** Adds (or replaces) a teacher; grade 1 primary, 2 junior, 3 senior; subject 1..9. */
    public void addTeacher(String teacherId, String name, int grade, int subject, boolean online) {
        admin("addTeacher", "id", teacherId, "name", name, "grade", String.valueOf(grade),
                "subject", String.valueOf(subject), "online", online ? "1" : "0");
    }

    /** Sets a teacher's online flag and teaching status (0 free, 1 tutoring, 2 busy). */
    public void setTeacher(String teacherId, boolean online, int status) {
        admin("setTeacher", "id", teacherId, "online", online ? "1" : "0", "status", String.valueOf(status));
    }

    /** Sends one JSON frame to every socket connection of a user. */
    public void push(String uid, String json) {
        admin("push", "uid", uid, "json", json);
    }

    /** Adds a message (type 1 system, 2 questions); uid null makes a public one. */
    public void addMessage(String uid, int type, String cmd, String text) {
        admin("message", "uid", uid == null ? "" : uid, "type", String.valueOf(type), "cmd", cmd, "text", text);
    }

    /** Moves the server clock by whole days (sign-in days). */
    public void shiftDays(int days) {
        admin("shiftDays", "days", String.valueOf(days));
    }

    /** The last tutoring order of a user as JSON, or "". */
    public String lastOrder(String uid) {
        return admin("lastOrder", "uid", uid);
    }

    /** Answers a feedback entry as the service team. */
    public void replyFeedback(int id, String text) {
        admin("replyFeedback", "id", String.valueOf(id), "text", text);
    }

    /** How order/wonderfull answers: "" the lessons, "empty" an empty list (a new list version), "fail" HTTP 404. */
    public void wonderful(String mode) {
        admin("wonderful", "mode", mode);
    }

    /** Connects a second socket connection that acts as this teacher and goes online. */
    public TeacherClient teacher(String teacherId) throws IOException {
        TeacherClient t = new TeacherClient(teacherId);
        t.online();
        return t;
    }

    static String admin(String cmd, String... kv) {
        return post(cmd, null, kv);
    }

    private static String post(String cmd, byte[] body, String... kv) {
        StringBuilder q = new StringBuilder(ADMIN).append(cmd).append('?');
        for (int i = 0; i < kv.length; i += 2) {
            q.append(kv[i]).append('=').append(enc(kv[i + 1])).append('&');
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("admin " + cmd + ": HTTP " + c.getResponseCode());
            }
            return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("admin " + cmd, e);
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One request: port, method, path, merged query and form fields, uploaded files, headers. */
    static class Req {
        int port;
        String method;
        String path;
        Headers headers;
        byte[] body;
        final Map<String, String> q = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        String h(String k) {
            String v = headers.getFirst(k);
            return v == null ? "" : v;
        }

        /** The path segment after a prefix, e.g. the uid of /v2/consumer/{uid}. */
        String tail(String prefix) {
            return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }
    }

    /** A file answer: bytes and content type. */
    static class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static void serve(State state, HttpExchange ex) throws IOException {
        Req r = new Req();
        r.port = ex.getLocalAddress().getPort();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.headers = ex.getRequestHeaders();
        r.body = readAll(ex.getRequestBody());
        form(r.q, ex.getRequestURI().getRawQuery());
        String ct = r.h("Content-Type");
        if (ct.toLowerCase().contains("multipart/")) {
            multipart(r, ct);
        } else if (!r.path.startsWith("/admin/") && !r.path.startsWith("/update/")) {
            form(r.q, new String(r.body, StandardCharsets.UTF_8));
        }
        Object out;
        int status = 200;
        try {
            out = state.http(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = State.err(-1, "服务器错误");
            status = 500;
        }
        byte[] data;
        String type = "application/json; charset=utf-8";
        if (out == null) {
            status = 404;
            // "error" is what the app's VolleyErrorHelper shows for a 401, 404 or 422.
            data = ascii("{\"responseNo\":-1,\"responseMsg\":\"not found\",\"error\":\"没有找到内容\"}").getBytes(StandardCharsets.UTF_8);
        } else if (out instanceof Blob) {
            data = ((Blob) out).data;
            type = ((Blob) out).type;
            String range = r.h("Range");
            if (range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), data.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                data = java.util.Arrays.copyOfRange(data, from, data.length);
                status = 206;
            }
        } else if (out instanceof String && ((String) out).startsWith("<")) {
            data = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            // Non-ASCII as JSON unicode escapes: the app's Volley (1.0.6) looks up "Content-Type" case-sensitively, finds the
            // JDK server's "Content-type" no match and reads the body as ISO-8859-1.
            data = ascii(out instanceof String ? (String) out : State.GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    /**
     * JSON answers have every non-ASCII character as a \\uXXXX escape, so a client that reads the body as ISO-8859-1 still gets the text: the JDK server sends the
     * header as "Content-type", which Volley's StringRequest does not find.
     */
    static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char ch : json.toCharArray()) {
            b.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        }
        return b.toString();
    }

    static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
    }

    /** multipart/form-data, read leniently (headers as the app's senders write them). */
    static void multipart(Req r, String ct) {
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;
                byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        r.files.put(name, part);
                    } else {
                        r.q.put(name, new String(part, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String piece : head.split("[;\r\n]")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith("content-disposition:")) {
                t = t.substring(20).trim();
            }
            if (t.startsWith(key + "=")) {
                return t.substring(key.length() + 1).replace("\"", "").trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = from; i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (a[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }
}
