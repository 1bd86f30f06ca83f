package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Replacement of the company backend that the app talks to (the real one can't be had): the
 * company lookup at /ATS/server and, under /<company>/, every controller and action the app
 * calls, on the JDK's HttpServer with data kept in memory and seeded from seed.json. The face
 * readers, machines this server commands, are a plain stand-in inside it: a reader reports the
 * enrolment done READER_DELAY_MS after initFace.
 */
public class Backend {

    static final long READER_DELAY_MS = 2000;

    private HttpServer http;
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final String root;

    private Backend(HttpServer http) {
        this.http = http;
        this.root = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Starts on a free port of 127.0.0.1 with the seed data.
     */
    public static Backend start() throws IOException, JSONException {
        System.setProperty("java.awt.headless", "true");
        Backend backend = new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("user.dir"), "stubs", "backend", "seed.json")), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("companies");
        for (int i = 0; i < list.length(); i++) {
            Company company = new Company(backend.root, list.getJSONObject(i), seed);
            backend.companies.put(company.name, company);
        }
        backend.http.createContext("/", backend::handle);
        backend.http.start();
        return backend;
    }

    /**
     * The company lookup address, the value of the app's attendance.lookup setting.
     */
    public String lookupUrl() {
        return root + "/ATS/server";
    }

    public Company company(String name) {
        return companies.get(name);
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Serves again, on the same address and with the same data, after stop.
     */
    public void restart() throws IOException {
        http = HttpServer.create(http.getAddress(), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/ATS/server")) {
                Company company = companies.get(form(query).getOrDefault("name", ""));
                if (company == null) {
                    send(exchange, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    json(exchange, new JSONObject().put("server", new JSONObject().put("server", company.base).put("type", company.type)));
                }
                return;
            }
            String[] parts = path.substring(1).split("/", 2);
            Company company = companies.get(parts[0]);
            String rest = parts.length > 1 ? parts[1] : "";
            if (company == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            synchronized (company) {
                if (exchange.getRequestMethod().equals("GET")) {
                    byte[] image = rest.equals("test/") ? company.testImage(form(query).get("id")) : company.file(rest);
                    if (image == null) send(exchange, 404, "text/plain", new byte[0]);
                    else send(exchange, 200, rest.endsWith(".png") ? "image/png" : "image/jpeg", image);
                } else if (rest.equals("upload_1.php")) {
                    json(exchange, company.upload(new JSONObject(new String(body, StandardCharsets.UTF_8))));
                } else if (rest.endsWith("/") && rest.indexOf('/') == rest.length() - 1) {
                    json(exchange, company.call(rest.substring(0, rest.length() - 1), form(new String(body, StandardCharsets.UTF_8))));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null) return map;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void json(HttpExchange exchange, JSONObject object) throws IOException, JSONException {
        send(exchange, 200, "application/json; charset=utf-8", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * A plain placeholder: one solid shape on white.
     */
    static byte[] placeholder(String format, Color color, boolean oval) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(color);
        if (oval) g.fillOval(8, 8, 48, 48);
        else g.fillRect(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * One company's server: its users, work areas, records and files.
     */
    public static class Company {
        final String name;
        final int type;
        final String base;
        final float threshold;
        public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
        final Map<Integer, JSONObject> areas = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final JSONArray incidenceTypes;
        final JSONArray rondinIncidences;
        final List<JSONObject> rondins = new ArrayList<>();
        final Map<String, JSONObject> readers = new LinkedHashMap<>();
        public final List<JSONObject> attendances = new ArrayList<>();
        public final List<JSONObject> lacks = new ArrayList<>();
        public final List<JSONObject> incidences = new ArrayList<>();
        public final List<JSONObject> notifications = new ArrayList<>();
        public final Map<String, JSONObject> rondinAttendances = new LinkedHashMap<>();
        final Set<String> uids = new HashSet<>();
        final Set<String> finished = new HashSet<>();
        private int nextId = 1;
        private int version = 1;

        Company(String root, JSONObject seed, JSONObject common) throws JSONException {
            name = seed.getString("name");
            type = seed.getInt("type");
            base = root + "/" + name;
            threshold = (float) common.getDouble("threshold");
            incidenceTypes = common.getJSONArray("incidenceTypes");
            rondinIncidences = seed.optJSONArray("rondinIncidences") == null ? new JSONArray() : seed.getJSONArray("rondinIncidences");
            JSONArray readerList = common.getJSONArray("readers");
            for (int i = 0; i < readerList.length(); i++) {
                JSONObject reader = new JSONObject(readerList.getJSONObject(i).toString()).put("faceStatus", 0);
                readers.put(reader.getString("id"), reader);
            }
            files.put("logofull.png", placeholder("png", new Color(2, 90, 162), false));
            files.put("uploads/default.jpg", placeholder("jpg", Color.GRAY, true));

            JSONObject admin = seed.getJSONObject("admin");
            JSONObject user = newUser(1);
            user.put("user", admin.getString("user"))
                    .put("password", b64(admin.getString("password")));
            user.getJSONObject("profile").put("name", admin.getString("name")).put("noEmploye", admin.getString("noEmploye"));
            for (String flag : new String[]{"admin", "attendance", "workArea", "config", "report", "reportReal"}) {
                user.getJSONObject("rol_").put(flag, 1);
            }
            JSONArray groups = seed.optJSONArray("groups");
            for (int g = 0; groups != null && g < groups.length(); g++) {
                JSONObject area = newArea(groups.getJSONObject(g).getString("name"));
                JSONArray scheduled = groups.getJSONObject(g).getJSONArray("rondins");
                for (int r = 0; r < scheduled.length(); r++) {
                    rondins.add(new JSONObject(scheduled.getJSONObject(r).toString()).put("id", nextId++).put("idWA", area.getInt("id")));
                }
            }
        }

        private static String b64(String text) {
            return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }

        private JSONObject newUser(int rol) throws JSONException {
            JSONObject user = new JSONObject().put("id", nextId++).put("rol", rol).put("status", 1).put("workArea", 0)
                    .put("handbook", 0).put("type", 0).put("attendance", 0).put("meal", 0).put("break", 0)
                    .put("image", "").put("image_f", "").put("rect", JSONObject.NULL)
                    .put("sups", new JSONArray()).put("group", new JSONArray())
                    .put("profile", new JSONObject()).put("rol_", new JSONObject());
            users.put(user.getInt("id"), user);
            return user;
        }

        private JSONObject newArea(String areaName) throws JSONException {
            JSONObject area = new JSONObject().put("id", nextId++).put("name", areaName).put("identifier", "")
                    .put("status", 1).put("meal", 0).put("break", 0).put("hours", "").put("days", "");
            areas.put(area.getInt("id"), area);
            return area;
        }

        public JSONObject user(int id) throws JSONException {
            JSONObject user = users.get(id);
            return user == null || user.optBoolean("deleted") ? null : user;
        }

        public JSONObject userByName(String profileName) {
            for (JSONObject user : live(u -> true)) {
                if (user.optJSONObject("profile").optString("name").equals(profileName)) return user;
            }
            return null;
        }

        public JSONObject area(String areaName) {
            for (JSONObject area : areas.values()) if (area.optString("name").equals(areaName)) return area;
            return null;
        }

        private List<JSONObject> live(Predicate<JSONObject> filter) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject user : users.values()) {
                if (!user.optBoolean("deleted") && filter.test(user)) list.add(user);
            }
            return list;
        }

        private static String today() {
            return LocalDate.now().toString();
        }

        private String url(String path) throws JSONException {
            return path.isEmpty() ? base + "/uploads/default.jpg" : base + "/" + path;
        }

        private String store(String fileName, String base64) throws JSONException {
            files.put("uploads/" + fileName, Base64.getMimeDecoder().decode(base64));
            return "uploads/" + fileName + "?v=" + version++;
        }

        byte[] file(String path) {
            return files.get(path);
        }

        private byte[] stored(String path) throws JSONException {
            return path.isEmpty() ? null : files.get(path.substring(0, path.indexOf('?')));
        }

        /**
         * GET /test/?getImage&id=N: type 0 takes N as the login id and prefers the profile photo,
         * type 1 takes the employee number and prefers the face.
         */
        byte[] testImage(String id) throws JSONException {
            for (JSONObject user : live(u -> true)) {
                boolean match = type == 0 ? String.valueOf(user.getInt("id")).equals(id)
                        : user.getJSONObject("profile").optString("noEmploye").equals(id);
                if (!match) continue;
                byte[] first = stored(user.getString(type == 0 ? "image" : "image_f"));
                byte[] second = stored(user.getString(type == 0 ? "image_f" : "image"));
                return first != null ? first : second != null ? second : files.get("uploads/default.jpg");
            }
            return null;
        }

        JSONObject upload(JSONObject body) throws JSONException {
            String fileName = body.getString("name");
            JSONObject user = user(Integer.parseInt(fileName.substring(0, fileName.indexOf('_'))));
            if (user == null) return new JSONObject().put("error", "user");
            user.put("image", store(fileName + ".jpg", body.getString("image")));
            return success();
        }

        private static JSONObject success() throws JSONException {
            return new JSONObject().put("success", 1);
        }

        private static JSONObject error(String why) throws JSONException {
            return new JSONObject().put("error", why);
        }

        private static String action(Map<String, String> p, String... actions) {
            for (String action : actions) if (p.containsKey(action)) return action;
            return "";
        }

        private static int num(Map<String, String> p, String key) {
            try {
                return Integer.parseInt(p.getOrDefault(key, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JSONObject call(String controller, Map<String, String> p) throws JSONException {
            switch (controller + " " + action(p, "check", "oauth", "getProfile", "signup", "getAllSups", "getAll",
                    "getValues", "getByArea", "getUsersByAreaNo", "getUsersByArea", "getBirthday", "getImage",
                    "getIncidences", "getFR", "get", "post_2", "postRH", "post", "delete", "sync", "addUser",
                    "deleteUserArea", "lackIncidence", "userNoList", "add", "view", "attendance", "finish",
                    "initFace", "faceRecStatus", "token")) {
                case "check check": return success();
                case "OAuth oauth": return oauth(p);
                case "OAuth getProfile": {
                    JSONObject user = user(num(p, "idLogin"));
                    return user == null ? error("not found") : new JSONObject().put("login", login(user));
                }
                case "OAuth signup": return signup(p);
                case "user getAll":
                case "image getAll": return users();
                case "user post": {
                    JSONObject user = user(num(p, "idLogin"));
                    if (user == null) return error("user");
                    fill(user, p);
                    return success();
                }
                case "user delete": {
                    JSONObject user = user(num(p, "id"));
                    if (user != null) user.put("deleted", true);
                    return success();
                }
                case "rol postRH": {
                    JSONObject user = user(num(p, "idLogin"));
                    if (user == null) return error("user");
                    for (String flag : new String[]{"config", "attendance", "workArea", "report", "reportReal", "admin"}) {
                        user.getJSONObject("rol_").put(flag, num(p, flag));
                    }
                    return success();
                }
                case "image post_2": {
                    JSONObject user = user(num(p, "idLogin"));
                    if (user == null) return error("user");
                    user.put("image_f", store(user.getInt("id") + "_face.jpg", p.get("image")));
                    user.put("rect", new JSONArray(p.get("rect")));
                    return success();
                }
                case "image getByArea": return getByArea(num(p, "id"));
                case "attendance post": return attendance(p);
                case "attendance lackIncidence": {
                    JSONArray data = new JSONArray();
                    for (JSONObject user : live(u -> u.optInt("workArea") == num(p, "workArea"))) {
                        if (lackToday(user) || activeIncidence(user) != null) data.put(new JSONObject().put("idLogin", user.getInt("id")));
                    }
                    return new JSONObject().put("data", data);
                }
                case "attendance userNoList": {
                    JSONArray data = new JSONArray();
                    for (JSONObject user : live(u -> u.optInt("workArea") == num(p, "idArea") && !attendedToday(u))) {
                        data.put(new JSONObject().put("id", user.getInt("id")).put("profile", user.getJSONObject("profile"))
                                .put("status", user.getInt("status")).put("rol", user.getInt("rol")).put("image", url(user.getString("image"))));
                    }
                    return new JSONObject().put("data", data);
                }
                case "lack post": return lack(p);
                case "incidence getAll": return new JSONObject().put("data", incidenceTypes);
                case "incidence add": return incidence(p);
                case "notification get": return notifications(num(p, "id"), n -> true);
                case "notification getBirthday": return notifications(num(p, "id"), n -> n.optInt("type") == 1);
                case "notification view": {
                    for (JSONObject n : notifications) if (n.getInt("id") == num(p, "id")) n.put("view", 1);
                    return success();
                }
                case "config getFR": return new JSONObject().put("threshold", threshold);
                case "fcm token": {
                    JSONObject user = user(num(p, "id"));
                    if (user == null) return error("user");
                    user.put("token", p.get("token"));
                    return success();
                }
                case "group getImage": return groups(num(p, "idLogin"));
                case "rondin check": {
                    JSONObject user = user(num(p, "idLogin"));
                    return user == null || user.getInt("status") != 1 ? new JSONObject().put("fail", 1) : success();
                }
                case "rondin get": return rondins(num(p, "idLogin"));
                case "rondin getIncidences": return new JSONObject().put("data", rondinIncidences);
                case "rondin attendance": {
                    JSONObject row = new JSONObject();
                    for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("attendance")) row.put(e.getKey(), e.getValue());
                    rondinAttendances.putIfAbsent(p.get("idR") + "/" + p.get("idE"), row);
                    return success();
                }
                case "rondin finish":
                    finished.add(p.get("id") + "/" + today());
                    return success();
                case "readers get": {
                    JSONArray data = new JSONArray();
                    for (JSONObject reader : readers.values()) data.put(new JSONObject().put("id", reader.getString("id")).put("name", reader.getString("name")));
                    return new JSONObject().put("data", data);
                }
                case "readers initFace": return initFace(p);
                case "readers faceRecStatus": {
                    JSONObject reader = readers.get(p.get("id"));
                    if (reader == null) return error("reader");
                    enrol(reader);
                    return new JSONObject().put("data", new JSONObject().put("faceStatus", reader.getInt("faceStatus")));
                }
                case "work-area getAll": return areaList(a -> true);
                case "work-area getAllSups": {
                    JSONObject user = user(num(p, "idLogin"));
                    if (user == null) return areaList(a -> false);
                    Set<Integer> ids = new HashSet<>();
                    ids.add(user.getInt("workArea"));
                    JSONArray sups = user.getJSONArray("sups");
                    for (int i = 0; i < sups.length(); i++) ids.add(sups.getInt(i));
                    return areaList(a -> ids.contains(a.optInt("id")));
                }
                case "work-area get": {
                    JSONObject area = areas.get(num(p, "id"));
                    return area == null ? error("area") : new JSONObject().put("data", area);
                }
                case "work-area getValues": {
                    JSONObject user = user(num(p, "id"));
                    JSONObject area = user == null ? null : areas.get(user.getInt("workArea"));
                    return new JSONObject().put("data", new JSONObject().put("meal", area == null ? 0 : area.getInt("meal"))
                            .put("break", area == null ? 0 : area.getInt("break")));
                }
                case "work-area post": return postArea(p);
                case "work-area delete": {
                    int id = num(p, "id");
                    if (!live(u -> u.optInt("workArea") == id).isEmpty()) return error("members");
                    areas.remove(id);
                    return success();
                }
                case "work-area sync": {
                    int idNew = num(p, "idNew"), idOld = num(p, "idOld");
                    for (JSONObject user : live(u -> true)) {
                        if (user.getInt("workArea") == idOld) user.put("workArea", idNew);
                        for (String key : new String[]{"sups", "group"}) {
                            JSONArray ids = user.getJSONArray(key);
                            for (int i = 0; i < ids.length(); i++) if (ids.optInt(i) == idOld) ids.put(i, key.equals("group") ? String.valueOf(idNew) : idNew);
                        }
                    }
                    return success();
                }
                case "work-area addUser": {
                    JSONObject user = user(num(p, "id"));
                    if (user == null || !areas.containsKey(num(p, "workArea"))) return error("user");
                    user.put("workArea", num(p, "workArea"));
                    return success();
                }
                case "work-area deleteUserArea": {
                    JSONObject user = user(num(p, "id"));
                    if (user != null) user.put("workArea", 0);
                    return success();
                }
                case "work-area getUsersByArea":
                    return people(live(u -> u.optInt("workArea") == num(p, "id")));
                case "work-area getUsersByAreaNo":
                    return people(live(u -> u.optInt("workArea") != num(p, "id") && placeable(u)));
                default: return error("unknown action");
            }
        }

        private static boolean placeable(JSONObject user) {
            int rol = user.optInt("rol");
            return rol == 3 || rol == 4 || rol == 5 || rol == 8;
        }

        private static boolean hasLogin(int rol) {
            return rol != 4 && rol != 8;
        }

        private JSONObject oauth(Map<String, String> p) throws JSONException {
            for (JSONObject user : live(u -> hasLogin(u.optInt("rol")) && u.optString("user").equals(p.get("user")))) {
                if (user.getInt("status") != 1) return error("user");
                if (!user.getString("password").replaceAll("\\s", "").equals(p.getOrDefault("password", "").replaceAll("\\s", ""))) {
                    return new JSONObject().put("error_pwd", "password");
                }
                return new JSONObject().put("login", login(user));
            }
            return error("user");
        }

        private JSONObject login(JSONObject user) throws JSONException {
            JSONObject login = new JSONObject().put("id", user.getInt("id")).put("user", user.getString("user"))
                    .put("rol", user.getInt("rol")).put("attendance", user.getInt("attendance"))
                    .put("workArea", user.getInt("workArea")).put("status", user.getInt("status"))
                    .put("image", url(user.getString("image"))).put("image_f", url(user.getString("image_f")))
                    .put("handbook", user.getInt("handbook")).put("profile", user.getJSONObject("profile"))
                    .put("rol_", user.getJSONObject("rol_"));
            JSONObject area = areas.get(user.getInt("workArea"));
            if (area != null) login.put("work-area", new JSONObject().put("meal", area.getInt("meal")).put("break", area.getInt("break")));
            return login;
        }

        private JSONObject signup(Map<String, String> p) throws JSONException {
            int rol = num(p, "rol");
            String noEmploye = p.getOrDefault("noEmploye", "");
            for (JSONObject other : live(u -> true)) {
                boolean sameNumber = !noEmploye.isEmpty() && other.getJSONObject("profile").optString("noEmploye").equals(noEmploye);
                boolean sameUser = hasLogin(rol) && hasLogin(other.getInt("rol")) && other.getString("user").equals(p.get("user"));
                if (sameNumber || sameUser) return error("exists");
            }
            JSONObject user = newUser(rol);
            JSONObject flags = user.getJSONObject("rol_");
            if (rol == 3 || rol == 7) flags.put("attendance", 1);
            if (rol == 6) flags.put("workArea", 1);
            if (rol == 1) for (String flag : new String[]{"admin", "attendance", "workArea", "config", "report", "reportReal"}) flags.put(flag, 1);
            fill(user, p);
            return new JSONObject().put("success", user.getInt("id"));
        }

        private void fill(JSONObject user, Map<String, String> p) throws JSONException {
            int rol = num(p, "rol");
            user.put("user", p.getOrDefault("user", "")).put("password", p.getOrDefault("password", ""))
                    .put("rol", rol).put("handbook", num(p, "handbook")).put("type", num(p, "type"));
            if (rol != 1 && rol != 2 && rol != 6 && rol != 7) user.put("workArea", num(p, "workArea"));
            JSONObject profile = user.getJSONObject("profile");
            for (String key : new String[]{"name", "noEmploye", "tel", "rfc", "address", "nss", "job", "birthday", "dateOfAdmission"}) {
                profile.put(key, p.getOrDefault(key, ""));
            }
            profile.put("sex", num(p, "sex"));
            if ((rol == 6 || rol == 7) && p.containsKey("dataSups")) user.put("sups", new JSONArray(p.get("dataSups")));
            if (rol == 3 && p.containsKey("group")) user.put("group", new JSONArray(p.get("group")));
        }

        private JSONObject users() throws JSONException {
            JSONArray list = new JSONArray();
            for (JSONObject user : live(u -> true)) {
                JSONArray sups = new JSONArray();
                JSONArray ids = user.getJSONArray("sups");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject area = areas.get(ids.getInt(i));
                    if (area != null) sups.put(new JSONObject().put("area", new JSONObject().put("id", area.getInt("id")).put("name", area.getString("name"))));
                }
                list.put(new JSONObject().put("id", user.getInt("id")).put("user", user.getString("user"))
                        .put("password", user.getString("password")).put("rol", user.getInt("rol"))
                        .put("status", user.getInt("status")).put("handbook", user.getInt("handbook"))
                        .put("type", user.getInt("type")).put("workArea", user.getInt("workArea"))
                        .put("image", url(user.getString("image"))).put("image_f", url(user.getString("image_f")))
                        .put("rect", user.get("rect")).put("profile", user.getJSONObject("profile"))
                        .put("rol_", user.getJSONObject("rol_")).put("sups", sups).put("group", user.getJSONArray("group")));
            }
            return new JSONObject().put("users", list);
        }

        private boolean lackToday(JSONObject user) throws JSONException {
            for (JSONObject lack : lacks) {
                if (lack.getInt("idEmploye") == user.getInt("id") && lack.getString("date").equals(today())) return true;
            }
            return false;
        }

        private JSONObject activeIncidence(JSONObject user) throws JSONException {
            for (JSONObject incidence : incidences) {
                if (incidence.getInt("idEmploye") == user.getInt("id") && incidence.getString("start").compareTo(today()) <= 0
                        && incidence.getString("returnDate").compareTo(today()) > 0) return incidence;
            }
            return null;
        }

        private boolean attendedToday(JSONObject user) {
            for (JSONObject record : attendances) {
                if (record.optInt("employe") == user.optInt("id") && record.optString("date").equals(today())) return true;
            }
            return false;
        }

        private JSONObject getByArea(int id) throws JSONException {
            JSONArray data = new JSONArray();
            JSONObject area = areas.get(id);
            for (JSONObject user : live(u -> u.optInt("workArea") == id)) {
                JSONObject entry = new JSONObject().put("id", user.getInt("id")).put("profile", user.getJSONObject("profile"))
                        .put("status", user.getInt("status")).put("attendance", user.getInt("attendance"))
                        .put("meal", user.getInt("meal")).put("break", user.getInt("break"))
                        .put("turn", new JSONObject().put("turn", 0).put("turnExit", 0).put("meal", 0).put("mealExit", 0).put("break", 0).put("breakExit", 0))
                        .put("work-area", new JSONObject().put("id", id).put("name", area == null ? "" : area.getString("name")))
                        .put("rol", user.getInt("rol")).put("handbook", user.getInt("handbook"))
                        .put("image", url(user.getString("image"))).put("image_f", url(user.getString("image_f")))
                        .put("rect", user.get("rect")).put("incidence", 0);
                JSONObject incidence = activeIncidence(user);
                if (incidence != null) {
                    entry.put("incidence", incidence.getInt("type")).put("incidenceDate", incidence.getString("returnDate"))
                            .put("incidence_", new JSONObject().put("name", incidence.getString("name")));
                }
                if (lackToday(user)) entry.put("lack", 1);
                data.put(entry);
            }
            return new JSONObject().put("data", data);
        }

        private JSONObject attendance(Map<String, String> p) throws JSONException {
            if (!uids.add(p.getOrDefault("uid", ""))) return success();
            JSONObject user = user(num(p, "employe"));
            if (user == null) return error("user");
            JSONObject record = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("post")) record.put(e.getKey(), e.getValue());
            record.put("employe", user.getInt("id"));
            attendances.add(record);
            int status = num(p, "status");
            switch (num(p, "type")) {
                case 1:
                    user.put("attendance", status);
                    if (status == 0) user.put("meal", 0).put("break", 0);
                    break;
                case 2: user.put("meal", status); break;
                case 3: user.put("break", status); break;
            }
            return success();
        }

        private JSONObject lack(Map<String, String> p) throws JSONException {
            JSONObject user = user(num(p, "idEmploye"));
            if (user == null) return error("user");
            if (lackToday(user)) return success();
            lacks.add(new JSONObject().put("idEmploye", user.getInt("id")).put("idMov", num(p, "idMov"))
                    .put("idSup", num(p, "idSup")).put("date", today()));
            for (JSONObject sup : live(u -> u.optInt("rol") == 3 && u.optInt("workArea") == user.optInt("workArea"))) {
                notify(sup, user, 2, "Falta injustificada de " + user.getJSONObject("profile").optString("name"));
            }
            return success();
        }

        private JSONObject incidence(Map<String, String> p) throws JSONException {
            JSONObject user = user(num(p, "idEmploye"));
            if (user == null) return error("user");
            for (int i = 0; i < incidenceTypes.length(); i++) {
                JSONObject kind = incidenceTypes.getJSONObject(i);
                if (kind.getInt("id") != num(p, "type")) continue;
                JSONObject active = activeIncidence(user);
                if (active == null || active.getInt("type") != kind.getInt("id")) {
                    incidences.add(new JSONObject().put("idEmploye", user.getInt("id")).put("type", kind.getInt("id"))
                            .put("name", kind.getString("name")).put("idMov", num(p, "idMov")).put("idSup", num(p, "idSup"))
                            .put("start", today()).put("returnDate", LocalDate.now().plusDays(Math.max(1, kind.getInt("days"))).toString()));
                }
                return success();
            }
            return error("type");
        }

        private void notify(JSONObject recipient, JSONObject subject, int kind, String description) throws JSONException {
            notifications.add(new JSONObject().put("id", nextId++).put("idNot", kind).put("recipient", recipient.getInt("id"))
                    .put("subject", subject.getInt("id")).put("type", kind).put("view", 0).put("date", today())
                    .put("description", description));
        }

        /**
         * The unseen notifications of a recipient; RH and administrators first get one birthday
         * notice for each user whose birthday is today.
         */
        private JSONObject notifications(int id, Predicate<JSONObject> filter) throws JSONException {
            JSONObject recipient = user(id);
            JSONArray data = new JSONArray();
            if (recipient == null) return new JSONObject().put("data", data);
            if (recipient.getInt("rol") == 1 || recipient.getInt("rol") == 2) {
                String monthDay = today().substring(4);
                for (JSONObject user : live(u -> u.optJSONObject("profile").optString("birthday").endsWith(monthDay))) {
                    boolean given = false;
                    for (JSONObject n : notifications) {
                        given |= n.getInt("type") == 1 && n.getInt("recipient") == id && n.getInt("subject") == user.getInt("id")
                                && n.getString("date").equals(today());
                    }
                    if (!given) notify(recipient, user, 1, "Hoy es el cumpleaños de " + user.getJSONObject("profile").optString("name"));
                }
            }
            for (JSONObject n : notifications) {
                if (n.getInt("recipient") != id || n.getInt("view") != 0 || !filter.test(n)) continue;
                JSONObject subject = users.get(n.getInt("subject"));
                data.put(new JSONObject(n.toString()).put("profile", new JSONObject().put("image", url(subject.getString("image")))
                        .put("profile", new JSONObject().put("name", subject.getJSONObject("profile").optString("name")))));
            }
            return new JSONObject().put("data", data);
        }

        private Set<Integer> groupsOf(JSONObject user) throws JSONException {
            Set<Integer> ids = new HashSet<>();
            JSONArray group = user.getJSONArray("group");
            for (int i = 0; i < group.length(); i++) ids.add(group.optInt(i));
            if (user.getInt("workArea") != 0) ids.add(user.getInt("workArea"));
            return ids;
        }

        private JSONObject groups(int idLogin) throws JSONException {
            JSONArray data = new JSONArray();
            JSONObject login = user(idLogin);
            if (login == null) return new JSONObject().put("data", data);
            for (int id : groupsOf(login)) {
                JSONObject area = areas.get(id);
                if (area == null) continue;
                JSONArray list = new JSONArray();
                for (JSONObject user : live(u -> u.optInt("workArea") == id && (u.optInt("rol") == 4 || u.optInt("rol") == 8))) {
                    String image = !user.getString("image_f").isEmpty() ? user.getString("image_f") : user.getString("image");
                    list.put(new JSONObject().put("idLogin", user.getInt("id")).put("name", user.getJSONObject("profile").optString("name"))
                            .put("attendance", user.getInt("attendance")).put("image", url(image)));
                }
                data.put(new JSONObject().put("id", id).put("name", area.getString("name")).put("n", list.length()).put("list", list));
            }
            return new JSONObject().put("data", data);
        }

        private JSONObject rondins(int idLogin) throws JSONException {
            JSONArray data = new JSONArray();
            JSONObject login = user(idLogin);
            if (login == null) return new JSONObject().put("data", data);
            Set<Integer> ids = groupsOf(login);
            for (JSONObject rondin : rondins) {
                if (ids.contains(rondin.getInt("idWA")) && !finished.contains(rondin.getInt("id") + "/" + today())) data.put(rondin);
            }
            return new JSONObject().put("data", data);
        }

        private JSONObject initFace(Map<String, String> p) throws JSONException {
            JSONObject reader = readers.get(p.get("id"));
            String no = p.getOrDefault("no", "");
            if (reader == null || live(u -> u.optJSONObject("profile").optString("noEmploye").equals(no)).isEmpty()) return error("reader");
            reader.put("faceStatus", 0).put("no", no).put("started", System.currentTimeMillis());
            return success();
        }

        /**
         * The reader stand-in: READER_DELAY_MS after initFace the face is enrolled, the
         * employee's stored photo kept as the face image.
         */
        private void enrol(JSONObject reader) throws JSONException {
            if (!reader.has("no") || System.currentTimeMillis() - reader.getLong("started") < READER_DELAY_MS) return;
            String no = (String) reader.remove("no");
            for (JSONObject user : live(u -> u.optJSONObject("profile").optString("noEmploye").equals(no))) {
                if (user.getString("image_f").isEmpty() && !user.getString("image").isEmpty()) {
                    user.put("image_f", user.getString("image"));
                }
            }
            reader.put("faceStatus", 1);
        }

        private JSONObject areaObject(JSONObject area) throws JSONException {
            int id = area.getInt("id");
            return new JSONObject(area.toString())
                    .put("count_sup", live(u -> u.optInt("workArea") == id && u.optInt("rol") == 3).size())
                    .put("count_emp", live(u -> u.optInt("workArea") == id && placeable(u) && u.optInt("rol") != 3).size());
        }

        private JSONObject areaList(Predicate<JSONObject> filter) throws JSONException {
            JSONArray list = new JSONArray();
            for (JSONObject area : areas.values()) if (filter.test(area)) list.put(areaObject(area));
            return new JSONObject().put("workArea", list);
        }

        private JSONObject postArea(Map<String, String> p) throws JSONException {
            String areaName = p.getOrDefault("name", "").trim();
            int id = num(p, "id");
            if (areaName.isEmpty()) return error("name");
            for (JSONObject other : areas.values()) {
                if (other.getInt("id") != id && other.getString("name").equalsIgnoreCase(areaName)) return error("exists");
            }
            JSONObject area = id == 0 ? newArea(areaName) : areas.get(id);
            if (area == null) return error("area");
            area.put("name", areaName).put("identifier", p.getOrDefault("identifier", "")).put("status", num(p, "status"))
                    .put("meal", num(p, "meal")).put("break", num(p, "break"));
            return success();
        }

        private JSONObject people(List<JSONObject> list) throws JSONException {
            JSONArray data = new JSONArray();
            for (JSONObject user : list) {
                JSONObject entry = new JSONObject().put("id", user.getInt("id")).put("profile", user.getJSONObject("profile"))
                        .put("status", user.getInt("status")).put("rol", user.getInt("rol")).put("workArea", user.getInt("workArea"))
                        .put("attendance", user.getInt("attendance"))
                        .put("image", url(user.getString("image"))).put("image_f", url(user.getString("image_f")));
                JSONObject area = areas.get(user.getInt("workArea"));
                if (area != null) entry.put("work-area", new JSONObject().put("id", area.getInt("id")).put("name", area.getString("name")));
                data.put(entry);
            }
            return new JSONObject().put("data", data);
        }
    }
}
