// Stand-in for the app's HTTP backend (not available here): the JSON API the app calls, computed from
// backend-data.json beside this class and the request, plus generated placeholder images and pages.
package com.ixrorel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {

    private static final Pattern FIELD = Pattern.compile("\\{(\\w+)}");
    private static final Pattern ASSET = Pattern.compile("/img/([\\w-]+)\\.png|/page/([\\w-]+)\\.html");
    private static final List<String> LINKS = Arrays.asList("img", "bannerImg", "recommendImg", "detailImg", "url", "jumpUrl", "downloadUrl");

    private final JSONObject data = load();
    private final Map<String, Function<Request, JSONObject>> routes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // token -> phone
    private final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
    private final Map<String, Long> sentAt = new HashMap<>(); // phone -> when that code was sent
    private final Map<String, String> areas = new HashMap<>(); // phone -> applyArea of the last login
    private final List<JSONObject> applies = new ArrayList<>(); // {id, phone, productId, applyTime}
    private final Set<String> read = new HashSet<>(); // phone + "/" + message id
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        routes.put("/front/parameter/findParameter.json", r -> ok(data.get("parameter")));
        routes.put("/front/product/findProductVersion.json", r -> ok(expand(data.getJSONObject("version"), null, r)));
        routes.put("/common/sendSmsVerify.json", this::sendSms);
        routes.put("/common/passwordLogin.json", this::login);
        routes.put("/common/logout.json", this::logout);
        routes.put("/front/product/findByCondition.json", this::findProducts);
        routes.put("/front/product/findById.json", signedIn(r -> found(find("products", r.param("id"), r), "产品不存在")));
        routes.put("/front/product/applyProduct.json", signedIn(this::applyProduct));
        routes.put("/front/product/findApplyList.json", signedIn(this::applyList));
        routes.put("/common/findByType.json", r -> ok(data.getJSONObject("types").getOrDefault(r.param("type"), new JSONArray())));
        routes.put("/front/message/findList.json", signedIn(r -> ok(messages(r))));
        routes.put("/front/message/findById.json", signedIn(this::readMessage));
        routes.put("/common/findBanner.json", r -> ok(items("banners", r)));
        routes.put("/front/creditCard/findRecommend.json", r -> {
            List<JSONObject> cards = items("creditCards", r);
            cards.removeIf(c -> !c.getBooleanValue("recommend"));
            return ok(cards);
        });
        routes.put("/front/creditCard/findByCondition.json", r -> page(items("creditCards", r), r));
        routes.put("/front/creditCard/applyCreditCard.json", this::applyCard);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server with fresh state on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The live data answers are computed from: changes show in later answers. */
    public JSONObject data() {
        return data;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized String area(String phone) {
        return areas.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i++) {
            port = "--port".equals(args[i]) ? Integer.parseInt(args[i + 1]) : port;
        }
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + start(port).port());
        Thread.currentThread().join();
    }

    private JSONObject sendSms(Request r) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return fail("手机号码格式不正确");
        }
        if (System.currentTimeMillis() - sentAt.getOrDefault(phone, 0L) < 60000) {
            return fail("验证码已发送，请60秒后再试");
        }
        sentAt.put(phone, System.currentTimeMillis());
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null);
    }

    private JSONObject login(Request r) {
        String phone = r.param("userName");
        if (phone == null || !String.valueOf(r.param("password")).equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        areas.put(phone, r.param("applyArea"));
        String token = new BigInteger(128, random).toString(16);
        sessions.put(token, phone);
        r.exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/; HttpOnly");
        return ok(phone);
    }

    private JSONObject logout(Request r) {
        sessions.remove(r.token);
        r.exchange.getResponseHeaders().add("Set-Cookie", "SESSION=; Path=/; Max-Age=0");
        return ok(null);
    }

    /** Products, paged; the app filters them on the phone. */
    private JSONObject findProducts(Request r) {
        return page(items("products", r), r);
    }

    private JSONObject applyProduct(Request r) {
        JSONObject product = find("products", r.param("productId"), r);
        if (product == null) {
            return fail("产品不存在");
        }
        JSONObject record = new JSONObject(true);
        record.put("id", applies.size() + 1);
        record.put("phone", r.phone);
        record.put("productId", product.get("id"));
        record.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        applies.add(record);
        return ok(null);
    }

    private JSONObject applyList(Request r) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            JSONObject record = applies.get(i);
            JSONObject product = find("products", record.getString("productId"), r);
            if (r.phone.equals(record.get("phone")) && product != null) {
                product.put("productId", record.get("productId"));
                product.put("id", record.get("id"));
                product.put("applyTime", record.get("applyTime"));
                list.add(product);
            }
        }
        return page(list, r);
    }

    private List<JSONObject> messages(Request r) {
        List<JSONObject> list = items("messages", r);
        list.forEach(m -> m.put("isRead", read.contains(r.phone + "/" + m.get("id"))));
        return list;
    }

    private JSONObject readMessage(Request r) {
        JSONObject message = find("messages", r.param("id"), r);
        if (message != null) {
            read.add(r.phone + "/" + message.get("id"));
            message.put("isRead", true);
        }
        return found(message, "消息不存在");
    }

    private JSONObject applyCard(Request r) {
        JSONObject card = stored("creditCards", r.param("productId"));
        if (card == null) {
            return fail("信用卡不存在");
        }
        card.put("clickNum", card.getIntValue("clickNum") + 1);
        return ok(null);
    }

    private static JSONObject answer(boolean success, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", success);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    private static JSONObject ok(Object data) {
        return answer(true, "成功", data);
    }

    private static JSONObject fail(String message) {
        return answer(false, message, null);
    }

    private static JSONObject found(Object data, String missing) {
        return data == null ? fail(missing) : ok(data);
    }

    private static Function<Request, JSONObject> signedIn(Function<Request, JSONObject> route) {
        return r -> r.phone == null ? fail("请先登录") : route.apply(r);
    }

    /** Page pageNo (1-based, default 1) of 10: {content, number (0-based), totalPages, totalElements}. */
    private static JSONObject page(List<JSONObject> list, Request r) {
        BigDecimal n = number(r.param("pageNo"));
        int pageNo = n == null ? 1 : Math.max(1, n.intValue());
        int from = Math.min(list.size(), (pageNo - 1) * 10);
        JSONObject page = new JSONObject(true);
        page.put("content", list.subList(from, Math.min(list.size(), from + 10)));
        page.put("number", pageNo - 1);
        page.put("totalPages", (list.size() + 9) / 10);
        page.put("totalElements", list.size());
        return ok(page);
    }

    private static BigDecimal number(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject stored(String key, String id) {
        return data.getJSONArray(key).stream().map(JSONObject.class::cast).filter(o -> o.getString("id").equals(id)).findFirst().orElse(null);
    }

    private JSONObject find(String key, String id, Request r) {
        JSONObject o = stored(key, id);
        return o == null ? null : expand(o, data.getJSONObject("defaults").getJSONObject(key), r);
    }

    private List<JSONObject> items(String key, Request r) {
        return data.getJSONArray(key).stream().map(o -> expand((JSONObject) o, data.getJSONObject("defaults").getJSONObject(key), r))
                .collect(Collectors.toList());
    }

    /** A copy of a stored object plus its defaults ("{field}" names one of its fields); "/path" links made absolute. */
    private static JSONObject expand(JSONObject stored, JSONObject defaults, Request r) {
        JSONObject o = new JSONObject(true);
        o.putAll(stored);
        if (defaults != null) {
            defaults.forEach((k, v) -> o.putIfAbsent(k, v instanceof String ? fill((String) v, stored) : v));
        }
        for (String k : LINKS) {
            if (o.get(k) instanceof String && o.getString(k).startsWith("/")) {
                o.put(k, "http://" + r.host + o.getString(k));
            }
        }
        return o;
    }

    private static String fill(String template, JSONObject values) {
        Matcher m = FIELD.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(values.get(m.group(1)))));
        }
        return m.appendTail(sb).toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher asset = ASSET.matcher(ex.getRequestURI().getPath());
            boolean isAsset = asset.matches();
            Function<Request, JSONObject> route = routes.get(ex.getRequestURI().getPath());
            if (isAsset && asset.group(1) != null) {
                send(ex, 200, "image/png", png(asset.group(1)));
            } else if (isAsset) {
                send(ex, 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + asset.group(2)
                        + "</title></head><body><h1>" + asset.group(2) + "</h1><p>Placeholder page of the stand-in backend.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (route == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                Request request = new Request(ex);
                String body;
                synchronized (this) {
                    body = JSON.toJSONString(route.apply(request.session()));
                }
                send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A filled ellipse on white in a colour derived from the name; banners are wide. */
    private static byte[] png(String name) throws IOException {
        int w = name.startsWith("banner") ? 320 : 96;
        int h = name.startsWith("banner") ? 128 : 96;
        int color = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5 - w / 2.0) / (w * 0.4);
                double dy = (y + 0.5 - h / 2.0) / (h * 0.4);
                img.setRGB(x, y, dx * dx + dy * dy <= 1 ? color : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The data file; a table {"columns":[...],"rows":[[...]]} becomes an array of objects. */
    private static JSONObject load() {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            if (in == null) {
                throw new IllegalStateException("backend-data.json is not on the class path beside BackendServer");
            }
            JSONObject data = JSON.parseObject(readAll(in), Feature.OrderedField);
            data.replaceAll((key, value) -> {
                if (!(value instanceof JSONObject) || !((JSONObject) value).containsKey("rows")) {
                    return value;
                }
                JSONArray columns = ((JSONObject) value).getJSONArray("columns");
                JSONArray objects = new JSONArray();
                for (Object row : ((JSONObject) value).getJSONArray("rows")) {
                    JSONObject o = new JSONObject(true);
                    for (int i = 0; i < columns.size(); i++) {
                        o.put(columns.getString(i), ((JSONArray) row).get(i));
                    }
                    objects.add(o);
                }
                return objects;
            });
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Parameters of the query and a JSON body, the request's host and session. */
    private final class Request {

        final HttpExchange exchange;
        final JSONObject params = new JSONObject();
        final String host;
        String token;
        String phone;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String body = readAll(ex.getRequestBody()).trim();
            if (body.startsWith("{")) {
                params.putAll(JSON.parseObject(body));
            }
            host = ex.getRequestHeaders().getOrDefault("Host", Arrays.asList("127.0.0.1:" + port())).get(0);
            for (String cookie : String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())).split(";")) {
                token = cookie.trim().startsWith("SESSION=") ? cookie.trim().substring(8) : token;
            }
        }

        /** Looks up the user of the session cookie; called holding the server's lock. */
        Request session() {
            phone = token == null ? null : sessions.get(token);
            return this;
        }

        String param(String key) {
            return params.getString(key);
        }
    }
}
