// Stand-in for the app's REST backend and Instagram's API: in-memory state, every answer computed from the request.
package com.belrovia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    public static final String ADMIN_EMAIL = "admin@belrovia.example", ADMIN_PASSWORD = "Admin-2024";
    static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSS", APP = "Full Body Workout";
    static final long DAY = 86400000L;
    static final List<String> ROLES = Arrays.asList("SUPER_ADMIN", "ADMIN", "USER");
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final String[] TEXTS = {"master-exercises.json", "exercise_titles.json", "exercise_instructions.json"};
    static final String[] SOUNDS = {"go.mp3", "button.mp3", "getready.mp3"};
    static final String[] PROFILE_KEYS = {"icon", "name", "is_parent", "gender", "age", "can_jog", "pushups", "walk", "is_active"};

    static class Http extends RuntimeException {
        final int code;
        boolean raw;
        Http(int code, String message) { super(message, null, false, false); this.code = code; }
    }
    static class Redirect { final String to; Redirect(String to) { this.to = to; } }
    static class User {
        String id, firstName, email, password, fb, insta, role = "USER", planType, subType = "", appId, notifyTime = "N/A";
        boolean active, optIn, everPaid, resetAllowed;
        long subStart, subEnd;
        String cancelReason;
        JsonObject notifyDay = new JsonObject();
    }
    static class Profile { String id, userId; JsonObject f = new JsonObject(); long created, updated; }
    static class Assign { String id, ownerId, stageId, onboard; long due; }
    static class Workout { String id, stageId, name; int seq, status; JsonObject content; }
    static class Done { String userId, profileId, workoutId; long at; }
    static class Pin { int code; String linkType, linkId; }
    static class Insta { String id, username; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random rnd = new SecureRandom();
    private int seq;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), apps = new HashMap<>();
    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<String, Integer> lastPins = new HashMap<>();
    private final Map<String, Object[]> failNext = new HashMap<>();
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, Assign> assigns = new HashMap<>();
    private final Map<String, String> stages = new LinkedHashMap<>(), reasons = new LinkedHashMap<>();
    private final Map<String, Workout> workouts = new LinkedHashMap<>();
    private final List<Done> done = new ArrayList<>();
    private final Map<String, Insta> instaTokens = new HashMap<>(), instaUsers = new HashMap<>();
    private final Map<String, String> textIds = new LinkedHashMap<>(), soundIds = new LinkedHashMap<>(), texts = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final byte[] mp3;
    private final JsonObject master;
    private String androidVersion = "3.3.1";
    private boolean forceUpdate = true;
    private final long versionCreated = System.currentTimeMillis();
    private long versionUpdated = versionCreated;

    private BackendServer(int port) throws IOException {
        Path dir = contentDir();
        for (String t : TEXTS) texts.put(t, new String(Files.readAllBytes(dir.resolve(t)), StandardCharsets.UTF_8));
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("images"), "*.png")) {
            for (Path p : ds) images.put(p.getFileName().toString(), Files.readAllBytes(p));
        }
        mp3 = Files.readAllBytes(dir.resolve("silence.mp3"));
        master = JsonParser.parseString(texts.get(TEXTS[0])).getAsJsonObject();
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try { serve(ex); } finally { ex.close(); }
        });
        http.start();
    }

    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public String baseUrl() { return root() + "api/"; }
    public String instagramUrl() { return root() + "instagram/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    public synchronized String lastPin(String email) {
        Integer p = email == null ? null : lastPins.get(email.trim().toLowerCase(Locale.ROOT));
        return p == null ? null : String.valueOf(p);
    }
    /** The next request to path (lower case, as "/api/users/login") is answered with code and this raw body. */
    public synchronized void failNext(String path, int code, String body) { failNext.put(path, new Object[]{code, body}); }
    public synchronized void setAppVersion(String androidVersion, boolean forceUpdate) {
        this.androidVersion = androidVersion;
        this.forceUpdate = forceUpdate;
        versionUpdated = System.currentTimeMillis();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in: " + s.baseUrl() + "  Instagram stand-in: " + s.instagramUrl());
        System.out.println("Admin: " + ADMIN_EMAIL + " / " + ADMIN_PASSWORD);
        Thread.currentThread().join();
    }

    private String root() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    private static Path contentDir() {
        String p = System.getProperty("belrovia.stub.content");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path c = d.resolve("stubs/server/content");
            if (Files.isDirectory(c)) return c;
        }
        throw new IllegalStateException("stubs/server/content not found (set -Dbelrovia.stub.content)");
    }

    private String id() { return String.valueOf(++seq); }

    private void seed() {
        for (String t : TEXTS) textIds.put(String.valueOf(textIds.size() + 1), t);
        for (String s : SOUNDS) soundIds.put(String.valueOf(soundIds.size() + 1), s);
        for (String r : new String[]{"It is too expensive", "I don't have time to work out",
                "I found another app", "The workouts are not right for me", "Other"}) reasons.put(String.valueOf(reasons.size() + 1), r);
        apps.put(APP, id());
        User a = newUser(ADMIN_EMAIL, APP);
        a.firstName = "Admin";
        a.password = ADMIN_PASSWORD;
        a.role = "ADMIN";
        a.active = true;
        for (String s : new String[]{"conceive", "pregnant", "birth"}) addStage(s);
    }

    private String addStage(String name) {
        String sid = String.valueOf(stages.size() + 1);
        stages.put(sid, name);
        List<String> ex = new ArrayList<>(master.keySet());
        for (int k = 1; k <= 24; k++) {
            Workout w = new Workout();
            w.id = String.valueOf(workouts.size() + 1);
            w.stageId = sid;
            w.seq = k;
            w.name = name + " day " + k;
            w.status = k <= 6 ? 2 : k % 2;
            JsonArray list = new JsonArray();
            for (int j = 0; j < 3; j++) {
                String e = ex.get((k + j) % ex.size());
                boolean timed = "timed".equals(master.getAsJsonObject(e).get("type").getAsString());
                list.add(o("exercise", e, "interval", timed ? 10 + 5 * (k % 3) : 12, "count", timed ? 1 : 4 + k % 3));
            }
            w.content = o("workoutLevel", name, "exercises", list);
            workouts.put(w.id, w);
        }
        return sid;
    }

    private User newUser(String email, String app) {
        User u = new User();
        u.id = id();
        u.email = email;
        for (String d : DAYS) u.notifyDay.addProperty(d, "no");
        String appId = apps.get(app);
        if (appId == null) apps.put(app, appId = id());
        u.appId = appId;
        users.put(u.id, u);
        return u;
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String path = ex.getRequestURI().getPath(), lower = path.toLowerCase(Locale.ROOT), type = "application/json; charset=utf-8";
        try {
            Object res;
            synchronized (this) {
                Object[] f = failNext.remove(lower);
                if (f != null) { Http h = new Http((Integer) f[0], (String) f[1]); h.raw = true; throw h; }
                if (lower.startsWith("/api/")) res = api(ex, ex.getRequestMethod().toUpperCase(Locale.ROOT), path.substring(5).split("/"), body(ex));
                else if (lower.startsWith("/instagram/")) res = instagram(lower.substring(11), query(ex));
                else if (lower.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) res = file(path.substring(7));
                else throw new Http(404, "Not found");
            }
            if (res instanceof Redirect) {
                ex.getResponseHeaders().set("Location", ((Redirect) res).to);
                code = 302;
                out = new byte[0];
            } else if (res instanceof byte[]) {
                out = (byte[]) res;
                type = lower.endsWith(".zip") ? "application/zip" : "audio/mpeg";
            } else if (res == null) {
                code = 204;
                out = new byte[0];
            } else out = gson.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
        } catch (Http e) {
            code = e.code;
            out = e.raw ? e.getMessage().getBytes(StandardCharsets.UTF_8) : error(code, e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = error(code, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private byte[] error(int code, String message) {
        return gson.toJson(o("error", o("statusCode", code, "message", message))).getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        }
        String s = bo.toString("UTF-8").trim();
        if (s.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Http(400, "Malformed JSON body");
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException e) { throw new Http(400, "Malformed query"); }
        }
        return q;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v != null) j.addProperty(k, v.toString());
        }
        return j;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static String need(JsonObject b, String k, String message) {
        String v = str(b, k);
        if (v == null || v.isEmpty()) throw new Http(422, message);
        return v;
    }

    static boolean flag(JsonObject b, String k) {
        String v = str(b, k);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static String lower(String s) { return s == null ? null : s.trim().toLowerCase(Locale.ROOT); }

    static String stamp(long t) { return new SimpleDateFormat(STAMP, Locale.US).format(new Date(t)); }

    static String utc(long t) {
        SimpleDateFormat f = new SimpleDateFormat(STAMP + "'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    static LocalDate day(String s, String what) {
        try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s); }
        catch (RuntimeException e) { throw new Http(422, "Invalid " + what); }
    }

    static LocalDate localDay(long t) { return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate(); }

    // ---- state helpers ----

    private User auth(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("Authorization");
        if (t == null || t.trim().isEmpty()) throw new Http(401, "Authorization Required");
        String uid = tokens.get(t.trim());
        if (uid == null) throw new Http(401, "Invalid Access Token");
        return users.get(uid);
    }

    private User admin(HttpExchange ex) {
        User u = auth(ex);
        if (!isAdmin(u)) throw new Http(403, "Access denied");
        return u;
    }

    private static boolean isAdmin(User u) { return u.role.equals("ADMIN") || u.role.equals("SUPER_ADMIN"); }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User bySocial(String type, String sid) {
        for (User u : users.values()) if (sid.equals("facebook".equals(type) ? u.fb : u.insta)) return u;
        return null;
    }

    private void link(User u, String type, String sid) {
        if ("facebook".equals(type)) u.fb = sid; else if (type != null) u.insta = sid;
    }

    private void issuePin(String email, String linkType, String linkId) {
        Pin p = new Pin();
        p.code = 1000 + rnd.nextInt(9000);
        Pin old = pins.get(email);
        p.linkType = linkType != null || old == null ? linkType : old.linkType;
        p.linkId = linkType != null || old == null ? linkId : old.linkId;
        pins.put(email, p);
        lastPins.put(email, p.code);
        System.out.println("PIN for " + email + ": " + p.code);
    }

    private String randomToken() {
        StringBuilder t = new StringBuilder();
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 48; i++) t.append(abc.charAt(rnd.nextInt(abc.length())));
        return t.toString();
    }

    private JsonObject session(User u) {
        String t = randomToken();
        tokens.put(t, u.id);
        return o("id", t, "ttl", 1209600, "created", stamp(System.currentTimeMillis()), "userId", u.id);
    }

    private static String appName(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("application");
        return a != null && !a.isEmpty() ? a : APP;
    }

    private List<Profile> profilesOf(User u, boolean activeOnly) {
        List<Profile> l = new ArrayList<>();
        for (Profile p : profiles.values())
            if (p.userId.equals(u.id) && (!activeOnly || !"false".equals(str(p.f, "is_active")))) l.add(p);
        return l;
    }

    private JsonObject stageJson(Assign a) {
        return o("id", a.id, "workout_stage_id", a.stageId, "onboard_stage", a.onboard, "is_active", true, "stage_due_date", stamp(a.due));
    }

    private JsonObject profileJson(Profile p, boolean withStage) {
        JsonObject j = p.f.deepCopy();
        j.addProperty("id", p.id);
        j.addProperty("user_id", p.userId);
        j.addProperty("created_at", stamp(p.created));
        j.addProperty("updated_at", stamp(p.updated));
        if (withStage) {
            JsonArray st = new JsonArray();
            Assign a = assigns.get(p.id);
            if (a != null) st.add(o("id", a.id, "workout_stage_id", a.stageId, "profile_id", p.id));
            j.add("userWorkoutStage", st);
        }
        return j;
    }

    private JsonObject userJson(User u) {
        JsonArray st = new JsonArray(), pr = new JsonArray();
        if (assigns.containsKey(u.id)) st.add(stageJson(assigns.get(u.id)));
        for (Profile p : profilesOf(u, true)) {
            pr.add(profileJson(p, false));
            if (assigns.containsKey(p.id)) st.add(stageJson(assigns.get(p.id)));
        }
        int r = ROLES.indexOf(u.role) + 1;
        return o("id", u.id, "first_name", u.firstName, "email", u.email, "is_active", u.active, "user_type", u.role,
                "subscription_start_date", u.subStart > 0 ? stamp(u.subStart) : "",
                "subscription_end_date", u.subEnd > 0 ? stamp(u.subEnd) : "", "subscribe_email_updates", u.optIn,
                "subscription_type", u.subType, "plan_type", u.planType, "facebook_user_id", u.fb, "instagram_user_id", u.insta,
                "userMobileApplications", arr(Collections.singletonList(o("mobile_application_id", u.appId))),
                "userWorkoutStage", st, "user_role", o("name", u.role, "id", String.valueOf(r), "priority", r), "profile", pr);
    }

    private Assign assign(String ownerId, String stage, String due) {
        String sid = null;
        for (Map.Entry<String, String> s : stages.entrySet())
            if (s.getValue().equalsIgnoreCase(stage)) sid = s.getKey();
        Assign a = new Assign();
        a.id = id();
        a.ownerId = ownerId;
        a.stageId = sid != null ? sid : addStage(stage);
        a.onboard = stage;
        a.due = due == null || due.isEmpty() ? System.currentTimeMillis() : parseDue(due);
        assigns.put(ownerId, a);
        return a;
    }

    private static long parseDue(String due) {
        for (String f : new String[]{STAMP, "yyyy-MM-dd", "MMMM dd, yyyy"}) {
            try { return new SimpleDateFormat(f, f.startsWith("M") ? Locale.US : Locale.ROOT).parse(due).getTime(); }
            catch (ParseException ignored) { }
        }
        throw new Http(422, "Invalid due date");
    }

    private String profileHeader(HttpExchange ex, User u) {
        Profile p = profiles.get(String.valueOf(ex.getRequestHeaders().getFirst("x-profile-id")));
        return p != null && p.userId.equals(u.id) ? p.id : null;
    }

    private List<Done> history(User u, String profileId) {
        List<Done> l = new ArrayList<>();
        for (Done d : done) if (d.userId.equals(u.id) && (profileId == null || profileId.equals(d.profileId))) l.add(0, d);
        return l;
    }

    private int last30(List<Done> l) {
        long from = System.currentTimeMillis() - 30 * DAY;
        int n = 0;
        for (Done d : l) if (d.at >= from) n++;
        return n;
    }

    private JsonArray dates(List<Done> l) {
        JsonArray a = new JsonArray();
        for (Done d : l) a.add(o("workout_date", utc(d.at)));
        return a;
    }

    private JsonObject workoutJson(Workout w) {
        return o("id", w.id, "name", w.name, "sequence_no", String.valueOf(w.seq), "status", String.valueOf(w.status),
                "workout_stage_id", w.stageId, "json_content", w.content.deepCopy(),
                "s3Url", root() + "files/images/", "s3AudioUrl", root() + "files/audio/");
    }

    private Workout workout(String id) {
        Workout w = workouts.get(id);
        if (w == null) throw new Http(404, "Workout not found");
        return w;
    }

    private List<Workout> stageWorkouts(String stageId, String filter) {
        List<Workout> l = new ArrayList<>();
        for (Workout w : workouts.values())
            if (w.stageId.equals(stageId) && (filter == null || filter.equals("unpublish") == (w.status != 2))) l.add(w);
        l.sort((x, y) -> x.seq - y.seq);
        return l;
    }

    // ---- the REST backend ----

    private Object api(HttpExchange ex, String m, String[] s, JsonObject b) {
        String p = String.join("/", s).toLowerCase(Locale.ROOT);
        switch (m + " " + p) {
            case "GET appversions/findone": {
                return o("id", "1", "android_version", androidVersion, "ios_version", "3.3.1", "is_android_force_update", forceUpdate,
                        "is_ios_force_update", false, "created_at", stamp(versionCreated), "updated_at", stamp(versionUpdated),
                        "application_name", appName(ex));
            }
            case "POST users/create": {
                String email = lower(need(b, "email", "Email id is mandatory")), pw = need(b, "password", "Password is mandatory");
                String name = need(b, "first_name", "First name is mandatory"), fb = str(b, "facebook_user_id");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Http(422, "Invalid email id");
                boolean social = fb != null && !fb.isEmpty();
                User u = byEmail(email);
                if (u != null && u.active && !(social && (u.fb == null || u.fb.equals(fb))))
                    throw new Http(422, "Email id already exists");
                if (u == null) u = newUser(email, appName(ex));
                u.firstName = name;
                u.password = pw;
                u.optIn = flag(b, "subscribe_email_updates");
                if (social) {
                    u.fb = fb;
                    u.active = true;
                } else if (!u.active) issuePin(email, null, null);
                return o("status", true, "message", u.active ? "User created" : "PIN sent to " + email);
            }
            case "POST users/verify": {
                String email = lower(need(b, "email", "Email id is mandatory"));
                User u = byEmail(email);
                if (u == null) throw new Http(404, "User not found");
                if (str(b, "pin") == null) {
                    issuePin(email, null, null);
                    return o("status", true, "message", "PIN sent to " + email);
                }
                Pin pin = pins.get(email);
                if (pin == null || !String.valueOf(pin.code).equals(str(b, "pin"))) return o("status", false, "message", "Invalid PIN");
                pins.remove(email);
                u.active = true;
                u.resetAllowed = true;
                link(u, pin.linkType, pin.linkId);
                JsonObject r = o("status", true, "message", "PIN verified");
                if (u.fb != null || u.insta != null) {
                    r.add("accessToken", session(u));
                    r.add("user", userJson(u));
                }
                return r;
            }
            case "POST users/resetpassword": {
                User u = byEmail(lower(need(b, "email", "Email id is mandatory")));
                if (u == null) throw new Http(404, "User not found");
                String pw = need(b, "password", "Password is mandatory");
                if (!u.resetAllowed) throw new Http(403, "Verify the PIN sent to your email first");
                u.password = pw;
                u.resetAllowed = false;
                return o("status", true, "message", "Password updated");
            }
            case "POST users/login": {
                String email = lower(need(b, "email", "Email id is mandatory"));
                User u = byEmail(email);
                if (u == null) throw new Http(404, "User not found");
                if (u.password == null || !u.password.equals(str(b, "password"))) throw new Http(401, "Invalid email or password");
                if (!u.active) throw new Http(401, "User is inactive");
                return o("accessToken", session(u), "user", userJson(u));
            }
            case "POST users/socialmedialogin": return socialLogin(ex, b);
            case "POST users/tokenverify": {
                String t = str(b, "token");
                User u = t == null ? null : users.get(tokens.get(t));
                if (u == null) throw new Http(401, "Invalid Access Token");
                return o("accessToken", o("id", t, "userId", u.id), "user", userJson(u));
            }
            case "POST users/update": {
                User u = auth(ex), t = u;
                String id = str(b, "id"), name = str(b, "first_name"), stage = str(b, "onboard_stage");
                if (id != null && !id.equals(u.id)) {
                    if (!isAdmin(u)) throw new Http(403, "Access denied");
                    if ((t = users.get(id)) == null) throw new Http(404, "User not found");
                }
                if (name != null && !name.isEmpty()) t.firstName = name;
                if (b.has("is_active")) t.active = flag(b, "is_active");
                Assign a = assigns.get(t.id);
                if (stage != null && !stage.isEmpty() && (a == null || !a.onboard.equals(stage))) assign(t.id, stage, str(b, "stage_due_date"));
                return userJson(t);
            }
            case "POST users/logout": {
                String t = ex.getRequestHeaders().getFirst("Authorization");
                if (t == null || tokens.remove(t.trim()) == null) throw new Http(401, "Invalid Access Token");
                return null;
            }
            case "GET users/subscription/check": {
                User u = auth(ex);
                return o("response", o("status", u.subEnd > System.currentTimeMillis(), "already_subscribed", u.everPaid, "plan_type", u.planType));
            }
            case "POST users/subscription": {
                User u = auth(ex);
                JsonElement r = b.get("subscription_receipt_data");
                if (r == null || !r.isJsonObject()) throw new Http(422, "Subscription receipt data is mandatory");
                String product = need(r.getAsJsonObject(), "productId", "Product id is mandatory");
                need(r.getAsJsonObject(), "purchaseToken", "Purchase token is mandatory");
                String sub = str(r.getAsJsonObject(), "subscriptionType"), plan = str(b, "plan_type"), k = lower(sub + " " + product);
                int days = k.contains("half") || k.contains("six") ? 182 : k.contains("year") ? 365 : 30;
                u.subStart = System.currentTimeMillis();
                u.subEnd = u.subStart + days * DAY;
                u.subType = sub != null && !sub.isEmpty() ? sub : days == 365 ? "yearly" : days == 30 ? "monthly" : "halfyearly";
                u.planType = plan != null && !plan.isEmpty() ? plan : product.contains("family") ? "family" : "individual";
                u.everPaid = true;
                u.cancelReason = null;
                return o("status", true);
            }
            case "POST users/subscriptiontype": {
                User u = auth(ex);
                u.planType = need(b, "plan_type", "Plan type is mandatory");
                if (u.subEnd <= System.currentTimeMillis()) u.subType = u.planType;
                return o("user", userJson(u));
            }
            case "GET subscriptioncancelreasons": {
                auth(ex);
                List<JsonObject> l = new ArrayList<>();
                for (Map.Entry<String, String> r : reasons.entrySet()) l.add(o("id", r.getKey(), "reasons", r.getValue()));
                return arr(l);
            }
            case "POST users/cancelsubscription": {
                User u = auth(ex);
                String r = need(b, "reasonId", "Reason is mandatory");
                if (!reasons.containsKey(r)) throw new Http(404, "Cancel reason not found");
                u.cancelReason = r;
                return o("status", true, "message", "Subscription cancelled");
            }
            case "GET users/notificationsettings": {
                User u = auth(ex);
                return o("user", o("notify_time", u.notifyTime, "notify_day", u.notifyDay.deepCopy()));
            }
            case "POST users/notificationsettings": {
                User u = auth(ex);
                String t = need(b, "notify_time", "Notify time is mandatory");
                if (!t.equals("N/A") && !t.matches("([01]?\\d|2[0-3]):[0-5]\\d")) throw new Http(422, "Invalid notify time");
                JsonObject d = b.get("notify_day") != null && b.get("notify_day").isJsonObject() ? b.getAsJsonObject("notify_day") : new JsonObject();
                for (String day : DAYS) {
                    String v = lower(str(d, day));
                    if (v != null && !v.isEmpty() && !v.equals("yes") && !v.equals("no")) throw new Http(422, "Invalid notify day");
                    if (v != null && !v.isEmpty()) u.notifyDay.addProperty(day, v);
                }
                u.notifyTime = t;
                return o("user", o("notify_time", u.notifyTime, "notify_day", u.notifyDay.deepCopy()));
            }
            case "GET profiles/list": {
                User u = auth(ex);
                List<JsonObject> l = new ArrayList<>();
                for (Profile pr : profilesOf(u, false)) l.add(profileJson(pr, true));
                return o("user", arr(Collections.singletonList(o("id", u.id, "profile", arr(l)))));
            }
            case "POST profiles/create": {
                User u = auth(ex);
                need(b, "name", "Profile name is mandatory");
                Profile pr = new Profile();
                pr.id = id();
                pr.userId = u.id;
                pr.created = pr.updated = System.currentTimeMillis();
                pr.f.addProperty("is_active", true);
                copyProfile(b, pr);
                profiles.put(pr.id, pr);
                return o("profile", profileJson(pr, false));
            }
            case "POST textlibraries/list": {
                auth(ex);
                List<JsonObject> l = new ArrayList<>();
                for (Map.Entry<String, String> t : textIds.entrySet()) l.add(o("id", t.getKey(), "file_name", t.getValue()));
                return o("text_libraries", o("totalCount", l.size(), "json", arr(l)));
            }
            case "POST soundlibraries/list": {
                auth(ex);
                List<JsonObject> l = new ArrayList<>();
                for (Map.Entry<String, String> t : soundIds.entrySet()) l.add(o("id", t.getKey(), "file_name", t.getValue()));
                return o("sound_libraries", o("totalCount", l.size(), "audio", arr(l), "s3Url", root() + "files/sounds/"));
            }
            case "POST workouts/gettodayworkout":
            case "POST workouts/getfreeworkout": {
                auth(ex);
                String sid = need(b, "workoutStageId", "Workout stage id is mandatory"), date = str(b, "date");
                if (!stages.containsKey(sid)) throw new Http(404, "Workout stage not found");
                List<Workout> pub = stageWorkouts(sid, "publish");
                if (pub.isEmpty()) throw new Http(404, "No published workout for this stage");
                long d = (date == null || date.isEmpty() ? LocalDate.now() : day(date, "date")).toEpochDay();
                Workout w = p.equals("workouts/getfreeworkout") ? pub.get(0) : pub.get((int) Math.floorMod(d, (long) pub.size()));
                return o("todayWorkout", arr(Collections.singletonList(workoutJson(w))), "s3Url", root() + "files/images/", "s3AudioUrl", root() + "files/audio/");
            }
            case "POST userworkouts/complete": {
                User u = auth(ex);
                String wid = need(b, "workoutId", "Workout id is mandatory");
                if (!workouts.containsKey(wid)) throw new Http(404, "User workout not found");
                Done d = new Done();
                d.userId = u.id;
                d.profileId = profileHeader(ex, u);
                d.workoutId = wid;
                d.at = System.currentTimeMillis();
                done.add(d);
                List<Done> h = history(u, d.profileId);
                return o("status", true, "workoutCount", last30(h), "outOf", 30, "wHistory", dates(h));
            }
            case "GET userworkouts/last30daysworkout": {
                User u = auth(ex);
                return o("status", true, "wCount", last30(history(u, profileHeader(ex, u))));
            }
            case "GET userworkouts/workouthistory": {
                User u = auth(ex);
                return o("wHistory", dates(history(u, profileHeader(ex, u))));
            }
            case "POST userworkouts/workouthistorybydate": {
                User u = auth(ex);
                LocalDate from = day(need(b, "workout_start_date", "Start date is mandatory"), "start date");
                LocalDate to = day(need(b, "workout_end_date", "End date is mandatory"), "end date");
                int n = 0;
                for (Done d : history(u, profileHeader(ex, u))) {
                    LocalDate at = localDay(d.at);
                    if (!at.isBefore(from) && !at.isAfter(to)) n++;
                }
                return o("totalCount", arr(Collections.singletonList(o("count", String.valueOf(n)))));
            }
            case "GET workoutstages": {
                auth(ex);
                List<JsonObject> l = new ArrayList<>();
                for (Map.Entry<String, String> st : stages.entrySet()) l.add(o("id", st.getKey(), "name", st.getValue()));
                return arr(l);
            }
            case "POST workouts/list": {
                admin(ex);
                String sid = need(b, "workoutStageId", "Workout stage id is mandatory"), q = lower(str(b, "searchValue"));
                if (!stages.containsKey(sid)) throw new Http(404, "Workout stage not found");
                String f = lower(str(b, "filterType"));
                List<Workout> l = stageWorkouts(sid, "unpublish".equals(f) || "publish".equals(f) ? f : null);
                if (q != null && !q.isEmpty()) l.removeIf(w -> !w.name.toLowerCase(Locale.ROOT).contains(q));
                int limit = b.has("limit") ? Math.max(1, Math.min(100, b.get("limit").getAsInt())) : 15;
                int page = b.has("pageNo") ? Math.max(1, b.get("pageNo").getAsInt()) : 1;
                List<JsonObject> rows = new ArrayList<>();
                for (int i = (page - 1) * limit; i < Math.min(l.size(), page * limit); i++) {
                    Workout w = l.get(i);
                    rows.add(o("id", w.id, "name", w.name, "sequence_no", String.valueOf(w.seq), "status", String.valueOf(w.status), "workout_stage_id", w.stageId));
                }
                return o("totalCount", String.valueOf(l.size()), "workouts", arr(rows));
            }
            case "POST workouts/edit": {
                admin(ex);
                Workout w = workout(need(b, "id", "Workout id is mandatory"));
                String sid = str(b, "workoutStageId"), st = need(b, "status", "Status is mandatory");
                if (sid != null && !sid.equals(w.stageId)) throw new Http(422, "Workout does not belong to this stage");
                if (!st.matches("[012]")) throw new Http(422, "Invalid status");
                w.status = Integer.parseInt(st);
                return o("workoutStageId", w.stageId, "id", w.id, "status", w.status);
            }
        }
        if (s.length == 4 && p.startsWith("users/") && p.endsWith("/workoutstage/create") && m.equals("POST")) {
            Profile pr = profiles.get(s[1]);
            User owner = pr != null ? users.get(pr.userId) : users.get(s[1]);
            if (owner == null) throw new Http(404, "User not found");
            if (ex.getRequestHeaders().getFirst("Authorization") != null) {
                User u = auth(ex);
                if (!u.id.equals(owner.id) && !isAdmin(u)) throw new Http(403, "Access denied");
            }
            Assign a = assign(s[1], need(b, "stage", "Stage is mandatory"), str(b, "dueDate"));
            JsonObject r = stageJson(a);
            r.addProperty("status", "success");
            return r;
        }
        if (s.length == 2 && m.equals("GET") && p.startsWith("profiles/")) return profileJson(ownProfile(ex, s[1]), false);
        if (s.length == 3 && m.equals("POST") && p.startsWith("profiles/update/")) {
            Profile pr = ownProfile(ex, s[2]);
            if (b.has("name") && str(b, "name").isEmpty()) throw new Http(422, "Profile name is mandatory");
            copyProfile(b, pr);
            pr.updated = System.currentTimeMillis();
            return profileJson(pr, false);
        }
        if (s.length == 2 && m.equals("GET") && p.startsWith("textlibraries/")) {
            auth(ex);
            String name = textIds.get(s[1]);
            if (name == null) throw new Http(404, "Text library not found");
            return o("textLibrary", arr(Collections.singletonList(o("id", s[1], "file_name", name))), "jsonData", texts.get(name), "s3Url", root() + "files/");
        }
        if (s.length == 2 && m.equals("GET") && p.startsWith("workouts/")) {
            admin(ex);
            return workoutJson(workout(s[1]));
        }
        throw new Http(404, "There is no method to handle " + m + " /api/" + String.join("/", s));
    }

    private Profile ownProfile(HttpExchange ex, String id) {
        User u = auth(ex);
        Profile pr = profiles.get(id);
        if (pr == null || !(pr.userId.equals(u.id) || isAdmin(u))) throw new Http(404, "Profile not found");
        return pr;
    }

    private static void copyProfile(JsonObject b, Profile pr) {
        for (String k : PROFILE_KEYS) if (b.has(k) && !b.get(k).isJsonNull()) pr.f.add(k, b.get(k).deepCopy());
    }

    private JsonObject socialLogin(HttpExchange ex, JsonObject b) {
        String fb = str(b, "facebook_user_id"), ig = str(b, "instagram_user_id");
        boolean isFb = fb != null && !fb.isEmpty();
        String sid = isFb ? fb : ig, type = isFb ? "facebook" : "instagram";
        if (sid == null || sid.isEmpty()) throw new Http(422, "Social user id is mandatory");
        String email = lower(str(b, "email")), name = str(b, "first_name");
        boolean verified = flag(b, "is_email_verified");
        User u = bySocial(type, sid);
        if (u != null && !u.active) {
            issuePin(u.email, null, null);
            throw new Http(401, "User is inactive");
        }
        if (u == null) {
            if (email == null || email.isEmpty()) throw new Http(422, "Email id is mandatory");
            u = byEmail(email);
            if (u == null) {
                u = newUser(email, appName(ex));
                u.firstName = name != null && !name.isEmpty() ? name : email.split("@")[0];
                link(u, type, sid);
                u.active = verified;
            } else if (verified) {
                link(u, type, sid);
                u.active = true;
            }
            if (!verified) {
                issuePin(email, type, sid);
                return o("status", true, "message", "PIN sent to " + email, "credentials", credentials(u, fb, name, type, false));
            }
        }
        return o("accessToken", session(u), "user", userJson(u), "status", true, "message", "Login successful",
                "credentials", credentials(u, fb, name, type, verified));
    }

    private static JsonObject credentials(User u, String fb, String name, String type, boolean verified) {
        return o("email", u.email, "facebook_user_id", fb, "first_name", name != null ? name : u.firstName, "login_type", type, "is_email_verified", verified);
    }

    // ---- files (the app's s3Url, s3AudioUrl and sound s3Url point here) ----

    private byte[] file(String path) {
        String[] s = path.split("/");
        if (s.length == 2 && s[0].equals("sounds") && soundIds.containsValue(s[1])) return mp3;
        if (s.length != 2 || !(s[0].equals("images") && s[1].endsWith(".zip") || s[0].equals("audio") && s[1].endsWith("_en.zip")))
            throw new Http(404, "File not found");
        Workout w = workout(s[1].substring(0, s[1].length() - (s[0].equals("audio") ? 7 : 4)));
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement e : w.content.getAsJsonArray("exercises")) {
            String ex = e.getAsJsonObject().get("exercise").getAsString();
            if (s[0].equals("audio")) names.add(ex.replace("_m", "") + "_en.mp3");
            else for (String k : new String[]{"preparationImages", "demonstrationImages", "completionImages"})
                if (master.getAsJsonObject(ex).has(k)) for (JsonElement i : master.getAsJsonObject(ex).getAsJsonArray(k)) names.add(i.getAsString() + ".png");
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (String n : names) {
                byte[] data = s[0].equals("audio") ? mp3 : images.get(n);
                if (data == null) throw new Http(500, "Missing content image " + n);
                z.putNextEntry(new ZipEntry(n));
                z.write(data);
                z.closeEntry();
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        return bo.toByteArray();
    }

    // ---- Instagram (sign-in service stand-in) ----

    private Object instagram(String path, Map<String, String> q) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        // Unlike Instagram's real authorize endpoint, this stub shows no sign-in or consent page
        // and checks no registered app: any non-null client_id and any redirect_uri are accepted,
        // and the answer is an immediate 302. The account is taken from an extra "username" query
        // parameter, or "insta_user" without one, and it is created on first use.
        if (p.equals("oauth/authorize")) {
            String r = q.get("redirect_uri");
            if (r == null || r.isEmpty() || q.get("client_id") == null) throw new Http(400, "Missing client_id or redirect_uri");
            // Only the implicit flow (response_type=token) is served here. Instagram's legacy API
            // also offered the server-side flow with response_type=code; this stub redirects that
            // case back with unsupported_response_type.
            if (!"token".equals(q.get("response_type"))) return new Redirect(r + "?error=unsupported_response_type");
            String name = q.containsKey("username") ? q.get("username") : "insta_user";
            Insta iu = instaUsers.get(name);
            if (iu == null) {
                instaUsers.put(name, iu = new Insta());
                iu.id = String.valueOf(17841400000000000L + instaUsers.size());
                iu.username = name;
            }
            // Every authorize call mints a fresh random token for the same account, and earlier
            // tokens keep working. The tokens live only in this in-memory map and are never
            // expired or revoked.
            String t = randomToken();
            instaTokens.put(t, iu);
            return new Redirect(r + "#access_token=" + t);
        }
        // Unlike Instagram's legacy users/self, which also returns fields such as profile_picture,
        // bio and counts, this stub answers only id, username and full_name. full_name is not one
        // the user chose: the username is split on runs of underscores and dots, and each part is
        // capitalised, so "insta_user" gives "Insta User".
        if (p.equals("v1/users/self")) {
            Insta iu = instaTokens.get(q.get("access_token"));
            // Instagram reports a bad token inside a "meta" object with an error_type. This stub
            // sends status 400 with its own {"error":{"statusCode","message"}} body, built by
            // error(), and keeps only the message text.
            if (iu == null) throw new Http(400, "The access_token provided is invalid.");
            StringBuilder full = new StringBuilder();
            for (String w : iu.username.split("[_.]+"))
                if (!w.isEmpty()) full.append(full.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return o("data", o("id", iu.id, "username", iu.username, "full_name", full.toString()));
        }
        throw new Http(404, "Not found");
    }
}
