/*
 * Stand-in for the app's other outside servers, which can't be had here: a site's design and icon,
 * the user settings (QR-login lifetime), the push settings, the smart client list and its servers,
 * the version check, the account service, the BLE lock backend, the e-bike vehicle and garage door
 * servers, the picture and file uploads, the token invalidation and Airdentify. It answers on the
 * site data stand-in's address (SiteDataServer registers it) from the data in services.json and
 * keeps what it is sent; settings() gives the app's setting for each address, pointing here.
 */
package sitedataserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ServicesStandIn {
    public static final Path DATA = Paths.get("stubs", "sitedataserver", "services.json");

    private interface Answer {
        void answer(HttpExchange exchange, String[] path, byte[] body) throws IOException;
    }

    private final JsonObject m_data;
    private final Supplier<String> m_address;
    private final Map<String, List<String>> m_received = new ConcurrentHashMap<>();
    private final Map<String, byte[]> m_files = new ConcurrentHashMap<>();

    ServicesStandIn(Supplier<String> address) throws IOException {
        m_address = address;
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            m_data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The app's setting for each address that these servers stand in for, pointing here. */
    public Map<String, String> settings() {
        String server = m_address.get();
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("PREF_SITE_DESIGN_URL", server + "/redirect/v0.5/");
        settings.put("PREF_SITE_ICON_URL", server + "/storage/");
        settings.put("PREF_USER_SETTINGS_URL", server + "/v2/usersettings");
        settings.put("PREF_PUSH_SETTINGS_URL", server + "/push/settings");
        settings.put("PREF_MYCHAYNS_PUSH_URL", server + "/push/sites");
        settings.put("PREF_SMART_CLIENT_URL", server + "/DavidAdministration/WebAccess/all");
        settings.put("PREF_VERSION_CHECK_URL", server + "/ClientVersion/v1.0/check");
        settings.put("PREF_ACCOUNT_API_URL", server + "/account-api/");
        settings.put("PREF_LOCK_BACKEND_URL", server + "/RemoteLockBackend/v1.0/lock/");
        settings.put("PREF_IWEECH_STATUS_URL", server + "/vehicle/api/7/id");
        settings.put("PREF_GARAGE_DOOR_URL", server + "/eSharingBackend/door");
        settings.put("PREF_IMAGE_UPLOAD_URL", server + "/upload/image");
        settings.put("PREF_FILE_UPLOAD_URL", server + "/upload/file");
        settings.put("PREF_INVALIDATE_TOKEN_URL", server + "/v2/token");
        settings.put("PREF_AIRDENTIFY_URL", server + "/airdentify/range");
        return settings;
    }

    /** The data the servers answer from; a test may change it. */
    public JsonObject data() {
        return m_data;
    }

    /** What was sent to this path (a body, or the bearer token of a request without one), oldest first. */
    public List<String> received(String path) {
        return m_received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>());
    }

    void register(HttpServer server) {
        on(server, "/redirect/", this::design);
        on(server, "/storage/", this::icon);
        on(server, "/v2/usersettings", this::userSettings);
        on(server, "/push/", this::accept);
        on(server, "/DavidAdministration/", (exchange, path, body) -> sendJson(exchange, 200,
                m_data.getAsJsonObject("smartClient").get("servers").toString().replace("${server}", m_address.get())));
        on(server, "/smartclient/", this::smartClient);
        on(server, "/ClientVersion/", (exchange, path, body) -> sendJson(exchange, 200, m_data.get("clientVersion").toString()));
        on(server, "/account-api/", this::account);
        on(server, "/RemoteLockBackend/", this::lock);
        on(server, "/vehicle/", (exchange, path, body) -> sendFound(exchange, m_data.getAsJsonObject("vehicles").get(path[path.length - 1])));
        on(server, "/eSharingBackend/", this::accept);
        on(server, "/upload/", this::upload);
        on(server, "/files/", (exchange, path, body) -> {
            byte[] file = m_files.get(exchange.getRequestURI().getPath());
            send(exchange, file != null ? 200 : 404, "application/octet-stream", file != null ? file : new byte[0]);
        });
        on(server, "/v2/token", this::accept);
        on(server, "/airdentify/", (exchange, path, body) -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                m_data.add("airdentify", JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
            }
            sendJson(exchange, 200, m_data.get("airdentify").toString());
        });
    }

    /** Keeps what each request other than GET sends, then answers it; a fault in the data answers 500. */
    private void on(HttpServer server, String prefix, Answer answer) {
        server.createContext(prefix, exchange -> {
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String path = exchange.getRequestURI().getPath();
                if (!"GET".equals(exchange.getRequestMethod())) {
                    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                    received(path).add(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : String.valueOf(authorization));
                }
                answer.answer(exchange, path.split("/"), body);
            } catch (RuntimeException e) {
                sendJson(exchange, 500, "{\"error\":\"" + e + "\"}");
            }
        });
    }

    private void accept(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        sendJson(exchange, 200, "{}");
    }

    /** GET /redirect/v0.5/{siteId}/locationsettings/raw: the site's design. */
    private void design(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        JsonElement design = path.length > 3 ? m_data.getAsJsonObject("designs").get(path[3]) : null;
        JsonObject answer = new JsonObject();
        answer.add("design", design);
        sendFound(exchange, design != null ? answer : null);
    }

    /** GET /storage/{siteId}/Images/icon-57.png: a 57 px square in the site's colour. */
    private void icon(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        JsonElement design = path.length > 2 ? m_data.getAsJsonObject("designs").get(path[2]) : null;
        if (design == null) {
            sendJson(exchange, 404, "{}");
            return;
        }
        int rgb = Integer.parseInt(design.getAsJsonObject().get("color").getAsString(), 16);
        BufferedImage image = new BufferedImage(57, 57, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 57; x++) {
            for (int y = 0; y < 57; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** GET /v2/usersettings: the user's settings; POST sets the members it sends. */
    private void userSettings(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        JsonObject settings = m_data.getAsJsonObject("userSettings");
        if ("POST".equals(exchange.getRequestMethod())) {
            for (Map.Entry<String, JsonElement> member : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                settings.add(member.getKey(), member.getValue());
            }
        }
        sendJson(exchange, 200, settings.toString());
    }

    /** GET /smartclient/{serverId}/v1.0/me: the user, when the server grants the user access (else 401). */
    private void smartClient(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        JsonArray access = m_data.getAsJsonObject("smartClient").getAsJsonObject("access").getAsJsonArray(path[2]);
        String personId = personOf(exchange);
        if (access == null || personId == null || !access.contains(new JsonPrimitive(personId))) {
            sendJson(exchange, 401, "{}");
            return;
        }
        sendJson(exchange, 200, "{\"personId\":\"" + personId + "\"}");
    }

    /** GET /account-api/account[?rfid=…|?personId=…]: the account, by default the token's person's. */
    private void account(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String key = "personId";
        String value = personOf(exchange);
        if (query != null && query.contains("=")) {
            key = query.substring(0, query.indexOf('='));
            value = query.substring(query.indexOf('=') + 1);
        }
        sendFound(exchange, find(m_data.getAsJsonArray("accounts"), key, value));
    }

    /**
     * POST /RemoteLockBackend/v1.0/lock/{id|name}/{value}/open[?setUnlockKey=true]: the lock's type
     * and unlock key, and with setUnlockKey a new key, which is the lock's key from then on; 401
     * for a lock it doesn't know.
     */
    private void lock(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        JsonObject lock = path.length > 5 ? find(m_data.getAsJsonArray("locks"), path[4], path[5]) : null;
        if (lock == null) {
            send(exchange, 401, "text/plain", "unknown lock".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("deviceType", lock.get("deviceType"));
        answer.add("unlockKey", lock.get("unlockKey"));
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.contains("setUnlockKey=true")) {
            String newKey = UUID.randomUUID().toString().substring(0, 8);
            answer.addProperty("newUnlockKey", newKey);
            lock.addProperty("unlockKey", newKey);
        }
        sendJson(exchange, 200, answer.toString());
    }

    /** POST /upload/{image|file} (multipart): keeps the file and answers its address ({"url": …}). */
    private void upload(HttpExchange exchange, String[] path, byte[] body) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int contentStart = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (contentStart > 0 && name.find() && name.start() < contentStart) {
                String stored = "/files/" + (m_files.size() + 1) + "/" + name.group(1);
                m_files.put(stored, part.substring(contentStart + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                JsonObject answer = new JsonObject();
                answer.addProperty("url", m_address.get() + stored);
                sendJson(exchange, 200, answer.toString());
                return;
            }
        }
        sendJson(exchange, 400, "{\"error\":\"no file\"}");
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            JsonElement member = item.getAsJsonObject().get(key);
            if (member != null && member.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The PersonID of the request's bearer token (a JWT), or null. */
    private static String personOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] token = authorization != null ? authorization.replace("Bearer ", "").split("\\.") : new String[0];
        try {
            JsonElement id = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("PersonID");
            return id != null ? id.getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void sendFound(HttpExchange exchange, JsonElement found) throws IOException {
        sendJson(exchange, found != null ? 200 : 404, found != null ? found.toString() : "{}");
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
