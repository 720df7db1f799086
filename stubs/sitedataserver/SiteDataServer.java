/*
 * Stand-in for the site data server, which can't be had here: a small HTTP server on this machine
 * (127.0.0.1, a free port) that serves each kind of data of the sites in site-data.json (tapps,
 * settings, the user's data, albums, the site's info), a plain page for each tapp, the login page,
 * the albums' pictures and the radio stream, and keeps the push registrations it is sent.
 * SlitteDataService reads {address}/{siteId}/{kind}; point the setting PREF_SITE_DATA_URL at
 * address() and PREF_DEVICE_TOKEN_URL at address() + "/device". Used by the README's start
 * command and the tests.
 */
package sitedataserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class SiteDataServer {
    public static final Path DATA = Paths.get("stubs", "sitedataserver", "site-data.json");

    private final JsonObject m_sites;
    private final List<String> m_devices = new CopyOnWriteArrayList<>();
    private final ServicesStandIn m_services = new ServicesStandIn(this::address);
    private HttpServer m_server;

    public SiteDataServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            m_sites = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public SiteDataServer start() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", this::handle);
        m_services.register(m_server);
        m_server.start();
        return this;
    }

    public String address() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    /** The app's other outside servers, answered on the same address. */
    public ServicesStandIn services() {
        return m_services;
    }

    public void stop() {
        m_server.stop(0);
    }

    /** The site's data as served (a test may change it); null for a site that isn't there. */
    public JsonObject site(String siteId) {
        return m_sites.getAsJsonObject(siteId);
    }

    /** The push registrations (JSON) that POST /device was sent, oldest first. */
    public List<String> devices() {
        return m_devices;
    }

    /**
     * GET /{siteId}/{kind} gives that kind of the site's data (the user's data only with a user's
     * token); GET /{siteId}/tapp/{id} a page for the tapp, /{siteId}/login the login page,
     * /{siteId}/image/{n} a picture, /{siteId}/radio the radio stream; POST /device keeps a push
     * registration.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonObject site = path.length > 2 ? site(path[1]) : null;
        if (path.length == 2 && path[1].equals("device") && exchange.getRequestMethod().equals("POST")) {
            m_devices.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "application/json", "{}");
        } else if (site == null) {
            send(exchange, 404, "text/plain", "not found");
        } else if (path.length == 3 && path[2].equals("user") && exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, "text/plain", "no user");
        } else if (path.length == 3 && site.has(path[2])) {
            String json = site.get(path[2]).toString().replace("${server}", address());
            send(exchange, 200, "application/json", json);
        } else if (path.length == 4 && path[2].equals("tapp")) {
            send(exchange, 200, "text/html", "<html><body><h1>Tapp " + path[3] + "</h1></body></html>");
        } else if (path.length == 3 && path[2].equals("login")) {
            send(exchange, 200, "text/html", "<html><body><h1>Login</h1><form><input name=\"user\"><input name=\"password\" type=\"password\">"
                    + "<button>Log in</button></form></body></html>");
        } else if (path.length == 4 && path[2].equals("image")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = image.createGraphics();
            canvas.setColor(Color.getHSBColor(Math.floorMod(path[3].hashCode(), 12) / 12f, 0.6f, 0.8f));
            canvas.fillRect(0, 0, 64, 64);
            canvas.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (path.length == 3 && path[2].equals("radio")) {
            send(exchange, 200, "audio/wav", tone());
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** Ten seconds of a 440 Hz tone as a WAV file (8 kHz, 8 bit, mono). */
    private static byte[] tone() {
        int samples = 80000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
