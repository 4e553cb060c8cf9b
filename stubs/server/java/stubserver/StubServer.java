// Stand-in for the app's merchant backend, which cannot be had: a small HTTP server (JDK
// com.sun.net.httpserver + Gson) written from what the app sends and reads. Requests come as
// BillRequestHelper sends them (ApiConfig: "api/<group>/<code>", GET with query parameters, POST
// with a JSON body, header token); replies use the app's envelope (bean/ResponseBean). The state
// lives in Backend, seeded from seed.json on the class path. H5 pages under "h5/" are tiny HTML
// placeholders.
//
// In a test:   StubServer server = StubServer.start(0); ... server.baseUrl() ... server.stop();
// Standalone:  mvn -B -q test-compile exec:java   (port: -Dstub.port=N, default 8080)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private boolean verbose;
    /** the public port, shared by the HTTP server and listen mode's websocket */
    private ListenSocket.SharedPort shared;
    /** hands the trades and messages that the server makes to the app's push receivers */
    private Push push;

    private StubServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    /**
     * Starts a server with fresh state from seed.json, on 127.0.0.1:port (0 = any free port).
     */
    public static StubServer start(int port) throws IOException {
        Seed seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                seed = new Gson().fromJson(reader, Seed.class);
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, new Backend(seed));
        http.setExecutor(pool);
        http.createContext("/api/", server::api);
        http.createContext("/h5/", server::page);
        http.createContext("/pay/", server::pay);
        http.start();
        server.shared = ListenSocket.start(server.backend, http.getAddress().getPort(), port, pool);
        server.backend.collect.baseUrl = server.baseUrl();
        server.push = new Push(server.backend, server.baseUrl());
        return server;
    }

    public int port() {
        return shared.port();
    }

    /** what the app's system property cashier.baseUrl should be set to */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        shared.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** the shop (merMapId) that accepted an order with code 58; null if none did */
    public String acceptedOrder(String orderNo) {
        synchronized (backend) {
            return backend.group(Settings.class).acceptedOrder(orderNo);
        }
    }

    /** the SMS code code 56 made for this phone and not yet used; null if none */
    public String smsCodeFor(String mobile) {
        return backend.smsCodeFor(mobile);
    }

    /** the image captcha the server last made for this user (it shows only in the picture); null if none */
    public String captchaFor(String userId) {
        return backend.captchaFor(userId);
    }

    /**
     * Books a paid trade at the store of this user, as a payment of a customer would (the server
     * then pushes it); returns its order number.
     */
    public String bookTrade(String userId, String amt, String payType) {
        synchronized (backend) {
            Seed.User u = backend.user(userId);
            Trades.Trade t = new Trades.Trade();
            t.mno = backend.ownMno(u);
            t.storeId = u.storeId;
            t.userId = u.userId;
            t.amt = new java.math.BigDecimal(amt).setScale(2);
            t.payType = payType;
            t.channel = "QR";
            t.status = Trades.PAID;
            return backend.trades.book(t).ordNo;
        }
    }

    /** makes a message of the message centre for the store of this user and pushes it (see Push.message) */
    public void makeMessage(String userId, int msgType, String fieldsJson, String title, String content) {
        synchronized (backend) {
            Seed.User u = backend.user(userId);
            push.message(backend.ownMno(u), u.storeId, msgType, JsonParser.parseString(fieldsJson).getAsJsonObject(), title, content);
        }
    }

    /** ends one session: the token then answers as a lost session */
    public boolean expireToken(String token) {
        return backend.expireToken(token);
    }

    /** ends every session (and every pending role choice) */
    public void expireAllSessions() {
        backend.expireAllSessions();
    }

    /** the trades of a merchant number, newest first, each as "status amt channel payType remark" */
    public java.util.List<String> trades(String mno) {
        synchronized (backend) {
            java.util.List<String> list = new java.util.ArrayList<>();
            for (Trades.Trade t : backend.trades.find(t -> mno.equals(t.mno))) {
                list.add(t.status + " " + t.amt.toPlainString() + " " + t.channel + " " + t.payType + " " + t.remark);
            }
            return list;
        }
    }

    /** the PNG of the e-agreement that merchant number mno signed with code 23; null if none */
    public byte[] signedAgreement(String mno) {
        synchronized (backend) {
            Bridge.Agreement a = backend.group(Bridge.class).agreement(mno);
            return a == null ? null : a.png;
        }
    }


    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer server = start(port);
        server.verbose = true;
        server.backend.verbose = true;
        System.out.println("[stub] stand-in backend on " + server.baseUrl() + " (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    /*--------------- api/<group>/<code> ---------------*/

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code;
        try {
            code = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            reply(ex, 404, envelope("4040", "接口不存在: " + path, "NOT_FOUND"));
            return;
        }
        JsonObject out;
        int status = 200;
        try {
            Backend.Ok ok = backend.call(code, ex.getRequestHeaders().getFirst("token"), params(ex),
                    ex.getRequestHeaders().getFirst("appVer"), requestBaseUrl(ex));
            out = envelope("0000", ok.msg, null);
            out.add("data", ok.data);
            out.addProperty("count", ok.data.isJsonArray() ? ok.data.getAsJsonArray().size() : 0);
        } catch (Backend.LostSession e) {
            // BaseActivity/BaseFrg.onReqFailure send a 401 back to LoginAct (once per 3 s); the body
            // says the same for a reader of the envelope (ResponseBean.isExpired)
            status = 401;
            out = envelope("1004", "登录已失效，请重新登录", "AUTH");
        } catch (Backend.Fail e) {
            out = envelope(e.code, e.getMessage(), "BIZ");
            if (e.data != null) {
                out.add("data", e.data);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = envelope("5000", "服务器内部错误: " + e, "SYS");
        }
        if (verbose) {
            System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " -> " + status + " " + out.get("code").getAsString());
        }
        reply(ex, status, out);
    }

    private static JsonObject envelope(String code, String msg, String errorType) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.addProperty("count", 0);
        if (errorType != null) {
            o.addProperty("errorType", errorType);
        }
        o.add("data", null);
        return o;
    }

    /**
     * Query parameters (GET) and the fields of a JSON body (POST). The app's bodies may be empty,
     * single-quoted ({'vrsCode':433}) or start with a space; Gson's lenient parser reads them.
     */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            try {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    json.getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
                } else {
                    p.addProperty("rawBody", body);
                }
            } catch (RuntimeException notJson) {
                // a body that is no JSON object carries no named fields
                p.addProperty("rawBody", body);
            }
        }
        return p;
    }

    private String requestBaseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? baseUrl() : "http://" + host + "/";
    }

    /*--------------- h5/... ---------------*/

    private void page(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String name = ex.getRequestURI().getPath().substring("/h5/".length());
        String title = (name.isEmpty() ? "index" : name).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1></body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /*--------------- pay/<uuid>: the customer's side of a QR order ---------------*/

    /** what the customer's phone opens from the QR code (GET), and the payment it sends from there (POST payCode=...[&amt=...]) */
    private void pay(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        java.util.Map<String, String> form = new java.util.HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String html;
        synchronized (backend) {
            html = backend.collect.customerPage(ex.getRequestURI().getPath().substring("/pay/".length()),
                    ex.getRequestHeaders().getFirst("User-Agent"), "POST".equals(ex.getRequestMethod()) ? form : null);
        }
        if (html == null) {
            send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><body>订单不存在</body></html>\n".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
