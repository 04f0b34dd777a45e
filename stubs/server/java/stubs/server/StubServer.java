package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app maker's server at https://service.example/ (which cannot be had): a small
 * working replacement of its JSON-RPC interface (POST /v2/), its product list and banner files
 * (POST /product-list/&lt;id&gt;.json, /banners/&lt;id&gt;.json, answered for any id) and the web
 * pages the app opens (GET /pay, /account/add, /checkout/success, /checkout/error). State is in
 * memory ({@link StubBackend}); the catalogue and payment set-up are read from
 * stub-server-data.json on the class path. Built on the JDK's HttpsServer and Gson only.
 *
 * <p>System properties of the server:
 * <ul>
 * <li>stub.server.port - port on 127.0.0.1 (default 443, the port of the app's fixed address)</li>
 * <li>stub.server.dir - directory for keystore.p12, truststore.jks, service.example.pem and hosts
 * (default target/stub-server); the key and certificates are made there by keytool at the first
 * start, so nothing secret is committed</li>
 * <li>stub.server.clockShift - seconds added to the real clock to give the server clock (default 0)</li>
 * <li>stub.server.sessionSeconds - unused seconds after which a session expires (default 3600)</li>
 * </ul>
 * The app's JVM reaches this server through
 * {@code -Djdk.net.hosts.file=<dir>/hosts} (the line "127.0.0.1 service.example"),
 * {@code -Djavax.net.ssl.trustStore=<dir>/truststore.jks} and
 * {@code -Djavax.net.ssl.trustStorePassword=changeit} (the truststore is in PKCS12 format, the JDK's
 * default store type, under the file name the build expects).
 *
 * <p>For tests: {@link #start()} (synchronous and idempotent), {@link #stop()},
 * {@link #setClockShift(long)}, {@link #setSessionSeconds(long)}, {@link #setOfferedProviders},
 * {@link #serverTime()} and {@link #lastResetCode(String)}.
 */
public final class StubServer {

    public static final String HOST = "service.example";
    public static final String STORE_PASSWORD = "changeit";
    /** Largest accepted difference between the request's X-Time and the server clock, in seconds. */
    private static final long MAX_CLOCK_SKEW = 300;

    private static StubServer sInstance;

    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpsServer mServer;
    private final StubBackend mBackend;
    private final String mBaseUrl;
    private volatile long mClockShift;

    /** Starts the server (synchronously, certificates ready) or returns the running one. */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub-server: cannot start", e);
            }
        }
        return sInstance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private StubServer() throws Exception {
        int port = Integer.getInteger("stub.server.port", 443);
        File dir = new File(System.getProperty("stub.server.dir", "target/stub-server"));
        mClockShift = Long.getLong("stub.server.clockShift", 0L);
        mBaseUrl = "https://" + HOST + (port == 443 ? "" : ":" + port);
        SSLContext ssl = sslContext(dir);
        Files.write(new File(dir, "hosts").toPath(),
                ("127.0.0.1 " + HOST + "\n127.0.0.1 localhost\n").getBytes(StandardCharsets.US_ASCII));
        mBackend = new StubBackend(loadData(), mBaseUrl, Long.getLong("stub.server.sessionSeconds", 3600L));
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.start(); // default executor: one thread, requests are answered one after another
        System.out.println("stub-server: listening on " + mBaseUrl + " (127.0.0.1:" + port + "), files in " + dir.getAbsolutePath());
    }

    public void stop() {
        mServer.stop(0);
        synchronized (StubServer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /** Server clock in seconds: the real clock shifted by the clock shift. */
    public long serverTime() {
        return System.currentTimeMillis() / 1000 + mClockShift;
    }

    public void setClockShift(long seconds) {
        mClockShift = seconds;
    }

    public void setSessionSeconds(long seconds) {
        mBackend.setSessionSeconds(seconds);
    }

    /** Limits the product list to the named operators; no names offers the whole catalogue again. */
    public void setOfferedProviders(String... names) {
        mBackend.setOfferedProviders(names.length == 0 ? null : Arrays.asList(names));
    }

    /** The last reset code written to the log for this e-mail (stands in for reading the e-mail). */
    public String lastResetCode(String email) {
        return mBackend.lastResetCode(email);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if (path.equals("/v2/")) {
                    send(exchange, 200, "application/json; charset=utf-8", rpc(exchange, body, false));
                } else if (path.startsWith("/product-list/") && path.endsWith(".json")) {
                    send(exchange, 200, "application/json; charset=utf-8", rpc(exchange, body, true));
                } else if (path.startsWith("/banners/") && path.endsWith(".json")) {
                    // The banner answer has no error member, so it is never refused.
                    JsonObject banners = new JsonObject();
                    banners.add("banners", mBackend.banners());
                    send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(banners));
                } else {
                    page(exchange, 404, "Not found", "Nothing at " + path);
                }
            } else if (path.equals("/pay")) {
                payPage(exchange, query == null ? "" : query);
            } else if (path.equals("/account/add")) {
                addAccountPage(exchange, query == null ? "" : query);
            } else if (path.equals("/checkout/success")) {
                page(exchange, 200, "Payment successful", "Thank you, the payment was successful.");
            } else if (path.equals("/checkout/error")) {
                page(exchange, 200, "Payment not completed", "The payment failed or was cancelled.");
            } else {
                page(exchange, 404, "Not found", "Nothing at " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            page(exchange, 500, "Server error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * One JSON-RPC answer {"id":1,"result":..,"error":..}. X-Sign and Authorization are not checked:
     * the app's key is hidden in its build, so the signature cannot be verified here.
     */
    private String rpc(HttpExchange exchange, String body, boolean productList) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", 1);
        try {
            checkClock(exchange.getRequestHeaders().getFirst("X-Time"));
            JsonElement result;
            if (productList) {
                result = mBackend.providers();
            } else {
                JsonObject request;
                String method;
                try {
                    request = JsonParser.parseString(body).getAsJsonObject();
                    method = request.get("method").getAsString();
                } catch (RuntimeException e) {
                    throw new StubBackend.RpcException(30, "Invalid request");
                }
                JsonElement params = request.get("params");
                result = mBackend.call(method, params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject());
            }
            answer.add("result", result);
            answer.add("error", JsonNull.INSTANCE);
        } catch (StubBackend.RpcException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            error.add("data", e.data);
            answer.add("result", JsonNull.INSTANCE);
            answer.add("error", error);
        }
        return mGson.toJson(answer);
    }

    /** 403 with data.currentTime when X-Time (seconds) is missing or off the server clock by more than 300 s. */
    private void checkClock(String xTime) throws StubBackend.RpcException {
        long now = serverTime();
        try {
            if (xTime != null && Math.abs(Long.parseLong(xTime.trim()) - now) <= MAX_CLOCK_SKEW) {
                return;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        JsonObject data = new JsonObject();
        data.add("currentTime", new JsonPrimitive(now));
        throw new StubBackend.RpcException(403, "Request time differs from server time", data);
    }

    /**
     * GET /pay?order=&lt;id&gt;[&amp;success=&lt;url&gt;&amp;error=&lt;url&gt;][&amp;action=pay|fail|cancel].
     * Without action: a page with the three choices. With action: the order changes and the answer
     * is a redirect to success (pay) or error (fail, cancel), or to this server's checkout pages.
     * The success/error values are taken as sent (not decoded): the app appends them unencoded,
     * and their encoded session part must reach the app unchanged.
     */
    private void payPage(HttpExchange exchange, String query) throws IOException {
        Map<String, String> params = rawParams(query);
        long orderId;
        try {
            orderId = Long.parseLong(params.get("order"));
        } catch (NumberFormatException e) {
            page(exchange, 404, "Unknown order", "No order " + params.get("order"));
            return;
        }
        String action = params.get("action");
        if (action == null) {
            if (!mBackend.hasOrder(orderId)) {
                page(exchange, 404, "Unknown order", "No order " + orderId);
                return;
            }
            String self = mBaseUrl + "/pay?" + query + "&action=";
            page(exchange, 200, "Payment of order " + orderId,
                    "<a id=\"pay\" href=\"" + html(self + "pay") + "\">Pay</a><br>"
                    + "<a id=\"fail\" href=\"" + html(self + "fail") + "\">Fail</a><br>"
                    + "<a id=\"cancel\" href=\"" + html(self + "cancel") + "\">Cancel</a>");
            return;
        }
        if (!Arrays.asList("pay", "fail", "cancel").contains(action) || !mBackend.payAction(orderId, action)) {
            page(exchange, 404, "Unknown order or action", "Order " + orderId + ", action " + action);
            return;
        }
        String target = "pay".equals(action) ? params.get("success") : params.get("error");
        if (target == null) {
            target = mBaseUrl + ("pay".equals(action) ? "/checkout/success" : "/checkout/error") + "?order=" + orderId;
        }
        redirect(exchange, target);
    }

    /** GET /account/add?type=creditcard|paypal|sepa&amp;session=..&amp;redirect=..: stores an account, redirects with its id. */
    private void addAccountPage(HttpExchange exchange, String query) throws IOException {
        Map<String, String> params = rawParams(query);
        String type = urlDecode(params.get("type"));
        String added = mBackend.addPaymentAccount(type, urlDecode(params.get("session")));
        String redirect = urlDecode(params.get("redirect"));
        if (added == null) {
            page(exchange, 403, "Not added", "Unknown session or type " + type);
        } else if (redirect == null) {
            page(exchange, 200, "Payment account added", added);
        } else {
            redirect(exchange, redirect + (redirect.contains("?") ? "&" : "?") + added);
        }
    }

    // ---- helpers ----

    /** Query parameters as sent, split at '&' and the first '='; values are not decoded. */
    private static Map<String, String> rawParams(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    static String urlEncode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlDecode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void page(HttpExchange exchange, int status, String title, String bodyHtml) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + html(title)
                + "</title></head><body><h1>" + html(title) + "</h1><p>" + bodyHtml + "</p></body></html>");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/html; charset=utf-8", "<a href=\"" + html(location) + "\">continue</a>");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stub-server-data.json");
        if (in == null) {
            throw new IOException("stub-server-data.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Makes (once per directory) a self-signed key for CN/SAN service.example with keytool, the
     * PEM of its certificate and a truststore holding it; returns the server's TLS context.
     */
    private static SSLContext sslContext(File dir) throws Exception {
        File keyStore = new File(dir, "keystore.p12");
        File trustStore = new File(dir, "truststore.jks");
        File pem = new File(dir, HOST + ".pem");
        if (!keyStore.isFile() || !trustStore.isFile()) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            keyStore.delete();
            trustStore.delete();
            keytool("-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", HOST, "-keystore", keyStore.getPath(),
                    "-storepass", STORE_PASSWORD, "-file", pem.getPath());
            keytool("-importcert", "-noprompt", "-alias", HOST, "-file", pem.getPath(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        // the JDK's own provider, also when a test runtime has put another TLS provider first
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin" + File.separator + "keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }
}
