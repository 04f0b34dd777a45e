package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the business logic of the app maker's server (which cannot be had): accounts,
 * sessions, orders, stored payment accounts and auto top-ups, all held in memory. Every JSON-RPC
 * method of the app is answered in {@link #call}, in the shapes the app's response classes read.
 * Catalogue and payment set-up come from stub-server-data.json. Not thread-safe by itself: all
 * public methods are synchronized.
 */
final class StubBackend {

    /** A JSON-RPC error answer: {"code","message","data"}. */
    static final class RpcException extends Exception {
        final int code;
        final JsonElement data;

        RpcException(int code, String message) {
            this(code, message, JsonNull.INSTANCE);
        }

        RpcException(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** An account; password null means a guest account (created by a login without password). */
    private static final class Account {
        final String email;
        final String token = UUID.randomUUID().toString();
        String password;
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> cards = new ArrayList<>();
        final List<JsonObject> paypals = new ArrayList<>();
        final List<JsonObject> sepas = new ArrayList<>();
        final Map<String, JsonObject> autoTopUps = new LinkedHashMap<>();

        Account(String email) {
            this.email = email;
        }
    }

    private static final class Session {
        final String id = UUID.randomUUID().toString();
        final Account account;
        long lastUsedMillis = System.currentTimeMillis();
        boolean confirmed;

        Session(Account account) {
            this.account = account;
        }
    }

    private final JsonObject mData;
    private final String mBaseUrl;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<Long, JsonObject> mOrders = new HashMap<>();
    private final Map<String, String> mResetCodes = new HashMap<>();
    private long mNextId = 1000;
    private long mSessionSeconds;
    /** Names of the operators the product list offers; null offers all of the data file. */
    private List<String> mOfferedProviders;

    StubBackend(JsonObject data, String baseUrl, long sessionSeconds) {
        mData = data;
        mBaseUrl = baseUrl;
        mSessionSeconds = sessionSeconds;
    }

    synchronized void setSessionSeconds(long seconds) {
        mSessionSeconds = seconds;
    }

    synchronized String lastResetCode(String email) {
        return mResetCodes.get(key(email));
    }

    synchronized void setOfferedProviders(List<String> names) {
        mOfferedProviders = names;
    }

    /** Result of the product list: the (offered) providers of the data file. */
    synchronized JsonElement providers() {
        if (mOfferedProviders == null) {
            return mData.get("providers");
        }
        JsonArray offered = new JsonArray();
        for (JsonElement provider : mData.getAsJsonArray("providers")) {
            if (mOfferedProviders.contains(provider.getAsJsonObject().get("name").getAsString())) {
                offered.add(provider);
            }
        }
        return offered;
    }

    synchronized JsonElement banners() {
        return mData.get("banners");
    }

    /** Answers one JSON-RPC method; session methods look the session up first (60 / 600). */
    synchronized JsonElement call(String method, JsonObject p) throws RpcException {
        switch (method) {
            // no session
            case "auth.login": return login(p);
            case "auth.register": return register(p);
            case "auth.token": return loginWithToken(p);
            case "auth.forgotPassword": return forgotPassword(p);
            case "auth.resetPassword": return resetPassword(p);
            case "get.paymentmethods": return paymentMethods();
            case "get.idealbanks": return obj("banks", mData.get("idealBanks"));
            case "discount.validate": return validateDiscount(str(p, "discountCode"));
            // account
            case "auth.changePassword": return changePassword(session(p).account, p);
            case "auth.confirmidentity": return confirmIdentity(session(p), p);
            case "auth.delete": return deleteAccount(session(p).account, p);
            // orders
            case "order.create": return createOrder(session(p).account, p);
            case "order.status": return orderStatus(session(p).account, p);
            case "get.orders": return orders(session(p).account, p);
            case "order.resendReceipt": return resendReceipt(session(p).account, p);
            case "account.recentmsisdns": return recentMsisdns(session(p).account);
            // payment
            case "get.requiredfields":
                session(p);
                return obj("fields", paymentMethod(str(p, "payment")).get("fields"));
            case "get.paymentlist": return paymentList(session(p).account);
            case "creditcard.get": return stored(session(p).account.cards, "cards", 610, "No credit cards");
            case "paypal.get": return stored(session(p).account.paypals, "billingAgreements", 710, "No billing agreements");
            case "sepadirectdebit.get": return stored(session(p).account.sepas, "sepaDirectDebits", 910, "No direct debits");
            case "creditcard.create": return addAccountUrl(session(p), "creditcard", p);
            case "paypal.create": return addAccountUrl(session(p), "paypal", p);
            case "sepadirectdebit.create": return addAccountUrl(session(p), "sepa", p);
            case "creditcard.delete": return deleteStored(confirmed(p).account.cards, "cardId", p, 620);
            case "paypal.delete": return deleteStored(confirmed(p).account.paypals, "paypalId", p, 720);
            case "sepadirectdebit.delete": return deleteStored(confirmed(p).account.sepas, "sepaId", p, 920);
            // auto top-up
            case "autotopup.getlist": return msisdns(session(p).account.autoTopUps.keySet());
            case "autotopup.get": return autoTopUp(session(p).account, str(p, "msisdn"));
            case "autotopup.create": return createAutoTopUp(session(p).account, p);
            case "autotopup.update": return updateAutoTopUp(session(p).account, p);
            case "autotopup.delete": return deleteAutoTopUp(session(p).account, str(p, "msisdn"));
            default: throw new RpcException(30, "Unknown method " + method);
        }
    }

    // ---- accounts and sessions ----

    private JsonElement login(JsonObject p) throws RpcException {
        String email = str(p, "username");
        if (email == null || email.isEmpty()) {
            throw new RpcException(100, "Username or password incorrect");
        }
        Account account = mAccounts.get(key(email));
        if (!p.has("password")) {
            // guest login: creates or reuses a guest account, refused for accounts with a password
            if (account != null && account.password != null) {
                throw new RpcException(502, "Account requires a password");
            }
            if (account == null) {
                account = new Account(email);
                mAccounts.put(key(email), account);
            }
        } else if (account == null || account.password == null || !account.password.equals(str(p, "password"))) {
            throw new RpcException(100, "Username or password incorrect");
        }
        return loginResult(account);
    }

    /** auth.token: the account's remembered token gives a fresh session (deviceId is not checked). */
    private JsonElement loginWithToken(JsonObject p) throws RpcException {
        String token = str(p, "token");
        for (Account account : mAccounts.values()) {
            if (account.token.equals(token)) {
                return loginResult(account);
            }
        }
        throw new RpcException(100, "Invalid token");
    }

    private JsonElement loginResult(Account account) {
        Session session = new Session(account);
        mSessions.put(session.id, session);
        JsonObject result = obj("session", new JsonPrimitive(session.id));
        result.addProperty("token", account.token);
        return result;
    }

    private JsonElement register(JsonObject p) throws RpcException {
        String email = str(p, "username");
        String password = str(p, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new RpcException(499, "Unable to register");
        }
        Account account = mAccounts.get(key(email));
        if (account != null && account.password != null) {
            throw new RpcException(110, "Account already exists");
        }
        if (account == null) {
            account = new Account(email);
            mAccounts.put(key(email), account);
        }
        account.password = password; // a guest account becomes a registered one
        return obj("username", new JsonPrimitive(email));
    }

    private JsonElement forgotPassword(JsonObject p) throws RpcException {
        String email = str(p, "username");
        if (email == null || !mAccounts.containsKey(key(email))) {
            throw new RpcException(510, "Account not found");
        }
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mResetCodes.put(key(email), code);
        // stands in for the e-mail with the reset code
        System.out.println("stub-server: reset code for " + email + ": " + code);
        return wrapped(new JsonPrimitive("A reset code was sent to " + email));
    }

    private JsonElement resetPassword(JsonObject p) throws RpcException {
        String email = str(p, "username");
        String code = email == null ? null : mResetCodes.get(key(email));
        Account account = email == null ? null : mAccounts.get(key(email));
        if (code == null || account == null || !code.equals(str(p, "resetKey"))) {
            throw new RpcException(504, "Password reset failed");
        }
        account.password = str(p, "newPassword");
        mResetCodes.remove(key(email));
        return wrapped(new JsonPrimitive("Password was reset"));
    }

    private JsonElement changePassword(Account account, JsonObject p) throws RpcException {
        checkPassword(account, str(p, "oldpassword"));
        account.password = str(p, "newpassword");
        return wrapped(new JsonPrimitive("Password was changed"));
    }

    private JsonElement confirmIdentity(Session session, JsonObject p) throws RpcException {
        checkPassword(session.account, str(p, "password"));
        session.confirmed = true;
        return new JsonPrimitive(true);
    }

    private JsonElement deleteAccount(Account account, JsonObject p) throws RpcException {
        checkPassword(account, str(p, "password"));
        mAccounts.remove(key(account.email));
        Iterator<Session> it = mSessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().account == account) {
                it.remove();
            }
        }
        return new JsonPrimitive(true);
    }

    private static void checkPassword(Account account, String password) throws RpcException {
        if (account.password == null || !account.password.equals(password)) {
            throw new RpcException(501, "Invalid credentials");
        }
    }

    /** 60 for a missing or unknown session, 600 when unused for longer than the session time. */
    private Session session(JsonObject p) throws RpcException {
        Session session = mSessions.get(str(p, "session"));
        if (session == null) {
            throw new RpcException(60, "Missing or invalid session");
        }
        long now = System.currentTimeMillis();
        if (now - session.lastUsedMillis > mSessionSeconds * 1000) {
            throw new RpcException(600, "Session expired");
        }
        session.lastUsedMillis = now;
        return session;
    }

    /** Deleting a stored payment account needs a session that confirmed its identity (511). */
    private Session confirmed(JsonObject p) throws RpcException {
        Session session = session(p);
        if (!session.confirmed) {
            throw new RpcException(511, "Identity must be confirmed");
        }
        return session;
    }

    // ---- orders ----

    private JsonElement createOrder(Account account, JsonObject p) throws RpcException {
        JsonObject method = paymentMethod(str(p, "payment"));
        if (!method.get("enabled").getAsBoolean()) {
            throw new RpcException(301, "Payment method not available");
        }
        JsonObject options = p.has("options") && p.get("options").isJsonObject()
                ? p.getAsJsonObject("options") : new JsonObject();
        JsonArray lines = new JsonArray();
        String msisdn = null;
        long amount = 0;
        JsonArray items = p.has("products") && p.get("products").isJsonArray() ? p.getAsJsonArray("products") : new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String name = str(item, "product");
            JsonObject line;
            if ("discount".equals(name)) {
                JsonObject discount = (JsonObject) validateDiscount(str(item, "discountCode"));
                line = line("discount", discount.get("title").getAsString(), "", -discount.get("discountValue").getAsLong());
            } else {
                line = catalogueLine(name);
                if (msisdn == null) {
                    msisdn = str(item, "msisdn");
                    // the core line is the first with a result; the number until a voucher replaces it
                    line.addProperty("result", msisdn);
                }
            }
            amount += line.get("price").getAsLong();
            lines.add(line);
        }
        if (msisdn == null || msisdn.isEmpty()) {
            throw new RpcException(300, "Cannot create order: no product or number");
        }
        // The method's fee is charged with the order and reported as the paymentMethod price;
        // the app adds that price to the sum itself.
        long cost = method.get("cost").getAsLong();
        amount += cost;
        long id = mNextId++;
        JsonObject order = new JsonObject();
        order.addProperty("orderId", id);
        order.add("products", lines);
        order.addProperty("status", "open");
        order.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        order.addProperty("msisdn", msisdn);
        JsonObject orderMethod = obj("id", method.get("name"));
        orderMethod.add("name", method.get("title"));
        orderMethod.addProperty("price", cost);
        order.add("paymentMethod", orderMethod);
        order.addProperty("isGift", options.has("isGift") && options.get("isGift").getAsBoolean());
        order.add("countryCode", options.get("countryCode")); // the customer's country of residence
        order.addProperty("amount", amount);
        account.orders.add(order);
        mOrders.put(id, order);
        return obj("url", new JsonPrimitive(mBaseUrl + "/pay?order=" + id));
    }

    /** A catalogue product by name, or a custom amount "<id_prefix><price in currency units>". */
    private JsonObject catalogueLine(String name) throws RpcException {
        for (JsonElement provider : mData.getAsJsonArray("providers")) {
            for (JsonElement c : provider.getAsJsonObject().getAsJsonArray("categories")) {
                JsonObject category = c.getAsJsonObject();
                String delivery = category.get("delivery").getAsString();
                for (JsonElement product : category.getAsJsonArray("products")) {
                    JsonObject dto = product.getAsJsonObject();
                    if (dto.get("name").getAsString().equals(name)) {
                        return line(name, dto.get("title").getAsString(), delivery, dto.get("amount").getAsLong());
                    }
                }
                JsonObject range = category.getAsJsonObject("products-range");
                String prefix = range == null ? null : range.get("id_prefix").getAsString();
                if (prefix != null && name != null && name.startsWith(prefix)) {
                    try {
                        BigDecimal price = new BigDecimal(name.substring(prefix.length()));
                        long cents = price.movePointRight(2).longValueExact();
                        if (cents >= range.get("min").getAsLong() && cents <= range.get("max").getAsLong()) {
                            String title = category.get("title").getAsString()
                                    .replace(":price", String.format(Locale.US, "%.2f EUR", price));
                            return line(name, title, delivery, cents);
                        }
                    } catch (NumberFormatException | ArithmeticException e) {
                        // not a valid amount: falls through to the error below
                    }
                }
            }
        }
        throw new RpcException(300, "Unknown product " + name);
    }

    private static JsonObject line(String product, String title, String delivery, long price) {
        JsonObject line = new JsonObject();
        line.addProperty("status", "open");
        line.addProperty("product", product);
        line.addProperty("title", title);
        line.addProperty("delivery", delivery);
        line.addProperty("result", "");
        line.addProperty("price", price);
        line.addProperty("image", "");
        return line;
    }

    synchronized boolean hasOrder(long orderId) {
        return mOrders.containsKey(orderId);
    }

    /**
     * The payment page's action on an order: "pay", "fail" or "cancel". Only an open order
     * changes. Returns false for an unknown order.
     */
    synchronized boolean payAction(long orderId, String action) {
        JsonObject order = mOrders.get(orderId);
        if (order == null) {
            return false;
        }
        if ("open".equals(order.get("status").getAsString())) {
            String status = "pay".equals(action) ? "paid" : "fail".equals(action) ? "error" : "cancelled";
            order.addProperty("status", status);
            boolean core = true;
            for (JsonElement element : order.getAsJsonArray("products")) {
                JsonObject line = element.getAsJsonObject();
                line.addProperty("status", status);
                if (core && !line.get("result").getAsString().isEmpty()) {
                    core = false;
                    if ("paid".equals(status) && !line.get("delivery").getAsString().contains("direct")) {
                        line.addProperty("result", String.format(Locale.US, "%04d-%04d-%04d",
                                mRandom.nextInt(10000), mRandom.nextInt(10000), mRandom.nextInt(10000)));
                    }
                }
            }
        }
        return true;
    }

    /** Without orderId the account's latest order (the app polls this while paying). */
    private JsonElement orderStatus(Account account, JsonObject p) throws RpcException {
        if (p.has("orderId")) {
            return ownOrder(account, p);
        }
        if (account.orders.isEmpty()) {
            throw new RpcException(500, "No orders on this account");
        }
        return account.orders.get(account.orders.size() - 1);
    }

    private JsonObject ownOrder(Account account, JsonObject p) throws RpcException {
        JsonObject order = mOrders.get(p.get("orderId").getAsLong());
        if (order == null || !account.orders.contains(order)) {
            throw new RpcException(400, "Order not found");
        }
        return order;
    }

    /** get.orders: newest first, page 1-based. */
    private JsonElement orders(Account account, JsonObject p) {
        int limit = p.has("limit") ? p.get("limit").getAsInt() : 20;
        int page = p.has("page") ? p.get("page").getAsInt() : 1;
        JsonArray result = new JsonArray();
        int from = Math.max(0, (page - 1) * limit);
        for (int i = account.orders.size() - 1 - from; i >= 0 && result.size() < limit; i--) {
            result.add(account.orders.get(i));
        }
        return obj("orders", result);
    }

    private JsonElement resendReceipt(Account account, JsonObject p) throws RpcException {
        JsonObject order = ownOrder(account, p);
        System.out.println("stub-server: receipt of order " + order.get("orderId") + " sent to " + account.email);
        return wrapped(new JsonPrimitive("The receipt was sent to " + account.email));
    }

    /** Distinct numbers of the account's orders, newest first; [] when none (the app then says so). */
    private JsonElement recentMsisdns(Account account) {
        Set<String> numbers = new LinkedHashSet<>();
        for (int i = account.orders.size() - 1; i >= 0; i--) {
            numbers.add(account.orders.get(i).get("msisdn").getAsString());
        }
        return msisdns(numbers);
    }

    private JsonElement validateDiscount(String code) throws RpcException {
        JsonObject codes = mData.getAsJsonObject("discountCodes");
        if (code == null || !codes.has(code)) {
            throw new RpcException(303, "Invalid discount code");
        }
        JsonObject discount = codes.getAsJsonObject(code);
        JsonObject result = obj("discountCode", new JsonPrimitive(code));
        result.add("discountValue", discount.get("value"));
        result.add("title", discount.get("title"));
        return result;
    }

    // ---- payment ----

    private JsonElement paymentMethods() {
        JsonArray methods = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("paymentMethods")) {
            JsonObject method = element.getAsJsonObject();
            JsonObject dto = obj("name", method.get("name"));
            dto.add("cost", method.get("cost"));
            dto.add("enabled", method.get("enabled"));
            methods.add(dto);
        }
        return obj("methods", methods);
    }

    private JsonObject paymentMethod(String name) throws RpcException {
        for (JsonElement element : mData.getAsJsonArray("paymentMethods")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return element.getAsJsonObject();
            }
        }
        throw new RpcException(301, "Payment method not available: " + name);
    }

    private static JsonElement paymentList(Account account) {
        JsonObject result = obj("creditcard", array(account.cards));
        result.add("paypal", array(account.paypals));
        return result;
    }

    private static JsonElement stored(List<JsonObject> entries, String key, int noneCode, String message) throws RpcException {
        if (entries.isEmpty()) {
            throw new RpcException(noneCode, message);
        }
        return obj(key, array(entries));
    }

    /** URL of this server's page that adds a payment account and redirects to the app's address. */
    private JsonElement addAccountUrl(Session session, String type, JsonObject p) {
        return obj("url", new JsonPrimitive(mBaseUrl + "/account/add?type=" + type + "&session=" + session.id
                + "&redirect=" + StubServer.urlEncode(str(p, "redirect"))));
    }

    /**
     * The add page's work: stores a new credit card, PayPal agreement or SEPA mandate for the
     * session's account. Returns the query part for the redirect ("aliasId=7" / "paypalId=7"), or
     * null for an unknown session or type.
     */
    synchronized String addPaymentAccount(String type, String sessionId) {
        Session session = mSessions.get(sessionId);
        if (session == null) {
            return null;
        }
        Account account = session.account;
        long id = mNextId++;
        JsonObject entry = new JsonObject();
        if ("creditcard".equals(type)) {
            entry.addProperty("cardId", id);
            entry.addProperty("cardNumber", "**** **** **** " + 1111 * (account.cards.size() % 9 + 1));
            entry.addProperty("cardBrand", "Test card");
            entry.addProperty("cardName", "Card Holder");
            entry.addProperty("cardExp", "1229");
            account.cards.add(entry);
            return "aliasId=" + id;
        }
        if ("paypal".equals(type)) {
            entry.addProperty("paypalId", (int) id);
            entry.addProperty("label", account.email);
            addAddress(entry);
            entry.addProperty("msisdn", "");
            account.paypals.add(entry);
            return "paypalId=" + id;
        }
        if ("sepa".equals(type)) {
            entry.addProperty("sepaId", id);
            entry.addProperty("accountHolder", "Account Holder");
            entry.addProperty("iban", "DE02120300000000202051");
            entry.addProperty("bic", "TESTDEFFXXX");
            entry.addProperty("bankName", "Test Bank");
            addAddress(entry);
            entry.addProperty("addition", "");
            account.sepas.add(entry);
            return "aliasId=" + id;
        }
        return null;
    }

    private static void addAddress(JsonObject entry) {
        entry.addProperty("firstname", "Pat");
        entry.addProperty("lastname", "Tester");
        entry.addProperty("street", "Main Street");
        entry.addProperty("number", "1");
        entry.addProperty("zipcode", "10115");
        entry.addProperty("city", "Berlin");
    }

    /** Deletes the entry whose idKey equals the sent id (number or string); notFoundCode otherwise. */
    private static JsonElement deleteStored(List<JsonObject> entries, String idKey, JsonObject p, int notFoundCode) throws RpcException {
        String id = str(p, idKey);
        for (Iterator<JsonObject> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().get(idKey).getAsString().equals(id)) {
                it.remove();
                return wrapped(new JsonPrimitive(true));
            }
        }
        throw new RpcException(notFoundCode, "Removal failed: " + idKey + " " + id + " not found");
    }

    // ---- auto top-up ----

    private static JsonElement autoTopUp(Account account, String msisdn) throws RpcException {
        JsonObject stored = account.autoTopUps.get(msisdn);
        if (stored == null) {
            throw new RpcException(804, "Auto top-up not found");
        }
        JsonObject result = stored.deepCopy();
        // a balance for the number in currency units, from its digits: "+49170123" -> 7.23
        int sum = 0;
        String digits = msisdn.replaceAll("\\D", "");
        for (char c : digits.toCharArray()) {
            sum += c - '0';
        }
        int lastTwo = digits.length() >= 2 ? Integer.parseInt(digits.substring(digits.length() - 2)) : 0;
        result.addProperty("balance", BigDecimal.valueOf((sum % 20) * 100L + lastTwo, 2));
        return result;
    }

    private static JsonElement createAutoTopUp(Account account, JsonObject p) throws RpcException {
        String msisdn = str(p, "msisdn");
        if (msisdn == null || msisdn.isEmpty()) {
            throw new RpcException(800, "Auto top-up registration failed");
        }
        if (account.autoTopUps.containsKey(msisdn)) {
            throw new RpcException(803, "Auto top-up already registered");
        }
        JsonObject entry = obj("msisdn", new JsonPrimitive(msisdn));
        entry.add("amount", p.get("amount"));
        entry.add("payment", p.get("payment"));
        JsonElement options = p.get("options");
        entry.addProperty("paymentAlias", options != null && options.isJsonObject() && options.getAsJsonObject().has("paymentAlias")
                ? options.getAsJsonObject().get("paymentAlias").getAsLong() : 0L);
        entry.add("events", p.get("events"));
        account.autoTopUps.put(msisdn, entry);
        return wrapped(new JsonPrimitive(true));
    }

    private static JsonElement updateAutoTopUp(Account account, JsonObject p) throws RpcException {
        JsonObject entry = account.autoTopUps.get(str(p, "msisdn"));
        if (entry == null) {
            throw new RpcException(804, "Auto top-up not found");
        }
        entry.add("events", p.get("events"));
        return wrapped(new JsonPrimitive(true));
    }

    private static JsonElement deleteAutoTopUp(Account account, String msisdn) throws RpcException {
        if (account.autoTopUps.remove(msisdn) == null) {
            throw new RpcException(804, "Auto top-up not found");
        }
        return wrapped(new JsonPrimitive(true));
    }

    // ---- JSON helpers ----

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    /** A string param, or null when absent or JSON null; numbers are given as their text. */
    private static String str(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    /** WrappedResultDto: {"result": value}. */
    private static JsonObject wrapped(JsonElement value) {
        return obj("result", value);
    }

    private static JsonObject msisdns(Set<String> numbers) {
        JsonArray array = new JsonArray();
        for (String number : numbers) {
            array.add(number);
        }
        return obj("msisdns", array);
    }

    private static JsonArray array(List<JsonObject> entries) {
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) {
            array.add(entry);
        }
        return array;
    }
}
