package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's servers: one small working back end on a loopback port, started by tests
 * and by the start command. It keeps its own state and computes each answer from it.
 *
 * The app finds it through the system property cyvozo.backend (BackendOrigin), set to origin().
 * Calls come in by path; an endpoint is registered under the host-table key the app uses and the
 * path it answers on, so the service info that the app fetches lists every key with a URL on this
 * back end. Each part adds its calls with {@link #route}, in a file of its own whose install
 * {@link #installParts} calls; {@link #startAll} starts a back end with all of them.
 *
 * Answers use the app's envelope: {"dm_error": 0, ...} on success, a nonzero dm_error and an
 * error_msg otherwise.
 */
public final class Backend {

    /** One request as an endpoint sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The body's bytes as sent (an uploaded file). */
        public final byte[] bytes;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, String body, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.bytes = bytes;
        }

        public String param(String name) {
            return query.get(name);
        }

        /** The body as a JSON object, or an empty one when it is not JSON. */
        public JsonObject json() {
            try {
                JsonElement element = GSON.fromJson(body, JsonElement.class);
                return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** An endpoint: the answer object (serialized to JSON) or a {@link Raw} for other content. */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** Bytes answered as they are. */
    public static final class Raw {
        final int status;
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this(200, bytes, contentType);
        }

        public Raw(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** An answer with a nonzero dm_error. */
    public static final class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new Gson();

    private static final String[] HOST_NAMES = {"App", "H5", "Main", "TestApp", "TestH5", "Upload", "Pay"};

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** host-table key -> path, in the order they were registered */
    private final Map<String, String> keys = java.util.Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> appConfig = new ConcurrentHashMap<>();
    private final Map<String, int[]> switches = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final AtomicInteger serviceInfoVersion = new AtomicInteger(1);
    private final AtomicInteger imageIds = new AtomicInteger(1);
    /** path -> {calls still to slow down, delay in ms} */
    private final Map<String, long[]> slowLeft = new ConcurrentHashMap<>();

    /** The parts' files installed by installParts, by class. */
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();

    private HttpServer server;
    private ConnServer connServer;

    public Backend() {
        route("LIVE_SERVICEINFO", "/serviceinfo/info", this::serviceInfo);
        route("APPCONFIG_GET_RAW", "/api/appconfig/get_raw", this::appConfig);
        route("LINK_TIME_GETCONFIG", "/api/link/getconfig", this::connConfig);
        endpoints.put("/files", call -> file(call));
        // The image scaler answers the picture its url names (that url may itself be the scaler's) from the
        // files, as kept, unscaled; a url that is not one of the files answers 404.
        endpoints.put("/imageproxy2/dimgm/scaleImage", call -> {
            String url = call.param("url");
            while (url != null && url.contains("/imageproxy2/dimgm/scaleImage?")) {
                url = parseQuery(url.substring(url.indexOf('?') + 1)).get("url");
            }
            String path = url != null && url.startsWith(origin() + "/files/") ? url.substring(origin().length()) : "/files/";
            return file(new Call(call.method, path, call.query, call.headers, call.body, call.bytes));
        });
        // An uploaded picture (a portrait, an album photo, a chat picture...) is kept as a file; its url is answered.
        route("IMAGE_UPLOAD", "/upload/image", call -> {
            Map<String, Object> answer = ok();
            answer.put("url", putFile("image_" + imageIds.getAndIncrement() + ".jpg", call.bytes));
            return answer;
        });
        switches.put("network_diagnose", new int[]{1, 1});
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the HTTP side and the long connection on loopback; port 0 picks free ports. */
    public synchronized Backend start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        connServer = new ConnServer(this).start(loopback, 0);
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (connServer != null) {
            connServer.stop();
            connServer = null;
        }
    }

    /** The origin the app is pointed at, e.g. http://127.0.0.1:41234. */
    public String origin() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** host:port of the long connection. */
    public String connAddress() {
        return connServer.address();
    }

    public ConnServer conn() {
        return connServer;
    }

    /** Points the app at this back end (the setting BackendOrigin reads). */
    public Backend install() {
        System.setProperty("cyvozo.backend", origin());
        return this;
    }

    /**
     * Starts a back end on the given port (0: a free one) with every part's calls installed, as the
     * start command runs it.
     */
    public static Backend startAll(int port) throws IOException {
        return new Backend().start(port).installParts();
    }

    /**
     * Installs the calls of every part's file (the accounts, home feed, live rooms, mic links and
     * PK, audio rooms, gifts, private chat, short videos, the client services, the tracking upload and the city areas); part(type)
     * gives each one's state. Must run after start.
     */
    public synchronized Backend installParts() {
        Users users = Users.install(this);
        HomeFeed feed = HomeFeed.install(this);
        final Rooms rooms = Rooms.install(this, feed);
        RoomLinks links = RoomLinks.install(this);
        final AudioRooms audio = AudioRooms.install(this);
        // The live room, multi-live and the audio club all ask LIVE_LINK_LIST for a room's mic
        // applies: one URL that answers from the audio rooms when the id names one of them.
        final Endpoint liveLinkList = endpoints.get("/api/live/link/list");
        final Endpoint audioLinkList = endpoints.get("/api/audio/link/apply_list");
        route("LIVE_LINK_LIST", "/api/link/list", call -> {
            String id = AudioRooms.arg(call, "id");
            if (id == null || id.isEmpty()) {
                id = AudioRooms.arg(call, "liveid");
            }
            return id != null && audio.room(id) != null ? audioLinkList.answer(call) : liveLinkList.answer(call);
        });
        Gifts gifts = Gifts.install(this);
        PrivateChat chat = PrivateChat.install(this);
        ShortVideos videos = ShortVideos.install(this, users);
        ClientServices services = ClientServices.install(this);
        Tracks tracks = Tracks.install(this);
        CityAreas cityAreas = CityAreas.install(this);
        Accompaniments accompaniments = Accompaniments.install(this);
        // A room chat sent on the long connection ("c.ch", with the room's liveid) is said in that room.
        connServer.onMessage("c.ch", (uid, message) -> {
            if (!message.has("liveid") || !message.has("c")) {
                return;
            }
            try {
                rooms.say(message.get("liveid").getAsString(), uid, message.get("c").getAsString());
            } catch (Failure notALiveRoom) {
                // a room this back end doesn't hold: nobody to tell
            }
        });
        for (Object part : new Object[]{users, feed, rooms, links, audio, gifts, chat, videos, services, tracks, cityAreas, accompaniments}) {
            parts.put(part.getClass(), part);
        }
        return this;
    }

    /** The state of one part installed by installParts, e.g. part(HomeFeed.class); null if not installed. */
    public <T> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend backend = startAll(port);
        System.out.println("backend " + backend.origin() + " conn " + backend.connAddress());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- state

    /** Registers an endpoint under its host-table key and path. */
    public void route(String key, String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        keys.put(key, path);
        serviceInfoVersion.incrementAndGet();
    }

    public void setAppConfig(String key, String value) {
        appConfig.put(key, value);
    }

    /** Sets a switch: its value for guests (default) and for logged-in users (switch). */
    public void setSwitch(String name, int defaultValue, int loggedInValue) {
        switches.put(name, new int[]{defaultValue, loggedInValue});
        serviceInfoVersion.incrementAndGet();
    }

    /** Serves content at /files/name. */
    public String putFile(String name, byte[] content) {
        files.put(name, content);
        return origin() + "/files/" + name;
    }

    /** The next n calls of path wait the given time before they are answered. */
    public void slowNext(String path, int n, long millis) {
        slowLeft.put(path, new long[]{n, millis});
    }

    /** Paths of the calls received so far, with their query. */
    public List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    public int count(String path) {
        int n = 0;
        for (String entry : requestLog) {
            if (entry.equals(path) || entry.startsWith(path + "?")) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- the back end's own calls

    private Object serviceInfo(Call call) {
        List<Map<String, Object>> servers = new ArrayList<>();
        synchronized (keys) {
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                Map<String, Object> server = new LinkedHashMap<>();
                server.put("key", entry.getKey());
                server.put("url", origin() + entry.getValue());
                servers.add(server);
            }
        }
        List<Map<String, Object>> switchList = new ArrayList<>();
        for (Map.Entry<String, int[]> entry : switches.entrySet()) {
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("name", entry.getKey());
            model.put("default", entry.getValue()[0]);
            model.put("switch", entry.getValue()[1]);
            switchList.add(model);
        }
        String md5 = md5(GSON.toJson(servers) + GSON.toJson(switchList));
        Map<String, Object> answer = ok();
        answer.put("md5", md5);
        answer.put("logid", "log-" + serviceInfoVersion.get());
        answer.put("servers", servers);
        answer.put("switchs", switchList);
        return answer;
    }

    private Object appConfig(Call call) throws Failure {
        String key = call.param("key");
        if (key == null || key.isEmpty()) {
            throw new Failure(400, "missing key");
        }
        Map<String, Object> answer = ok();
        if ("switch_ym".equals(key)) {
            Map<String, String> hosts = new LinkedHashMap<>();
            for (String name : HOST_NAMES) {
                hosts.put(name, origin());
            }
            answer.put("data", hosts);
            return answer;
        }
        String value = appConfig.get(key);
        if (value == null && "network_diagnose_config_android_cj".equals(key)) {
            value = diagnoseConfig();
        }
        if (value == null) {
            throw new Failure(404, "no config for " + key);
        }
        // A config that is a JSON object is answered as that object (the monitor reads data.config), other values as text.
        JsonElement parsed;
        try {
            parsed = com.google.gson.JsonParser.parseString(value);
        } catch (RuntimeException e) {
            parsed = null;
        }
        answer.put("data", parsed != null && parsed.isJsonObject() ? parsed : value);
        return answer;
    }

    /** The network check's config: ping, trace and download against this back end. */
    private String diagnoseConfig() {
        InetSocketAddress address = server.getAddress();
        files.putIfAbsent("diagnose.bin", new byte[64 * 1024]);
        Map<String, Object> download = new LinkedHashMap<>();
        download.put("url", origin() + "/files/diagnose.bin");
        download.put("max_speed", 0);
        download.put("max_data_size", 64 * 1024);
        download.put("max_duration", 10);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("ping_list", java.util.Collections.singletonList(address.getAddress().getHostAddress()));
        config.put("ping_times", 3);
        config.put("ping_interval", 200);
        config.put("cpu_freq", 0);
        config.put("trace_route_list", java.util.Collections.singletonList(origin()));
        config.put("http_download_list", java.util.Collections.singletonList(download));
        return GSON.toJson(config);
    }

    private Object connConfig(Call call) {
        Map<String, Object> answer = ok();
        List<String> ua = new ArrayList<>();
        ua.add(connAddress());
        answer.put("uaip", ua);
        List<Map<String, Object>> slots = new ArrayList<>();
        for (int slot = 0; slot < 2; slot++) {
            Map<String, Object> sa = new LinkedHashMap<>();
            sa.put("slot", slot);
            sa.put("ip", ua);
            slots.add(sa);
        }
        answer.put("slot_saip", slots);
        answer.put("rsa_key", GSON.fromJson(connServer.rsaKeyJson(), Map.class));
        answer.put("uaconnect_timeout", 5000);
        answer.put("saconnect_timeout", 5000);
        return answer;
    }

    Object file(Call call) {
        String name = call.path.substring("/files/".length());
        byte[] content = files.get(name);
        if (content == null) {
            return new Raw(404, ("no file " + name).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        return new Raw(content, "application/octet-stream");
    }

    public static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("dm_error", 0);
        answer.put("error_msg", "");
        return answer;
    }

    // ---------------------------------------------------------------- HTTP

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requestLog.add(rawQuery == null ? path : path + "?" + rawQuery);
            long[] slow = slowLeft.get(path);
            long delay = 0;
            if (slow != null) {
                synchronized (slow) {
                    if (slow[0] > 0) {
                        slow[0]--;
                        delay = slow[1];
                    }
                }
            }
            if (delay > 0) {
                Thread.sleep(delay);
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null && path.startsWith("/files/")) {
                endpoint = endpoints.get("/files");
            }
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = parseQuery(rawQuery);
            byte[] bytes = gunzipIfZipped(readAll(exchange.getRequestBody()));
            String body = new String(bytes, StandardCharsets.UTF_8);
            if (body.startsWith("{") || body.startsWith("[") || body.isEmpty()) {
                // a JSON or empty body; form bodies add their fields to the query
            } else if (body.contains("=")) {
                query.putAll(parseQuery(body));
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                headers.put(entry.getKey().toLowerCase(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
            }
            Call call = new Call(exchange.getRequestMethod(), path, query, headers, body, bytes);
            Object answer;
            try {
                answer = endpoint.answer(call);
            } catch (Failure failure) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("dm_error", failure.code);
                error.put("error_msg", failure.getMessage());
                answer = error;
            }
            if (answer instanceof Raw) {
                send(exchange, ((Raw) answer).status, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException notEncoded) {
                // a pair that does not decode (a binary body, such as an uploaded picture) is kept as sent
                query.put(name, value);
            }
        }
        return query;
    }

    /** A gzip body (the tracking upload sends one) is read as what it holds. */
    private static byte[] gunzipIfZipped(byte[] bytes) throws IOException {
        if (bytes.length < 2 || (bytes[0] & 0xff) != 0x1f || (bytes[1] & 0xff) != 0x8b) {
            return bytes;
        }
        try (InputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(bytes))) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
