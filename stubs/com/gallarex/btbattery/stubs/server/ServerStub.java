/*
 * Stand-in for the app's two servers, which can't be had here: the account and device server
 * (the app's base URL https://smart.example/api/v1/mc/) and the licence server
 * (https://licenses.service.example/api/v1/). It is a small HTTP server on this machine's loopback
 * address (the JDK's com.sun.net.httpserver) that keeps accounts, devices, hubs and device data in
 * memory and answers in the JSON that the app's network classes read and write. Its licence check
 * always refuses.
 *
 * The app reaches it through two system properties, read where the base URLs are built:
 * btbattery.api.url (apiUrl()) and btbattery.license.url (licenseUrl()); pointAppAtThis() sets both.
 * Without them the app keeps its given URLs. Start it with the README's command:
 *   mvn -B -q -o compile exec:java -Dexec.mainClass=com.gallarex.btbattery.stubs.server.ServerStub \
 *       -Dexec.args="PORT USER:PASSWORD ..."
 * PORT 0 takes a free port; each USER:PASSWORD is an account that can log in.
 */
package com.gallarex.btbattery.stubs.server;

import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import okio.Buffer;

/**
 * Each request passes through handle, which calls route and turns any IllegalArgumentException
 * (malformed JSON, a non-object body, an unparseable number) into a 400 JSON error before writing
 * status, headers and body. route first serves the licence path and the login path, then needs a
 * Bearer token that only a successful login has put in tokens, and otherwise answers 401. The
 * remaining calls are dispatched on the method plus the path's shape from shape(), so "PATCH
 * devices/7" matches "PATCH devices/#". Bodies are parsed into maps, lists, BigDecimal numbers,
 * booleans and strings, and replies are written back from the same kinds of values. The
 * synchronized methods share the account, token, device and hub maps, and each device is reachable
 * only by its owner.
 */
public final class ServerStub {
    private static final String API = "/api/v1/mc/";
    private static final String LICENSE_CHECK = "/api/v1/license/check";
    private static final int DEFAULT_PER_PAGE = 20;

    private final HttpServer server;

    // State, guarded by this.
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, Device> devices = new TreeMap<>();
    private final Map<String, Hub> hubs = new HashMap<>();
    private int nextDeviceId = 1;

    /** A device record of one account; data holds the uploaded values by timestamp. */
    private static final class Device {
        final int id;
        final String owner;
        String address;
        final int type;
        final String name;
        final TreeMap<Long, Map<String, Object>> data = new TreeMap<>();

        Device(int id, String owner, String address, int type, String name) {
            this.id = id;
            this.owner = owner;
            this.address = address;
            this.type = type;
            this.name = name;
        }
    }

    /** A phone registered as a hub by one account. */
    private static final class Hub {
        final String id;
        final String name;
        final String model;

        Hub(String id, String name, String model) {
            this.id = id;
            this.name = name;
            this.model = model;
        }
    }

    /** An answer: status and JSON body (null for none), plus extra headers. */
    private static final class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public ServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL of the account and device API, in place of https://smart.example/api/v1/mc/. */
    public String apiUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port() + API;
    }

    /** The base URL of the licence server, in place of https://licenses.service.example/api/v1/. */
    public String licenseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port() + "/api/v1/";
    }

    /** Sets the system properties that point the app's base URLs at this server. */
    public void pointAppAtThis() {
        System.setProperty("btbattery.api.url", apiUrl());
        System.setProperty("btbattery.license.url", licenseUrl());
    }

    /** Adds an account that can log in with these credentials. */
    public synchronized void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    public static void main(String[] args) throws IOException {
        ServerStub stub = new ServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("Account must be USER:PASSWORD: " + args[i]);
            }
            stub.addAccount(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        stub.start();
        System.out.println("Server stand-in listening; point the app at it with:");
        System.out.println("  -Dbtbattery.api.url=" + stub.apiUrl() + " -Dbtbattery.license.url=" + stub.licenseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (IllegalArgumentException e) {
            reply = error(400, "Bad Request", e.getMessage());
        }
        byte[] body = reply.body == null ? new byte[0] : toJson(reply.body);
        if (reply.body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        if (path.equals(LICENSE_CHECK)) {
            return "POST".equals(method) ? checkLicense(readBody(exchange)) : error(405, "Method Not Allowed", path);
        }
        if (!path.startsWith(API)) {
            return error(404, "Not Found", path);
        }
        String[] parts = path.substring(API.length()).split("/");
        if (parts.length == 2 && parts[0].equals("auth") && parts[1].equals("login")) {
            return "POST".equals(method) ? login(exchange.getRequestHeaders().getFirst("Authorization"))
                    : error(405, "Method Not Allowed", path);
        }
        String user = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return error(401, "Unauthorized", "Your request was made with invalid credentials.");
        }
        String route = method + " " + shape(parts);
        switch (route) {
            case "GET devices":
                return listDevices(user, query(exchange.getRequestURI().getRawQuery()));
            case "POST devices":
                return createDevice(user, readObject(exchange));
            case "PATCH devices/#":
                return updateDevice(user, number(parts[1]), readObject(exchange));
            case "POST devices/#/detach/*/#":
                return detachDevice(user, number(parts[1]), parts[3]);
            case "POST hubs":
                return createHub(user, readObject(exchange));
            case "GET devices/data/#":
                return getData(user, number(parts[2]), Long.MIN_VALUE);
            case "GET devices/data/#/changed/#":
                return getData(user, number(parts[2]), Long.parseLong(parts[4]));
            case "PUT devices/data/#":
                return putData(user, number(parts[2]), readObject(exchange), true);
            case "PATCH devices/data/#":
                return putData(user, number(parts[2]), readObject(exchange), false);
            default:
                return error(404, "Not Found", path);
        }
    }

    /** The path with numeric segments as '#' and hub ids after "detach" as '*'. */
    private static String shape(String[] parts) {
        StringBuilder shape = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                shape.append('/');
            }
            boolean hubSegment = i > 0 && parts[i - 1].equals("detach");
            shape.append(hubSegment ? "*" : parts[i].matches("-?\\d+") ? "#" : parts[i]);
        }
        return shape.toString();
    }

    private Reply checkLicense(String body) {
        // The request is read as the app sends it ({application, version, model}); no device is
        // ever licensed here, so every check is refused.
        Object request = body.isEmpty() ? null : parse(body);
        if (!(request instanceof Map)) {
            return error(400, "Bad Request", "A JSON object is required.");
        }
        return error(403, "Forbidden", "No licence is granted for " + ((Map<?, ?>) request).get("model") + ".");
    }

    private synchronized Reply login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return error(401, "Unauthorized", "Basic credentials are required.");
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return error(401, "Unauthorized", "Malformed credentials.");
        }
        int colon = decoded.indexOf(':');
        String user = colon < 0 ? decoded : decoded.substring(0, colon);
        String password = colon < 0 ? "" : decoded.substring(colon + 1);
        if (!Objects.equals(passwords.get(user), password)) {
            return error(401, "Unauthorized", "Incorrect username or password.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token_type", "Bearer");
        reply.put("access_token", token);
        return new Reply(200, reply);
    }

    private synchronized String userOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring(7).trim());
    }

    private synchronized Reply listDevices(String user, Map<String, String> query) {
        List<Object> matches = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.owner.equals(user)
                    && (!query.containsKey("filter[type]") || String.valueOf(device.type).equals(query.get("filter[type]")))
                    && (!query.containsKey("filter[address]") || query.get("filter[address]").equalsIgnoreCase(device.address))
                    && (!query.containsKey("filter[name]") || query.get("filter[name]").equals(device.name))) {
                matches.add(deviceJson(device));
            }
        }
        int perPage = query.containsKey("per-page") ? Integer.parseInt(query.get("per-page")) : DEFAULT_PER_PAGE;
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        if (perPage < 1 || page < 1) {
            return error(400, "Bad Request", "page and per-page must be positive.");
        }
        int pageCount = Math.max(1, (matches.size() + perPage - 1) / perPage);
        int from = Math.min(matches.size(), (page - 1) * perPage);
        Reply reply = new Reply(200, new ArrayList<>(matches.subList(from, Math.min(matches.size(), from + perPage))));
        reply.headers.put("X-Pagination-Current-Page", String.valueOf(page));
        reply.headers.put("X-Pagination-Page-Count", String.valueOf(pageCount));
        reply.headers.put("X-Pagination-Per-Page", String.valueOf(perPage));
        reply.headers.put("X-Pagination-Total-Count", String.valueOf(matches.size()));
        return reply;
    }

    private synchronized Reply createDevice(String user, Map<String, Object> body) {
        Object address = body.get("address");
        Object name = body.get("name");
        Object type = body.get("type");
        if (!(address instanceof String) || !(name instanceof String) || !(type instanceof BigDecimal)) {
            return error(422, "Data Validation Failed.", "address, type and name are required.");
        }
        Device device = new Device(nextDeviceId++, user, (String) address, ((BigDecimal) type).intValue(), (String) name);
        devices.put(device.id, device);
        return new Reply(201, idJson(device.id));
    }

    private synchronized Reply updateDevice(String user, int id, Map<String, Object> body) {
        Device device = deviceOf(user, id);
        if (device == null) {
            return error(404, "Not Found", "Device " + id + " is not found.");
        }
        if (!(body.get("address") instanceof String)) {
            return error(422, "Data Validation Failed.", "address is required.");
        }
        device.address = (String) body.get("address");
        return new Reply(200, idJson(device.id));
    }

    /** Clears the device's hub_id when it still names this hub; the hub no longer reports for it. */
    private synchronized Reply detachDevice(String user, int id, String hubId) {
        Device device = deviceOf(user, id);
        if (device == null) {
            return error(404, "Not Found", "Device " + id + " is not found.");
        }
        if (hubId.equals(merged(device, Long.MIN_VALUE).get("hub_id"))) {
            long at = Math.max(System.currentTimeMillis(), device.data.isEmpty() ? 0 : device.data.lastKey() + 1);
            Map<String, Object> row = new HashMap<>();
            row.put("hub_id", null);
            device.data.put(at, row);
        }
        return new Reply(204, null);
    }

    /**
     * A new hub's id, 16 hex digits: the app's hub server puts it in its scan response (at most 27
     * bytes of service data there) and sends it to its clients in one notification (at most 18
     * bytes after the message's tag and length), so a 36-character UUID does not fit.
     */
    private static String newHubId() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }

    /** One hub per phone (device_id) and account: registering the same phone again gives its id. */
    private synchronized Reply createHub(String user, Map<String, Object> body) {
        Object name = body.get("device_name");
        Object model = body.get("device_model");
        Object phoneId = body.get("device_id");
        if (!(name instanceof String) || !(model instanceof String) || !(phoneId instanceof String)) {
            return error(422, "Data Validation Failed.", "device_name, device_model and device_id are required.");
        }
        String key = user + "\n" + phoneId;
        boolean known = hubs.containsKey(key);
        Hub hub = known ? hubs.get(key) : new Hub(newHubId(), (String) name, (String) model);
        hubs.put(key, hub);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", hub.id);
        return new Reply(known ? 200 : 201, reply);
    }

    /** The latest value of each attribute sent after the given time, and the newest timestamp. */
    private synchronized Reply getData(String user, int id, long since) {
        Device device = deviceOf(user, id);
        if (device == null) {
            return error(404, "Not Found", "Device " + id + " is not found.");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", (long) device.id);
        reply.put("timestamp", device.data.isEmpty() ? 0L : device.data.lastKey());
        reply.put("data", merged(device, since));
        return new Reply(200, reply);
    }

    /** PUT replaces all the device's data; PATCH adds the rows, value by value. */
    private synchronized Reply putData(String user, int id, Map<String, Object> body, boolean replace) {
        Device device = deviceOf(user, id);
        if (device == null) {
            return error(404, "Not Found", "Device " + id + " is not found.");
        }
        Map<Long, Map<String, Object>> rows = new TreeMap<>();
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            if (!entry.getKey().matches("-?\\d+") || !(entry.getValue() instanceof Map)) {
                return error(422, "Data Validation Failed.", "Data must map timestamps to attribute values.");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> values = (Map<String, Object>) entry.getValue();
            rows.put(Long.parseLong(entry.getKey()), values);
        }
        if (replace) {
            device.data.clear();
        }
        rows.forEach((timestamp, values) -> device.data.computeIfAbsent(timestamp, t -> new HashMap<>()).putAll(values));
        return new Reply(204, null);
    }

    private Device deviceOf(String user, int id) {
        Device device = devices.get(id);
        return device != null && device.owner.equals(user) ? device : null;
    }

    private static Map<String, Object> merged(Device device, long since) {
        Map<String, Object> values = new TreeMap<>();
        device.data.tailMap(since, false).values().forEach(values::putAll);
        values.values().removeIf(Objects::isNull);
        return values;
    }

    private static Map<String, Object> deviceJson(Device device) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", (long) device.id);
        json.put("address", device.address);
        json.put("type", (long) device.type);
        json.put("name", device.name);
        return json;
    }

    private static Map<String, Object> idJson(int id) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", (long) id);
        return json;
    }

    private static Reply error(int status, String name, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", name);
        body.put("message", message);
        body.put("code", 0L);
        body.put("status", (long) status);
        return new Reply(status, body);
    }

    private static int number(String segment) {
        return Integer.parseInt(segment);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                query.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readObject(HttpExchange exchange) throws IOException {
        Object body = parse(readBody(exchange));
        if (!(body instanceof Map)) {
            throw new IllegalArgumentException("A JSON object is required.");
        }
        return (Map<String, Object>) body;
    }

    /** Parses JSON; numbers are kept as BigDecimal, so they go back out exactly as they came. */
    private static Object parse(String text) {
        try {
            JsonReader reader = JsonReader.of(new Buffer().writeUtf8(text));
            Object value = read(reader);
            if (reader.peek() != JsonReader.Token.END_DOCUMENT) {
                throw new IOException("Trailing data");
            }
            return value;
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Malformed JSON: " + e.getMessage());
        }
    }

    private static Object read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return map;
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(read(reader));
                }
                reader.endArray();
                return list;
            case NUMBER:
                return new BigDecimal(reader.nextString());
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                return reader.nextNull();
            default:
                return reader.nextString();
        }
    }

    private static byte[] toJson(Object value) throws IOException {
        Buffer buffer = new Buffer();
        try (JsonWriter writer = JsonWriter.of(buffer)) {
            write(writer, value);
        }
        return buffer.readByteArray();
    }

    private static void write(JsonWriter writer, Object value) throws IOException {
        if (value instanceof Map) {
            writer.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writer.name((String) entry.getKey());
                write(writer, entry.getValue());
            }
            writer.endObject();
        } else if (value instanceof List) {
            writer.beginArray();
            for (Object item : (List<?>) value) {
                write(writer, item);
            }
            writer.endArray();
        } else if (value instanceof Number) {
            writer.value((Number) value);
        } else if (value instanceof Boolean) {
            writer.value((Boolean) value);
        } else if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value.toString());
        }
    }
}
