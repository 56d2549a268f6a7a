/*
 * Stand-in for the truck-booking web service (ServiceELVATIX.svc) that the app talks to through
 * support.PostData. The real service cannot be had here, so this small HTTP server runs in the
 * same JVM on 127.0.0.1 and answers the same endpoints from in-memory state seeded from
 * stub-seed.json. Endpoint groups live in their own classes (LoginEndpoints, ...), each with a
 * static register(StubServer) called from the constructor below.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One endpoint: takes the request JSON (empty for a GET or an empty POST), returns the result object. */
    public interface Handler {
        JsonObject handle(JsonObject request);
    }

    /** Seed dates: "@today", "@today-3", "@today+180", optionally followed by " HH:mm". */
    private static final Pattern SEED_DAY = Pattern.compile("@today([+-]\\d+)?( \\d{2}:\\d{2})?");

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> resultKeys = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private final JsonObject state;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() {
        state = loadSeed();
        LoginEndpoints.register(this);
        BookingEndpoints.register(this);
        HistoryEndpoints.register(this);
        MessageEndpoints.register(this);
    }

    /** Starts a server with fresh seed state on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/ServiceELVATIX.svc/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Makes an endpoint answer {"resultKey": handler(request)}. */
    public synchronized void register(String endpoint, String resultKey, Handler handler) {
        handlers.put(endpoint, handler);
        resultKeys.put(endpoint, resultKey);
    }

    // ----- what tests read or set -----

    /** The OTP last sent to this mobile and SAP code and not yet used, or null. */
    public synchronized String lastOtp(String mobile, String sapCode) {
        return otps.get(mobile + "/" + sapCode);
    }

    public synchronized void setOldVersion(int version) {
        state.getAsJsonObject("service").addProperty("OldVersion", String.valueOf(version));
    }

    public synchronized void setInfo(boolean status, String html) {
        JsonObject service = state.getAsJsonObject("service");
        service.addProperty("InfoStatus", status);
        service.addProperty("AppInfoHtml", html);
    }

    /** The PinNo string kept for the customer, or null when there is none. */
    public synchronized String pinOf(String mobile, String sapCode) {
        JsonObject c = customer(mobile, sapCode);
        return c == null ? null : text(c.get("PinNo"));
    }

    /** Gives the customer a PIN as the app would send it (EncryptUtils.encrypt of the plain PIN). */
    public synchronized void setPin(String mobile, String sapCode, String pinNo) {
        customer(mobile, sapCode).addProperty("PinNo", pinNo);
    }

    /** A copy of the stored booking with this ReceiptNo, or null. */
    public synchronized JsonObject booking(String receiptNo) {
        List<JsonObject> found = rows("bookings", "ReceiptNo", receiptNo);
        return found.isEmpty() ? null : found.get(0).deepCopy();
    }

    // ----- state, for the endpoint classes (called inside the synchronized handler) -----

    /** A top-level array of the seed (customers, bookings, ...); changes to it are the state. */
    JsonArray table(String name) {
        return state.getAsJsonArray(name);
    }

    JsonObject service() {
        return state.getAsJsonObject("service");
    }

    /** The next number of a counter in the seed's "counters" (BookingNo, BookingID, ...). */
    int next(String counter) {
        JsonObject counters = state.getAsJsonObject("counters");
        int n = counters.get(counter).getAsInt() + 1;
        counters.addProperty(counter, n);
        return n;
    }

    JsonObject customer(String mobile, String sapCode) {
        for (JsonElement e : table("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "cust_mobile1").equals(mobile.trim()) && str(c, "tisco_sap_code").equals(sapCode.trim())) {
                return c;
            }
        }
        return null;
    }

    JsonObject customerBySap(String sapCode) {
        for (JsonElement e : table("customers")) {
            if (str(e.getAsJsonObject(), "tisco_sap_code").equals(sapCode.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Makes a new 6-digit OTP for this mobile and SAP code and "sends" it. */
    String newOtp(String mobile, String sapCode) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile + "/" + sapCode, otp);
        sendSms(mobile, otp);
        return otp;
    }

    /** Sends the pending OTP again (a new one if there is none). */
    void resendOtp(String mobile, String sapCode) {
        String otp = otps.get(mobile + "/" + sapCode);
        if (otp == null) {
            newOtp(mobile, sapCode);
        } else {
            sendSms(mobile, otp);
        }
    }

    /** True when the OTP matches the pending one; a matched OTP is used up. */
    boolean useOtp(String mobile, String sapCode, String otp) {
        String key = mobile + "/" + sapCode;
        if (otp == null || otp.isEmpty() || !otp.equals(otps.get(key))) {
            return false;
        }
        otps.remove(key);
        return true;
    }

    private static void sendSms(String mobile, String otp) {
        System.out.println("[stub-server] SMS to " + mobile + ": Your one time password is : " + otp
                + "-ELVATIX. Do not share it with anyone.");
    }

    // ----- small helpers for the endpoint classes -----

    /** A result object with StatusCode and Msg. */
    static JsonObject result(String statusCode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", statusCode);
        o.addProperty("Msg", msg);
        return o;
    }

    /** The string value of a key; "" when absent or null. */
    static String str(JsonObject o, String key) {
        String s = o == null ? null : text(o.get(key));
        return s == null ? "" : s;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The day of a stored date ("yyyy-MM-dd" with or without " HH:mm") or a request date; null if none. */
    static LocalDate day(String value) {
        if (value == null || value.trim().length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(value.trim().substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A stored date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm") in the caller's pattern; "" when empty. */
    static String date(String stored, String pattern) {
        LocalDate d = day(stored);
        if (d == null) {
            return "";
        }
        LocalDateTime t = stored.trim().length() >= 16
                ? LocalDateTime.parse(stored.trim().substring(0, 16).replace(' ', 'T'))
                : d.atStartOfDay();
        return t.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** Now in the stored form "yyyy-MM-dd HH:mm", for records made at run time. */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** True when the stored date lies within the request's FromDate..ToDate (either may be "" = open). */
    static boolean inRange(String stored, String from, String to) {
        LocalDate d = day(stored);
        LocalDate f = day(from);
        LocalDate t = day(to);
        return d != null && (f == null || !d.isBefore(f)) && (t == null || !d.isAfter(t));
    }

    /** Rows grouped in first-seen order: [{groupKey: label, listKey: [rows]}]. */
    static JsonArray groupBy(List<JsonObject> rows, Function<JsonObject, String> label, String groupKey, String listKey) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            groups.computeIfAbsent(label.apply(row), k -> new JsonArray()).add(row);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty(groupKey, g.getKey());
            group.add(listKey, g.getValue());
            out.add(group);
        }
        return out;
    }

    /** The rows of a table whose key equals the value. */
    List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    // ----- plumbing -----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Handler handler;
            String resultKey;
            synchronized (this) {
                handler = handlers.get(endpoint);
                resultKey = resultKeys.get(endpoint);
            }
            if (handler == null) {
                send(exchange, 404, "{\"Msg\":\"Unknown endpoint " + endpoint + "\"}");
                return;
            }
            JsonObject request = parseRequest(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject reply = new JsonObject();
            synchronized (this) {
                reply.add(resultKey, handler.handle(request));
            }
            send(exchange, 200, reply.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"Msg\":\"Stub server error\"}");
        } finally {
            exchange.close();
        }
    }

    /** The JSON in the form field "parameter" (or a raw JSON body); an empty object when there is none. */
    private static JsonObject parseRequest(String body) {
        String json = body.trim();
        if (!json.startsWith("{")) {
            json = "";
            for (String field : body.split("&")) {
                if (field.startsWith("parameter=")) {
                    json = URLDecoder.decode(field.substring("parameter=".length()), StandardCharsets.UTF_8);
                }
            }
        }
        if (json.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject loadSeed() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stub-seed.json is not on the class path");
            }
            return resolveDates(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces each seed date "@today[+-N][ HH:mm]" by the actual "yyyy-MM-dd[ HH:mm]". */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = SEED_DAY.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                return new JsonPrimitive(d + (m.group(2) == null ? "" : m.group(2)));
            }
        }
        return e;
    }
}
