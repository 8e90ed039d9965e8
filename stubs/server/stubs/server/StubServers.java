// Stand-in for the app's back-end servers, run inside the test JVM: the config server (http://api.example),
// the stats server (http://api.stats.example) and the VPN API (https://api.vpn-service.example).
// They answer from the data files in stubs/server-data; stubs/hosts maps their names to these loopback addresses.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    private static final String DATA = "stubs/server-data/";
    private static final String UNKNOWN_APP = "{\"code\":404,\"message\":\"unknown app\",\"result\":null}";

    // Robolectric loads test classes again in its own class loader; every copy shares the state of the system class loader's copy.
    private static final Class<?> HOME = home();

    /** Bodies (AdData JSON) the stats server received, oldest first. */
    public static final List<String> statsUploads = shared("statsUploads", Collections.synchronizedList(new ArrayList<String>()));
    /** Bodies of the connect logs the VPN API received, oldest first. */
    public static final List<String> connectLogs = shared("connectLogs", Collections.synchronizedList(new ArrayList<String>()));
    /** While true the VPN API answers every request with 503 "service unavailable". */
    public static final AtomicBoolean vpnApiDown = shared("vpnApiDown", new AtomicBoolean());
    private static final Map<String, String> overrides = shared("overrides", new ConcurrentHashMap<String, String>());
    private static final AtomicBoolean started = shared("started", new AtomicBoolean());

    private StubServers() {
    }

    /** Answers every request to this path (e.g. "/v1/app/mobile/conf", no query), on any of the servers, with this body. */
    public static void override(String path, String json) {
        overrides.put(path, json);
    }

    /** Drops the overrides and the received bodies, and brings the VPN API back up. */
    public static void reset() {
        overrides.clear();
        statsUploads.clear();
        connectLogs.clear();
        vpnApiDown.set(false);
    }

    /** Starts the three servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started.get()) return;
        try {
            HttpServer config = HttpServer.create();
            if (bind(config, "127.0.0.2", 80)) serve(config, false, StubServers::config);
            HttpServer stats = HttpServer.create();
            if (bind(stats, "127.0.0.3", 80)) serve(stats, false, StubServers::stats);
            HttpsServer vpn = HttpsServer.create();
            if (bind(vpn, "127.0.0.4", 443)) {
                vpn.setHttpsConfigurator(new HttpsConfigurator(tls()));
                serve(vpn, true, StubServers::vpn);
            }
            started.set(true);
        } catch (Exception e) {
            throw new IllegalStateException("stub servers did not start", e);
        }
    }

    private static String config(String path, String body) throws IOException {
        JsonElement appId = JsonParser.parseString(body).getAsJsonObject().get("appId");
        Path file = Paths.get(DATA + "config/" + (appId == null || appId.isJsonNull() ? "" : appId.getAsString()) + ".json");
        if (!Files.isRegularFile(file)) return UNKNOWN_APP;
        JsonElement result = read(file).getAsJsonObject().get(path);
        return result == null ? null : entity(0, "ok", result);
    }

    private static String stats(String path, String body) {
        if (!path.equals("/v1/user/count")) return null;
        statsUploads.add(body);
        return "{\"code\":0,\"message\":\"ok\"}";
    }

    private static String vpn(String path, String body) throws IOException {
        if (path.equals("/app/api/v1/c03/c0002")) {
            connectLogs.add(body);
            return entity(2000, "ok", null);
        }
        JsonArray servers = read(Paths.get(DATA + "vpn-servers.json")).getAsJsonArray();
        if (path.equals("/app/api/v1/c03/c0001")) return entity(2000, "ok", servers);
        if (!path.startsWith("/app/api/v1/c03/c0001/")) return null;
        String id = path.substring("/app/api/v1/c03/c0001/".length());
        for (JsonElement e : servers) {
            JsonObject server = e.getAsJsonObject();
            if (server.get("id").getAsString().equals(id)) {
                JsonObject info = new JsonObject();
                info.add("id", server.get("id"));
                info.add("name", server.get("name"));
                info.add("gateway", server.get("host"));
                return entity(2000, "ok", info);
            }
        }
        return entity(4004, "server not found", null);
    }

    private interface Answer {
        /** The JSON body to answer with, or null for 404. */
        String answer(String path, String body) throws IOException;
    }

    private static void serve(HttpServer server, boolean vpn, Answer answer) throws InterruptedException {
        server.createContext("/", exchange -> {
            int status = 200;
            String out;
            try {
                String path = exchange.getRequestURI().getPath();
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if (vpn && vpnApiDown.get()) {
                    status = 503;
                    out = "service unavailable";
                } else {
                    out = overrides.containsKey(path) ? overrides.get(path) : answer.answer(path, body);
                    if (out == null) {
                        status = 404;
                        out = "not found";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = "server error: " + e;
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // The server's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** False when the address is taken, i.e. an earlier start (in another class loader of this JVM) serves it. */
    private static boolean bind(HttpServer server, String host, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress(host, port), 0);
            return true;
        } catch (BindException e) {
            return false;
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls", "target/stub-tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        // The sandbox's first provider (Conscrypt): the JDK's own TLS engine breaks while Conscrypt answers its EC/XDH look-ups.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static String entity(int code, String message, JsonElement result) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"result\":" + (result == null ? "null" : result.toString()) + "}";
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Class<?> home() {
        try {
            return Class.forName(StubServers.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServers.class;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String field, T own) {
        if (HOME == StubServers.class) return own;
        try {
            java.lang.reflect.Field f = HOME.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            return own;
        }
    }
}
