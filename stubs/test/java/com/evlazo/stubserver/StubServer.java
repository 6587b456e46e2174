/*
 * StubServer: a stand-in of the FokusOn backend (the portal's REST server), which cannot be had
 * here. A small working replacement on loopback (the JDK's HttpServer and Gson), keeping its state
 * in memory and computing every answer from what it was sent. It is not the real server.
 *
 * Start it with StubServer.start(0) (a free port) or start(18080) (the port that the resources
 * url_base_client_portal and url_request_router name), and stop() it after use.
 *
 * Pointing the app at it (tests): store the URLs in the Setting,
 *     SettingController controller = SettingController.getInstance(context);
 *     Setting setting = controller.getSetting();
 *     setting.setPortalClientUrl(server.getBaseUrl());        // column portal_client_URL
 *     setting.setPortalClientUrlModified(true);                // column portal_client_url_modified = 1
 *     setting.setRedirectRouterUrl(server.getBaseUrl() + "/router");
 *     controller.update(setting);
 * (or write the same columns through the settings URI of FokusOnContentProvider). Without the
 * modified flag the app uses the resource url_base_client_portal.
 *
 * What it serves (paths below the base URL; /auth/ paths need the customer's Basic credentials,
 * else 401):
 *   GET  /router                                  routing answer: this server, as the client reached it
 *   GET  /auth/rs/customer/auth                   the customer number
 *   POST /auth/rs/device/register2?serial&name&castype   registers the device; 409 past the device limit
 *   POST /auth/rs/device/updatedevice2            stores the device description (by serialNo)
 *   GET  /auth/rs/profiles/active                 the profile (settings with X-Result-View: EXTENDED)
 *   PUT  /auth/rs/profiles/active/settings/{key}  stores one setting (JSON body)
 *   GET  /auth/rs/customer/productSubscriptions   the customer's subscriptions: none unless a test adds one
 *   POST /rs/customer/forgotPassword              form email=..&lang=..; 404 for an unknown customer
 *   GET|POST /auth/rs/recordings2/, DELETE /auth/rs/recordings2/{id}   recordings, with the scheduling errors
 *   GET  /auth/rs/{recordings|channels}/{id}/play, PUT|DELETE .../{id}/playing   playback info, leases, heartbeats
 *   GET  /rs/system/customOptions?key=, /rs/system/settings?key=, /json-facade/CommonPropertyFacade.getStringProperties?json=
 *   GET  /statistics?body=                        receives statistics events
 *   GET  /auth/rs/channels, GET|POST /auth/rs/locks, GET /rs/epg/stations/{station}/{startHour}_{hours}
 *   GET|POST /auth/rs/profiles/active/favoritelists/, PUT .../favoritelists/{id}
 *   GET  /portal/...                              the portal page (plain HTML)
 * Every answer carries the Fokuson-Version header. Dates look like 2014-10-30T16:16:39+02:00, the
 * form that Util.parseDateTime reads.
 */
package com.evlazo.stubserver;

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
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
            .withZone(ZoneId.systemDefault());
    private static final Pattern ID_PATH = Pattern.compile("/auth/rs/(recordings2|recordings|channels|profiles/active/favoritelists)/([^/]+)(/play|/playing)?");
    private static final Pattern EPG_PATH = Pattern.compile("/rs/epg/stations/(\\d+)/(\\d+)_(\\d+)");
    private static final long HOUR = 3600000L;
    private static final long LEASE_LIFETIME_MILLIS = 30000L;
    /** The answer of a request that created something, with no body. */
    private static final Object CREATED = new Object();

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> channels = new LinkedHashMap<>();
    private final Map<Long, JsonObject> programs = new LinkedHashMap<>();
    private final Map<String, List<String>> properties = new HashMap<>();
    private final Map<String, JsonObject> leases = new HashMap<>();
    private final List<JsonObject> statisticsEvents = new ArrayList<>();
    private final List<String> forgotPasswordRequests = new ArrayList<>();
    private long version = 31502;
    private long nextId = 1;

    private static final class Customer {
        String password;
        String number;
        int maxDevices;
        long profileId;
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final JsonObject profileSettings = new JsonObject();
        final List<JsonObject> subscriptions = new ArrayList<>();
        final Map<Long, JsonObject> recordings = new LinkedHashMap<>();
        final Map<Long, JsonObject> favoriteLists = new LinkedHashMap<>();
        final Map<Long, Boolean> locks = new LinkedHashMap<>();
    }

    /** An answer that ends the handling of a request early. */
    private static final class Answer extends RuntimeException {
        final int status;

        Answer(int status, String error, String message) {
            super(error + ": " + message);
            this.status = status;
        }
    }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        properties.put("custom.property.ageRating.ageLevels", List.of("0", "7", "12", "16", "18"));
        properties.put("customer.can.overwrite.parental.lock", List.of("false"));
        properties.put("statistics.activated", List.of("true"));
        properties.put("statistics.v2.minimum.interval.millis", List.of("60000"));
    }

    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /* Seeding */

    /** Adds a customer and returns the customer number. */
    public synchronized String addCustomer(String username, String password, int maxDevices) {
        Customer c = new Customer();
        c.password = password;
        c.number = String.valueOf(100000 + nextId++);
        c.maxDevices = maxDevices;
        c.profileId = nextId++;
        customers.put(username, c);
        return c.number;
    }

    public synchronized void addChannel(long id, String name, long epgStationId, boolean recordable, boolean parentalLock) {
        JsonObject ch = new JsonObject();
        ch.addProperty("id", id);
        ch.addProperty("channelType", "TV");
        ch.addProperty("name", name);
        ch.addProperty("description", name);
        ch.addProperty("epgStationId", epgStationId);
        ch.addProperty("operatorRef", "ch" + id);
        ch.addProperty("timeshiftable", recordable);
        ch.addProperty("parentalLock", parentalLock);
        ch.addProperty("recordable", recordable);
        JsonObject icon = new JsonObject();
        icon.addProperty("id", String.valueOf(id));
        icon.addProperty("ref", "logo" + id);
        icon.addProperty("ext", "png");
        ch.add("iconImage", icon);
        channels.put(id, ch);
    }

    public synchronized void addProgram(long epgStationId, long programId, String title, long startMillis, long endMillis,
                                        boolean recordable, int minimumAge) {
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(programId));
        p.addProperty("stationId", epgStationId);
        p.addProperty("start", startMillis);
        p.addProperty("end", endMillis);
        p.addProperty("title", title);
        p.addProperty("recordable", recordable);
        p.addProperty("minimumAge", minimumAge);
        programs.put(programId, p);
    }

    /** Test code only: gives the customer a subscription of the product type, active from now. */
    public synchronized void addProductSubscription(String username, String productType) {
        JsonObject s = new JsonObject();
        s.addProperty("count", 1);
        s.addProperty("operatorRef", productType.toLowerCase());
        JsonObject product = new JsonObject();
        product.addProperty("operatorRef", productType.toLowerCase());
        product.addProperty("productType", productType);
        s.add("product", product);
        s.addProperty("startTime", date(System.currentTimeMillis() - 1000));
        s.addProperty("variantName", productType);
        s.addProperty("variantRef", productType + "-" + nextId++);
        customer(username).subscriptions.add(s);
    }

    /** Records a program of addProgram on a channel of addChannel for the customer; returns the recording id. */
    public synchronized String addRecording(String username, long channelId, long programId) {
        return record(customer(username), channelId, programId).get("recordingId").getAsString();
    }

    /** Sets a system, custom or statistics property; several values make a list. */
    public synchronized void setProperty(String key, String... values) {
        properties.put(key, List.of(values));
    }

    public synchronized void setVersion(long version) {
        this.version = version;
    }

    /* Inspection */

    public synchronized List<JsonObject> getDevices(String username) {
        return copy(customer(username).devices.values());
    }

    public synchronized List<JsonObject> getRecordings(String username) {
        return copy(customer(username).recordings.values());
    }

    public synchronized Map<Long, Boolean> getChannelLocks(String username) {
        return new LinkedHashMap<>(customer(username).locks);
    }

    public synchronized List<String> getForgotPasswordRequests() {
        return new ArrayList<>(forgotPasswordRequests);
    }

    /** The events received, each with the master data of its report under "masterData". */
    public synchronized List<JsonObject> getStatisticsEvents() {
        return copy(statisticsEvents);
    }

    /** The lease of a playback session: path, expires, heartbeats; null when none. */
    public synchronized JsonObject getLease(String sessionId) {
        JsonObject lease = leases.get(sessionId);
        return lease == null ? null : lease.deepCopy();
    }

    private static List<JsonObject> copy(Iterable<JsonObject> objects) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects) {
            list.add(o.deepCopy());
        }
        return list;
    }

    private Customer customer(String username) {
        Customer c = customers.get(username);
        if (c == null) {
            throw new IllegalArgumentException("no customer " + username);
        }
        return c;
    }

    /* Requests */

    private synchronized void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Fokuson-Version", String.valueOf(version));
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            if (answer == CREATED) {
                send(ex, 201, null, null);
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) answer);
            } else if (answer == null) {
                send(ex, 204, null, null);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson((JsonElement) answer));
            }
        } catch (Answer a) {
            JsonObject error = new JsonObject();
            error.addProperty("message", a.getMessage());
            send(ex, a.status, "application/json; charset=utf-8", gson.toJson(error));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private Object route(HttpExchange ex, String method, String path, Map<String, String> query, String body) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.equals("/router")) {
            JsonObject r = new JsonObject();
            r.addProperty("status", 0);
            r.addProperty("protocol", "http://");
            r.addProperty("fokusonHost", ex.getRequestHeaders().getFirst("Host"));
            r.addProperty("path", "");
            r.addProperty("errormessage", "");
            return r;
        }
        if (path.startsWith("/portal/") && method.equals("GET")) {
            return "<!DOCTYPE html><html><head><title>FokusOn portal</title></head><body><h1>FokusOn portal</h1><p>"
                    + path + "</p></body></html>";
        }
        if (path.equals("/rs/customer/forgotPassword") && method.equals("POST")) {
            Map<String, String> form = query(body);
            if (!customers.containsKey(form.get("email"))) {
                throw new Answer(404, "customer-not-found", "no customer " + form.get("email"));
            }
            forgotPasswordRequests.add(form.get("email") + "|" + form.get("lang"));
            return null;
        }
        if (path.startsWith("/rs/system/") || path.startsWith("/json-facade/")) {
            return properties(path, query, base);
        }
        if (path.equals("/statistics")) {
            JsonObject report = JsonParser.parseString(query.get("body")).getAsJsonObject();
            JsonArray events = report.getAsJsonArray("events");
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.add("masterData", report.get("masterData"));
                statisticsEvents.add(event);
            }
            JsonObject r = new JsonObject();
            r.addProperty("received", events.size());
            return r;
        }
        Matcher epg = EPG_PATH.matcher(path);
        if (epg.matches()) {
            return epg(Long.parseLong(epg.group(1)), Long.parseLong(epg.group(2)) * HOUR,
                    (Long.parseLong(epg.group(2)) + Long.parseLong(epg.group(3))) * HOUR);
        }
        if (!path.startsWith("/auth/")) {
            throw new Answer(404, "not-found", path);
        }
        Customer c = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        switch (method + " " + path) {
            case "GET /auth/rs/customer/auth": {
                JsonObject r = new JsonObject();
                r.addProperty("customerNumber", c.number);
                return r;
            }
            case "POST /auth/rs/device/register2":
                return register(c, query, ex.getRequestHeaders().getFirst("X-Device-Model"));
            case "POST /auth/rs/device/updatedevice2": {
                JsonObject update = JsonParser.parseString(body).getAsJsonObject();
                JsonObject device = c.devices.get(update.get("serialNo").getAsString());
                if (device == null) {
                    throw new Answer(404, "device-not-found", "no device " + update.get("serialNo"));
                }
                device.add("details", update);
                return null;
            }
            case "GET /auth/rs/profiles/active": {
                JsonObject r = new JsonObject();
                r.addProperty("id", c.profileId);
                if ("EXTENDED".equals(ex.getRequestHeaders().getFirst("X-Result-View"))) {
                    r.add("settings", c.profileSettings.deepCopy());
                }
                return r;
            }
            case "GET /auth/rs/customer/productSubscriptions":
                return subscriptions(c, query);
            case "GET /auth/rs/recordings2/":
                return recordings(c);
            case "POST /auth/rs/recordings2/":
                return schedule(ex, c, JsonParser.parseString(body).getAsJsonObject(), base);
            case "GET /auth/rs/channels": {
                JsonArray list = new JsonArray();
                for (JsonObject ch : channels.values()) {
                    if (query.get("type") == null || query.get("type").equals(ch.get("channelType").getAsString())) {
                        list.add(ch);
                    }
                }
                return list;
            }
            case "GET /auth/rs/locks": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, Boolean> lock : c.locks.entrySet()) {
                    list.add(lock(lock.getKey(), lock.getValue()));
                }
                return list;
            }
            case "POST /auth/rs/locks": {
                JsonObject lock = JsonParser.parseString(body).getAsJsonObject();
                long channelId = lock.get("channelId").getAsLong();
                if (!channels.containsKey(channelId)) {
                    throw new Answer(404, "channel-not-found", "channel not found: " + channelId);
                }
                c.locks.put(channelId, lock.has("locked") && lock.get("locked").getAsBoolean());
                return lock(channelId, c.locks.get(channelId));
            }
            case "GET /auth/rs/profiles/active/favoritelists/": {
                JsonArray list = new JsonArray();
                c.favoriteLists.values().forEach(list::add);
                return list;
            }
            case "POST /auth/rs/profiles/active/favoritelists/": {
                JsonObject list = JsonParser.parseString(body).getAsJsonObject();
                list.addProperty("id", nextId++);
                c.favoriteLists.put(list.get("id").getAsLong(), list);
                return list;
            }
            default:
                break;
        }
        if (method.equals("PUT") && path.startsWith("/auth/rs/profiles/active/settings/")) {
            c.profileSettings.add(path.substring("/auth/rs/profiles/active/settings/".length()), JsonParser.parseString(body));
            return null;
        }
        Matcher m = ID_PATH.matcher(path);
        if (m.matches()) {
            return byId(ex, c, method, m.group(1), m.group(2), m.group(3), body, base);
        }
        throw new Answer(404, "not-found", method + " " + path);
    }

    private Customer authenticate(String authorization) {
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            Customer c = colon < 0 ? null : customers.get(pair.substring(0, colon));
            if (c != null && c.password.equals(pair.substring(colon + 1))) {
                return c;
            }
        }
        throw new Answer(401, "unauthorized", "wrong or missing credentials");
    }

    private JsonObject register(Customer c, Map<String, String> query, String model) {
        String serial = query.get("serial");
        if (serial == null || serial.isEmpty()) {
            throw new Answer(400, "serial-missing", "no serial");
        }
        JsonObject device = c.devices.get(serial);
        if (device == null) {
            if (c.devices.size() >= c.maxDevices) {
                throw new Answer(409, "too-many-devices", "device limit of " + c.maxDevices + " reached");
            }
            device = new JsonObject();
            device.addProperty("id", nextId++);
            device.addProperty("serial", serial);
            device.addProperty("accessKey", UUID.randomUUID().toString());
            byte[] hash = serial.getBytes(StandardCharsets.UTF_8);
            StringBuilder mac = new StringBuilder("02");
            for (int i = 0; i < 5; i++) {
                int h = 0;
                for (int j = i; j < hash.length; j += 5) {
                    h = h * 31 + hash[j];
                }
                mac.append(String.format(":%02x", h & 0xff));
            }
            device.addProperty("mac", mac.toString());
            c.devices.put(serial, device);
        }
        device.addProperty("name", query.get("name"));
        device.addProperty("castype", query.get("castype"));
        device.addProperty("model", model);
        return device;
    }

    private JsonArray subscriptions(Customer c, Map<String, String> query) {
        String type = query.getOrDefault("productType", "");
        boolean inactive = "true".equals(query.get("includeInactive"));
        JsonArray list = new JsonArray();
        for (JsonObject s : c.subscriptions) {
            boolean typeMatches = type.isEmpty() || type.equalsIgnoreCase(s.getAsJsonObject("product").get("productType").getAsString());
            if (typeMatches && (inactive || parse(s.get("startTime").getAsString()) <= System.currentTimeMillis())) {
                list.add(s);
            }
        }
        return list;
    }

    private JsonArray recordings(Customer c) {
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject r : c.recordings.values()) {
            JsonObject p = programs.get(r.get("programId").getAsLong());
            long start = p.get("start").getAsLong();
            long end = p.get("end").getAsLong();
            JsonObject rec = new JsonObject();
            rec.addProperty("id", r.get("recordingId").getAsString());
            rec.addProperty("channelId", r.get("channelId").getAsLong());
            rec.addProperty("programId", r.get("programId").getAsLong());
            rec.addProperty("recordingType", "NETWORK_PVR");
            rec.addProperty("title", p.get("title").getAsString());
            rec.addProperty("startTime", date(start));
            rec.addProperty("endTime", date(end));
            if (start <= now) {
                rec.addProperty("playableFrom", date(start));
            }
            rec.addProperty("durationSeconds", (end - start) / 1000);
            rec.addProperty("startEarlySeconds", 0);
            rec.addProperty("finishLateSeconds", 0);
            rec.addProperty("minimumAge", p.get("minimumAge").getAsInt());
            JsonObject entry = new JsonObject();
            entry.addProperty("id", r.get("id").getAsLong());
            entry.addProperty("status", now < start ? "SCHEDULED" : now < end ? "RECORDING" : "RECORDED");
            entry.add("recording", rec);
            list.add(entry);
        }
        return list;
    }

    /** Checks the request in the order channel, program, program on channel; answers 201 with Location. */
    private Object schedule(HttpExchange ex, Customer c, JsonObject request, String base) {
        long channelId = request.get("channelId").getAsLong();
        JsonObject channel = channels.get(channelId);
        if (channel == null) {
            throw new Answer(404, "channel-not-found", "channel not found: " + channelId);
        }
        if (!channel.get("recordable").getAsBoolean()) {
            throw new Answer(400, "channel-not-recordable", "channel " + channelId + " cannot be recorded");
        }
        String programId = request.has("programId") ? request.get("programId").getAsString() : "";
        JsonObject program = programId.matches("\\d+") ? programs.get(Long.parseLong(programId)) : null;
        if (program == null) {
            throw new Answer(404, "program-not-found", "program not found: " + programId);
        }
        if (program.get("stationId").getAsLong() != channel.get("epgStationId").getAsLong()) {
            throw new Answer(400, "program-not-on-channel", "program " + programId + " is not on channel " + channelId);
        }
        if (!program.get("recordable").getAsBoolean()) {
            throw new Answer(400, "program-not-recordable", "program " + programId + " cannot be recorded");
        }
        ex.getResponseHeaders().set("Location", base + "/auth/rs/recordings2/" + record(c, channelId, Long.parseLong(programId)).get("id").getAsLong());
        return CREATED;
    }

    /** The customer's recording of the program on the channel, made if there is none. */
    private JsonObject record(Customer c, long channelId, long programId) {
        for (JsonObject r : c.recordings.values()) {
            if (r.get("programId").getAsLong() == programId && r.get("channelId").getAsLong() == channelId) {
                return r;
            }
        }
        JsonObject recording = new JsonObject();
        recording.addProperty("id", nextId++);
        recording.addProperty("channelId", channelId);
        recording.addProperty("programId", programId);
        recording.addProperty("recordingId", channelId + "-" + programId);
        c.recordings.put(recording.get("id").getAsLong(), recording);
        return recording;
    }

    private Object byId(HttpExchange ex, Customer c, String method, String kind, String id, String action, String body, String base) {
        if (kind.equals("recordings2") && action == null && method.equals("DELETE")) {
            if (c.recordings.remove(Long.parseLong(id)) == null) {
                throw new Answer(404, "recording-not-found", "no recording " + id);
            }
            return null;
        }
        if (kind.equals("profiles/active/favoritelists") && action == null && method.equals("PUT")) {
            JsonObject list = JsonParser.parseString(body).getAsJsonObject();
            if (!c.favoriteLists.containsKey(Long.parseLong(id))) {
                throw new Answer(404, "favoritelist-not-found", "no favourite list " + id);
            }
            list.addProperty("id", Long.parseLong(id));
            c.favoriteLists.put(Long.parseLong(id), list);
            return list;
        }
        String session = ex.getRequestHeaders().getFirst("X-Playback-Session-Id");
        if ("/play".equals(action) && method.equals("GET") && session != null) {
            JsonElement info = kind.equals("recordings") ? recordingPlayInfo(c, id, base) : kind.equals("channels") ? channelPlayInfo(id, base) : null;
            if (info != null) {
                JsonObject lease = new JsonObject();
                lease.addProperty("path", kind + "/" + id);
                lease.addProperty("expires", System.currentTimeMillis() + LEASE_LIFETIME_MILLIS);
                lease.addProperty("heartbeats", 0);
                leases.put(session, lease);
                ex.getResponseHeaders().set("X-Playback-Lease-Lifetime", String.valueOf(LEASE_LIFETIME_MILLIS));
                return info;
            }
        }
        if ("/playing".equals(action) && session != null) {
            JsonObject lease = leases.get(session);
            if (lease == null || !lease.get("path").getAsString().equals(kind + "/" + id)
                    || lease.get("expires").getAsLong() < System.currentTimeMillis()) {
                leases.remove(session);
                throw new Answer(404, "lease-not-found", "no playback lease for " + kind + "/" + id);
            }
            if (method.equals("DELETE")) {
                leases.remove(session);
                return null;
            }
            if (method.equals("PUT")) {
                lease.addProperty("expires", System.currentTimeMillis() + LEASE_LIFETIME_MILLIS);
                lease.addProperty("heartbeats", lease.get("heartbeats").getAsInt() + 1);
                ex.getResponseHeaders().set("X-Playback-Lease-Lifetime", String.valueOf(LEASE_LIFETIME_MILLIS));
                return null;
            }
        }
        throw new Answer(404, "not-found", method + " " + kind + "/" + id + (action == null ? "" : action));
    }

    private JsonArray recordingPlayInfo(Customer c, String recordingId, String base) {
        for (JsonObject r : c.recordings.values()) {
            if (r.get("recordingId").getAsString().equals(recordingId)) {
                if (programs.get(r.get("programId").getAsLong()).get("start").getAsLong() > System.currentTimeMillis()) {
                    throw new Answer(403, "not-playable", "recording " + recordingId + " has not started");
                }
                JsonObject info = new JsonObject();
                info.addProperty("asset", recordingId);
                JsonObject format = new JsonObject();
                format.addProperty("name", "HLS");
                info.add("format", format);
                info.addProperty("url", base + "/media/recordings/" + recordingId + "/index.m3u8");
                JsonArray list = new JsonArray();
                list.add(info);
                return list;
            }
        }
        throw new Answer(404, "recording-not-found", "no recording " + recordingId);
    }

    private JsonObject channelPlayInfo(String channelId, String base) {
        JsonObject channel = channelId.matches("\\d+") ? channels.get(Long.parseLong(channelId)) : null;
        if (channel == null) {
            throw new Answer(404, "channel-not-found", "channel not found: " + channelId);
        }
        long now = System.currentTimeMillis();
        long station = channel.get("epgStationId").getAsLong();
        JsonObject nowNext = new JsonObject();
        nowNext.addProperty("stationId", station);
        for (JsonElement e : epg(station, now, Long.MAX_VALUE)) {
            JsonObject p = e.getAsJsonObject();
            String key = parse(p.get("startTime").getAsString()) <= now ? "currentProgramId" : "nextProgramId";
            if (!nowNext.has(key)) {
                nowNext.addProperty(key, p.get("id").getAsLong());
            }
        }
        JsonObject stream = new JsonObject();
        stream.addProperty("url", base + "/media/channels/" + channelId + "/index.m3u8");
        JsonArray streams = new JsonArray();
        streams.add(stream);
        JsonObject info = new JsonObject();
        info.add("streams", streams);
        info.addProperty("channelId", Long.parseLong(channelId));
        info.add("nowNext", nowNext);
        info.addProperty("requestTime", date(now));
        return info;
    }

    /** The programs of a station that overlap [from, to), by start time. */
    private JsonArray epg(long station, long from, long to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : programs.values()) {
            if (p.get("stationId").getAsLong() == station && p.get("end").getAsLong() > from && p.get("start").getAsLong() < to) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("start").getAsLong(), b.get("start").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            JsonObject r = new JsonObject();
            r.addProperty("id", p.get("id").getAsString());
            r.addProperty("title", p.get("title").getAsString());
            r.addProperty("shortText", p.get("title").getAsString());
            r.addProperty("longText", p.get("title").getAsString());
            r.addProperty("genre", "");
            r.addProperty("startTime", date(p.get("start").getAsLong()));
            r.addProperty("endTime", date(p.get("end").getAsLong()));
            r.addProperty("hasImage", false);
            r.addProperty("recordable", p.get("recordable").getAsBoolean());
            r.addProperty("minimumAge", p.get("minimumAge").getAsInt());
            list.add(r);
        }
        return list;
    }

    /**
     * customOptions answers lists, settings single values, and the property facade single values
     * inside "value". The statistics URL, unless set, is this server's /statistics.
     */
    private JsonObject properties(String path, Map<String, String> query, String base) {
        List<String> keys = new ArrayList<>();
        if (query.containsKey("json")) {
            JsonParser.parseString(query.get("json")).getAsJsonObject().getAsJsonArray("keys").forEach(k -> keys.add(k.getAsString()));
        } else if (query.containsKey("key")) {
            keys.add(query.get("key"));
        }
        JsonObject values = new JsonObject();
        for (String key : keys) {
            List<String> value = properties.get(key);
            if (value == null && key.equals("statistics.v2.url")) {
                value = List.of(base + "/statistics");
            }
            if (value == null) {
                continue;
            }
            if (path.equals("/rs/system/customOptions")) {
                JsonArray list = new JsonArray();
                value.forEach(list::add);
                values.add(key, list);
            } else {
                values.add(key, new JsonPrimitive(value.get(value.size() - 1)));
            }
        }
        if (path.equals("/rs/system/customOptions") || path.equals("/rs/system/settings")) {
            return values;
        }
        if (path.equals("/json-facade/CommonPropertyFacade.getStringProperties")) {
            JsonObject r = new JsonObject();
            r.add("value", values);
            return r;
        }
        throw new Answer(404, "not-found", path);
    }

    private static JsonObject lock(long channelId, boolean locked) {
        JsonObject lock = new JsonObject();
        lock.addProperty("channelId", channelId);
        lock.addProperty("locked", locked);
        return lock;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /** Percent-decoding only: a '+' stays a '+'. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    private static long parse(String date) {
        return DATE.parse(date, Instant::from).toEpochMilli();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null && bytes.length > 0) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
