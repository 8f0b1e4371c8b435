// Stand-in for the app-builder backend, NOT the real server: an in-memory test double of its ?action= API on 127.0.0.1 (spec: shared/map/backend-api.md).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.json.*;
import static java.nio.charset.StandardCharsets.*;

/**
 * Serves /api?action=... (backend-api.md section 3), /static/NAME.png|jpg|html|mpd|mp4 (generated) and /files/ID/NAME (chat uploads), from
 * data.json and in-memory state. One server per JVM: Robolectric loads this class once per sandbox, so the running server is kept in the
 * system properties (JDK types only) and a later sandbox's start() adopts it.
 */
public final class BackendServer {
    private static final String SHARED_KEY = "backend.BackendServer.shared";
    private static BackendServer instance;
    private final Map<String, Object> shared; // "http" -> HttpServer, "base" -> String, "calls" -> Map<String, List<Map<String, String>>>

    private BackendServer(Map<String, Object> shared) { this.shared = shared; }

    @SuppressWarnings("unchecked")
    public static synchronized BackendServer start() {
        Map<Object, Object> props = System.getProperties();
        synchronized (props) {
            Object shared = props.get(SHARED_KEY);
            if (shared == null) {
                try { shared = new Backend().startHttp(); } catch (IOException | JSONException e) { throw new IllegalStateException("backend stand-in: " + e, e); }
                props.put(SHARED_KEY, shared);
            }
            if (instance == null || instance.shared != shared) instance = new BackendServer((Map<String, Object>) shared);
            return instance;
        }
    }

    /** e.g. http://127.0.0.1:34567/api (the app appends "?action=..."). */
    public String baseUrl() { return (String) shared.get("base"); }

    public void stop() {
        ((HttpServer) shared.get("http")).stop(0);
        System.getProperties().remove(SHARED_KEY, shared);
    }

    /** The merged parameters of every request received for that action, oldest first. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, String>> calls(String action) {
        Map<String, List<Map<String, String>>> all = (Map<String, List<Map<String, String>>>) shared.get("calls");
        synchronized (all) { return new ArrayList<>(all.getOrDefault(action, Collections.emptyList())); }
    }

    /**
     * What the backend's admin sets for an app: "status" (A, P, S), "config" (serve the configuration of another appId in data.json),
     * "md5" (the checksum announced with the configuration, e.g. a broken one). A null value takes the setting back.
     */
    @SuppressWarnings("unchecked")
    public void setApp(String appId, String key, String value) {
        Map<String, String> admin = (Map<String, String>) shared.get("admin");
        if (value == null) admin.remove(appId + "/" + key); else admin.put(appId + "/" + key, value);
    }

    /** The business answers a device's chat (uuid thread), as its staff would from the backend's console. */
    @SuppressWarnings("unchecked")
    public void reply(String uuid, String text) { ((java.util.function.BiConsumer<String, String>) shared.get("reply")).accept(uuid, text); }

    /** Command-line start: prints the base URL, then serves until the process is killed. */
    public static void main(String[] args) { System.out.println(start().baseUrl()); }

    private record Reply(int code, String type, byte[] body) {}

    private record Upload(String name, String type, byte[] bytes) {}

    private static final class Backend {
        private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
        private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
        private final Map<String, String> admin = new java.util.concurrent.ConcurrentHashMap<>(); // "appId/key" -> value, see setApp
        private String root, base; // http://127.0.0.1:PORT and root + "/api"
        private JSONObject data;   // data.json; fbMembers grows with registerMember / updateMemberProfile
        private final Map<String, String> fcmTokens = new HashMap<>();            // uuid -> token
        private final Set<String> adminDevices = new HashSet<>();                // appid|uuid
        private final Map<String, Map<String, String>> coupons = new HashMap<>(); // uuid -> postId -> ACTIVE|USED
        private final Map<String, Integer> redeemed = new HashMap<>();           // postId -> redemptions in this run
        private final Map<String, JSONObject> orders = new LinkedHashMap<>();    // orderId -> order
        private final Map<String, String> customers = new HashMap<>();           // FB:loginId | uuid:uuid -> customerId
        private final Map<String, JSONArray> chats = new HashMap<>();            // FB:loginId | uuid:uuid -> messages
        private final Map<String, Upload> uploads = new HashMap<>();             // messageId -> file
        private final List<JSONObject> transactions = new ArrayList<>(), resetRequests = new ArrayList<>();
        private int messageSeq, logins;

        Map<String, Object> startHttp() throws IOException, JSONException {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"))), UTF_8);
            HttpServer http = null;
            for (int i = 0; i < 100 && http == null; i++) { // no '9' in the port: the app toasts a test message when its URL has one
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                if (String.valueOf(http.getAddress().getPort()).contains("9")) { http.stop(0); http = null; }
            }
            if (http == null) throw new IOException("no free port without a 9");
            root = "http://127.0.0.1:" + http.getAddress().getPort();
            base = root + "/api";
            data = new JSONObject(text.replace("{API}", base).replace("{BASE}", root));
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; }));
            http.start();
            return Map.of("http", http, "base", base, "calls", calls, "admin", admin, "reply", (java.util.function.BiConsumer<String, String>) this::reply);
        }

        // ---------------------------------------------------------------- HTTP plumbing

        private void serve(HttpExchange ex) throws IOException {
            Reply r;
            try { r = route(ex); } catch (Exception e) { r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8)); }
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(r.code(), head || r.body().length == 0 ? -1 : r.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!head) out.write(r.body());
            }
        }

        private Reply route(HttpExchange ex) throws Exception {
            String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/static/")) return staticFile(path.substring("/static/".length()));
            if (path.startsWith("/files/")) {
                String[] parts = path.split("/"); // /files/ID/NAME
                Upload u;
                synchronized (this) { u = parts.length > 2 ? uploads.get(parts[2]) : null; }
                return u == null ? notFound() : new Reply(200, u.type(), u.bytes());
            }
            if (!path.equals("/api") && !path.equals("/api/")) return notFound();
            Map<String, String> p = new LinkedHashMap<>(); // query first, then the body: a later value wins
            Map<String, Upload> files = new HashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/form-data")) parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), p, files);
            else if (body.length > 0 && !type.contains("json")) parseUrlEncoded(new String(body, UTF_8), p);
            synchronized (calls) {
                calls.computeIfAbsent(v(p, "action"), k -> new ArrayList<>()).add(Collections.unmodifiableMap(new LinkedHashMap<>(p)));
            }
            synchronized (this) { return handle(v(p, "action"), p, files); }
        }

        private static void parseUrlEncoded(String s, Map<String, String> into) {
            for (String pair : s == null ? new String[0] : s.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** Lenient form decoding: values may arrive unencoded, so a '%' without two hex digits after it stays as it is. */
        private static String decode(String s) {
            byte[] b = s.getBytes(UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < b.length; i++) {
                int hi = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, lo = i + 2 < b.length ? Character.digit(b[i + 2], 16) : -1;
                out.write(b[i] == '%' && hi >= 0 && lo >= 0 ? hi * 16 + lo : b[i] == '+' ? ' ' : b[i]);
                if (b[i] == '%' && hi >= 0 && lo >= 0) i += 2;
            }
            return out.toString(UTF_8);
        }

        /** multipart/form-data: text fields go to params; file fields go to files, and their file name to params. */
        private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Upload> files) {
            String boundary = find(contentType, "boundary=\"?([^\";]+)\"?");
            if (boundary == null) return;
            byte[] delim = ("--" + boundary.trim()).getBytes(ISO_8859_1), crlf = "\r\n".getBytes(ISO_8859_1);
            for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // the closing delimiter
                int headerStart = indexOf(body, crlf, start) + 2, headerEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), headerStart);
                int next = indexOf(body, delim, headerStart);
                if (next < 0 || headerStart < 2 || headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, headerStart, headerEnd - headerStart, UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)); // without the CRLF before "--"
                String name = find(headers, ";\\s*name=\"([^\"]*)\""), fileName = find(headers, ";\\s*filename=\"([^\"]*)\"");
                String ct = find(headers, "(?im)^content-type:\\s*([^\\r\\n;]+)");
                if (name != null && fileName != null) {
                    files.put(name, new Upload(fileName.isEmpty() ? name : fileName, ct == null ? "application/octet-stream" : ct.trim(), content));
                    params.put(name, fileName);
                } else if (name != null) params.put(name, new String(content, UTF_8));
                pos = next;
            }
        }

        private static String find(String text, String regex) {
            Matcher m = Pattern.compile(regex).matcher(text);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        // ---------------------------------------------------------------- helpers

        private static String v(Map<String, String> p, String key) { return p.getOrDefault(key, ""); }

        /** The string value, "" when missing or JSON null (optString would give "null"). */
        private static String str(JSONObject o, String key) { return o == null || o.isNull(key) ? "" : o.optString(key, ""); }

        private static JSONObject obj(Object... kv) throws JSONException {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        }

        private static JSONObject fail(String errorCode) throws JSONException { return obj("status", false, "errorCode", errorCode); }
        private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

        private static List<String> keys(JSONObject o) {
            List<String> list = new ArrayList<>();
            for (Iterator<String> it = o == null ? Collections.<String>emptyIterator() : o.keys(); it.hasNext(); ) list.add(it.next());
            return list;
        }

        private static List<JSONObject> list(JSONArray a) throws JSONException {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
            return list;
        }

        private static String hex(String algorithm, String text) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        }

        private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

        private static String localized(JSONObject o, String key, String lang) {
            JSONObject m = o.optJSONObject(key);
            return m == null ? str(o, key) : m.has(lang) ? str(m, lang) : str(m, "en");
        }

        private static Reply json(JSONObject o) { return new Reply(200, JSON, o.toString().getBytes(UTF_8)); }

        private static Reply html(int code, String title, String bodyHtml) {
            return new Reply(code, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                    + esc(title) + "</h1>" + bodyHtml + "</body></html>").getBytes(UTF_8));
        }

        private static Reply notFound() { return html(404, "Not found", ""); }
        private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

        /** A 48x48 PNG in one colour taken from the name. */
        private static byte[] png(String name) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, name.hashCode() | 0x404040);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        }

        private Reply staticFile(String file) throws JSONException {
            int dot = file.lastIndexOf('.');
            String name = dot < 0 ? file : file.substring(0, dot), ext = dot < 0 ? "" : file.substring(dot + 1).toLowerCase();
            JSONObject page = data.getJSONObject("pages").optJSONObject(name);
            switch (ext) {
                case "png": case "jpg": case "jpeg": return new Reply(200, "image/png", png(name));
                case "html": return page == null ? html(200, name, "") : html(200, str(page, "title"), "<p>" + esc(str(page, "body")) + "</p>");
                case "mpd": return new Reply(200, "application/dash+xml", ("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
                        + " type=\"static\" mediaPresentationDuration=\"PT0S\" minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\"/>")
                        .getBytes(UTF_8)); // an empty manifest
                case "mp4": return new Reply(200, "video/mp4", new byte[0]); // placeholder media, empty
                default: return notFound();
            }
        }

        // ---------------------------------------------------------------- the API

        private Reply handle(String action, Map<String, String> p, Map<String, Upload> files) throws Exception {
            String uuid = v(p, "uuid"), loginId = v(p, "loginId");
            switch (action) {
                case "getAppConfig": return json(getAppConfig(p));
                case "isPromoteApp": {
                    String splash = str(config(v(p, "appId")).getJSONObject("draleVanConfig"), "promoteSplash");
                    return json(splash.isEmpty() ? obj("status", true, "promote", false) : obj("status", true, "promote", true, "splash", splash));
                }
                case "androidInstall":
                    return new Reply(200, "text/plain; charset=utf-8", "1".getBytes(UTF_8)); // recorded by calls(); "1" = never again
                case "regFCM":
                    if (v(p, "token").isEmpty()) return json(obj("status", "0"));
                    fcmTokens.put(uuid, v(p, "token"));
                    return json(obj("status", "1"));
                case "demoLogin": return json(demoLogin(p));
                case "getAdminDevice": case "updateAdminDevice": case "removeAdminDevice": {
                    String key = (v(p, "appid").isEmpty() ? v(p, "appId") : v(p, "appid")) + "|" + uuid;
                    if (key.startsWith("|")) return json(obj("status", false));
                    if (action.startsWith("get")) return json(obj("status", adminDevices.contains(key)));
                    if (action.startsWith("update")) adminDevices.add(key);
                    else adminDevices.remove(key);
                    return json(obj("status", true));
                }
                case "registerMember": {
                    JSONObject members = data.getJSONObject("fbMembers"), info = memberInfo(p);
                    if (loginId.isEmpty()) return json(fail("MISSING_PARAM"));
                    if (!members.has(loginId))
                        members.put(loginId, obj("status", "A", "info", obj("name", info.has("name") ? str(info, "name") : str(info, "Name"), "email", str(info, "email"))));
                    return json(obj("status", true, "member", obj("id", loginId, "status", str(members.getJSONObject(loginId), "status"))));
                }
                case "getMemberProfile": return json(getMemberProfile(p));
                case "updateMemberProfile": {
                    JSONObject member = data.getJSONObject("fbMembers").optJSONObject(loginId), info = memberInfo(p);
                    if (member == null) return json(fail("MEMBER_NOT_FOUND"));
                    for (String k : keys(info)) member.getJSONObject("info").put(k, info.get(k));
                    return json(obj("status", true));
                }
                case "memberResetPassword": {
                    String email = v(p, "email").trim();
                    if (email.isEmpty()) return json(fail("MISSING_PARAM"));
                    if (retailMember("email", email) == null) return json(fail("MEMBER_NOT_FOUND"));
                    resetRequests.add(obj("email", email, "lang", v(p, "lang"), "time", now()));
                    return json(obj("status", true));
                }
                case "getNewsFeed": {
                    JSONArray out = new JSONArray();
                    for (JSONObject n : list(data.getJSONArray("news"))) {
                        if (out.length() >= 10 && !"true".equals(p.get("fullList"))) break;
                        JSONObject item = copy(n);
                        item.remove("redeem_code");
                        if (item.has("coupon_remaining")) item.put("coupon_remaining", String.valueOf(remaining(n)));
                        out.put(item);
                    }
                    return json(obj("status", true, "data", out));
                }
                case "getMyCoupon": {
                    JSONArray out = new JSONArray();
                    for (Map.Entry<String, String> e : coupons.getOrDefault(uuid, Map.of()).entrySet()) out.put(obj("post_id", e.getKey(), "status", e.getValue()));
                    return json(obj("coupon_count", out.length(), "coupon_list", out));
                }
                case "redeemCoupon": {
                    String postId = v(p, "postId");
                    JSONObject n = newsItem(postId);
                    boolean ok = n != null && n.has("coupon_issued") && couponState(uuid, postId) == null
                            && !"true".equals(str(n, "coupon_is_expired")) && !"0".equals(str(n, "coupon_issued")) && remaining(n) > 0;
                    if (ok) {
                        coupons.computeIfAbsent(uuid, k -> new LinkedHashMap<>()).put(postId, "ACTIVE");
                        redeemed.merge(postId, 1, Integer::sum);
                    }
                    return json(obj("redeemed", ok));
                }
                case "useCoupon": {
                    String postId = v(p, "postId"), code = str(newsItem(postId), "redeem_code");
                    boolean ok = "ACTIVE".equals(couponState(uuid, postId)) && !code.isEmpty() && code.equalsIgnoreCase(v(p, "redeemCode").trim());
                    if (ok) coupons.get(uuid).put(postId, "USED");
                    return json(obj("used", ok));
                }
                case "getAlbumList": {
                    JSONArray out = new JSONArray();
                    for (JSONObject a : list(data.getJSONArray("albums"))) {
                        JSONArray photos = a.getJSONArray("photos");
                        String cover = root + "/static/" + (photos.length() == 0 ? "album_" + str(a, "id") : photos.getString(0));
                        out.put(obj("id", str(a, "id"), "name", str(a, "name"), "count", String.valueOf(photos.length()), "type", str(a, "type"),
                                "picture", cover + ".png", "thumbnail", cover + "_t.png"));
                    }
                    return json(obj("status", true, "data", out));
                }
                case "getAlbumPhoto": {
                    JSONArray out = new JSONArray();
                    for (JSONObject a : list(data.getJSONArray("albums")))
                        for (int i = 0; str(a, "id").equals(v(p, "albumId")) && i < a.getJSONArray("photos").length(); i++) {
                            String url = root + "/static/" + a.getJSONArray("photos").getString(i);
                            out.put(obj("picture", url + ".png", "thumbnail", url + "_t.png", "source", url + ".png"));
                        }
                    return json(obj("status", true, "data", out));
                }
                case "getVideoList": { // the YouTube playlistItems shape
                    JSONArray items = new JSONArray();
                    for (JSONObject vid : list(data.getJSONObject("playlists").optJSONArray(v(p, "sourceId"))))
                        items.put(obj("snippet", obj("title", str(vid, "title"), "description", str(vid, "description"),
                                "thumbnails", obj("standard", obj("url", root + "/static/video_" + str(vid, "videoId") + ".png")),
                                "resourceId", obj("kind", "youtube#video", "videoId", str(vid, "videoId")))));
                    return json(obj("kind", "youtube#playlistItemListResponse", "pageInfo", obj("totalResults", items.length()), "items", items));
                }
                case "getVideoListByLoginId": return json(boughtCourses(loginId));
                case "getProductData": {
                    JSONObject all = data.getJSONObject("products"), nav = all.optJSONObject(v(p, "nav")); // nav name, with or without its '@'
                    if (nav == null) nav = all.optJSONObject(v(p, "nav").startsWith("@") ? v(p, "nav").substring(1) : "@" + v(p, "nav"));
                    if (nav == null) return json(obj("status", false, "data", new JSONArray()));
                    return json(obj("status", true, "termsAndConditions", nav.getJSONObject("termsAndConditions"), "data", new JSONArray(items(nav))));
                }
                case "createOrder": return json(createOrder(p));
                case "setExpressCheckout": {
                    JSONObject order = orders.get(v(p, "orderId"));
                    if (order == null || !"PENDING".equals(str(order, "status"))) return json(fail("ORDER_NOT_PAYABLE"));
                    return json(obj("status", true, "url", base + "?action=payPage&orderId=" + str(order, "orderId")));
                }
                case "payPage": case "cancel": case "doExpressCheckoutPayment": return payment(action, orders.get(v(p, "orderId")));
                case "getMemberOrderProducts": return json(memberOrders(loginId));
                case "orderProductDetails": { // the order detail page the app's WebView posts for (orderProductId, loginType FB, loginId)
                    JSONObject orders = memberOrders(loginId);
                    for (JSONObject row : list(orders.optJSONArray("data")))
                        if (str(row, "orderProductId").equals(v(p, "orderProductId")))
                            return html(200, str(row, "productName"), "<p>" + esc(str(row, "productDesc")) + "</p><p>Order " + esc(str(row, "orderId"))
                                    + ", bought " + esc(str(row, "createdDate")) + ": " + esc(str(row, "usedQuantity")) + " of " + esc(str(row, "serviceQuantity"))
                                    + " used, valid until " + esc(str(row, "expiryDate")) + "</p>");
                    return html(404, "Order not found", "");
                }
                case "getChat": {
                    JSONArray out = new JSONArray();
                    for (JSONObject m : list(thread(chatKey(p)))) if (v(p, "videoId").isEmpty() || v(p, "videoId").equals(str(m, "videoId"))) out.put(m);
                    return json(obj("status", true, "data", out));
                }
                case "addChat": return addChat(p, files);
                case "newTransaction": {
                    JSONObject member = retailMember("id", v(p, "memberID"));
                    if (member == null || !"AVAILABLE".equals(str(member, "status"))) return json(fail("MEMBER_NOT_FOUND"));
                    double amount;
                    try { amount = Double.parseDouble(v(p, "amount").trim()); } catch (NumberFormatException e) { amount = -1; }
                    if (amount <= 0 || v(p, "pcID").isEmpty()) return json(fail("MISSING_PARAM"));
                    String id = "t" + (transactions.size() + 1);
                    transactions.add(obj("transactionId", id, "memberID", str(member, "id"), "pcID", v(p, "pcID"), "pcName", v(p, "pcName"),
                            "amount", amount, "currency", v(p, "currency"), "time", now()));
                    return json(obj("status", true, "transactionId", id));
                }
                default: return json(obj("status", false));
            }
        }

        /** The configuration of an appId ("default" when not listed) merged with "shared", pointed at this server. */
        private JSONObject config(String appId) throws JSONException {
            JSONObject apps = data.getJSONObject("apps"), shared = data.getJSONObject("shared");
            JSONObject cfg = copy(apps.getJSONObject(apps.has(appId) ? appId : "default").getJSONObject("config")), dc = cfg.getJSONObject("draleVanConfig");
            if (!dc.has("appId")) dc.put("appId", appId.isEmpty() ? "com.example.stub.app" : appId);
            for (String part : new String[]{"action", "content", "icon", "label"}) {
                JSONObject own = dc.optJSONObject(part) == null ? new JSONObject() : dc.getJSONObject(part);
                for (String k : keys(shared.optJSONObject(part))) if (!own.has(k)) own.put(k, shared.getJSONObject(part).get(k));
                dc.put(part, own);
            }
            JSONObject labels = dc.getJSONObject("label"), icons = dc.getJSONObject("icon");
            for (String lang : keys(dc.getJSONObject("language"))) { // every language gets the shared labels, the app's own ones win
                JSONObject merged = copy(shared.getJSONObject("label").optJSONObject(lang) != null ? shared.getJSONObject("label").getJSONObject(lang)
                        : shared.getJSONObject("label").getJSONObject("en"));
                for (String k : keys(labels.optJSONObject(lang))) merged.put(k, labels.getJSONObject(lang).get(k));
                labels.put(lang, merged);
            }
            for (JSONObject item : list(dc.getJSONArray("navigationList"))) // icons named by the menu but not listed: generated
                if (!str(item, "icon").isEmpty() && !icons.has(str(item, "icon")))
                    icons.put(str(item, "icon"), obj("imageType", "png", "encodeType", "base64", "image", Base64.getEncoder().encodeToString(png(str(item, "icon")))));
            if (!cfg.has("draleVanStyle")) cfg.put("draleVanStyle", shared.getJSONObject("draleVanStyle"));
            return cfg.put("apiUrl", base);
        }

        private JSONObject getAppConfig(Map<String, String> p) throws Exception {
            // mode=admin|demo|promote (manager app) gets the same configuration
            String appId = v(p, "appId"), source = admin.getOrDefault(appId + "/config", appId);
            JSONObject apps = data.getJSONObject("apps"), app = apps.getJSONObject(apps.has(source) ? source : "default");
            JSONObject cfg = config(source);
            if (!source.equals(appId)) cfg.getJSONObject("draleVanConfig").put("appId", appId);
            String json = cfg.toString(), version = str(app, "version") + (source.equals(appId) ? "" : "-" + source);
            JSONObject r = obj("Status", admin.getOrDefault(appId + "/status", str(app, "status")), "Version", version,
                    "ConfigFileMD5", admin.getOrDefault(appId + "/md5", hex("MD5", json)));
            return version.equals(v(p, "version")) ? r : r.put("Json", json);
        }

        private JSONObject demoLogin(Map<String, String> p) throws Exception {
            // data = Base64("email:password") in the POST body; sent unencoded, a '+' would arrive as a space, and the app's encoder puts CRLF after 60 characters
            String raw = v(p, "data").replace("\r", "").replace("\n", "").replace(' ', '+'), cred;
            try { cred = new String(Base64.getMimeDecoder().decode(raw), UTF_8); } catch (IllegalArgumentException e) { cred = ""; }
            int colon = cred.indexOf(':');
            String email = colon < 0 ? "" : cred.substring(0, colon).trim(), password = colon < 0 ? "" : cred.substring(colon + 1);
            for (JSONObject account : list(data.getJSONArray("managers"))) {
                if (!str(account, "email").equalsIgnoreCase(email) || !str(account, "password").equals(password)) continue;
                String token = "adm-" + hex("SHA-1", email + ":" + (++logins)).substring(0, 20); // a new admin token per login
                return obj("status", true, "token", token, "data", account.getJSONArray("apps"));
            }
            return fail("LOGIN_FAILED");
        }

        private JSONObject getMemberProfile(Map<String, String> p) throws Exception {
            String loginId = v(p, "loginId"), email = v(p, "email").trim();
            if ("FB".equalsIgnoreCase(v(p, "loginType")) || (email.isEmpty() && !loginId.isEmpty())) { // Facebook stand-in member
                if (loginId.isEmpty()) return fail("MISSING_PARAM");
                JSONObject m = data.getJSONObject("fbMembers").optJSONObject(loginId);
                if (m == null) return obj("status", true, "newMember", true);
                return obj("status", true, "member", obj("id", loginId, "status", str(m, "status"), "info", m.getJSONObject("info")));
            }
            JSONObject m = retailMember("email", email); // retail member: e-mail + lower-case SHA-1 hex of the password
            if (m == null || !str(m, "passwordSha1").equalsIgnoreCase(v(p, "password").trim())) return fail("LOGIN_FAILED");
            JSONObject vendor = copy(data.getJSONObject("vendors").getJSONObject(str(m, "vendor"))).put("id", str(m, "vendor"));
            return obj("status", true, "member", obj("id", str(m, "id"), "status", str(m, "status"),
                    "info", obj("name", str(m, "name"), "email", str(m, "email"), "branch", str(m, "branch"))), "vendor", vendor);
        }

        private static JSONObject memberInfo(Map<String, String> p) {
            try { return new JSONObject(p.getOrDefault("memberInfo", "{}")); } catch (JSONException e) { return new JSONObject(); }
        }

        private JSONObject retailMember(String field, String value) throws JSONException {
            for (JSONObject m : list(data.getJSONArray("retailMembers"))) if (!value.isEmpty() && str(m, field).equalsIgnoreCase(value)) return m;
            return null;
        }

        private JSONObject newsItem(String id) throws JSONException {
            for (JSONObject n : list(data.getJSONArray("news"))) if (str(n, "id").equals(id)) return n;
            return null;
        }

        private String couponState(String uuid, String postId) { return coupons.getOrDefault(uuid, Map.of()).get(postId); }

        private int remaining(JSONObject news) {
            return Math.max(0, Integer.parseInt(str(news, "coupon_remaining")) - redeemed.getOrDefault(str(news, "id"), 0));
        }

        /** The products of a nav item, each completed with the fields of "productDefaults" it lacks. */
        private List<JSONObject> items(JSONObject nav) throws JSONException {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject prod : list(nav.getJSONArray("items"))) {
                JSONObject full = copy(data.getJSONObject("productDefaults"));
                for (String k : keys(prod)) full.put(k, prod.get(k));
                out.add(full);
            }
            return out;
        }

        private JSONObject product(String productId) throws JSONException {
            JSONObject all = data.getJSONObject("products");
            for (String nav : keys(all)) for (JSONObject prod : items(all.getJSONObject(nav))) if (str(prod, "productId").equals(productId)) return prod;
            return null;
        }

        private JSONObject createOrder(Map<String, String> p) throws Exception {
            JSONObject cart;
            try { cart = new JSONObject(v(p, "cartJson")); } catch (JSONException e) { return fail("BAD_CART"); }
            String customer = "FB".equalsIgnoreCase(v(p, "loginType")) && !v(p, "loginId").isEmpty() ? "FB:" + v(p, "loginId") : "uuid:" + v(p, "uuid");
            JSONObject info = cart.optJSONObject("customerInfo"), shipping = cart.optJSONObject("shipping");
            List<JSONObject> lines = list(cart.optJSONArray("cart"));
            if (lines.isEmpty()) return fail("EMPTY_CART");
            String lang = str(cart, "language").isEmpty() ? "en" : str(cart, "language"), currency = str(cart, "currency");
            JSONArray items = new JSONArray();
            double subtotal = 0, delivery = 0, freeAbove = 0;
            for (JSONObject line : lines) {
                JSONObject prod = product(str(line, "productId"));
                if (prod == null) return fail("UNKNOWN_PRODUCT");
                int qty;
                try { qty = Integer.parseInt(str(line, "quantity").trim()); } catch (NumberFormatException e) { qty = 0; }
                double price = prod.has("sellingPrice") ? prod.getDouble("sellingPrice") : prod.optDouble("markedPrice", -1);
                if (qty < 1) return fail("BAD_QUANTITY");
                if (price < 0) return fail("NOT_FOR_SALE");
                if (prod.optBoolean("inputName") && str(info, "firstName").isEmpty()) return fail("MISSING_NAME");
                if (prod.optBoolean("inputPhone") && str(info, "phone").isEmpty()) return fail("MISSING_PHONE");
                if (prod.optBoolean("inputAddress") && str(shipping, "shippingAddress1").isEmpty()) return fail("MISSING_ADDRESS");
                subtotal += price * qty;
                if (prod.optBoolean("delivery")) {
                    delivery = Math.max(delivery, prod.optDouble("deliveryCharge", 0));
                    freeAbove = Math.max(freeAbove, prod.optDouble("deliveryFreeAbove", 0));
                }
                if (currency.isEmpty()) currency = str(prod, "currency");
                items.put(obj("productId", str(prod, "productId"), "productName", localized(prod, "productName", lang), "quantity", qty, "price", price,
                        "productImage", prod.getJSONArray("image").getString(0), "productDesc", localized(prod, "content", lang), "serviceId", str(prod, "serviceId")));
            }
            if (freeAbove > 0 && subtotal >= freeAbove) delivery = 0;
            String customerId = customers.computeIfAbsent(customer, k -> "c" + (customers.size() + 1)), orderId = "o" + (orders.size() + 1);
            orders.put(orderId, obj("orderId", orderId, "customerId", customerId, "customer", customer, "appId", v(p, "appId"), "items", items,
                    "subtotal", subtotal, "shipping", delivery, "total", subtotal + delivery, "currency", currency, "status", "PENDING", "createdDate", now(),
                    "customerInfo", info == null ? new JSONObject() : info, "paymentMethod", str(cart, "paymentMethod")));
            return obj("status", true, "data", obj("customerId", customerId, "orderId", orderId, "total", subtotal + delivery));
        }

        /** The billing stand-in's pages: an order is paid only when its pay link is followed. */
        private Reply payment(String action, JSONObject order) throws JSONException {
            if (order == null) return html(404, "Order not found", "");
            String id = str(order, "orderId"), status = str(order, "status");
            String summary = "<p>Order " + esc(id) + ": " + esc(str(order, "currency")) + " " + String.format("%.2f", order.getDouble("total")) + "</p>";
            if (action.equals("payPage")) {
                if (!status.equals("PENDING")) return html(200, "Order " + status.toLowerCase(), summary);
                return html(200, "Payment", summary + "<p><a id=\"pay\" href=\"" + base + "?action=doExpressCheckoutPayment&orderId=" + id
                        + "\">Pay now</a></p><p><a id=\"cancel\" href=\"" + base + "?action=cancel&orderId=" + id + "\">Cancel</a></p>");
            }
            if (action.equals("cancel")) {
                if (status.equals("PENDING")) order.put("status", "CANCELLED");
                return html(200, "Payment canceled", summary);
            }
            if (!status.equals("PAID")) order.put("status", "PAID").put("paidDate", now());
            return html(200, "Thank you, payment complete", summary);
        }

        /** Seeded orders of the member plus every order recorded for loginType FB + loginId, one row per product. */
        private JSONObject memberOrders(String loginId) throws JSONException {
            if (loginId.isEmpty()) return fail("MISSING_PARAM");
            JSONArray out = new JSONArray();
            for (JSONObject seeded : list(data.getJSONObject("memberOrders").optJSONArray(loginId))) out.put(seeded);
            for (JSONObject order : orders.values()) {
                List<JSONObject> items = list(order.getJSONArray("items"));
                for (int i = 0; str(order, "customer").equals("FB:" + loginId) && i < items.size(); i++)
                    out.put(obj("orderId", str(order, "orderId"), "createdDate", str(order, "createdDate"), "orderProductId", str(order, "orderId") + "-" + (i + 1),
                            "productName", str(items.get(i), "productName"), "productImage", str(items.get(i), "productImage"),
                            "serviceQuantity", String.valueOf(items.get(i).getInt("quantity")), "usedQuantity", "0",
                            "expiryDate", LocalDate.now().plusYears(1).toString(), "productDesc", str(items.get(i), "productDesc"), "status", str(order, "status")));
            }
            return obj("status", true, "data", out);
        }

        /** The member's courses: seeded purchases plus paid orders of products that carry a serviceId. */
        private JSONObject boughtCourses(String loginId) throws JSONException {
            List<JSONObject> bought = new ArrayList<>(list(data.getJSONObject("boughtCourses").optJSONArray(loginId)));
            for (JSONObject order : orders.values())
                for (JSONObject it : list(order.getJSONArray("items")))
                    if (!loginId.isEmpty() && str(order, "customer").equals("FB:" + loginId) && str(order, "status").equals("PAID") && !str(it, "serviceId").isEmpty())
                        bought.add(obj("serviceId", str(it, "serviceId"), "purchaseDate", str(order, "paidDate").substring(0, 10), "isCompleted", false));
            JSONArray out = new JSONArray();
            JSONObject courses = data.getJSONObject("courses"), playlists = data.getJSONObject("playlists");
            for (JSONObject b : bought) {
                JSONObject course = courses.optJSONObject(str(b, "serviceId"));
                if (course == null) continue;
                String expiry = LocalDate.parse(str(b, "purchaseDate")).plusDays(course.optInt("validDays", 365)) + " 23:59:59"; // MyVideoListAdapter reads yyyy-MM-dd HH:mm:ss
                JSONArray groups = new JSONArray();
                for (JSONObject g : list(course.getJSONArray("groups"))) {
                    JSONArray videos = new JSONArray();
                    for (JSONObject vid : list(playlists.optJSONArray(str(g, "playlist"))))
                        videos.put(obj("videoId", memberVideoId(str(vid, "videoId"), loginId), "videoTitle", str(vid, "title"), "videoDescription", str(vid, "description"),
                                "videoThumbnails", root + "/static/video_" + str(vid, "videoId") + ".png", "expiryDate", expiry));
                    groups.put(obj("videoGroupId", str(g, "videoGroupId"), "videoGroupName", str(g, "videoGroupName"), "videoList", videos));
                }
                out.put(obj("serviceId", str(b, "serviceId"), "serviceName", str(course, "serviceName"), "purchaseDate", str(b, "purchaseDate"),
                        "isCompleted", b.optBoolean("isCompleted"), "videoGroupList", groups));
            }
            return obj("status", !loginId.isEmpty(), "data", out);
        }

        /** A member's video ids go out obfuscated: the id XOR the bytes of "FB" + loginId, URL-safe Base64 without padding (the app's AppUtils.encrypt reads it back). */
        private static String memberVideoId(String videoId, String loginId) {
            byte[] id = videoId.getBytes(UTF_8), key = ("FB" + loginId).getBytes(UTF_8);
            for (int i = 0; i < id.length; i++) id[i] ^= key[i % key.length];
            return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
        }

        /** Chat threads: per member (loginId, unless loginType is uuid) or per device (uuid). */
        private static String chatKey(Map<String, String> p) {
            return !v(p, "loginId").isEmpty() && !"uuid".equalsIgnoreCase(v(p, "loginType")) ? "FB:" + v(p, "loginId") : "uuid:" + v(p, "uuid");
        }

        private JSONArray thread(String key) throws JSONException {
            if (!chats.containsKey(key)) { // a new thread opens with the shop's welcome message
                String text = str(data, "chatWelcome"), time = now();
                chats.put(key, new JSONArray().put(obj("messageId", "m" + (++messageSeq), "MsgType", "outbound", "messageType", "outbound",
                        "MsgContent", text, "message", text, "CreateDateTime", time, "timestamp", time, "videoId", ""))); // videoId: "" = about no video
            }
            return chats.get(key);
        }

        private synchronized void reply(String uuid, String text) {
            try {
                String time = now();
                thread("uuid:" + uuid).put(obj("messageId", "m" + (++messageSeq), "MsgType", "outbound", "messageType", "outbound",
                        "MsgContent", text, "message", text, "CreateDateTime", time, "timestamp", time));
            } catch (JSONException e) { throw new IllegalStateException(e); }
        }

        private Reply addChat(Map<String, String> p, Map<String, Upload> files) throws JSONException {
            String key = chatKey(p), text = v(p, "MessageEditText");
            Upload file = files.containsKey("image") ? files.get("image") : files.get("audio");
            if (text.isEmpty() && file == null) return new Reply(400, JSON, fail("MISSING_PARAM").toString().getBytes(UTF_8));
            String id = "m" + (++messageSeq), time = now();
            JSONObject m = obj("messageId", id, "MsgType", "inbound", "messageType", "inbound", "MsgContent", text, "message", text,
                    "CreateDateTime", time, "timestamp", time, "videoId", "");
            if (file != null) {
                uploads.put(id, file);
                m.put("fileUrl", root + "/files/" + id + "/" + file.name().replaceAll("[^A-Za-z0-9._-]", "_"));
                if (files.containsKey("image")) m.put("ImgSrc", m.get("fileUrl"));
            }
            String[][] fields = {{"Username", "NameEditText"}, {"UserTel", "PhoneEditText"}, {"OrderNumber", "OrderEditText"},
                    {"OrderAmount", "OrderAmountEditText"}, {"loginId", "loginId"}, {"videoId", "videoId"}, {"NavigationName", "NavigationName"}};
            for (String[] f : fields) if (!v(p, f[1]).isEmpty()) m.put(f[0], v(p, f[1]));
            thread(key).put(m);
            return json(obj("status", true, "messageId", id, "fileUrl", m.opt("fileUrl") == null ? JSONObject.NULL : m.get("fileUrl")));
        }
    }
}
