/*
 * Stand-in for the app's own backend server: the API hosts (*.example, port 6060), the image CDN
 * hosts and the cloud upload service (port 80, same object store), and the legacy "radio" service
 * (host.example:8090). This file is the HTTP side: a small hand-written HTTP/1.1 server (JDK only)
 * bound to 127.0.0.2 on each port (127.0.0.1:80 is the card stand-in's), routing by path and ignoring the host; the work is in Backend.
 * A hand-written server because the upload answer needs a header spelled exactly "X-Reqid", which
 * com.sun.net.httpserver would rewrite.
 *
 * In-process: Main.Handle h = Main.start(); ... h.stop();
 * Alone:      java -cp <classes> standin.backend.Main [seed-file]
 * Host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 */
package standin.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Main {

    /** Port of every API URL in the app (http://api.*.example:6060/...). */
    public static final int API_PORT = 6060;
    /** Port of the CDN URLs (http://cdn.*.example/<key>) and of the upload service. */
    public static final int WEB_PORT = 80;
    /** Loopback address the stand-in binds; stubs/hosts maps every *.example name to it. */
    public static final String ADDRESS = "127.0.0.2";
    /** Port of the legacy service (http://host.example:8090/isCollected.m). */
    public static final int LEGACY_PORT = 8090;

    private Main() {
    }

    /** Starts on 127.0.0.2:6060, :80 and :8090 with the seed file found by {@link #findSeed()}. */
    public static Handle start() throws IOException {
        return start(new int[] {API_PORT, WEB_PORT, LEGACY_PORT}, findSeed());
    }

    /** Starts on the given ports (every port serves every path) with the given seed text file. */
    public static Handle start(int[] ports, File seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Handle h = new Handle(seed);
        try {
            for (int port : ports) {
                h.listen(port);
            }
        } catch (IOException e) {
            h.stop();
            throw e;
        }
        return h;
    }

    /** The seed: system property standin.seed, else stubs/standin/backend/seed.txt under the working dir. */
    public static File findSeed() {
        String p = System.getProperty("standin.seed");
        File f = new File(p != null ? p : "stubs/standin/backend/seed.txt");
        if (!f.isFile()) {
            throw new IllegalStateException("stand-in seed file not found: " + f.getAbsolutePath());
        }
        return f;
    }

    public static void main(String[] args) throws Exception {
        File seed = args.length > 0 ? new File(args[0]) : findSeed();
        final Handle h = start(new int[] {API_PORT, WEB_PORT, LEGACY_PORT}, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(h::stop));
        System.out.println("stand-in backend on " + ADDRESS + " ports " + API_PORT + ", " + WEB_PORT + ", "
                + LEGACY_PORT + " (seed " + seed + "); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    /** A running stand-in: its listeners and its state. */
    public static final class Handle {
        private final File seed;
        private volatile Backend backend;
        private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
        private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        private volatile boolean stopped;

        private Handle(File seed) throws IOException {
            this.seed = seed;
            reset();
        }

        /** Drops all state and loads the seed again, as at the start. */
        public void reset() throws IOException {
            Backend fresh = new Backend();
            if (seed != null) {
                fresh.loadSeed(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            }
            backend = fresh;
        }

        private void listen(int port) throws IOException {
            final ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), port), 64);
            sockets.add(ss);
            Thread t = new Thread(() -> {
                while (!stopped) {
                    try {
                        final Socket s = ss.accept();
                        pool.execute(() -> serve(s));
                    } catch (IOException e) {
                        if (!stopped && !ss.isClosed()) {
                            System.err.println("[standin] accept: " + e);
                        } else {
                            return;
                        }
                    }
                }
            }, "standin-backend-" + port);
            t.setDaemon(true);
            t.start();
        }

        /** The last verification code made for a mobile and function (10, 20, 30), or null. */
        public String verificationCode(String mobile, String function) {
            return backend.code(mobile, function);
        }

        /** Offers a newer version of the app (version/update.json), with its package and release note. */
        public void version(String version, String note) {
            backend.newVersion(version, note);
        }

        /** Stops listening and frees the ports. */
        public void stop() {
            stopped = true;
            for (ServerSocket ss : sockets) {
                try {
                    ss.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            pool.shutdownNow();
        }

        private void serve(Socket s) {
            try (Socket sock = s) {
                sock.setSoTimeout(30000);
                InputStream in = new BufferedInputStream(sock.getInputStream());
                OutputStream out = sock.getOutputStream();
                Req req = read(in, out);
                if (req == null) {
                    return;
                }
                Resp resp;
                try {
                    resp = backend.serve(req);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    resp = Resp.json(Json.write(Json.obj("error", "服务器内部错误", "error_code", 1000)));
                }
                write(out, req, resp);
            } catch (SocketException e) {
                // client went away
            } catch (IOException e) {
                if (!stopped) {
                    System.err.println("[standin] " + e);
                }
            }
        }
    }

    /** One request as the backend sees it. */
    static final class Req {
        String method;
        String path;
        String query = "";
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];
        /** Query string and form body (or multipart text fields), percent-decoded leniently. */
        final Map<String, String> p = new LinkedHashMap<String, String>();
        /** Multipart parts by field name. */
        final Map<String, Part> parts = new LinkedHashMap<String, Part>();

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;
    }

    /** One reply: status, content type, extra headers (names kept exactly as given), body. */
    static final class Resp {
        int status = 200;
        String reason = "OK";
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Resp json(String text) {
            return of("application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String text) {
            return of("text/html;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp of(String type, byte[] body) {
            Resp r = new Resp();
            r.type = type;
            r.body = body;
            return r;
        }

        Resp status(int code, String why) {
            status = code;
            reason = why;
            return this;
        }
    }

    private static Req read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] rl = line.split(" ");
        if (rl.length < 2) {
            return null;
        }
        Req r = new Req();
        r.method = rl[0].toUpperCase(Locale.ROOT);
        String target = rl[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        if (q >= 0) {
            r.query = target.substring(q + 1);
            target = target.substring(0, q);
        }
        r.path = normalise(target);
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            if (c > 0) {
                r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = r.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = line(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
                if (n == 0) {
                    while ((h = line(in)) != null && !h.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                b.write(readN(in, n));
                line(in);
            }
            r.body = b.toByteArray();
        } else if (r.header("content-length") != null) {
            r.body = readN(in, Integer.parseInt(r.header("content-length").trim()));
        }
        Forms.parse(r);
        return r;
    }

    /** Strips the leading slash and collapses "//" (the old client sends "/publish/classic.json"). */
    static String normalise(String path) {
        String p = path.replace('\\', '/');
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
            if (b.size() > 65536) {
                throw new IOException("header line too long");
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        // raw bytes as ISO-8859-1, as Forms.addPairs reads them (a JVM client sends non-ASCII query text unescaped)
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(buf, off, n - off);
            if (k < 0) {
                throw new IOException("body cut short");
            }
            off += k;
        }
        return buf;
    }

    private static void write(OutputStream out, Req req, Resp resp) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(resp.status).append(' ').append(resp.reason).append("\r\n");
        if (resp.type != null) {
            sb.append("Content-Type: ").append(resp.type).append("\r\n");
        }
        for (Map.Entry<String, String> e : resp.headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        byte[] body = resp.body == null ? new byte[0] : resp.body;
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        // Every reply closes the connection, so each socket carries exactly one request. Plain
        // HTTP/1.1 keeps a connection open for further requests unless one side sends this header.
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(req.method)) {
            out.write(body);
        }
        out.flush();
    }

    /** Form and multipart decoding. */
    static final class Forms {
        private Forms() {
        }

        static void parse(Req r) {
            addPairs(r.p, r.query);
            String type = r.header("content-type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart(r, type);
            } else if (r.body.length > 0) {
                addPairs(r.p, new String(r.body, StandardCharsets.ISO_8859_1));
            }
        }

        /** Splits on '&' and the first '='; later values win. Text is raw bytes as ISO-8859-1. */
        static void addPairs(Map<String, String> into, String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(k).trim(), decode(v));
            }
        }

        /** Lenient UTF-8 percent-decoding: '+' is a space, a bad '%' sequence stays as it is. */
        static String decode(String raw) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '+') {
                    b.write(' ');
                } else if (c == '%' && i + 2 < raw.length()
                        && hex(raw.charAt(i + 1)) >= 0 && hex(raw.charAt(i + 2)) >= 0) {
                    b.write(hex(raw.charAt(i + 1)) * 16 + hex(raw.charAt(i + 2)));
                    i += 2;
                } else {
                    b.write(c & 0xff);
                }
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        private static int hex(char c) {
            return Character.digit(c, 16);
        }

        private static void multipart(Req r, String type) {
            String boundary = null;
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] body = r.body;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipCrlf(body, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4;
                int next = indexOf(body, delim, dataStart);
                if (next < 0) {
                    break;
                }
                int dataEnd = next;
                if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                    dataEnd -= 2;
                }
                Part p = new Part();
                for (String hl : head.split("\r\n")) {
                    String low = hl.toLowerCase(Locale.ROOT);
                    if (low.startsWith("content-disposition:")) {
                        p.name = attr(hl, "name");
                        p.filename = attr(hl, "filename");
                    } else if (low.startsWith("content-type:")) {
                        p.type = hl.substring(13).trim();
                    }
                }
                p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                if (p.name != null) {
                    r.parts.put(p.name, p);
                    if (p.filename == null) {
                        r.p.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String header, String name) {
            for (String piece : header.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(name + "=")) {
                    String v = piece.substring(name.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
            return null;
        }

        private static int skipCrlf(byte[] b, int i) {
            if (i < b.length && b[i] == '\r') {
                i++;
            }
            if (i < b.length && b[i] == '\n') {
                i++;
            }
            return i;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
