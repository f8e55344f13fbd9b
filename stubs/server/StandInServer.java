/*
 * Stand-in for the outside servers the app talks to, which can't be had here: the parcel tracking
 * service (status query and captcha, tracking.example), the backup service
 * (www.backupservice.example), the licence servers (registry.example, register.vendor.example)
 * and the update check (update.vendor.example). Written from the app's callers (HttpTask,
 * QueryHelper, XMLHandler, ValidateDialog, BackupMenu, Register, About), not from any real service.
 *
 * Run:  java stubs/server/StandInServer.java <port> [data folder, default stubs/server]
 * The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>); each
 * request is served by its host and path. The data files in the data folder are read on every
 * request: shipments.txt (status answers), users.txt (backup accounts) and settings.properties
 * (update.version, the newest version the update check reports). Replies of the tracking and
 * backup services are GZIP-compressed, as the app's Zip.Decompress expects.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {
    // QueryHelper's validation modes
    static final int VALIDATION_IGNORE = 0, VALIDATION_CHECK = 1, VALIDATION_GETSTATUS = 2;
    // Status codes the app reads (net.dallafen.packetracerlib.data.Status)
    static final int COMPANY_NOT_FOUND = 103, CAPTCHA_SUCC = 300, NOT_FOUND_CAPTCHA = 301,
            CAPTCHA_FAIL = 302, IGNORE_VALIDATION = 298;
    static final int BACKUP_SUCC = 108, BACKUP_FAIL = 109, AUTH_FAIL = 110, NO_DATA = 111, AUTH_SUCC = 112;
    // Const.FLAG_BACKUP_*
    static final int UPLOAD = 0, RESTORE = 1, LOGIN = 2;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    // 7-segment masks of the digits 0-9 (bits a..g = top, top right, bottom right, bottom,
    // bottom left, top left, middle); the captcha is drawn with lines so no font is needed.
    static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    final Path dir;
    final SecureRandom random = new SecureRandom();
    final Map<String, String> captchas = new ConcurrentHashMap<>();   // session -> code
    final Map<String, String> backups = new ConcurrentHashMap<>();    // uid -> pks document
    final Map<String, Long> backupTimes = new ConcurrentHashMap<>();  // uid -> time stored

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        HttpServer http = s.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])));
        System.out.println("Stand-in servers on " + http.getAddress() + ", data in " + s.dir.toAbsolutePath());
    }

    public StandInServer(Path dir) {
        this.dir = dir;
        System.setProperty("java.awt.headless", "true");
    }

    public HttpServer start(InetSocketAddress address) throws IOException {
        HttpServer http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http;
    }

    /** The code drawn in the captcha of a session still open, or null. */
    public String captchaCode(String session) {
        return captchas.get(session);
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            String where = host + uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (where.equals("tracking.example/packetracer/gs")) {
                reply = gzip(status(query(body)));
            } else if (where.equals("tracking.example/packetracer/gv")) {
                reply = gzip(challenge(form(new String(body, StandardCharsets.UTF_8)).get("c")));
            } else if (where.equals("www.backupservice.example/packetracer/bu")) {
                reply = gzip(backup(query(body)));
            } else if (host.equals("registry.example") || host.equals("register.vendor.example")) {
                reply = "0".getBytes(StandardCharsets.UTF_8);   // no "1": never registered
            } else if (host.equals("update.vendor.example")) {
                Properties settings = new Properties();
                try (Reader r = Files.newBufferedReader(dir.resolve("settings.properties"))) {
                    settings.load(r);
                }
                reply = settings.getProperty("update.version").trim().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                reply = ("no stand-in for " + where).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    // ---- tracking service: status query ----

    String status(Map<String, String> q) throws IOException {
        int company = Integer.parseInt(q.get("c"));
        String number = q.get("n").trim();
        String rsid = q.get("r");
        int validation = Integer.parseInt(q.get("v"));
        String[] ship = null;
        List<String[]> events = new ArrayList<>();
        // ship|company|number|status|captcha or -|url, followed by its event lines, newest first:
        // event|yyyy-MM-dd HH:mm|location|description
        for (String line : Files.readAllLines(dir.resolve("shipments.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            if (f[0].equals("ship")) {
                if (ship != null) break;
                if (Integer.parseInt(f[1]) == company && f[2].equalsIgnoreCase(number)) ship = f;
            } else if (f[0].equals("event") && ship != null) {
                events.add(f);
            }
        }
        if (ship == null) return packages(rsid, COMPANY_NOT_FOUND, "", null, false);
        if (ship[4].equals("captcha")) {
            if (validation == VALIDATION_CHECK) return challenge("" + company);
            if (validation == VALIDATION_IGNORE) return packages(rsid, IGNORE_VALIDATION, ship[5], null, false);
            // QueryHelper.append put code, session, p0..p3 after the carrier's own params
            String[] p = q.get("p").split("</>", -1);
            String expected = p.length >= 6 ? captchas.remove(p[p.length - 5]) : null;
            if (expected == null || !expected.equals(p[p.length - 6].trim()))
                return packages(rsid, CAPTCHA_FAIL, ship[5], null, false);
        }
        return packages(rsid, Integer.parseInt(ship[3]), ship[5], events, "1".equals(q.get("e")));
    }

    /**
     * The packages document of XMLHandler.parsePacketXML. Its last status, date and location are
     * those of the newest event; the event history goes along only when the query asked for it.
     */
    String packages(String rsid, int status, String url, List<String[]> events, boolean history) {
        String[] last = events == null || events.isEmpty() ? new String[] {"event", "", "", ""} : events.get(0);
        long date = last[1].isEmpty() ? 0 : LocalDateTime.parse(last[1], DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><packages><package>");
        x.append("<status>").append(status).append("</status><rsid>").append(rsid).append("</rsid>")
                .append("<laststatus>").append(esc(last[3])).append("</laststatus>")
                .append("<datestr>").append(esc(last[1])).append("</datestr>")
                .append("<location>").append(esc(last[2])).append("</location>")
                .append("<date>").append(date).append("</date><url>").append(esc(url)).append("</url><events>");
        if (history) {
            for (String[] e : events) {
                x.append("<event><datestr>").append(esc(e[1])).append("</datestr><location>").append(esc(e[2]))
                        .append("</location><desc>").append(esc(e[3])).append("</desc></event>");
            }
        }
        return x.append("</events></package></packages>").toString();
    }

    // ---- tracking service: captcha ----

    /** A valid document (XMLHandler.parseValidationXML): 300 with a new session and its image. */
    String challenge(String company) throws IOException {
        if (company == null || !company.matches("\\d+")) return valid(NOT_FOUND_CAPTCHA, "", "");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(random.nextInt(10));
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        captchas.put(session, code.toString());
        return valid(CAPTCHA_SUCC, Base64.getEncoder().encodeToString(image(code.toString())), session);
    }

    String valid(int code, String image, String session) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><valid><code>" + code + "</code><type>0</type><image>"
                + image + "</image><session>" + session + "</session><p0></p0><p1></p1><p2></p2><p3></p3></valid>";
    }

    /** A small PNG of the digits in 7-segment strokes, slightly jittered, over noise lines. */
    byte[] image(String code) throws IOException {
        BufferedImage img = new BufferedImage(64, 26, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4F1E0));
        g.fillRect(0, 0, 64, 26);
        g.setColor(new Color(0xB8C4D6));
        for (int i = 0; i < 5; i++) g.drawLine(random.nextInt(64), random.nextInt(26), random.nextInt(64), random.nextInt(26));
        g.setColor(new Color(0x1A2A6C));
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < code.length(); i++) {
            int m = SEGMENTS[code.charAt(i) - '0'], x = 5 + i * 15, y = 3 + random.nextInt(3), w = 9, h = 18;
            int[][] seg = {{x, y, x + w, y}, {x + w, y, x + w, y + h / 2}, {x + w, y + h / 2, x + w, y + h},
                    {x, y + h, x + w, y + h}, {x, y + h / 2, x, y + h}, {x, y, x, y + h / 2}, {x, y + h / 2, x + w, y + h / 2}};
            for (int s = 0; s < 7; s++) if ((m & (1 << s)) != 0) g.drawLine(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    // ---- backup service ----

    /** A backup document (XMLHandler.parseBackXML) for login, upload or restore. */
    String backup(Map<String, String> q) throws IOException {
        int flag = Integer.parseInt(q.get("f"));
        String login = q.get("u").trim();
        boolean isuid = "1".equals(q.get("i"));
        String[] user = null;
        // uid|username|password|display name
        for (String line : Files.readAllLines(dir.resolve("users.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || f.length < 4) continue;
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            if ((isuid ? f[0] : f[1]).equalsIgnoreCase(login)) user = f;
        }
        if (user == null || !user[2].equals(q.get("w"))) return back(AUTH_FAIL, 0, "", "", login, "0");
        String uid = user[0];
        long modified = backupTimes.getOrDefault(uid, 0L);
        if (flag == LOGIN) return back(AUTH_SUCC, modified, user[3], "", user[1], uid);
        if (flag == UPLOAD) {
            String pks = q.get("d");
            if (pks == null || !pks.trim().startsWith("<pks>")) return back(BACKUP_FAIL, modified, user[3], "", user[1], uid);
            backups.put(uid, pks);
            backupTimes.put(uid, modified = System.currentTimeMillis());
            return back(BACKUP_SUCC, modified, user[3], "", user[1], uid);
        }
        if (flag == RESTORE) {
            String pks = backups.get(uid);
            if (pks == null) return back(NO_DATA, 0, user[3], "", user[1], uid);
            return back(BACKUP_SUCC, modified, user[3], Base64.getEncoder().encodeToString(pks.getBytes(StandardCharsets.UTF_8)), user[1], uid);
        }
        return back(BACKUP_FAIL, modified, user[3], "", user[1], uid);
    }

    String back(int code, long modified, String name, String raw, String username, String uid) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><backup><code>" + code + "</code><modified>" + modified
                + "</modified><name>" + esc(name) + "</name><raw>" + raw + "</raw><username>" + esc(username)
                + "</username><uid>" + uid + "</uid></backup>";
    }

    // ---- encoding ----

    /** The query inside "r=": URL-encoded Base64 of the GZIP-compressed form text. */
    static Map<String, String> query(byte[] body) throws IOException {
        byte[] zip = Base64.getMimeDecoder().decode(form(new String(body, StandardCharsets.UTF_8)).get("r"));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zip))) {
            return form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
