/*
 * Stand-in for the app's back end (its cloud API), a server that can't be had here: a small working
 * HTTP server for runs and tests on this machine. It keeps what the app sends (clients, tickets,
 * orders, bookings, stock moves, devices, ...) and answers with what it holds, starting from a seed
 * data file (the account and the catalogue). It is a plain sign-in stand-in for /login, and the
 * licence server of the account it returns: it never grants a licence (the seed's account is
 * deactivated, expired and on trial, device activation and licence changes are refused).
 *
 * Start: java -cp target/classes:<gson jar> posbackend.BackendStandIn [port] [seed file]
 */
package posbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendStandIn {

    /** Result codes and their names, as the app's ConstanceError has them. */
    static final int OK = 1, INSERTED = 2, UPDATED = 3, DELETED = 4;
    static final int ERR_INSERT = -1, ERR_SELECT = -3, ERR_DELETE = -4, ERR_NOT_VALID = -5,
            ERR_UNAUTHORIZED = -10, ERR_MAIL_USED = -13, ERR_PHONE_USED = -14, ERR_MAIL_NOT_VALID = -16;
    /** The app reads this code as "the licence allows no more devices". */
    static final int ERR_MAX_DEVICES = -23;
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        NAMES.put(OK, "CODE_OK");
        NAMES.put(INSERTED, "CODE_OK_INSERTED");
        NAMES.put(UPDATED, "CODE_OK_UPDATED");
        NAMES.put(DELETED, "CODE_OK_DELETED");
        NAMES.put(ERR_INSERT, "CODE_ERR_INSERT");
        NAMES.put(ERR_SELECT, "CODE_ERR_SELECT");
        NAMES.put(ERR_DELETE, "CODE_ERR_DELETE");
        NAMES.put(ERR_NOT_VALID, "CODE_ERR_NOT_VALID");
        NAMES.put(ERR_UNAUTHORIZED, "CODE_ERR_UNAUTHORIZED");
        NAMES.put(ERR_MAIL_USED, "CODE_ERR_MAIL_USED");
        NAMES.put(ERR_PHONE_USED, "CODE_ERR_PHONE_USED");
        NAMES.put(ERR_MAIL_NOT_VALID, "CODE_ERR_MAIL_NOT_VALID");
        NAMES.put(ERR_MAX_DEVICES, "CODE_ERR_MAX_DEVICES");
    }

    /** Paths that answer without a merchant key. */
    private static final List<String> OPEN = Arrays.asList("login", "countries", "api.php");
    /** Collections that a POSTed "list" replaces (the shop's settings, the production stock sheet). */
    private static final List<String> REPLACED = Arrays.asList("preferences", "stock_productions");
    /** GET /c/x/{n}: the items of c whose field SUB_FIELDS[x] is n. */
    private static final Map<String, String> SUB_FIELDS = new HashMap<>();

    static {
        SUB_FIELDS.put("last", "id_product");
        SUB_FIELDS.put("history", "id_point_of_sale");
        SUB_FIELDS.put("fidelity", "id_client");
        SUB_FIELDS.put("product", "id_product");
    }
    /** POST /collection/{n} on a collection of items that belong to n: the field naming n. */
    private static final Map<String, String> PARENTS = new HashMap<>();

    static {
        PARENTS.put("order_payments", "id_order");
        PARENTS.put("room_elements", "id_room");
        PARENTS.put("invoice", "id_ticket");
    }

    private final HttpServer server;
    private final JsonObject db;
    private String baseUrl;

    private BackendStandIn(HttpServer server, JsonObject db) {
        this.server = server;
        this.db = db;
    }

    /**
     * Starts on 127.0.0.1:port (0: a free port) with the seed file's data.
     */
    public static BackendStandIn start(int port, Path seed) throws IOException {
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendStandIn standIn = new BackendStandIn(server, db);
        standIn.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return standIn;
    }

    public String getUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the stand-in holds in a collection (a copy). */
    public synchronized JsonArray get(String collection) {
        return items(collection).deepCopy();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend-seed.json");
        BackendStandIn standIn = start(port, seed);
        System.out.println("Back-end stand-in on " + standIn.getUrl());
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status;
        JsonObject answer;
        try {
            JsonObject params = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/json") && raw.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    params.add(e.getKey(), e.getValue());
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, JsonElement> e : form(new String(raw, StandardCharsets.UTF_8)).entrySet())
                    params.add(e.getKey(), e.getValue());
            } else if (type.startsWith("multipart/form-data")) {
                params.add("file", file(raw));
            }
            Request request = new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), params,
                    ex.getRequestHeaders().getFirst("X-Api-Key"), ex.getRequestHeaders().getFirst("X-Device-Id"));
            synchronized (this) {
                answer = route(request);
            }
            // The back end echoes what it was sent: "args" for a DELETE, "request" for the others.
            answer.add(request.method.equals("DELETE") ? "args" : "request", params);
            status = answer.get("code").getAsInt() > 0 ? 200 : httpStatus(answer.get("code").getAsInt());
        } catch (RuntimeException e) {
            status = 400;
            answer = refusal(ERR_NOT_VALID);
        }
        byte[] out = new com.google.gson.GsonBuilder().serializeNulls().create().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static int httpStatus(int code) {
        if (code == ERR_UNAUTHORIZED || code == ERR_MAX_DEVICES) return 403;
        if (code == ERR_SELECT || code == ERR_DELETE) return 404;
        return 400;
    }

    private static final class Request {
        final String method;
        final String[] path;
        final JsonObject params;
        final String key;
        final String device;

        Request(String method, String path, JsonObject params, String key, String device) {
            this.method = method;
            this.path = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            this.params = params;
            this.key = key == null ? "" : key;
            this.device = device == null ? "" : device;
        }

        String at(int i) {
            return i < path.length ? path[i] : "";
        }
    }

    private JsonObject route(Request r) {
        String root = r.at(0);
        JsonObject account = account(r.key);
        if (root.equals("accounts") && r.method.equals("POST") && r.path.length == 1)
            return register(r.params);
        if (account == null && !OPEN.contains(root))
            return refusal(ERR_UNAUTHORIZED);
        switch (root) {
            case "login":
                return login(r.params);
            case "account":
                return ok(OK, "object", account.get("object").deepCopy());
            case "licences":
                // The licence server of this account never grants or changes a licence.
                return refusal(ERR_UNAUTHORIZED);
            case "devices":
                return device(r);
            case "points_of_sale":
                if (r.method.equals("GET") && r.path.length == 1)
                    return ok(OK, "list", items("points_of_sale").deepCopy(), "device", deviceOf(r.device).deepCopy());
                break;
            case "stocks":
                if (r.method.equals("POST") && r.params.has("note"))
                    return checkStock(r.params.getAsJsonObject("note"));
                if (r.path.length == 2 && number(r.at(1)) >= 0) {
                    if (r.method.equals("GET"))
                        return stockLevels(r.params);
                    JsonObject move = r.params.deepCopy();
                    move.addProperty("id_point_of_sale", number(r.at(1)));
                    return create("stocks", move);
                }
                break;
            case "client_cards":
                if (r.at(1).equals("transfer"))
                    return transferCard(r.params);
                if (r.at(1).equals("block"))
                    return blockCard(r.params);
                break;
            case "booking_settings":
                if (r.at(1).equals("availabilities"))
                    return availabilities(r.params);
                break;
            case "api.php":
                return formApi(r.params);
            case "account_balance":
                return letter(r.params);
            case "pms_settings":
                if (r.at(1).equals("bookings"))
                    return pmsBookings(number(r.at(2)), r.params);
                break;
            case "upload_file":
            case "upload_image":
                return upload(r);
            case "advance_payments":
                if (r.method.equals("POST") && r.path.length == 1)
                    return advancePayment(r.params);
                break;
            case "tickets":
                if (r.method.equals("POST") && r.path.length == 1)
                    assets(r.params);
                break;
            case "client_attributes":
                if (r.method.equals("GET") && r.path.length == 2) { // a client's attribute values, as its card sent them
                    JsonObject client = find("clients", number(r.at(1)));
                    return client == null ? refusal(ERR_SELECT) : ok(OK, "list", client.has("client_attributes")
                            && client.get("client_attributes").isJsonArray() ? client.get("client_attributes").deepCopy() : new JsonArray());
                }
                break;
            case "helpdesk":
                if (r.method.equals("POST") && r.path.length == 1)
                    return ask(r.params);
                break;
            case "notes":
                if (r.method.equals("POST"))
                    return notes(r.params);
                break;
            case "custom_token":
                // A one-time sign-in token for the back office's web pages, which are not served here.
                return ok(OK, "domain", baseUrl, "token", java.util.UUID.randomUUID().toString());
            default:
        }
        return generic(r);
    }

    /** Sign-in: the account whose mail and password these are. */
    private JsonObject login(JsonObject params) {
        for (JsonElement e : items("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("mail").getAsString().equalsIgnoreCase(text(params, "mail"))
                    && a.get("password").getAsString().equals(text(params, "password")))
                return ok(OK, "key", a.get("key"), "object", a.get("object").deepCopy());
        }
        return refusal(ERR_UNAUTHORIZED);
    }

    /**
     * A new account (mail, password) gets a key of its own and the account data of the seed's first
     * account, so the same refused licence: deactivated, expired, on trial.
     */
    private JsonObject register(JsonObject params) {
        String mail = text(params, "mail");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || text(params, "password").isEmpty())
            return refusal(ERR_NOT_VALID);
        for (JsonElement e : items("accounts"))
            if (e.getAsJsonObject().get("mail").getAsString().equalsIgnoreCase(mail))
                return refusal(ERR_MAIL_USED);
        JsonObject account = new JsonObject();
        account.addProperty("id", nextId("accounts"));
        account.addProperty("key", java.util.UUID.randomUUID().toString());
        account.addProperty("mail", mail);
        account.addProperty("password", text(params, "password"));
        JsonObject object = items("accounts").get(0).getAsJsonObject().getAsJsonObject("object").deepCopy();
        object.addProperty("mail", mail);
        account.add("object", object);
        items("accounts").add(account);
        return ok(INSERTED, "id", account.get("id"));
    }

    /**
     * POST /devices/0 registers or updates the calling device; activating it is a licence act, which
     * is refused. POST /devices/delete/0 deregisters it.
     */
    private JsonObject device(Request r) {
        if (r.at(1).equals("delete"))
            return remove("devices", deviceOf(r.device).get("id").getAsLong());
        if (r.params.has("activated") && r.params.get("activated").getAsInt() != 0)
            return refusal(ERR_MAX_DEVICES);
        JsonObject device = deviceOf(r.device);
        for (Map.Entry<String, JsonElement> e : r.params.entrySet())
            device.add(e.getKey(), e.getValue());
        return ok(UPDATED, "object", device.deepCopy());
    }

    private JsonObject deviceOf(String serial) {
        for (JsonElement e : items("devices"))
            if (e.getAsJsonObject().get("serial").getAsString().equals(serial))
                return e.getAsJsonObject();
        JsonObject device = new JsonObject();
        device.addProperty("id", nextId("devices"));
        device.addProperty("serial", serial);
        device.addProperty("activated", 0);
        items("devices").add(device);
        return device;
    }

    /** The stock that each line of a note would leave (stock below 0: not enough). */
    private JsonObject checkStock(JsonObject note) {
        JsonArray list = new JsonArray();
        Map<Long, Double> asked = new HashMap<>();
        for (JsonElement e : note.getAsJsonArray("details")) {
            long id = e.getAsJsonObject().get("id_product").getAsLong();
            asked.merge(id, e.getAsJsonObject().get("quantity_decimal").getAsDouble(), Double::sum);
        }
        for (Map.Entry<Long, Double> e : asked.entrySet()) {
            JsonObject product = find("products", e.getKey());
            double stock = stockOf(e.getKey());
            JsonObject line = new JsonObject();
            line.addProperty("id_product", e.getKey());
            line.addProperty("n_product", product == null ? "" : product.get("name").getAsString());
            line.addProperty("old_stock", stock);
            line.addProperty("stock", stock - e.getValue());
            list.add(line);
        }
        return ok(OK, "list", list);
    }

    /** Each product's stock (or the one of id_product), only those at their minimum with only_minimum=1. */
    private JsonObject stockLevels(JsonObject params) {
        long only = params.has("id_product") ? params.get("id_product").getAsLong() : 0;
        boolean minimum = text(params, "only_minimum").equals("1");
        JsonArray list = new JsonArray();
        for (JsonElement e : items("products")) {
            JsonObject product = e.getAsJsonObject();
            long id = product.get("id").getAsLong();
            double stock = stockOf(id);
            double min = product.has("minimum_stock") ? product.get("minimum_stock").getAsDouble() : 0;
            if ((only > 0 && id != only) || (minimum && stock > min))
                continue;
            JsonObject line = new JsonObject();
            line.addProperty("id_product", id);
            line.addProperty("n_product", product.get("name").getAsString());
            line.addProperty("stock", stock);
            line.addProperty("minimum_stock", min);
            list.add(line);
        }
        return ok(OK, "list", list);
    }

    /** The card (reference) of old_client goes to new_client; the answer holds new_client. */
    private JsonObject transferCard(JsonObject params) {
        JsonObject from = find("clients", params.getAsJsonObject("old_client").get("id").getAsLong());
        JsonObject to = find("clients", params.getAsJsonObject("new_client").get("id").getAsLong());
        if (from == null || to == null)
            return refusal(ERR_SELECT);
        to.add("reference", from.get("reference"));
        from.addProperty("reference", "");
        return ok(UPDATED, "object", to.deepCopy());
    }

    /**
     * Blocking the card of the client of a phone: a code goes by SMS (here: the stand-in's output),
     * then the same request with id_sms and that code blocks it.
     */
    private JsonObject blockCard(JsonObject params) {
        if (params.has("id_sms")) {
            JsonObject sms = find("sms", params.get("id_sms").getAsLong());
            if (sms == null || !sms.get("code").getAsString().equals(text(params, "code")))
                return refusal(ERR_NOT_VALID);
            JsonObject client = find("clients", sms.get("id_client").getAsLong());
            client.addProperty("blocked", 1);
            return ok(UPDATED, "object", client.deepCopy());
        }
        JsonObject filter = new JsonObject();
        filter.add("phone", params.get("phone"));
        JsonArray clients = select("clients", filter);
        if (clients.size() == 0)
            return refusal(ERR_SELECT);
        JsonObject sms = new JsonObject();
        sms.addProperty("id", nextId("sms"));
        sms.addProperty("phone", text(params, "phone"));
        sms.addProperty("code", String.format("%04d", new java.util.Random().nextInt(10000)));
        sms.add("id_client", clients.get(0).getAsJsonObject().get("id"));
        items("sms").add(sms);
        System.out.println("SMS to " + text(params, "phone") + ": " + sms.get("code").getAsString());
        return ok(OK, "id", sms.get("id"), "object", clients.get(0));
    }

    /**
     * The slots of a booking service (its days, Monday first, hours and slot length) between from
     * and to, each with its places less the people booked in it.
     */
    private JsonObject availabilities(JsonObject params) {
        JsonObject service = find("booking_settings_services", params.get("id_service").getAsLong());
        if (service == null)
            return refusal(ERR_SELECT);
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.ROOT);
        java.util.Calendar day = java.util.Calendar.getInstance();
        java.util.Date from, to;
        try {
            from = iso.parse(text(params, "from"));
            to = iso.parse(text(params, "to"));
        } catch (java.text.ParseException e) {
            return refusal(ERR_NOT_VALID);
        }
        String[] start = service.get("start_time").getAsString().split(":");
        String[] end = service.get("end_time").getAsString().split(":");
        int step = service.get("slot_minutes").getAsInt();
        JsonArray list = new JsonArray();
        day.setTime(from);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        for (; day.getTime().before(to); day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            int weekDay = (day.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
            if (service.getAsJsonArray("days").get(weekDay).getAsInt() != 1)
                continue;
            java.util.Calendar slot = (java.util.Calendar) day.clone();
            slot.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
            slot.set(java.util.Calendar.MINUTE, Integer.parseInt(start[1]));
            java.util.Calendar last = (java.util.Calendar) day.clone();
            last.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
            last.set(java.util.Calendar.MINUTE, Integer.parseInt(end[1]));
            for (; slot.before(last); slot.add(java.util.Calendar.MINUTE, step)) {
                if (slot.getTime().before(from))
                    continue;
                String begin = iso.format(slot.getTime());
                int booked = 0;
                for (JsonElement e : items("bookings")) {
                    JsonObject b = e.getAsJsonObject();
                    if ((text(b, "date_execution") + "T" + text(b, "hour_execution")).equals(begin.substring(0, 19)) && b.has("booking_service")
                            && b.getAsJsonObject("booking_service").get("id").getAsLong() == service.get("id").getAsLong())
                        booked += b.has("n_people") ? b.get("n_people").getAsInt() : 1;
                }
                java.util.Calendar slotEnd = (java.util.Calendar) slot.clone();
                slotEnd.add(java.util.Calendar.MINUTE, step);
                JsonObject free = new JsonObject();
                free.addProperty("start_date", begin);
                free.addProperty("end_date", iso.format(slotEnd.getTime()));
                free.addProperty("available", service.get("places").getAsInt() - booked);
                list.add(free);
            }
        }
        return ok(OK, "list", list);
    }

    private double stockOf(long idProduct) {
        double stock = 0;
        for (JsonElement e : items("stocks")) {
            JsonObject move = e.getAsJsonObject();
            if (move.has("id_product") && move.get("id_product").getAsLong() == idProduct && move.has("quantity_decimal"))
                stock += move.get("quantity_decimal").getAsDouble();
        }
        return stock;
    }

    private JsonObject upload(Request r) {
        JsonObject file = r.params.has("file") ? r.params.getAsJsonObject("file") : new JsonObject();
        file.addProperty("id", nextId("files"));
        if (r.at(1).length() > 0)
            file.addProperty("id_owner", r.at(1));
        items("files").add(file);
        String url = baseUrl + "/files/" + file.get("id").getAsLong();
        JsonArray files = new JsonArray();
        files.add(url);
        files.add(file.has("name") ? file.get("name").getAsString() : "");
        return ok(OK, "url", url, "files", files);
    }

    /**
     * Collections: GET /c (the items whose fields match the parameters), POST /c (create, update the
     * item of the "id" given, or with a "list": add each of its items), DELETE /c (the "id" given);
     * GET, POST (update; for items that belong to another, create one of n's) and DELETE /c/{n};
     * POST /c/delete/{n}; GET and POST /c/level/{n} (an item's level and its history); POST
     * /c/mail/{n} (a mail sent about the item); POST /c/list/{n} (add items); GET /c/x/{n} for the
     * lookups of SUB_FIELDS (in c_x where the stand-in holds it); any other /c/x[/{n}] is the collection c_x.
     */
    private JsonObject generic(Request r) {
        String c = r.at(0);
        String second = r.at(1);
        if (r.path.length == 1)
            return collection(c, r);
        long id = number(r.path.length == 2 ? second : r.at(2));
        if (r.path.length == 2 && id >= 0)
            return item(c, id, r);
        switch (second) {
            case "delete":
                return remove(c, id);
            case "level":
                return level(c, id, r);
            case "mail":
                JsonObject mail = r.params.deepCopy();
                mail.addProperty("about", c + "/" + id);
                return create("mails", mail);
            case "list":
                return addAll(c, r.params);
            default:
                if (SUB_FIELDS.containsKey(second) && r.method.equals("GET")) {
                    JsonObject filter = r.params.deepCopy();
                    filter.addProperty(SUB_FIELDS.get(second), id);
                    return ok(OK, "list", select(db.has(c + "_" + second) ? c + "_" + second : c, filter));
                }
                return r.path.length == 2 ? collection(c + "_" + second, r) : item(c + "_" + second, id, r);
        }
    }

    private JsonObject collection(String c, Request r) {
        switch (r.method) {
            case "GET":
                return ok(OK, "list", select(c, r.params));
            case "DELETE":
                return remove(c, r.params.has("id") ? r.params.get("id").getAsLong() : -1);
            default:
                if (r.params.has("list") && r.params.get("list").isJsonArray())
                    return addAll(c, r.params);
                return r.params.has("id") && find(c, r.params.get("id").getAsLong()) != null
                        ? update(c, r.params.get("id").getAsLong(), r.params) : create(c, r.params);
        }
    }

    private JsonObject item(String c, long id, Request r) {
        JsonObject item = find(c, id);
        switch (r.method) {
            case "GET":
                return item == null ? refusal(ERR_SELECT) : ok(OK, "object", item.deepCopy(), "list", single(item));
            case "DELETE":
                return remove(c, id);
            default:
                if (item != null)
                    return update(c, id, r.params);
                JsonObject created = r.params.deepCopy();
                created.addProperty(PARENTS.getOrDefault(c, "id_parent"), id);
                return create(c, created);
        }
    }

    /**
     * Each item of the "list" parameter, with the other parameters, becomes an item of c (its own
     * id, if any, kept as id_local); the REPLACED collections are emptied first.
     */
    private JsonObject addAll(String c, JsonObject params) {
        if (REPLACED.contains(c))
            items(c).asList().clear();
        JsonArray added = new JsonArray();
        for (JsonElement e : params.getAsJsonArray("list")) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
            for (Map.Entry<String, JsonElement> p : params.entrySet())
                if (!p.getKey().equals("list"))
                    item.add(p.getKey(), p.getValue());
            if (item.has("id"))
                item.add("id_local", item.remove("id"));
            item.addProperty("id", nextId(c));
            items(c).add(item);
            added.add(item.get("id"));
        }
        return ok(INSERTED, "ids", added);
    }

    /**
     * The form API (api.php): LOGIN is the merchant key, type the collection, action "get" (the
     * items whose fields match the other values) or "add".
     */
    private JsonObject formApi(JsonObject params) {
        if (account(text(params, "LOGIN")) == null)
            return refusal(ERR_UNAUTHORIZED);
        String c = text(params, "type");
        JsonObject values = params.deepCopy();
        for (String k : new String[]{"LOGIN", "type", "action"})
            values.remove(k);
        if (text(params, "action").equals("add"))
            return create(c, values);
        if (values.has("client"))
            values.add("id_client", values.remove("client"));
        return ok(OK, "list", select(c, values));
    }

    /** POST /account_balance: a client's credit lines settled by the payments sent, kept as a numbered lettering. */
    private JsonObject letter(JsonObject params) {
        JsonObject client = find("clients", params.get("id_client").getAsLong());
        if (client == null)
            return refusal(ERR_SELECT);
        JsonObject lettering = params.deepCopy(), holder = new JsonObject();
        lettering.addProperty("n_document", String.format("LET%06d", nextId("account_balance")));
        lettering.addProperty("date", now());
        lettering.add("total", params.get("amount"));
        holder.addProperty("fullname", text(client, "firstname") + " " + text(client, "lastname"));
        lettering.add("client", holder);
        return create("account_balance", lettering);
    }

    /**
     * POST /notes: the till's note documents (type 1 a saved note, 2 a removed one), kept as they come,
     * make the waiting notes that pay-at-table reads (GET /waiting_notes/{n}, with the location payments
     * made at the table); a table payment that a saved note carries (its uuid) is handled.
     */
    private JsonObject notes(JsonObject params) {
        for (JsonElement e : params.getAsJsonArray("list")) {
            JsonObject document = e.getAsJsonObject().getAsJsonObject("document"), note = null;
            for (JsonElement n : items("waiting_notes"))
                if (n.getAsJsonObject().get("id_note").getAsLong() == document.get("id").getAsLong())
                    note = n.getAsJsonObject();
            if (e.getAsJsonObject().get("type").getAsInt() == 2) {
                items("waiting_notes").remove(note);
                continue;
            }
            if (note == null) {
                note = new JsonObject();
                note.addProperty("id", nextId("waiting_notes"));
                note.add("location_payments", new JsonArray());
                items("waiting_notes").add(note);
            }
            for (Map.Entry<String, JsonElement> field : document.entrySet())
                note.add(field.getKey().equals("id") ? "id_note" : field.getKey(), field.getValue());
            for (JsonElement payment : document.getAsJsonArray("payments"))
                for (JsonElement paid : items("sunday_payments"))
                    if (text(paid.getAsJsonObject(), "uuid").equals(text(payment.getAsJsonObject(), "uuid")))
                        paid.getAsJsonObject().addProperty("handled", 1);
        }
        return addAll("notes", params);
    }

    /**
     * A guest pays amount of the waiting note rNote at its table (the table's QR code), as tests play
     * the guest: a location payment on the note, and the day's table payment (GET /sunday_payments) that
     * the till hasn't handled yet.
     */
    public synchronized void payAtTable(String rNote, double amount) {
        for (JsonElement e : items("waiting_notes")) {
            JsonObject note = e.getAsJsonObject(), payment = new JsonObject(), paid = new JsonObject();
            if (!text(note, "r_note").equals(rNote))
                continue;
            String day = note.getAsJsonObject("service").get("date").getAsString(), uuid = java.util.UUID.randomUUID().toString();
            payment.add("payment_mean", JsonParser.parseString("{id: -54, name: 'Paiement à table', archive: 0, cash_drawer: 0, conversion: '1', values: []}"));
            payment.addProperty("quantity", 1);
            payment.addProperty("date", now());
            payment.addProperty("service_date", day);
            payment.addProperty("amount", amount);
            payment.addProperty("comment", "");
            payment.addProperty("id_operator", 0);
            payment.addProperty("uuid", uuid);
            note.getAsJsonArray("location_payments").add(payment);
            paid.addProperty("id", nextId("sunday_payments"));
            paid.add("id_waiting_note", note.get("id"));
            paid.add("n_table", note.get("n_table"));
            paid.addProperty("date", day);
            paid.addProperty("amount", amount);
            paid.addProperty("handled", 0);
            paid.addProperty("uuid", uuid);
            items("sunday_payments").add(paid);
        }
    }

    /** POST /advance_payments: an advance payment (with a uuid of its own) added to its client's credit; the answer holds the client. */
    private JsonObject advancePayment(JsonObject params) {
        JsonObject client = find("clients", params.get("id_client").getAsLong()), payment = params.deepCopy();
        if (client == null)
            return refusal(ERR_SELECT);
        payment.addProperty("uuid", java.util.UUID.randomUUID().toString());
        JsonObject answer = create("advance_payments", payment);
        client.addProperty("credit_amount", String.valueOf(Double.parseDouble(text(client, "credit_amount")) + params.get("amount").getAsDouble()));
        answer.add("client", client.deepCopy());
        return answer;
    }

    /**
     * The assets (avoirs) of a posted ticket's asset movements (payment mean -20, its reference in the comment): a
     * negative one gives a new asset (expiring on the reference's first six digits, yyMMdd), a positive one uses the
     * asset for its amount (once a movement), which is used up at 0. GET /assets finds them by reference.
     */
    private void assets(JsonObject ticket) {
        for (JsonElement e : ticket.getAsJsonArray("payments")) {
            JsonObject payment = e.getAsJsonObject(), asset = null;
            String reference = text(payment, "comment");
            double amount = payment.get("amount").getAsDouble();
            if (payment.getAsJsonObject("payment_mean").get("id").getAsLong() != -20 || reference.length() < 6)
                continue;
            for (JsonElement a : items("assets"))
                if (text(a.getAsJsonObject(), "reference").equals(reference))
                    asset = a.getAsJsonObject();
            if (amount < 0 && asset == null) {
                asset = new JsonObject();
                asset.addProperty("id", nextId("assets"));
                asset.addProperty("type", 1);
                asset.addProperty("reference", reference);
                asset.addProperty("name", "");
                asset.add("date", payment.get("date"));
                asset.addProperty("expiration", "20" + reference.substring(0, 2) + "-" + reference.substring(2, 4) + "-" + reference.substring(4, 6));
                asset.addProperty("amount", -amount);
                asset.addProperty("initial_amount", -amount);
                asset.add("id_point_of_sale", ticket.getAsJsonObject("point_of_sale").get("id"));
                asset.addProperty("privacy", 0);
                asset.addProperty("used", 0);
                asset.addProperty("date_used", "");
                asset.add("uses", new JsonArray());
                items("assets").add(asset);
            } else if (amount > 0 && asset != null && !asset.getAsJsonArray("uses").contains(payment.get("uuid"))) {
                asset.getAsJsonArray("uses").add(payment.get("uuid"));
                asset.addProperty("amount", Math.max(0, asset.get("amount").getAsDouble() - amount));
                if (asset.get("amount").getAsDouble() == 0) {
                    asset.addProperty("used", 1);
                    asset.add("date_used", payment.get("date"));
                }
            }
        }
    }

    /** POST /helpdesk: a support request kept as the helpdesk's ticket (title, date and request; no answer or follow-up yet). */
    private JsonObject ask(JsonObject params) {
        JsonObject ticket = params.deepCopy(), request = new JsonObject();
        request.add("content", ticket.remove("content"));
        ticket.add("request", request);
        ticket.addProperty("date", now());
        return create("helpdesk", ticket);
    }

    /**
     * GET /pms_settings/bookings/{n}: the bookings that the hotel software of setting n holds, found by
     * the start of their room number and folio, a part of the client's name, and their state.
     */
    private JsonObject pmsBookings(long idPmsSetting, JsonObject params) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items("pms_bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("id_pms_setting").getAsLong() == idPmsSetting && text(b, "room_number").startsWith(text(params, "room_number"))
                    && text(b, "reference").startsWith(text(params, "reference"))
                    && text(b, "client_name").toLowerCase().contains(text(params, "client_name").toLowerCase())
                    && (!params.has("state") || same(text(b, "state"), text(params, "state"))))
                list.add(b.deepCopy());
        }
        return ok(OK, "list", list);
    }

    private JsonObject level(String c, long id, Request r) {
        JsonObject item = find(c, id);
        if (item == null)
            return refusal(ERR_SELECT);
        if (!item.has("levels"))
            item.add("levels", new JsonArray());
        if (r.method.equals("GET"))
            return ok(OK, "list", item.getAsJsonArray("levels").deepCopy());
        JsonObject change = r.params.deepCopy();
        item.getAsJsonArray("levels").add(change);
        if (change.has("level"))
            item.add("level", change.get("level"));
        return ok(UPDATED, "affected_rows", 1, "object", item.deepCopy());
    }

    private JsonArray select(String c, JsonObject filter) {
        JsonArray list = new JsonArray();
        int limit = filter.has("limit") ? filter.get("limit").getAsInt() : Integer.MAX_VALUE;
        java.util.Set<String> fields = new java.util.HashSet<>();
        for (JsonElement e : items(c))
            fields.addAll(e.getAsJsonObject().keySet());
        for (JsonElement e : items(c)) {
            if (list.size() >= limit)
                break;
            if (matches(e.getAsJsonObject(), filter, fields))
                list.add(e.deepCopy());
        }
        return list;
    }

    /**
     * Each parameter that names a field of the collection must hold the same value (the others, such
     * as sort orders, are no filters); "search" finds words in the item's texts.
     */
    private static boolean matches(JsonObject item, JsonObject filter, java.util.Set<String> fields) {
        for (Map.Entry<String, JsonElement> f : filter.entrySet()) {
            if (f.getKey().equals("search")) {
                String words = f.getValue().getAsString().toLowerCase();
                boolean found = false;
                for (Map.Entry<String, JsonElement> field : item.entrySet())
                    found |= field.getValue().isJsonPrimitive() && field.getValue().getAsString().toLowerCase().contains(words);
                if (!found)
                    return false;
            } else if (fields.contains(f.getKey()) && f.getValue().isJsonPrimitive()
                    && (!item.has(f.getKey()) || !item.get(f.getKey()).isJsonPrimitive()
                    || !same(item.get(f.getKey()).getAsString(), f.getValue().getAsString()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(String a, String b) {
        if (a.equals(b))
            return true;
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonObject create(String c, JsonObject params) {
        JsonObject refused = check(c, params, -1);
        if (refused != null)
            return refused;
        JsonObject item = params.deepCopy();
        long id = nextId(c);
        item.addProperty("id", id);
        // A new item gets the back end's defaults of its collection (the seed's "defaults") for the fields it wasn't sent.
        JsonObject defaults = db.getAsJsonObject("defaults").getAsJsonObject(c);
        for (Map.Entry<String, JsonElement> e : defaults == null ? new JsonObject().entrySet() : defaults.entrySet())
            if (!item.has(e.getKey()))
                item.add(e.getKey(), e.getValue().deepCopy());
        keep(c, item);
        items(c).add(item);
        return ok(INSERTED, "id", id, "object", item.deepCopy());
    }

    private JsonObject update(String c, long id, JsonObject params) {
        JsonObject refused = check(c, params, id);
        if (refused != null)
            return refused;
        JsonObject item = find(c, id);
        for (Map.Entry<String, JsonElement> e : params.entrySet())
            if (!e.getKey().equals("id"))
                item.add(e.getKey(), e.getValue());
        keep(c, item);
        return ok(UPDATED, "id", id, "object", item.deepCopy());
    }

    /** What the back end makes of an item that it keeps, created or changed. */
    private void keep(String c, JsonObject item) {
        for (String field : new java.util.ArrayList<>(item.keySet())) // a time reads back with its seconds
            if (field.endsWith("_hour") && text(item, field).matches("\\d\\d:\\d\\d"))
                item.addProperty(field, text(item, field) + ":00");
        if (c.equals("clients")) // sent as true/false, kept as 0/1 (the app reads them with getInt)
            for (String field : new String[] {"enable_marketing", "send_by_mail"})
                if (item.get(field) instanceof JsonPrimitive && item.getAsJsonPrimitive(field).isBoolean())
                    item.addProperty(field, item.get(field).getAsBoolean() ? 1 : 0);
        if (c.equals("products"))
            product(item);
        if (c.equals("bookings"))
            booking(item);
        if (c.equals("orders"))
            order(item);
    }

    /** An order as the back end keeps it: its reference and link, its client and level in full and the summary of its lines. */
    private void order(JsonObject item) {
        JsonObject level = find("order_levels", item.getAsJsonObject("order_level").get("id").getAsLong());
        JsonObject client = find("clients", item.getAsJsonObject("client").get("id").getAsLong());
        StringBuilder resume = new StringBuilder();
        if (text(item, "reference").isEmpty()) { // given once: a webshop's order, or one changed later, keeps its own
            item.addProperty("reference", String.format("CMD%04d", item.get("id").getAsLong()));
            item.addProperty("link", baseUrl + "/order/" + text(item, "reference"));
        }
        if (level != null)
            item.add("order_level", level.deepCopy());
        if (client != null)
            item.add("client", client.deepCopy());
        for (JsonElement e : item.getAsJsonArray("details"))
            resume.append(resume.length() > 0 ? ", " : "").append(text(e.getAsJsonObject(), "quantity")).append(" x ").append(text(e.getAsJsonObject(), "name"));
        item.addProperty("detail_resume", resume.toString());
    }

    /** A product as the back end keeps it: the prices given a price, and the barcodes sent as its barcodes. */
    private void product(JsonObject item) {
        long id = item.get("id").getAsLong();
        item.getAsJsonArray("prices").asList().removeIf(p -> text(p.getAsJsonObject(), "price").isEmpty());
        if (!item.has("barcodes"))
            return;
        items("barcodes").asList().removeIf(b -> b.getAsJsonObject().get("id_product").getAsLong() == id);
        JsonArray barcodes = new JsonArray();
        for (JsonElement code : item.getAsJsonArray("barcodes")) {
            JsonObject barcode = new JsonObject();
            barcode.addProperty("id", nextId("barcodes"));
            barcode.addProperty("id_product", id);
            barcode.add("barcode", code);
            barcode.add("variations", new JsonArray());
            items("barcodes").add(barcode);
            barcodes.add(barcode.deepCopy());
        }
        item.add("barcode_variations", barcodes);
    }

    /** A booking as the back end keeps it: its reference and day, its client and service (sent by id) in full. */
    private void booking(JsonObject item) {
        JsonObject client = find("clients", item.get("id_client").getAsLong());
        JsonObject service = find("booking_settings_services", item.getAsJsonObject("booking_service").get("id").getAsLong());
        if (text(item, "reference").isEmpty()) // given once, as an order's
            item.addProperty("reference", String.format("R%04d", item.get("id").getAsLong()));
        String hour = text(item, "hour_execution");
        if (hour.length() > 8) { // sent as yyyy-MM-dd'T'HH:mm:ssZ: the day and the time of day kept apart
            item.addProperty("date_execution", hour.substring(0, 10));
            item.addProperty("hour_execution", hour.substring(11, 19));
        }
        if (text(item, "hour_terminated").length() > 8)
            item.addProperty("hour_terminated", text(item, "hour_terminated").substring(11, 19));
        if (client != null) {
            item.add("client", client.deepCopy());
            item.getAsJsonObject("client").addProperty("fullname", text(client, "lastname") + " " + text(client, "firstname"));
        }
        if (service != null)
            item.getAsJsonObject("booking_service").add("name", service.get("name"));
    }

    private JsonObject remove(String c, long id) {
        JsonArray items = items(c);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                items.remove(i);
                return ok(DELETED, "id", id);
            }
        }
        return refusal(ERR_DELETE);
    }

    /** The clients' rules: a valid mail, and a mail or a phone that no other client has. */
    private JsonObject check(String c, JsonObject params, long id) {
        if (!c.equals("clients"))
            return null;
        String mail = text(params, "mail");
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return refusal(ERR_MAIL_NOT_VALID);
        for (JsonElement e : items(c)) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("id").getAsLong() == id)
                continue;
            if (!mail.isEmpty() && mail.equalsIgnoreCase(text(other, "mail")))
                return refusal(ERR_MAIL_USED);
            if (!text(params, "phone").isEmpty() && text(params, "phone").equals(text(other, "phone")))
                return refusal(ERR_PHONE_USED);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject account(String key) {
        for (JsonElement e : items("accounts"))
            if (e.getAsJsonObject().get("key").getAsString().equals(key))
                return e.getAsJsonObject();
        return null;
    }

    private JsonArray items(String c) {
        if (!db.has(c) || !db.get(c).isJsonArray())
            db.add(c, new JsonArray());
        return db.getAsJsonArray(c);
    }

    private JsonObject find(String c, long id) {
        for (JsonElement e : items(c))
            if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsLong() == id)
                return e.getAsJsonObject();
        return null;
    }

    private long nextId(String c) {
        long max = 0;
        for (JsonElement e : items(c))
            if (e.getAsJsonObject().has("id"))
                max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    private static JsonArray single(JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item.deepCopy());
        return list;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The date and time now, as the back end writes them. */
    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** An answer: {code, message} and the given keys and values. */
    private static JsonObject ok(int code, Object... keyValues) {
        JsonObject answer = refusal(code);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            answer.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return answer;
    }

    private static JsonObject refusal(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", NAMES.get(code));
        return answer;
    }

    private static JsonObject form(String raw) {
        JsonObject params = new JsonObject();
        if (raw == null || raw.isEmpty())
            return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(name, value);
        }
        return params;
    }

    /** The file part of a multipart body: its name, type and size. */
    private static JsonObject file(byte[] raw) {
        String head = new String(raw, 0, Math.min(raw.length, 1024), StandardCharsets.ISO_8859_1);
        JsonObject file = new JsonObject();
        int n = head.indexOf("filename=\"");
        file.addProperty("name", n < 0 ? "" : head.substring(n + 10, head.indexOf('"', n + 10)));
        int t = head.indexOf("Content-Type: ");
        file.addProperty("type", t < 0 ? "" : head.substring(t + 14, head.indexOf('\r', t)));
        file.addProperty("size", raw.length);
        return file;
    }
}
