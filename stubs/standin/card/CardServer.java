/*
 * Stand-in for the Wi-Fi SD card device: the card's own HTTP server that the card browser,
 * downloads, auto-upload and card settings talk to (com.lz.share.EZShare, com.lz.util.EZNetUtil,
 * the com.lz.share SAX handlers). Serves both firmware variants the app handles (type 0:
 * /client, /config, /publicdir/sendurl, /logout; type 1: /pdclient.cgi) on 127.0.0.1 from a
 * folder of pictures. Plain JDK, no device code.
 */
package standin.card;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The card's HTTP server. Layout of the folder it is handed: {@code <root>/DCIM/<FOLDER>/<files>}
 * are the media folders (name = sub-folder name, path = {@code /DCIM/<FOLDER>}); the whole root is
 * the file view (GETFILELIST). Originals are served at {@code /sd/<path below root>} with HEAD and
 * Range, at about a card's Wi-Fi rate. Card type 0 answers the firmware requests, card type 1 the
 * {@code /pdclient.cgi} ones; the Wi-Fi, repeater, password and slot settings live in
 * {@link #settings()}.
 */
public class CardServer {

    /** Bytes a second that originals are sent at: a card's Wi-Fi is slow, and large pictures take time. */
    private static final long RATE = 2 << 20;

    /** Photo extensions: JPEG plus the RAW list of EZShare. */
    private static final List<String> PHOTO = Arrays.asList(".JPG", ".JPEG", ".RAW", ".CRW", ".DCR",
            ".MRW", ".ORF", ".RAF", ".X3F", ".NEF", ".KDC", ".PTX", ".PEF", ".CR2", ".TIF", ".MOS", ".K25",
            ".MEF", ".MPO", ".SRF", ".SR2", ".DNG", ".ARW", ".RW2", ".BAY", ".DCS", ".DRF", ".NRW", ".RWL",
            ".SRW", ".3FR", ".PNG", ".TIFF", ".BMP");
    /** Video extensions: the VIDEO list of EZShare. */
    private static final List<String> VIDEO = Arrays.asList(".AVI", ".MOV", ".MP4", ".MPG", ".MTS", ".ASF",
            ".3GP", ".RMVB", ".WMV", ".MPEG", ".MPE", ".MPG4", ".M4V", ".M4U");

    private final File root;
    private final int port;
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile int cardType;
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts a type 0 (firmware) card serving {@code folder} on 127.0.0.1:{@code port}. */
    public static CardServer start(File folder, int port) throws IOException {
        return start(folder, port, 0);
    }

    /** Starts a card of {@code cardType} 0 (firmware, /client...) or 1 (/pdclient.cgi). */
    public static CardServer start(File folder, int port, int cardType) throws IOException {
        return new CardServer(folder, port, cardType);
    }

    /** Runs the card alone: {@code [folder] [port] [cardType]}, defaults pictures folder, 80, 0. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/standin/card/pictures");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int type = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        CardServer card = start(folder, port, type);
        System.out.println("card stand-in (type " + type + ") serving " + card.root + " on http://127.0.0.1:" + card.port);
    }

    private CardServer(File folder, int port, int cardType) throws IOException {
        this.root = folder.getAbsoluteFile();
        reset(cardType);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "card-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Back to a new card of {@code cardType}: its first settings, no requests seen. */
    public void reset(int cardType) {
        this.cardType = cardType;
        settings.clear();
        requests.clear();
        settings.put("ssid", "STUBCARD");
        settings.put("password", "12345678");
        settings.put("auth", "admin");
        settings.put("channel", "6");
        settings.put("mac", "00:11:22:33:44:55");
        settings.put("repeater", "0");
        settings.put("wanstat", "");
        for (int i = 1; i <= 3; i++) {
            settings.put("repeater_ap" + i, "");
            settings.put("repeater_pwd" + i, "");
            settings.put("repeater_ty" + i, "");
        }
        settings.put("mode", "SD");
        settings.put("coreVersion", "1.0.0");
        settings.put("resVersion", "1.0.0");
        settings.put("speed", "-C10");
        settings.put("holeVersion", "XX1701-STUB");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    /** 0 firmware card, 1 /pdclient.cgi card; the app re-detects it only after EZShare.wifichange2. */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Live settings: ssid, password (Wi-Fi), auth (admin/login password), channel, mac, repeater,
     * wanstat, repeater_ap1..3, repeater_pwd1..3, repeater_ty1..3, mode (SD|USB), coreVersion,
     * resVersion, speed, holeVersion. Config writes of the app change them.
     */
    public Map<String, String> settings() {
        return settings;
    }

    /** Every request seen, as "METHOD path?query" (raw). */
    public List<String> requests() {
        return requests;
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> q = params(query);
            String command = q.get("command");
            if (command == null) command = "";
            command = command.toLowerCase(Locale.ROOT);
            boolean f = cardType == 0;

            if (path.startsWith("/sd/")) {
                serveFile(ex, fileAt(decode(path.substring(4))));
            } else if ("thumb".equals(command) && (path.equals("/client") || path.equals("/pdclient.cgi"))) {
                serveFile(ex, thumbFile(q));
            } else if (path.equals("/client") && command.equals("getfilelist")) {
                xml(ex, fileList(q.get("dir")));
            } else if (path.equals("/client") && f) {
                client(ex, command, q);
            } else if (path.equals("/config") && f) {
                if (q.containsKey("reset")) {
                    xml(ex, "<response><reset>1</reset></response>");
                } else {
                    if (q.containsKey("ssid")) {
                        put("ssid", q.get("ssid"));
                        put("password", q.get("pass"));
                        put("channel", q.get("channel"));
                        put("auth", q.get("auth"));
                    }
                    xml(ex, deviceXml());
                }
            } else if (path.equals("/publicdir/sendurl") && f) {
                xml(ex, login(q.get("password")));
            } else if (path.equals("/logout") && f) {
                xml(ex, "<response><logout>1</logout></response>");
            } else if (path.equals("/pdclient.cgi") && !f) {
                pdclient(ex, command, q);
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    /** Type 0 {@code /client?command=...}. */
    private void client(HttpExchange ex, String command, Map<String, String> q) throws IOException {
        switch (command) {
            case "devicemac":
                xml(ex, "<response><device><mac>" + esc(settings.get("mac")) + "</mac></device></response>");
                break;
            case "getfolders":
                xml(ex, folders(intParam(q, "foldertype", 0)));
                break;
            case "getfiles":
                xml(ex, files(q));
                break;
            case "maxtime":
                xml(ex, maxTime(0));
                break;
            case "getallfiles":
                xml(ex, allFiles(intParam(q, "filetype", 0), longParam(q, "ctime", 0), q.get("filename")));
                break;
            case "version":
                xml(ex, versionXml());
                break;
            default:
                notFound(ex);
        }
    }

    /** Type 1 {@code /pdclient.cgi[?command=...]}. */
    private void pdclient(HttpExchange ex, String command, Map<String, String> q) throws IOException {
        switch (command) {
            case "":
                xml(ex, "<response><version>1</version></response>");
                break;
            case "devicemac":
                xml(ex, "<response><device><mac>" + esc(settings.get("mac")) + "</mac></device></response>");
                break;
            case "login":
                xml(ex, login(q.get("password")));
                break;
            case "logout":
                xml(ex, "<response><logout>1</logout></response>");
                break;
            case "getfolders":
                xml(ex, folders(intParam(q, "foldertype", 0)));
                break;
            case "getfiles":
                xml(ex, files(q));
                break;
            case "maxtime":
                xml(ex, maxTime(intParam(q, "filetype", 0)));
                break;
            case "getallfiles":
                xml(ex, allFiles(intParam(q, "filetype", 0), longParam(q, "filetime", 0), q.get("filename")));
                break;
            case "version":
                xml(ex, versionXml());
                break;
            case "gconfig":
                xml(ex, deviceXml());
                break;
            case "sconfig":
                for (String key : new String[] {"auth", "ssid", "password", "channel", "repeater"}) {
                    put(key, q.get(key));
                }
                for (int i = 1; i <= 3; i++) {
                    put("repeater_ap" + i, q.get("repeater_ap" + i));
                    put("repeater_pwd" + i, q.get("repeater_pwd" + i));
                    put("repeater_ty" + i, q.get("repeater_ty" + i));
                }
                xml(ex, "<response><sconfig>1</sconfig></response>");
                break;
            case "reboot":
                xml(ex, "<response><reboot>1</reboot></response>");
                break;
            case "getcardmode":
                xml(ex, "<response><mode>" + settings.get("mode") + "</mode></response>");
                break;
            case "setcardmode":
                String mode = q.get("mode");
                if (mode == null) {
                    notFound(ex);
                    return;
                }
                settings.put("mode", mode.toUpperCase(Locale.ROOT));
                xml(ex, "<response><mode>" + esc(settings.get("mode")) + "</mode></response>");
                break;
            default:
                notFound(ex);
        }
    }

    // ------------------------------------------------------------------ replies

    private String login(String password) {
        boolean ok = password != null && password.equals(settings.get("auth"));
        return "<response><clientLogin>" + (ok ? "1" : "-1") + "</clientLogin></response>";
    }

    private String deviceXml() {
        StringBuilder sb = new StringBuilder("<response><device>");
        tag(sb, "ssid", settings.get("ssid"));
        tag(sb, "password", settings.get("password"));
        tag(sb, "auth", settings.get("auth"));
        tag(sb, "chanel", settings.get("channel"));
        tag(sb, "mac", settings.get("mac"));
        tag(sb, "repeater", settings.get("repeater"));
        tag(sb, "wanstat", settings.get("wanstat"));
        for (int i = 1; i <= 3; i++) {
            tag(sb, "repeater_ap" + i, settings.get("repeater_ap" + i));
            tag(sb, "repeater_pwd" + i, settings.get("repeater_pwd" + i));
            tag(sb, "repeater_ty" + i, settings.get("repeater_ty" + i));
        }
        return sb.append("</device></response>").toString();
    }

    private String versionXml() {
        StringBuilder sb = new StringBuilder("<response>");
        tag(sb, "coreVersion", settings.get("coreVersion"));
        tag(sb, "resVersion", settings.get("resVersion"));
        tag(sb, "speed", settings.get("speed"));
        tag(sb, "holeVersion", settings.get("holeVersion"));
        return sb.append("</response>").toString();
    }

    /**
     * Media folders having files of the type (0 photo, 1 video). Type 1 cards list first a folder
     * for the whole DCIM (the app skips the first folder of such a card when matching new photos).
     */
    private String folders(int type) {
        StringBuilder sb = new StringBuilder("<response>");
        List<Media> all = media();
        if (cardType == 1) {
            int count = 0;
            for (Media m : all) if (m.type == type) count++;
            if (count > 0) folder(sb, type, "DCIM", "/DCIM", count);
        }
        for (File dir : mediaFolders()) {
            int count = 0;
            for (Media m : all) if (m.type == type && m.folder.equals(dir.getName())) count++;
            if (count > 0) folder(sb, type, dir.getName(), "/DCIM/" + dir.getName(), count);
        }
        return sb.append("</response>").toString();
    }

    private void folder(StringBuilder sb, int type, String name, String path, int count) {
        sb.append("<folder type=\"").append(type).append("\">");
        tag(sb, "name", name);
        tag(sb, "fileCount", String.valueOf(count));
        tag(sb, "path", path);
        sb.append("</folder>");
    }

    /** GetFiles: folderDir is the folder name (type 0) or its path (type 1), pages 1-based. */
    private String files(Map<String, String> q) {
        String dir = q.get("folderdir");
        if (dir == null) dir = "";
        int show = intParam(q, "showfiletype", 2);
        int pageId = Math.max(1, intParam(q, "pageid", 1));
        int pageNum = intParam(q, "pagenum", Integer.MAX_VALUE);
        if (pageNum <= 0) pageNum = Integer.MAX_VALUE;
        String name = dir;
        if (dir.startsWith("/")) {
            name = dir.equalsIgnoreCase("/DCIM") ? null : dir.substring(dir.lastIndexOf('/') + 1);
        }
        List<Media> list = new ArrayList<Media>();
        for (Media m : media()) {
            if ((show == 2 || m.type == show) && (name == null || m.folder.equals(name))) list.add(m);
        }
        long from = (long) (pageId - 1) * pageNum;
        StringBuilder sb = new StringBuilder("<response>");
        for (int i = 0; i < list.size(); i++) {
            if (i >= from && i < from + pageNum) photo(sb, list.get(i));
        }
        return sb.append("</response>").toString();
    }

    /** Files of the type newer than (ctime, filename), ascending by time then name. */
    private String allFiles(int type, long ctime, String filename) {
        List<Media> list = new ArrayList<Media>();
        for (Media m : media()) {
            if (m.type != type) continue;
            if (m.createTime > ctime || (m.createTime == ctime && filename != null
                    && m.file.getName().compareToIgnoreCase(filename) > 0)) {
                list.add(m);
            }
        }
        list.sort(BY_TIME);
        StringBuilder sb = new StringBuilder("<response>");
        for (Media m : list) photo(sb, m);
        return sb.append("</response>").toString();
    }

    private String maxTime(int type) {
        Media newest = null;
        for (Media m : media()) {
            if (m.type == type && (newest == null || BY_TIME.compare(m, newest) > 0)) newest = m;
        }
        StringBuilder sb = new StringBuilder("<response>");
        tag(sb, "latestFileCTime", newest == null ? "0" : String.valueOf(newest.createTime));
        tag(sb, "latestFileName", newest == null ? "" : newest.file.getName());
        return sb.append("</response>").toString();
    }

    private void photo(StringBuilder sb, Media m) {
        String fdir = cardType == 0 ? m.folder : "/DCIM/" + m.folder;
        String cgi = cardType == 0 ? "/client" : "/pdclient.cgi";
        sb.append("<photo type=\"").append(m.type).append("\">");
        tag(sb, "name", m.file.getName());
        tag(sb, "fileSize", String.valueOf(m.file.length()));
        tag(sb, "createTime", String.valueOf(m.createTime));
        tag(sb, "thumbURL", base() + cgi + "?command=thumb&fdir=" + fdir + "&fname=" + m.file.getName());
        tag(sb, "imgURL", base() + "/sd/DCIM/" + m.folder + "/" + m.file.getName());
        sb.append("</photo>");
    }

    /** File view: dir is {@code A:} or {@code A:\sub\dir}; folders are type 3, files type 4. */
    private String fileList(String dir) throws IOException {
        String rel = dir == null ? "" : dir.replaceFirst("^[Aa]:", "").replace('\\', '/');
        while (rel.startsWith("/")) rel = rel.substring(1);
        File folder = fileAt(rel);
        StringBuilder sb = new StringBuilder("<response>");
        File[] entries = folder == null ? null : folder.listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File e : entries) {
                String sub = rel.isEmpty() ? e.getName() : rel + "/" + e.getName();
                sb.append("<file type=\"").append(e.isDirectory() ? 3 : 4).append("\">");
                tag(sb, "name", e.getName());
                tag(sb, "fileSize", String.valueOf(e.isDirectory() ? 0 : e.length()));
                tag(sb, "createTime", String.valueOf(fatTime(e)));
                if (e.isDirectory()) {
                    tag(sb, "imgURL", base() + "/client?command=GETFILELIST&dir=A:"
                            + URLEncoder.encode("\\" + sub.replace('/', '\\'), "UTF-8").replace("+", "%20"));
                } else {
                    tag(sb, "imgURL", base() + "/sd/" + sub);
                }
                sb.append("</file>");
            }
        }
        return sb.append("</response>").toString();
    }

    // ------------------------------------------------------------------ files

    private static final class Media {
        final File file;
        final String folder;
        final int type;
        final long createTime;

        Media(File file, String folder, int type) {
            this.file = file;
            this.folder = folder;
            this.type = type;
            this.createTime = fatTime(file);
        }
    }

    private static final Comparator<Media> BY_TIME = (a, b) -> a.createTime != b.createTime
            ? Long.compare(a.createTime, b.createTime)
            : a.file.getName().compareToIgnoreCase(b.file.getName());

    private List<File> mediaFolders() {
        File[] dirs = new File(root, "DCIM").listFiles(File::isDirectory);
        List<File> list = dirs == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(dirs));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    /** Photos (type 0) and videos (type 1) of every media folder, by folder then name. */
    private List<Media> media() {
        List<Media> list = new ArrayList<Media>();
        for (File dir : mediaFolders()) {
            File[] files = dir.listFiles(File::isFile);
            if (files == null) continue;
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toUpperCase(Locale.ROOT);
                int dot = name.lastIndexOf('.');
                String ext = dot < 0 ? "" : name.substring(dot);
                if (PHOTO.contains(ext)) list.add(new Media(file, dir.getName(), 0));
                else if (VIDEO.contains(ext)) list.add(new Media(file, dir.getName(), 1));
            }
        }
        return list;
    }

    /** FAT date/time of the file's mtime: date word in the high 16 bits, time word in the low. */
    static long fatTime(File file) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault());
        long date = ((long) Math.max(0, t.getYear() - 1980) << 9) | (t.getMonthValue() << 5) | t.getDayOfMonth();
        long time = (t.getHour() << 11) | (t.getMinute() << 5) | (t.getSecond() / 2);
        return (date << 16) | time;
    }

    /** The file at a path below the root, or null when it leaves the root. */
    private File fileAt(String rel) throws IOException {
        File f = new File(root, rel).getCanonicalFile();
        File r = root.getCanonicalFile();
        return f.toPath().startsWith(r.toPath()) ? f : null;
    }

    private File thumbFile(Map<String, String> q) throws IOException {
        String fdir = q.get("fdir");
        String fname = q.get("fname");
        if (fdir == null || fname == null) return null;
        String folder = fdir.substring(fdir.lastIndexOf('/') + 1);
        return fileAt("DCIM/" + folder + "/" + fname);
    }

    /** GET or HEAD of a file; {@code Range: bytes=N-[M]} gives 206 with the rest. */
    private void serveFile(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            notFound(ex);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = false;
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            String[] se = range.trim().substring(6).split("-", 2);
            try {
                start = Long.parseLong(se[0].trim());
                if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(se[1].trim()));
                partial = true;
            } catch (NumberFormatException e) {
                start = 0;
            }
            if (partial && start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        int status = partial ? 206 : 200;
        if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            long left = count;
            long begun = System.nanoTime();
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
                long wait = begun + (count - left) * 1_000_000_000L / RATE - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private String base() {
        return "http://127.0.0.1" + (port == 80 ? "" : ":" + port);
    }

    private void put(String key, String value) {
        if (value != null) settings.put(key, value);
    }

    /** Raw query split on & and =, keys lower-cased, values URL-decoded. */
    private static Map<String, String> params(String rawQuery) {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery == null) return map;
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            map.put(decode(key).toLowerCase(Locale.ROOT), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long longParam(Map<String, String> q, String key, long def) {
        try {
            return Long.parseLong(q.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static void tag(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(esc(value == null ? "" : value))
                .append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** XML reply: text/xml without charset, UTF-8 bytes, no declaration. */
    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
