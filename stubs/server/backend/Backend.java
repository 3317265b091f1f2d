// Part of the stand-in for the app's backend server (which can't be had here): server, routing, state, seed and helpers.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public class Backend {
    static final int PORT = 18089;
    static final List<String> OPEN = Arrays.asList("AppLogin", "SignUp", "ForgotPassword", "CreatePassword");
    static final Map<String, Method> ROUTES = new HashMap<>();
    static final Map<String, String> otps = new HashMap<>(), sent = new HashMap<>();
    static final Map<String, Integer> tries = new HashMap<>();
    static final Random RND = new Random();
    static List<JSONObject> users, operators, banks, holidays, states, cities;
    static List<JSONObject> recharges, complaints, beneficiaries, requests, transfers, ledger;
    static JSONObject plans;
    static JSONArray planColumns;
    static String last;
    static int seq;
    static boolean down;
    static List<String> omit;

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in listening on http://localhost:" + PORT + "/api/");
    }

    // The live server's operations sit in a system property, so a copy of this class in another class loader uses the same state.
    public static synchronized void start() {
        // A second call, from this class loader or another, finds the property already set and
        // returns, so one server and one set of state serve every caller.
        if (System.getProperties().get("backend.ops") != null) return;
        for (Class<?> c : new Class<?>[]{Account.class, Recharges.class, Money.class, Network.class})
            for (Method h : c.getDeclaredMethods())
                if (Character.isUpperCase(h.getName().charAt(0)) && h.getParameterCount() == 3) ROUTES.put(h.getName(), h);
        load();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/api/", Backend::serve);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Function<String, String> ops = Backend::op;
        System.getProperties().put("backend.ops", ops);
    }

    public static synchronized void reset() {
        ops().apply(null);
    }

    /** While down, every request is answered with HTTP 503, as a server that fails would answer. */
    public static void down(boolean on) {
        ops().apply(on ? "!down" : "!up");
    }

    /** Leaves these fields out of every reply, as a server whose replies lack them would; none leaves none out. */
    public static void omit(String... fields) {
        ops().apply("!omit:" + String.join(",", fields));
    }

    public static String lastOtp(String mobile) {
        return ops().apply(mobile);
    }

    public static String lastOtp() {
        return ops().apply("");
    }

    @SuppressWarnings("unchecked")
    static Function<String, String> ops() {
        start();
        return (Function<String, String>) System.getProperties().get("backend.ops");
    }

    /**
     * A null argument reloads the seed and clears all state, and a "!" prefix sets a switch. Any
     * other string looks up an OTP: empty gives the last OTP made for anyone, and a mobile number
     * gives the last one sent to that number, or null.
     */
    static synchronized String op(String a) {
        if (a == null) {
            load();
            return null;
        }
        if (a.startsWith("!omit:")) {
            omit = Arrays.asList(a.substring(6).split(","));
            return null;
        }
        if (a.startsWith("!")) {
            down = a.equals("!down");
            return null;
        }
        return a.isEmpty() ? last : sent.get(a);
    }

    static synchronized void load() {
        try {
            String path = System.getProperty("backend.seed", "stubs/seed.json");
            JSONObject j = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            users = list(j.getJSONArray("users"));
            operators = list(j.getJSONArray("operators"));
            banks = list(j.getJSONArray("banks"));
            holidays = list(j.getJSONArray("holidays"));
            states = list(j.getJSONArray("states"));
            cities = list(j.getJSONArray("cities"));
            plans = j.getJSONObject("plans");
            planColumns = j.getJSONArray("plans_columns");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the seed", e);
        }
        recharges = new ArrayList<>();
        complaints = new ArrayList<>();
        beneficiaries = new ArrayList<>();
        requests = new ArrayList<>();
        transfers = new ArrayList<>();
        ledger = new ArrayList<>();
        otps.clear();
        sent.clear();
        tries.clear();
        last = null;
        seq = 100;
        down = false;
        omit = Collections.emptyList();
    }

    static void serve(HttpExchange x) throws IOException {
        Method h = ROUTES.get(x.getRequestURI().getPath().substring(5));
        // While down, or for an unknown endpoint, the request body is read and thrown away, and
        // only a status (503 or 404) goes back, with no body.
        if (h == null || down) {
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(down ? 503 : 404, -1);
            x.close();
            return;
        }
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] out;
        try {
            out = new JSONObject().put("Multi", handle(h, body, x.getRequestHeaders().getFirst("Authentication"))).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static synchronized JSONObject handle(Method h, String body, String auth) throws JSONException {
        JSONObject r = new JSONObject(), u = null;
        try {
            JSONObject m = new JSONObject(body).getJSONObject("Multi");
            if (!OPEN.contains(h.getName())) {
                u = find(users, "userId", s(m, "userId"));
                if (u == null || !u.getString("authoKey").equals(auth) || !u.getString("tokenNumber").equals(s(m, "tokenNumber"))) {
                    u = null;
                    throw new Fail("Invalid session.");
                }
            }
            h.invoke(null, m, u, r);
            r.put("response", "Success");
            if (!r.has("Message")) r.put("Message", "Success.");
        } catch (Exception e) {
            // Reflection wraps a handler's exceptions, so the cause is unwrapped. A Fail gives its
            // own message; anything else is printed and answered as "Invalid request.". Either way
            // the reply still has HTTP 200 and response "Fail".
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (!(t instanceof Fail)) t.printStackTrace();
            r.put("response", "Fail").put("Message", t instanceof Fail ? t.getMessage() : "Invalid request.");
        }
        if (u != null) r.put("currentBalance", u.getString("currentBalance")).put("utilityBalance", u.getString("utilityBalance"));
        for (String k : omit) r.remove(k);
        return r;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String s(JSONObject m, String k) {
        return m.optString(k, "").trim();
    }

    static String or(JSONObject o, String k, String def) {
        String v = s(o, k);
        return v.isEmpty() ? def : v;
    }

    static String uid(JSONObject u) {
        return u.optString("userId");
    }

    static JSONObject find(List<JSONObject> l, String k, String v) {
        for (JSONObject o : l) if (o.optString(k).equals(v)) return o;
        return null;
    }

    // Matching rows, newest first.
    static List<JSONObject> rows(List<JSONObject> l, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : l) if (p.test(o)) out.add(o);
        Collections.reverse(out);
        return out;
    }

    static List<JSONObject> mine(List<JSONObject> l, JSONObject u, boolean util) {
        return rows(l, x -> x.optString("userId").equals(uid(u)) && x.optBoolean("util") == util);
    }

    static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) to.put(k, from.optString(k));
        return to;
    }

    // Page `index` of 10 rows; without an index (a search) all rows. No rows on a first page or a search is "No record found.".
    static JSONArray page(List<JSONObject> rows, JSONObject m) {
        String ix = s(m, "index");
        int i = ix.isEmpty() ? 0 : Integer.parseInt(ix);
        if (rows.isEmpty() && i == 0) throw new Fail("No record found.");
        JSONArray a = new JSONArray();
        // With index 1 and 15 rows, k runs from 10 to 14 and gives five rows. With index 2, it
        // gives an empty array rather than a failure, since only page 0 with no rows throws.
        for (int k = i * 10; k < rows.size() && (ix.isEmpty() || k < i * 10 + 10); k++) a.put(rows.get(k));
        return a;
    }

    static String now() {
        return String.valueOf(Instant.now().getEpochSecond());
    }

    static String id() {
        return String.valueOf(++seq);
    }

    static String money(BigDecimal b) {
        return String.format(Locale.US, "%.2f", b);
    }

    static BigDecimal bal(JSONObject u, boolean util) {
        return new BigDecimal(u.optString(util ? "utilityBalance" : "currentBalance"));
    }

    static BigDecimal amount(JSONObject m) {
        try {
            BigDecimal a = new BigDecimal(s(m, "amount"));
            if (a.signum() > 0) return a.setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException ignored) {
        }
        throw new Fail("Please enter a valid amount.");
    }

    static void enough(JSONObject u, boolean util, BigDecimal a, String message) {
        if (a.compareTo(bal(u, util)) > 0) throw new Fail(message);
    }

    // Adds delta to one balance of u and writes its ledger row.
    static void move(JSONObject u, boolean util, BigDecimal delta, String type, String to, String ref) throws JSONException {
        String b = money(bal(u, util).add(delta)), a = money(delta.abs()), zero = "0.00";
        u.put(util ? "utilityBalance" : "currentBalance", b);
        ledger.add(new JSONObject().put("userId", uid(u)).put("util", String.valueOf(util)).put("PAYMENT_TO", to).put("STATUS", "Success")
                .put("DATE_TIME", now()).put("FINAL_AMOUNT", b).put("USERBALANCE", b).put("AMOUNT", a)
                .put("DEBIT", delta.signum() < 0 ? a : zero).put("CREDIT", delta.signum() < 0 ? zero : a)
                .put("TRANSFERTYPE", type).put("PAYMENT_ID", ref).put("MOBILENUMBER", ref));
    }

    static long[] range(JSONObject m) {
        try {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            ZoneId z = ZoneId.systemDefault();
            return new long[]{LocalDate.parse(s(m, "fromDate"), f).atStartOfDay(z).toEpochSecond(),
                    LocalDate.parse(s(m, "toDate"), f).plusDays(1).atStartOfDay(z).toEpochSecond()};
        } catch (DateTimeParseException e) {
            throw new Fail("Please enter a valid date.");
        }
    }

    static boolean in(long[] range, String time) {
        long t = Long.parseLong(time);
        return t >= range[0] && t < range[1];
    }

    // Makes an OTP checked under key and "sent" to mobile: there is no SMS gateway, so it goes to the log.
    static String otp(String key, String mobile) {
        last = String.format(Locale.US, "%06d", RND.nextInt(1000000));
        otps.put(key, last);
        sent.put(mobile, last);
        System.out.println("Backend stand-in: OTP for " + mobile + " is " + last);
        return last;
    }

    static JSONObject newUser(String type, String name, String mobile, String password, String parent) throws JSONException {
        JSONObject u = new JSONObject().put("userId", id()).put("userType", type).put("companyName", name).put("mobileNumber", mobile)
                .put("password", password).put("parentId", parent).put("authoKey", UUID.randomUUID().toString())
                .put("tokenNumber", UUID.randomUUID().toString()).put("currentBalance", "0.00").put("utilityBalance", "0.00")
                .put("remitterId", "0").put("status", "Active").put("addDate", now());
        users.add(u);
        return u;
    }
}
