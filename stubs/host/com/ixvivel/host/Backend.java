/*
 * Loads the data file in start(), which the constructor fills in and binds to routes, then serves
 * requests on a pool of four threads until stop(). Each POST body is parsed into text fields and
 * file parts, as multipart when the Content-Type says so and as a URL-encoded form otherwise. Its
 * "sign" field must equal OkHttpUtils.sign over all the fields, the sign itself included;
 * otherwise the route is skipped and the answer is a failure. Every JSON answer has the shape
 * {code, msg, data}, with code 200 or 400 inside an HTTP 200, 404 for an unknown path and 500 when
 * handling throws. The codes map is shared across calls: sendcode stores a six-digit code per
 * mobile, and both Login/mobile and smsCode read it.
 */
package com.ixvivel.host;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.ixvivel.okhttputils.utils.OkHttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers, which can't be had here: an HTTP server on 127.0.0.1 that answers
 * the app's signed POSTs (routed on the URL path) from the request and the data file /backend-data.json,
 * and serves the update APK and generated solid-colour PNGs by GET.
 * <p>
 * A video's media, image and page addresses follow from its id unless the data file gives them;
 * paths that start with '/' (images) are answered prefixed with this server's URL.
 */
public class Backend {
    private static final int PAGE_SIZE = 10;

    /** One POST path's answer, from the text fields and the uploaded file parts. */
    private interface Route {
        JSONObject answer(Map<String, String> fields, Map<String, Part> files) throws IOException;
    }

    /** A multipart file part. */
    private static class Part {
        final String filename;
        final byte[] body;

        Part(String filename, byte[] body) {
            this.filename = filename;
            this.body = body;
        }
    }

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final byte[] apk;
    private final Path uploadDir;
    /** Uploads are numbered on from the data file's videos. */
    private final AtomicInteger uploads;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> clientIds = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    private Backend(JSONObject data) throws IOException {
        this.data = data;
        apk = apk(data.getJSONObject("version").getString("apk_name"));
        uploadDir = Files.createTempDirectory("backend-upload");
        uploads = new AtomicInteger(data.getJSONArray("videos").size());
        for (Object v : data.getJSONArray("videos")) {
            JSONObject video = (JSONObject) v;
            String id = video.getString("id");
            video.putIfAbsent("video_url", "https://v.app.example/video/" + id + ".mp4");
            video.putIfAbsent("video_cover", "/img/cover-" + id + ".png");
            video.putIfAbsent("img_url", "/img/video-" + id + ".png");
            video.putIfAbsent("web_url", "https://www.app.example/video/" + id + ".html");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);

        routes.put("/api/common/setting", (f, p) -> ok("", data.getJSONObject("settings")));
        routes.put("/api/common/check_version", (f, p) -> checkVersion());
        routes.put("/v1/login/resetClientId", (f, p) -> resetClientId(f));
        routes.put("/v1/Login/sendcode", (f, p) -> sendCode(f));
        routes.put("/v1/Login/mobile", (f, p) -> mobileLogin(f));
        routes.put("/v1/login/wechat", (f, p) -> wechatLogin(f));
        routes.put("/v1/video/tabs", (f, p) -> ok("", data.getJSONArray("tabs")));
        routes.put("/v1/video/channel", (f, p) -> ok("", listOf(local(data.getJSONArray("channels")))));
        routes.put("/v1/video/list", (f, p) -> videoList(f));
        routes.put("/v1/video/search", (f, p) -> search(f));
        routes.put("/v1/video/hotword", (f, p) -> ok("", listOf(data.getJSONArray("hotwords"))));
        routes.put("/v1/video/upload", this::upload);
        routes.put("/v1/video/reward", (f, p) -> reward(f));
    }

    /** Binds 127.0.0.1 on an ephemeral port and serves the data file /backend-data.json of the classpath. */
    public static Backend start() throws IOException {
        Backend backend;
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) {
                throw new IOException("/backend-data.json is not on the classpath");
            }
            backend = new Backend(JSON.parseObject(new String(readAll(in), UTF_8), Feature.OrderedField));
        }
        backend.server.start();
        return backend;
    }

    /** "http://127.0.0.1:&lt;port&gt;" */
    public String url() {
        return base;
    }

    /** The last code texted to mobile, or null: the phone's SMS inbox. */
    public String smsCode(String mobile) {
        return codes.get(mobile);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if ("GET".equals(method)
                    && path.equals("/download/" + data.getJSONObject("version").getString("apk_name"))) {
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if ("POST".equals(method) && routes.containsKey(path)) {
                Map<String, String> fields = new HashMap<>();
                Map<String, Part> files = new HashMap<>();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(exchange.getRequestBody());
                if (type != null && type.startsWith("multipart/form-data")) {
                    multipart(body, attribute(type, "boundary"), fields, files);
                } else {
                    form(new String(body, UTF_8), fields);
                }
                String sign = fields.get("sign");
                JSONObject reply = sign != null && sign.equals(OkHttpUtils.sign(fields))
                        ? routes.get(path).answer(fields, files) : fail("签名错误");
                sendJson(exchange, 200, reply);
            } else {
                sendJson(exchange, 404, fail("未知接口"));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, fail(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private JSONObject checkVersion() {
        JSONObject answer = new JSONObject(true);
        answer.putAll(data.getJSONObject("version"));
        answer.put("download_url", base + "/download/" + answer.getString("apk_name"));
        return ok("", answer.fluentPut("size", apk.length));
    }

    private JSONObject resetClientId(Map<String, String> f) {
        if (empty(f.get("client_id"))) {
            return fail("缺少client_id");
        }
        clientIds.add(f.get("client_id"));
        return ok("", "");
    }

    private JSONObject sendCode(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("发送成功", "");
    }

    private JSONObject mobileLogin(Map<String, String> f) {
        String mobile = f.get("mobile");
        String code = f.get("code");
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return fail("验证码错误");
        }
        keepClientId(f);
        return ok("登录成功", new JSONObject(true).fluentPut("uid", uid("mobile:" + mobile))
                .fluentPut("nickname", "用户" + mobile.substring(mobile.length() - 4)).fluentPut("mobile", mobile));
    }

    private JSONObject wechatLogin(Map<String, String> f) {
        if (empty(f.get("code"))) {
            return fail("缺少code");
        }
        keepClientId(f);
        return ok("登录成功", new JSONObject(true).fluentPut("uid", uid("wechat:" + f.get("code")))
                .fluentPut("nickname", "微信用户"));
    }

    private JSONObject videoList(Map<String, String> f) {
        String cid = f.get("cid");
        boolean channel = false;
        for (Object c : data.getJSONArray("channels")) {
            channel |= ((JSONObject) c).getString("id").equals(cid);
        }
        List<JSONObject> videos = new ArrayList<>();
        for (Object v : data.getJSONArray("videos")) {
            if (!channel || cid.equals(((JSONObject) v).getString("class_id"))) {
                videos.add((JSONObject) v);
            }
        }
        if ("hot".equals(f.get("type"))) {
            videos.sort((a, b) -> Long.compare(b.getLongValue("read_num"), a.getLongValue("read_num")));
        }
        int page = Math.max(1, number(f.get("page"), 1));
        int from = Math.min(videos.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(videos.size(), from + PAGE_SIZE);
        return ok("", listOf(local(videos.subList(from, to))).fluentPut("count", videos.size()));
    }

    private JSONObject search(Map<String, String> f) {
        String kw = f.get("kw");
        if (empty(kw)) {
            return fail("请输入搜索内容");
        }
        int limit = number(f.get("limit"), Integer.MAX_VALUE);
        List<JSONObject> found = new ArrayList<>();
        for (Object v : data.getJSONArray("videos")) {
            if (found.size() < limit && ((JSONObject) v).getString("title").contains(kw)) {
                found.add((JSONObject) v);
            }
        }
        return ok("", listOf(local(found)));
    }

    private JSONObject upload(Map<String, String> f, Map<String, Part> files) throws IOException {
        Part video = files.get("video");
        if (video == null) {
            return fail("缺少视频");
        }
        int n = uploads.incrementAndGet();
        for (Map.Entry<String, Part> entry : files.entrySet()) {
            String name = n + "-" + entry.getKey() + "-" + new File(entry.getValue().filename).getName();
            Files.write(uploadDir.resolve(name), entry.getValue().body);
        }
        String details = "https://www.app.example/video/" + n + ".html";
        return ok("上传成功", new JSONObject(true).fluentPut("details_url", details));
    }

    private JSONObject reward(Map<String, String> f) {
        if (empty(f.get("code"))) {
            return fail("缺少code");
        }
        String prepayId = String.format("wx%028x", new BigInteger(112, random));
        return ok("", new JSONObject(true).fluentPut("prepayid", prepayId));
    }

    private void keepClientId(Map<String, String> f) {
        if (!empty(f.get("client_id"))) {
            clientIds.add(f.get("client_id"));
        }
    }

    /** A stable numeric uid for a login key. */
    private static String uid(String key) {
        return String.valueOf(100000 + Long.parseLong(JKYMD5Util.getMD5(key).substring(0, 8), 16) % 900000);
    }

    /** Copies of items with their '/'-paths made URLs of this server. */
    private JSONArray local(List<?> items) {
        JSONArray out = new JSONArray();
        for (Object item : items) {
            JSONObject copy = new JSONObject(true);
            for (Map.Entry<String, Object> entry : ((JSONObject) item).entrySet()) {
                Object value = entry.getValue();
                boolean path = value instanceof String && ((String) value).startsWith("/");
                copy.put(entry.getKey(), path ? base + value : value);
            }
            out.add(copy);
        }
        return out;
    }

    private static JSONObject listOf(JSONArray list) {
        return new JSONObject(true).fluentPut("list", list);
    }

    private static JSONObject ok(String msg, Object data) {
        return reply(200, msg, data);
    }

    private static JSONObject fail(String msg) {
        return reply(400, msg, "");
    }

    private static JSONObject reply(int code, String msg, Object data) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void form(String body, Map<String, String> fields) throws IOException {
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body into text fields and file parts (those with a filename). */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        if (boundary == null) {
            return;
        }
        // ISO-8859-1 maps each byte to one char and back
        String all = "\r\n" + new String(body, ISO_8859_1);
        String delimiter = "\r\n--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length() + 2;
            int next = all.indexOf(delimiter, start);
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(all.substring(start, headEnd).getBytes(ISO_8859_1), UTF_8);
            byte[] content = all.substring(headEnd + 4, next).getBytes(ISO_8859_1);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                files.put(name, new Part(filename, content));
            } else if (name != null) {
                fields.put(name, new String(content, UTF_8));
            }
            at = next;
        }
    }

    /** The value of key=value or key="value" after a ';' in a header. */
    private static String attribute(String header, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** A 64x48 PNG of one colour, taken from the MD5 of the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(JKYMD5Util.getMD5(path).substring(0, 6), 16)));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A small zip named like an APK, the same bytes every time for the same name. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] dex = new byte[4096];
        new Random(name.hashCode()).nextBytes(dex);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry classes = new ZipEntry("classes.dex");
            classes.setTime(0);
            zip.putNextEntry(classes);
            zip.write(dex);
        }
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
