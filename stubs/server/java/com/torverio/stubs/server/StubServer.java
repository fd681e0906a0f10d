/*
 * Stand-in for the app's web back end (the server behind the "URL" preference: CSRF-cookie login,
 * users, tasks and reports, clients/contracts/objects, panel events, FCM registration and files
 * under /media/). It answers the calls of shared/ENDPOINTS.md on 127.0.0.1 from its own data, read
 * from data/data.json when it starts (dates there are offsets from that moment), and keeps in memory
 * what the app writes until it stops. JDK HttpServer and Gson only.
 */
package com.torverio.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"),
            D = DateTimeFormatter.ofPattern("dd.MM.yyyy"), SEC = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"),
            HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final JsonObject d;                                       // data.json, changed by writes
    private final Map<String, JsonObject> sessions = new HashMap<>(); // sessionid -> user
    private final Map<String, JsonObject> fcm = new HashMap<>();      // registered FCM token -> user
    private final Map<String, byte[]> media = new HashMap<>();        // "upload/<name>" -> content
    /** Technician positions (action=tech_pos) and test pushes (fcm/dtest), in arrival order. */
    public final List<JsonObject> positions = new ArrayList<>(), pushes = new ArrayList<>();
    private int nextId = 1000;

    private StubServer(int port, Path dataDir) throws IOException {
        d = JsonParser.parseString(Files.readString(dataDir.resolve("data.json"))).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonElement e : arr("tasks")) {
            JsonObject t = e.getAsJsonObject();
            for (String k : List.of("logs", "reports", "files")) if (!t.has(k)) t.add(k, new JsonArray());
            t.addProperty("complete_date", LocalDate.now().plusDays(i(t, "complete_in_days")).atTime(LocalTime.parse(s(t, "complete_at"))).format(DT));
            t.addProperty("create_date", now.plusHours(i(t, "created_in_hours")).format(DT));
            t.addProperty("viewed", t.get("viewed").getAsBoolean() ? s(t, "create_date") : "");
            for (JsonElement l : t.getAsJsonArray("logs")) l.getAsJsonObject().addProperty("id", nextId++);
            for (String k : List.of("logs", "reports"))
                for (JsonElement l : t.getAsJsonArray(k))
                    l.getAsJsonObject().addProperty("create_date", now.plusHours(i(l.getAsJsonObject(), "in_hours")).format(DT));
        }
        for (JsonElement e : arr("events"))
            e.getAsJsonObject().addProperty("at", LocalDateTime.now().plusMinutes(i(e.getAsJsonObject(), "in_minutes")).toString());
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir.resolve("media/upload"))) {
            for (Path f : files) media.put("upload/" + f.getFileName(), Files.readAllBytes(f));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port, Path dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0, Path.of(a.length > 1 ? a[1] : "stubs/server/data"));
        System.out.println(s.port());
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            synchronized (this) {
                route(ex);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, o("error", String.valueOf(e)));
            } catch (Exception ignored) {
            }
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), call = ex.getRequestMethod() + " " + path;
        Map<String, String> p = form(ex.getRequestURI().getRawQuery()), cookies = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) for (String c : header.split(";")) {
            int k = c.indexOf('=');
            if (k > 0) cookies.put(c.substring(0, k).trim(), c.substring(k + 1).trim());
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Object[] file = null; // {file name, content} of the uploaded part
        if (type.startsWith("multipart/form-data"))
            file = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
        else if (type.startsWith("application/x-www-form-urlencoded")) p.putAll(form(new String(body, UTF_8)));

        if (call.startsWith("GET /media/")) {
            byte[] b = media.get(path.substring(7));
            if (b == null) {
                send(ex, 404, o("error", "not found"));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                    : path.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            return;
        }
        if (call.equals("GET /auth/test_login/")) {
            send(ex, 200, o("answer", "success"));
            return;
        }
        if (call.equals("GET /auth/autologin/")) {
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + cookies.getOrDefault("csrftoken", token()) + "; Path=/");
            send(ex, 200, o("answer", "csrf"));
            return;
        }
        String sent = ex.getRequestHeaders().getFirst("X-CSRFToken");
        if (sent == null) sent = p.get("csrfmiddlewaretoken");
        if (call.startsWith("POST ") && (sent == null || !sent.equals(cookies.get("csrftoken")))) {
            send(ex, 403, o("answer", "error", "error", "CSRF verification failed"));
            return;
        }
        if (call.equals("POST /auth/autologin/")) {
            String usr = p.getOrDefault("usr", "").trim();
            for (JsonElement e : arr("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!usr.isEmpty() && (usr.equalsIgnoreCase(s(u, "username")) || usr.equalsIgnoreCase(s(u, "email")))
                        && s(u, "password").equals(p.get("pwd")) && i(u, "is_active") == 1) {
                    String sid = token();
                    sessions.put(sid, u);
                    ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/; HttpOnly");
                    send(ex, 200, o("answer", "success"));
                    return;
                }
            }
            send(ex, 403, o("answer", "error", "error", "Неверное имя пользователя или пароль"));
            return;
        }
        JsonObject me = sessions.get(cookies.get("sessionid"));
        if (me == null) {
            if (call.equals("GET /system/sentry_user/ajax/person/"))
                send(ex, 200, o("errors", "Пользователь не авторизован", "permissions", ""));
            else send(ex, 403, o("answer", "error", "error", "Authentication required"));
            return;
        }
        JsonElement reply = switch (call) {
            case "GET /system/sentry_user/ajax/person/" -> o("errors", "", "permissions", pyList(me.getAsJsonArray("permissions")), "user", userRow(me));
            case "GET /system/sentry_user/ajax/search/" -> users(p, me);
            case "GET /system/sentry_user/ajax/get/" -> sentryUser(userBy(num(p.get("sentry_user"))));
            case "GET /fcm/jknock/" -> knock(p.getOrDefault("registration_id", ""), me);
            case "GET /fcm/jlogout/" -> fcm.remove(p.getOrDefault("registration_id", "")) != null ? o("answer", "success", "status", "removed")
                    : err("token is not registered", "Токен не зарегистрирован");
            case "GET /fcm/dtest/" -> dtest(p.getOrDefault("message", ""), me);
            case "POST /monitor/android/sys_params/" -> o("SUR_REPORT_DISTANCE", i(d, "sur_report_distance"));
            case "GET /monitor/android/" -> monitor(p, me);
            case "GET /manager/events/" -> events(p);
            case "GET /system/client/bind/ajax/get/" -> bind(find("objects", "bind", num(p.get("bind"))));
            case "GET /system/client/user/ajax/get/" -> clientUsers(num(p.get("contract")), num(p.get("object")));
            case "GET /system/client/search/ajax/search/" -> search(p.getOrDefault("console_number", "").trim(), p.getOrDefault("object__name", "").trim().toLowerCase());
            case "GET /task/ajax/get_task_type/" -> o("task_type_set", arr("task_types"));
            case "GET /task/ajax/get/" -> task(find("tasks", "id", num(p.get("task"))), me);
            case "POST /task/ajax/create/" -> create(p, file, me);
            case "POST /task/ajax/create_report/" -> report(p, file, me);
            case "POST /task/ajax/search/" -> taskList(p, me, "search");
            case "GET /task/ajax/load/" -> taskList(p, me, "load");
            case "POST /task/ajax/search_user/" -> taskList(p, me, "user");
            default -> null;
        };
        if (reply == null) send(ex, 404, o("answer", "error", "error", "not found"));
        else send(ex, 200, reply);
    }

    // ---- users and FCM

    private JsonObject userRow(JsonObject u) {
        return o("id", i(u, "id"), "user_id", i(u, "user_id"), "is_active", i(u, "is_active"), "user_post", i(u, "post"),
                "user_post__name", s(u, "post_name"), "full__name", s(u, "full_name"), "username", s(u, "username"));
    }

    /** A user by its id or by its auth user_id (the app sends the latter as sentry_user and user_id). */
    private JsonObject userBy(int id) {
        for (JsonElement e : arr("users"))
            if (i(e.getAsJsonObject(), "id") == id || i(e.getAsJsonObject(), "user_id") == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject users(Map<String, String> p, JsonObject me) {
        JsonArray list = new JsonArray();
        String post = p.getOrDefault("user_post", "all");
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if ("1".equals(p.get("is_active")) && i(u, "is_active") != 1) continue;
            if (!s(u, "full_name").toLowerCase().contains(p.getOrDefault("full_name", "").toLowerCase())) continue;
            if (!s(u, "username").toLowerCase().contains(p.getOrDefault("username", "").toLowerCase())) continue;
            if (!post.isEmpty() && !post.equals("all") && i(u, "post") != num(post)) continue;
            list.add(userRow(u));
        }
        return o("user_list", list, "default_actor", o("auth_name", s(me, "username"), "fio", s(me, "full_name"),
                "user_id", i(me, "user_id"), "post_name", s(me, "post_name")));
    }

    private JsonObject sentryUser(JsonObject u) {
        if (u == null) return null;
        JsonArray groups = new JsonArray(), perms = new JsonArray();
        for (JsonElement g : arr("groups"))
            groups.add(o("id", i(g.getAsJsonObject(), "id"), "name", s(g.getAsJsonObject(), "name"),
                    "choice", u.getAsJsonArray("groups").contains(g.getAsJsonObject().get("id")) ? "yes" : "no"));
        for (JsonElement g : arr("permissions"))
            perms.add(o("id", g.getAsString(), "choice", u.getAsJsonArray("permissions").contains(g) ? "yes" : "no"));
        return o("user", o("id", i(u, "id"), "username", s(u, "username"), "full_name", s(u, "full_name"), "user_post__name", s(u, "post_name"),
                "post", i(u, "post"), "mobile_phone", s(u, "mobile_phone"), "email", s(u, "email"), "address", s(u, "address"),
                "auth_user_id", i(u, "user_id"), "auth_is_active", i(u, "is_active") == 1, "is_active", i(u, "is_active")),
                "group_list", groups, "permission_list", perms);
    }

    private JsonObject knock(String token, JsonObject me) {
        if (token.isEmpty()) return err("registration_id is empty", "Не указан токен");
        if (arr("fcm_blocked").contains(new JsonPrimitive(token))) return o("answer", "success", "status", "blocked");
        fcm.put(token, me);
        return o("answer", "success", "status", "registered");
    }

    private JsonObject dtest(String message, JsonObject me) {
        int sent = 0;
        for (Map.Entry<String, JsonObject> e : fcm.entrySet())
            if (e.getValue() == me) {
                pushes.add(o("token", e.getKey(), "message", message, "user", i(me, "id")));
                sent++;
            }
        return sent > 0 ? o("answer", "success", "status", "sent") : err("no registered token", "Нет зарегистрированного устройства");
    }

    private JsonObject monitor(Map<String, String> p, JsonObject me) {
        try {
            if ("bindinfo".equals(p.get("action"))) {
                JsonObject ob = find("objects", "bind", num(p.get("bind_id")));
                String[] lonLat = p.getOrDefault("bindlonlat", "").split(",");
                if (ob == null) return err("bind not found", "Привязка не найдена");
                Double.parseDouble(lonLat[0]);
                Double.parseDouble(lonLat[1]);
                ob.addProperty("center", lonLat[1].trim() + "," + lonLat[0].trim());
                return o("answer", "success");
            }
            if ("tech_pos".equals(p.get("action"))) {
                positions.add(o("tech_name", p.getOrDefault("tech_name", ""), "lat", Double.parseDouble(p.get("lat")),
                        "lon", Double.parseDouble(p.get("lon")), "user", i(me, "id"), "time", LocalDateTime.now().format(SEC)));
                return o("answer", "success");
            }
            return err("unknown action", "Неизвестное действие");
        } catch (RuntimeException e) {
            return err("bad coordinates", "Неверные координаты");
        }
    }

    // ---- objects and events

    private JsonObject bind(JsonObject ob) {
        if (ob == null) return null;
        JsonArray core = new JsonArray();
        core.add(o("name", "Ответственный менеджер", "sentry_user_id", i(ob, "manager")));
        return o("bind", o("bind", i(ob, "bind"), "console__name", s(ob, "console_name"), "console_number", i(ob, "console_number"),
                "charge_month_day", i(ob, "charge_month_day"), "charge_month__name", s(ob, "charge_month"),
                "cost_list", o("current", o("cost_value", s(ob, "cost"))), "workflow_list", o("core", core),
                "subtype_list", subtypes(ob), "file_list", ob.get("files"),
                "object", o("name", s(ob, "name"), "center", s(ob, "center"), "status", i(ob, "status"), "status_name", s(ob, "status_name"),
                        "security_squad__name", s(ob, "security_squad"), "connect_cost", s(ob, "connect_cost"), "ovd_status", s(ob, "ovd_status"),
                        "referer_user__full_name", s(ob, "referer_user"), "referer_type__name", s(ob, "referer_type"), "password", s(ob, "password"),
                        "occupation", s(ob, "occupation"), "comment", s(ob, "comment"), "address", o("string_", s(ob, "address")))));
    }

    private JsonObject clientUsers(int contract, int object) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("client_users")) {
            JsonObject cu = e.getAsJsonObject();
            if (contract != 0 && i(cu, "contract") != contract || object != 0 && i(cu, "object") != object) continue;
            JsonArray phones = new JsonArray();
            for (JsonElement ph : cu.getAsJsonArray("phones"))
                phones.add(o("client_user_phone__phone_type", ph.getAsJsonArray().get(0).getAsString(),
                        "client_user_phone__phone", ph.getAsJsonArray().get(1).getAsString()));
            list.add(o("id", i(cu, "id"), "object", i(cu, "object"), "get_address", s(find("objects", "id", i(cu, "object")), "address"),
                    "general", o("full_name", s(cu, "full_name"), "post__name", s(cu, "post_name")), "phone_list", phones));
        }
        return o("client_user_list", list);
    }

    private JsonObject search(String console, String name) {
        if (!console.isEmpty() && !console.matches("\\d{1,9}")) return o("error", "Номер на пульте должен быть числом", "client_list", new JsonObject());
        JsonObject clients = new JsonObject();
        for (JsonElement e : arr("objects")) {
            JsonObject ob = e.getAsJsonObject(), contract = find("contracts", "id", i(ob, "contract"));
            if (!console.isEmpty() && i(ob, "console_number") != Integer.parseInt(console)) continue;
            if (!s(ob, "name").toLowerCase().contains(name)) continue;
            String cid = s(contract, "client"), kid = s(contract, "id");
            if (!clients.has(cid)) clients.add(cid, o("contract_list", new JsonObject()));
            JsonObject contracts = clients.getAsJsonObject(cid).getAsJsonObject("contract_list");
            if (!contracts.has(kid)) contracts.add(kid, o("object_list", new JsonObject()));
            contracts.getAsJsonObject(kid).getAsJsonObject("object_list").add(s(ob, "id"), o("address_string", s(ob, "address"),
                    "bind", i(ob, "bind"), "comment", s(ob, "comment"), "console", i(ob, "console"), "console__name", s(ob, "console_name"),
                    "console_number", i(ob, "console_number"), "name", s(ob, "name"), "status", i(ob, "status"),
                    "status__label", s(ob, "status_label"), "status__name", s(ob, "status_name"), "subtype_list", subtypes(ob)));
        }
        return o("error", "", "client_list", clients);
    }

    private JsonArray subtypes(JsonObject ob) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ob.getAsJsonArray("subtypes")) list.add(find("subtypes", "id", id.getAsInt()));
        return list;
    }

    /** The panel's events in the hour that ends prev hours ago (now without prev); all panels without panel. */
    private JsonObject events(Map<String, String> p) {
        LocalDateTime end = LocalDateTime.now().minusHours(num(p.get("prev"))).withNano(0), start = end.minusHours(1);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("events")) {
            JsonObject ev = e.getAsJsonObject();
            LocalDateTime at = LocalDateTime.parse(s(ev, "at"));
            if (p.containsKey("panel") && i(ev, "panel") != num(p.get("panel")) || !at.isAfter(start) || at.isAfter(end)) continue;
            JsonObject ob = find("objects", "console_number", i(ev, "panel"));
            list.add(o("id", i(ev, "id"), "alert_level", i(ev, "alert_level"), "client_bind", ob == null ? 0 : i(ob, "bind"),
                    "device", i(ev, "panel"), "razdel", i(ev, "razdel"), "razdel_id", i(ev, "razdel_id"), "stub", i(ev, "stub"),
                    "date", at.format(D), "time", at.format(HMS), "message_text", s(ev, "message_text"), "panel_data", s(ev, "panel_data"),
                    "is_test", ev.get("is_test").getAsBoolean()));
        }
        return o("answer", "success", "start_range", start.format(SEC), "end_range", end.format(SEC), "data", list);
    }

    // ---- tasks

    /** {label, name}: done and process by status; a new task (status 1) is expired or today by its completion day. */
    private static String[] status(JsonObject t) {
        LocalDate day = LocalDate.parse(s(t, "complete_date").substring(0, 10), D);
        if (i(t, "status") == 3) return new String[]{"done", "Выполнена"};
        if (i(t, "status") == 2) return new String[]{"process", "В работе"};
        if (day.isBefore(LocalDate.now())) return new String[]{"expired", "Просрочена"};
        return day.equals(LocalDate.now()) ? new String[]{"today", "На сегодня"} : new String[]{"new", "Новая"};
    }

    private JsonObject taskRow(JsonObject t) {
        JsonObject ob = find("objects", "id", i(t, "object")), contract = find("contracts", "id", i(ob, "contract"));
        JsonObject client = find("clients", "id", i(contract, "client"));
        String[] st = status(t);
        return o("id", i(t, "id"), "status_id", i(t, "status"), "console_number", i(ob, "console_number"), "object_id", i(ob, "id"),
                "client", i(client, "id"), "task_type_id", i(t, "type"), "comment", s(t, "comment"), "create_date", s(t, "create_date"),
                "task_type__name", s(find("task_types", "id", i(t, "type")), "name"), "address", s(ob, "address"),
                "complete_date", s(t, "complete_date"), "console", s(ob, "console_name"), "viewed", s(t, "viewed"),
                "client__name", s(client, "name"), "doer", name(i(t, "doer")), "day", s(t, "complete_date").substring(0, 10),
                "object_name", s(ob, "name"), "status__name", st[1], "status__label", st[0], "subtype_list", subtypes(ob));
    }

    /** search: a panel's tasks with a status; load: by creation day and own/all; user: by doer. */
    private JsonObject taskList(Map<String, String> p, JsonObject me, String kind) {
        JsonArray list = new JsonArray();
        LocalDate from = day(p.get("date_from")), to = day(p.get("date_to"));
        int user = num(p.get("user_id")), status = num(p.get("task_status"));
        for (JsonElement e : arr("tasks")) {
            JsonObject t = e.getAsJsonObject(), doer = find("users", "id", i(t, "doer"));
            LocalDate day = LocalDate.parse(s(t, "create_date").substring(0, 10), D);
            boolean keep = switch (kind) {
                case "search" -> s(find("objects", "id", i(t, "object")), "console_number").equals(p.getOrDefault("console_number", "").trim())
                        && (status == 0 || i(t, "status") == status);
                case "load" -> (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))
                        && (!"0".equals(p.getOrDefault("own", "").trim()) || doer == me);
                default -> user == 0 || doer != null && (i(doer, "id") == user || i(doer, "user_id") == user);
            };
            if (keep) list.add(taskRow(t));
        }
        return o("task_list", list);
    }

    private JsonObject task(JsonObject t, JsonObject me) {
        if (t == null) return null;
        if (i(t, "doer") == i(me, "id") && s(t, "viewed").isEmpty()) t.addProperty("viewed", LocalDateTime.now().format(DT));
        JsonObject row = taskRow(t), ob = find("objects", "id", i(t, "object"));
        JsonObject doer = find("users", "id", i(t, "doer")), warden = find("users", "id", i(t, "warden")), contacts = new JsonObject();
        for (JsonElement e : arr("client_users"))
            if (i(e.getAsJsonObject(), "contract") == i(ob, "contract"))
                contacts.add(s(e.getAsJsonObject(), "id"), o("full_name", s(e.getAsJsonObject(), "full_name"),
                        "post", i(e.getAsJsonObject(), "post"), "post__name", s(e.getAsJsonObject(), "post_name")));
        JsonArray logs = new JsonArray(), reports = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("logs")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject log = o("id", i(l, "id"), "comment", s(l, "comment"), "create_date", s(l, "create_date"),
                    "user", name(i(l, "user")), "time", s(l, "create_date").substring(11));
            if (!s(l, "new_date").isEmpty()) {      // the dates come only with a transfer
                log.addProperty("new_date", s(l, "new_date"));
                log.addProperty("old_date", s(l, "old_date"));
            }
            logs.add(log);
        }
        for (JsonElement e : t.getAsJsonArray("reports")) {
            JsonObject r = e.getAsJsonObject();
            String doerName = name(i(r, "doer"));
            reports.add(o("id", i(r, "id"), "status", i(r, "status"), "doer", i(r, "doer"),
                    "status__label", i(r, "status") == 3 ? "done" : "process", "status__name", reportName(i(r, "status")),
                    "doer__full_name", doerName.isEmpty() ? s(r, "doer_text") : doerName, "security_squad", JsonNull.INSTANCE, "security_squad__name", JsonNull.INSTANCE,
                    "comment", s(r, "comment"), "create_date", s(r, "create_date"), "time", s(r, "create_date").substring(11)));
        }
        String[] center = s(ob, "center").split(",");
        return o("task", o("id", i(t, "id"), "bind", i(ob, "bind"), "status_id", i(t, "status"), "contract", i(ob, "contract"),
                "client", i(row, "client"), "doer", i(t, "doer"), "object", i(ob, "id"), "task_type", i(t, "type"),
                "create_user", i(t, "creator"), "warden", i(t, "warden"), "initiator", i(t, "initiator"),
                "complete_date", s(t, "complete_date"), "create_date", s(t, "create_date"), "create_user__full_name", name(i(t, "creator")),
                "task_type__name", s(row, "task_type__name"), "address", s(ob, "address"), "viewed", s(t, "viewed"),
                "client__name", s(row, "client__name"), "doer__full_name", name(i(t, "doer")),
                "object_map_yandex", center.length == 2 ? "https://yandex.ru/maps/?pt=" + center[1] + "," + center[0] + "&z=17" : "",
                "object__name", s(ob, "name"), "status__label", s(row, "status__label"), "status_name", s(row, "status__name"),
                "comment", s(t, "comment"), "warden__full_name", name(i(t, "warden")), "console_number", s(ob, "console_number"),
                "initiator_other", s(t, "initiator_other"), "doer__post", post(doer), "warden__post", post(warden),
                "client_user_list", contacts, "log_list", logs, "report_list", reports, "file_list", t.get("files")));
    }

    private JsonObject create(Map<String, String> p, Object[] file, JsonObject me) {
        JsonObject ob = find("objects", "bind", num(p.get("bind")));
        LocalDate day = day(p.get("complete_date"));
        int doer = num(p.get("doer")), warden = num(p.get("warden")), id = 0;
        if (ob == null) return o("answer", "Объект не найден", "file", 0);
        if (day == null) return o("answer", "Неверная дата выполнения", "file", 0);
        if (find("task_types", "id", num(p.get("task_type"))) == null) return o("answer", "Неверный тип заявки", "file", 0);
        if (doer != 0 && find("users", "id", doer) == null || warden != 0 && find("users", "id", warden) == null)
            return o("answer", "Пользователь не найден", "file", 0);
        for (JsonElement e : arr("tasks")) id = Math.max(id, i(e.getAsJsonObject(), "id"));
        JsonObject t = o("id", id + 1, "object", i(ob, "id"), "type", num(p.get("task_type")), "status", 1,
                "complete_date", day.atStartOfDay().format(DT), "create_date", LocalDateTime.now().format(DT), "doer", doer, "warden", warden,
                "creator", i(me, "id"), "initiator", 0, "initiator_other", "", "comment", p.getOrDefault("comment", ""), "viewed", "",
                "logs", new JsonArray(), "reports", new JsonArray(), "files", new JsonArray());
        arr("tasks").add(t);
        log(t, me, "Заявка создана", s(t, "complete_date"));
        return o("answer", "done", "file", store(t, file, p.getOrDefault("file_description_0", ""), me));
    }

    private JsonObject report(Map<String, String> p, Object[] file, JsonObject me) {
        JsonObject t = find("tasks", "id", num(p.get("task")));
        int status = num(p.get("status"));
        String comment = p.getOrDefault("comment", "");
        if (t == null) return o("answer", "Заявка не найдена");
        if (status != 2 && status != 3) return o("answer", "Неверный статус отчета");
        t.getAsJsonArray("reports").add(o("id", nextId++, "status", status, "doer", num(p.get("doer")),
                "doer_text", p.getOrDefault("doer__text", ""), "comment", comment, "create_date", LocalDateTime.now().format(DT)));
        t.addProperty("status", status);
        log(t, me, "Добавлен отчет: " + reportName(status) + (comment.isEmpty() ? "" : ". " + comment), "");
        store(t, file, p.getOrDefault("file_description_0", ""), me);
        return o("answer", "done");
    }

    /** Keeps an uploaded file under upload/<file_name> (served at /media/upload/<file_name>); returns its id, 0 without one. */
    private int store(JsonObject t, Object[] file, String description, JsonObject me) {
        if (file == null) return 0;
        int id = nextId++;
        String name = Path.of("x/" + file[0]).getFileName().toString().replaceAll("[^\\p{L}\\p{N}._-]", "_");
        if (media.containsKey("upload/" + name)) name = id + "_" + name;
        media.put("upload/" + name, (byte[]) file[1]);
        t.getAsJsonArray("files").add(o("id", id, "file", "upload/" + name, "file_name", name, "description", description));
        log(t, me, "Добавлен файл " + name, "");
        return id;
    }

    private void log(JsonObject t, JsonObject me, String comment, String newDate) {
        t.getAsJsonArray("logs").add(o("id", nextId++, "user", i(me, "id"), "comment", comment,
                "create_date", LocalDateTime.now().format(DT), "new_date", newDate, "old_date", ""));
    }

    private static String reportName(int status) {
        return status == 3 ? "Выполнен" : "Частично выполнен";
    }

    private JsonObject post(JsonObject u) {
        return u == null ? o("id", 0, "name", "") : o("id", i(u, "post"), "name", s(u, "post_name"));
    }

    private String name(int userId) {
        JsonObject u = find("users", "id", userId);
        return u == null ? "" : s(u, "full_name");
    }

    // ---- small helpers

    private JsonArray arr(String key) {
        return d.getAsJsonArray(key);
    }

    private JsonObject find(String list, String key, int value) {
        for (JsonElement e : arr(list)) if (i(e.getAsJsonObject(), key) == value) return e.getAsJsonObject();
        return null;
    }

    private JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement j ? j : gson.toJsonTree(kv[k + 1]));
        return o;
    }

    private JsonObject err(String error, String errorRu) {
        return o("answer", "error", "error", error, "error_ru", errorRu);
    }

    private static int i(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static LocalDate day(String v) {
        try {
            return LocalDate.parse(v.trim(), D);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Python's repr of a list of strings, as the server sends permissions: ['a.b', 'c.d']. */
    private static String pyList(JsonArray a) {
        List<String> items = new ArrayList<>();
        // Each item is only wrapped in single quotes, unlike Python's repr, which doubles a
        // backslash and puts a string that holds a single quote in double quotes, so such a
        // permission comes out differently here.
        for (JsonElement e : a) items.add("'" + e.getAsString() + "'");
        return "[" + String.join(", ", items) + "]";
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] b = gson.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static Map<String, String> form(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
            int k = kv.indexOf('=');
            m.put(URLDecoder.decode(k < 0 ? kv : kv.substring(0, k), UTF_8), k < 0 ? "" : URLDecoder.decode(kv.substring(k + 1), UTF_8));
        }
        return m;
    }

    /** Puts the text parts into p and returns the last file part as {file name, content}, or null. */
    private static Object[] multipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] b = new byte[body.length + 2], delim = ("\r\n--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        Object[] file = null;
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length, headEnd = indexOf(b, blank, start), next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd);
            if (next < 0 || b[start] == '-') break;
            String head = new String(b, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
            Matcher name = NAME.matcher(head), fileName = FILENAME.matcher(head);
            if (name.find()) {
                if (fileName.find()) file = new Object[]{fileName.group(1), content};
                else p.put(name.group(1), new String(content, UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int k = from; k <= a.length - n.length; k++) {
            for (int j = 0; j < n.length; j++) if (a[k + j] != n[j]) continue outer;
            return k;
        }
        return -1;
    }
}
