// Stand-in for the game centre's servers, which can't be had here: one local process on
// 127.0.0.1 that answers what the app calls. HTTP on port 80 (routed by path), https on 443 (same
// handler, key target/stub-server/stub.p12 made by the build with keytool), the report host on
// 9070 (keeps what it is sent; GET /reports lists it) and both binary socket protocols on 9080.
//   java -cp target/stub-server StandIn [run|wait] [dir] [-parent]
// "run" (default) serves and writes dir/ready (or dir/failed when a port is taken); "wait" waits
// for one of them; -parent stops the server when the process that started it ends.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    static final char[] KEY_PASS = "changeit".toCharArray();
    static final InetAddress HOST = InetAddress.getLoopbackAddress();

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "run";
        File dir = new File(args.length > 1 ? args[1] : "target/stub-server");
        File ready = new File(dir, "ready"), failed = new File(dir, "failed");
        if (mode.equals("wait")) {
            for (int i = 0; i < 300 && !ready.exists() && !failed.exists(); i++) Thread.sleep(100);
            if (ready.exists()) return;
            System.err.println("stand-in: did not start: " + (failed.exists() ? Files.readString(failed.toPath()) : "no answer in 30 s"));
            System.exit(1);
        }
        ready.delete();
        failed.delete();
        Store store = new Store();
        int port = 80;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 64);
            http.createContext("/", ex -> http(store, ex));
            File key = new File(dir, "stub.p12");
            HttpsServer https = null;
            if (key.exists()) {
                https = HttpsServer.create(new InetSocketAddress(HOST, port = 443), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(tls(key)));
                https.createContext("/", ex -> http(store, ex));
            } else {
                System.err.println("stand-in: no " + key + ", so no https on 443");
            }
            HttpServer reports = HttpServer.create(new InetSocketAddress(HOST, port = 9070), 64);
            reports.createContext("/", ex -> reports(store, ex));
            ServerSocket socket = new ServerSocket(port = 9080, 64, HOST);
            for (HttpServer s : new HttpServer[] {http, https, reports}) {
                if (s == null) continue;
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = socket.accept();
                        new Thread(() -> socket(store, s)).start();
                    } catch (IOException e) {
                        System.err.println("stand-in 9080: " + e);
                    }
                }
            });
            t.start();
        } catch (IOException e) {
            String msg = "port " + port + " on " + HOST.getHostAddress() + " can't be had (" + e.getMessage()
                    + "); is another stand-in running?";
            System.err.println("stand-in: " + msg);
            dir.mkdirs();
            Files.writeString(failed.toPath(), msg);
            System.exit(2);
        }
        if (Arrays.asList(args).contains("-parent"))
            ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        dir.mkdirs();
        Files.writeString(ready.toPath(), "80 443 9070 9080\n");
        System.out.println("stand-in: serving on " + HOST.getHostAddress() + " ports 80, 443, 9070, 9080");
    }

    private static SSLContext tls(File key) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) { ks.load(in, KEY_PASS); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP (80, 443) --------------------------------------------------------------------

    private static void http(Store store, HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(p, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes(), file = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) file = multipart(body, type, p);
            else form(p, new String(body, StandardCharsets.UTF_8));
            String to = store.redirect(path);
            byte[] f = path.equals("/vcode.php") ? store.vcode(p.get("token")) : store.file(path);
            if (to != null) {
                ex.getResponseHeaders().set("Location", to);
                ex.sendResponseHeaders(302, -1);
            } else if (f != null) {
                serve(ex, path, f);
            } else {
                String[] s = path.toLowerCase().replaceAll("^/+|/+$", "").split("/+");
                String key = s.length < 2 ? "" : s[s.length - 2] + "/" + s[s.length - 1];
                Object r = store.api(key, p, file);
                send(ex, r == null ? 404 : 200, r == null ? Store.err(-404, "no such call: " + path) : r);
            }
        } catch (Exception e) {
            System.err.println("stand-in http: " + e);
        }
    }

    /** A file, with HTTP Range support (206, or 416 for a range out of the file). */
    private static void serve(HttpExchange ex, String path, byte[] f) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        Map<String, String> types = Map.of("html", "text/html; charset=utf-8", "css", "text/css", "js", "application/javascript",
                "png", "image/png", "zip", "application/zip", "apk", "application/vnd.android.package-archive", "php", "image/png");
        ex.getResponseHeaders().set("Content-Type", types.getOrDefault(ext, "application/octet-stream"));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = f.length - 1, code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            try {
                if (r[0].isEmpty()) from = Math.max(0, f.length - Integer.parseInt(r[1].trim()));
                else from = Integer.parseInt(r[0].trim());
                if (!r[0].isEmpty() && r.length > 1 && !r[1].isBlank()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            } catch (RuntimeException e) {
                from = -1;
            }
            if (from < 0 || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + f.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", "" + (to - from + 1));
        ex.sendResponseHeaders(code, head ? -1 : to - from + 1);
        try {
            if (!head) ex.getResponseBody().write(f, from, to - from + 1);
        } catch (IOException e) {
            // the client read the length and went away (KalaDownloader does that)
        }
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        byte[] b = Json.str(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static void form(Map<String, String> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e <= 0) continue;
            try {
                p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException x) {
                p.put(kv.substring(0, e), kv.substring(e + 1));
            }
        }
    }

    /** Text parts go into p; the first file part is returned. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) return null;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        byte[] file = null;
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String value = part.substring(h + 4).replaceAll("\r\n$", "");
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                if (file == null) file = bytes;
            } else {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** The report host: POST keeps the body (report lines), GET /reports lists what was kept. */
    private static void reports(Store store, HttpExchange ex) {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals("/reports")) {
                send(ex, 200, store.reports());
            } else {
                store.report(body);
                send(ex, 200, Json.o("result", 1));
            }
        } catch (IOException e) {
            System.err.println("stand-in 9070: " + e);
        }
    }

    // ---- port 9080: the notify socket and the framed protocol ------------------------------

    /**
     * Notify socket: u16 function, i32 length, text "k=v&k=v"; the reply is JSON text, then close.
     * Framed: u16 version, u16 type (both 1 for a post), i32 command, i32 request id, then params:
     * i32 key length, key, value chunks (i32 length, bytes) ending with i32 0; i32 0 ends the
     * params. Values are XOR-encoded with their 10-byte key appended. The reply: i32 command,
     * i32 request id, chunks, i32 0, i32 0; its text starts with 4 padding chars the client drops.
     * Integers are little-endian. The two are told apart by the second u16.
     */
    private static void socket(Store store, Socket s) {
        try (s) {
            s.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            int a = u16(in), b = u16(in);
            Map<String, String> p = new HashMap<>();
            if (a == b && a <= 1) {
                int cmd = i32(in), request = i32(in);
                for (int n; (n = i32(in)) != 0; ) {
                    String key = new String(read(in, n), StandardCharsets.UTF_8);
                    ByteArrayOutputStream v = new ByteArrayOutputStream();
                    for (int m; (m = i32(in)) != 0; ) v.write(read(in, m));
                    p.put(key, xor(v.toByteArray()));
                }
                out.write(frame(cmd, request, "0000" + Json.str(store.socket(cmd, p))));
            } else {
                String text = new String(read(in, b | u16(in) << 16), StandardCharsets.UTF_8);
                for (String kv : text.split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) p.put(kv.substring(0, e), kv.substring(e + 1));
                }
                out.write(Json.str(store.notify(a, p)).getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        } catch (IOException e) {
            System.err.println("stand-in 9080: " + e);
        }
    }

    private static int u16(DataInputStream in) throws IOException {
        int lo = in.readUnsignedByte();
        return lo | in.readUnsignedByte() << 8;
    }

    private static int i32(DataInputStream in) throws IOException {
        return u16(in) | u16(in) << 16;
    }

    private static byte[] read(DataInputStream in, int n) throws IOException {
        if (n < 0 || n > 1 << 20) throw new IOException("bad length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    /** Undoes utils/net/XOR: the last 10 bytes are the key, repeated over the rest. */
    static String xor(byte[] d) {
        if (d.length < 10) return "";
        byte[] v = new byte[d.length - 10];
        for (int i = 0; i < v.length; i++) v[i] = (byte) (d[i] ^ d[v.length + i % 10]);
        return new String(v, StandardCharsets.UTF_8);
    }

    /** Chunks of at most 8000 bytes, cut between UTF-8 characters (the client decodes each one). */
    private static byte[] frame(int cmd, int request, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(t.length + 4 * (t.length / 4000 + 8)).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(cmd).putInt(request);
        for (int i = 0, j; i < t.length; i = j) {
            j = Math.min(t.length, i + 8000);
            while (j < t.length && (t[j] & 0xC0) == 0x80) j--;
            b.putInt(j - i).put(t, i, j - i);
        }
        b.putInt(0).putInt(0);
        return Arrays.copyOf(b.array(), b.position());
    }
}
