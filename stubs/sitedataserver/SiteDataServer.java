/*
 * Stand-in for the site data server, which can't be had here: a small HTTP server on this machine
 * (127.0.0.1, a free port) that serves the tapps of the sites in site-data.json, and a plain page
 * for each tapp. SlitteDataService reads {address}/{siteId}/tapps; point the setting
 * PREF_SITE_DATA_URL at address(). Used by the README's start command and the tests.
 */
package sitedataserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SiteDataServer {
    public static final Path DATA = Paths.get("stubs", "sitedataserver", "site-data.json");

    private final JsonObject m_sites;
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

    /** GET /{siteId}/tapps gives the site's tapp groups; GET /{siteId}/tapp/{id} a page for the tapp. */
    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonElement site = path.length > 2 ? m_sites.get(path[1]) : null;
        if (site != null && path.length == 3 && path[2].equals("tapps")) {
            String json = site.toString().replace("${server}", address());
            send(exchange, 200, "application/json", json);
        } else if (site != null && path.length == 4 && path[2].equals("tapp")) {
            send(exchange, 200, "text/html", "<html><body><h1>Tapp " + path[3] + "</h1></body></html>");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
