/*
 * Stand-in for the app's backend, which can't be had here: one HTTPS server (a self-signed key whose
 * certificate names both hosts; the JVM trusts it through -Djavax.net.ssl.trustStore) answering
 * every MusicApi endpoint on the user port (8481) and the youtube port (8485) from the catalogue
 * file stubs/catalogue.json. The app reaches it through the hosts file stubs/hosts
 * (-Djdk.net.hosts.file), which maps both host names to 127.0.0.1.
 */
package com.norrebex.music.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public static final int USER_PORT = 8481;
    public static final int YOUTUBE_PORT = 8485;

    private static BackendServer running;

    /** Settings of the version check: the latest version code and whether it must be installed. */
    public volatile String latestVersionCode = "1";
    public volatile boolean forceUpdate = false;
    /** When false, the user (or youtube) endpoints answer with a failing status. */
    public volatile boolean userAvailable = true;
    public volatile boolean youtubeAvailable = true;
    /** When true, every endpoint answers 503. */
    public volatile boolean down = false;
    /** When set, searches for this keyword answer 503, as a backend failing midway would. */
    public volatile String failingKeyword;

    /** Accounts by id, each with the area it was given. */
    public final Map<String, String> accounts = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();

    private final JsonObject catalogue;
    private final List<HttpsServer> servers = new ArrayList<>();

    public BackendServer(File catalogueFile) throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(catalogueFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The server of this JVM, started on first use. */
    public static synchronized BackendServer shared() throws Exception {
        if (running == null) {
            BackendServer server = new BackendServer(new File("stubs/catalogue.json"));
            server.start(new File("stubs/server/stub.p12"));
            running = server;
        }
        return running;
    }

    public void start(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : new int[]{USER_PORT, YOUTUBE_PORT}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        // The body is parsed second, so its values overwrite query values of the same name.
        params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        JsonObject answer;
        synchronized (this) {
            answer = answer(path, params);
        }
        // This check comes after answer(), so state changes it makes, such as a new account, still
        // happen when the reply is 503.
        boolean failing = down || (failingKeyword != null && failingKeyword.equals(params.get("keyword")));
        if (answer == null || failing) {
            // An unknown path (null answer) gives 404, a forced failure gives 503 even on known
            // paths, and -1 sends no body.
            exchange.sendResponseHeaders(failing ? 503 : 404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject answer(String path, Map<String, String> params) {
        JsonObject json = new JsonObject();
        // With userAvailable off, every non-youtube path fails before matching, the version check
        // included.
        if (!userAvailable && !path.startsWith("/youtube/")) {
            json.addProperty("status", "FAIL");
        } else if (path.equals("/user/api/new/musicappm")) {
            // Ids count up from acc1 by map size, every account gets area TW, and nothing is
            // saved, so a new JVM starts again at acc1.
            String account = "acc" + (accounts.size() + 1);
            accounts.put(account, "TW");
            json.addProperty("status", "OK");
            json.addProperty("account", account);
            json.addProperty("area", accounts.get(account));
        } else if (path.startsWith("/user/api/update/musicappm/")) {
            json.addProperty("status", "OK");
        } else if (path.equals("/user/api/login/AA")) {
            String account = params.get("account");
            if (account != null && accounts.containsKey(account)) {
                // A repeat login replaces its entry without growing the map: acc1 gets
                // token-acc1-1, then token-acc1-2, and acc2 next gets token-acc2-2.
                String token = "token-" + account + "-" + (tokens.size() + 1);
                tokens.put(account, token);
                json.addProperty("status", "OK");
                json.addProperty("token", token);
            } else {
                json.addProperty("status", "FAIL");
            }
        } else if (path.equals("/user/api/comm/musicappm")) {
            // The common endpoint answers an empty object.
        } else if (path.equals("/app/api/ver/musicappm")) {
            json.addProperty("status", "OK");
            json.addProperty("updateFlag", forceUpdate ? "TRUE" : "FALSE");
            json.addProperty("versionCode", latestVersionCode);
        } else if (!youtubeAvailable && path.startsWith("/youtube/")) {
            json.addProperty("status", "FAIL");
        } else if (path.equals("/youtube/api/list/AA")) {
            return search(params.get("keyword"), params.get("etag"), params.get("attr"));
        } else if (path.equals("/youtube/para/singer/AA")) {
            // The singers offered are those the playlists name, so each has at least one playlist.
            JsonArray singers = new JsonArray();
            List<String> offered = new ArrayList<>();
            String name = params.getOrDefault("name", "");
            for (com.google.gson.JsonElement playlist : catalogue.getAsJsonArray("playlists")) {
                String singer = playlist.getAsJsonObject().get("singer").getAsString();
                if (!name.isEmpty() && singer.contains(name) && !offered.contains(singer)) {
                    offered.add(singer);
                    JsonObject item = new JsonObject();
                    item.addProperty("name", singer);
                    singers.add(item);
                }
            }
            json.addProperty("status", "OK");
            json.add("singers", singers);
        } else if (path.equals("/youtube/para/lang/AA")) {
            json.addProperty("status", "OK");
            json.add("items", catalogue.getAsJsonArray("types"));
        } else {
            return null;
        }
        return json;
    }

    /**
     * The playlists whose name, description, singer or type holds the keyword, those of the liked
     * types (attr) first; the etag picks the playlist whose videos come back, else the first.
     */
    private JsonObject search(String keyword, String etag, String attr) {
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<String> liked = attr == null || attr.isEmpty() ? new ArrayList<>() : List.of(attr.split(","));
        List<JsonObject> hits = new ArrayList<>();
        for (com.google.gson.JsonElement element : catalogue.getAsJsonArray("playlists")) {
            JsonObject p = element.getAsJsonObject();
            String text = (p.get("name").getAsString() + " " + p.get("desc").getAsString() + " "
                    + p.get("singer").getAsString() + " " + p.get("type").getAsString()).toLowerCase(Locale.ROOT);
            // An empty or missing keyword matches nothing, so the reply has no playlists, empty
            // items and the keyword, possibly null, as name and desc.
            if (!key.isEmpty() && text.contains(key)) {
                hits.add(p);
            }
        }
        // false sorts before true, hence the negation, and the stable sort keeps catalogue order
        // within each group.
        hits.sort((a, b) -> Boolean.compare(!liked.contains(a.get("type").getAsString()),
                !liked.contains(b.get("type").getAsString())));
        JsonObject json = new JsonObject();
        json.addProperty("status", "OK");
        JsonArray playlists = new JsonArray();
        JsonObject chosen = hits.isEmpty() ? null : hits.get(0);
        for (JsonObject p : hits) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"name", "desc", "singer", "etag", "thumbnail"}) {
                item.add(field, p.get(field));
            }
            playlists.add(item);
            // An etag matching no hit leaves the first hit chosen, and the reply's etag then names
            // that one.
            if (p.get("etag").getAsString().equals(etag)) {
                chosen = p;
            }
        }
        json.add("playlists", playlists);
        json.add("items", chosen == null ? new JsonArray() : chosen.getAsJsonArray("videos"));
        json.addProperty("etag", chosen == null ? "" : chosen.get("etag").getAsString());
        json.addProperty("name", chosen == null ? keyword : chosen.get("name").getAsString());
        json.addProperty("desc", chosen == null ? keyword : chosen.get("desc").getAsString());
        return json;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
        return params;
    }
}
