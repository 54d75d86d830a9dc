// Stand-in for the app's servers (appconfig/analytics/musicapp/music-search/music/www.app-maker
// .example), which can't be had: one small HTTP(S) server doing their work on this machine, from the
// data files beside it (data/). See README for how the app is pointed at it and how to run it alone.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's endpoints:
 * config (/musicApp/musicAppConfigFamouse.php, HTTPS only), explore (/musicApp/explor.php), search
 * (/musicApp/search.php?q=&size=), song bytes (/musicApp/song.php?id=), analytics and install
 * actions (/UAnalytics/RegisterAction.php) and reviews (/UAnalytics/RegisterReview.php).
 */
public class MusicServer {
    // search.php's size is the settings spinner's position: 5, 10 or 20 songs
    static final int[] SEARCH_SIZES = {5, 10, 20};

    // the certificate and key for appconfig.example (the tests' JVM trusts it: the pom's argLine)
    static final File KEYSTORE = new File("stubs/server/appconfig.p12");
    static final char[] KEYSTORE_PASSWORD = "appconfig".toCharArray();

    final File data;
    HttpServer http;
    HttpsServer https;
    public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> reviews = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public MusicServer(File data) {
        this.data = data;
    }

    /** Answers on 127.0.0.1: plain HTTP on port, HTTPS (the config) on httpsPort. */
    public void start(int port, int httpsPort) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        };
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        if (https != null)
            https.stop(0);
        http = null;
        https = null;
    }

    void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        // the config is served over HTTPS only
        if (path.equals("/musicApp/musicAppConfigFamouse.php") && exchange instanceof HttpsExchange) {
            send(exchange, 200, "application/json", Files.readAllBytes(new File(data, "config.json").toPath()));
        } else if (path.equals("/UAnalytics/RegisterAction.php")) {
            actions.add(q.get("a"));
            send(exchange, 200, "text/plain", "1".getBytes("UTF-8"));
        } else if (path.equals("/UAnalytics/RegisterReview.php")) {
            reviews.add(q);
            System.out.println("review received: " + q);
            send(exchange, 200, "text/plain", "1".getBytes("UTF-8"));
        } else if (path.equals("/musicApp/explor.php")) {
            send(exchange, 200, "application/json", explore().toString().getBytes("UTF-8"));
        } else if (path.equals("/musicApp/search.php")) {
            send(exchange, 200, "application/json", search(q.get("q"), q.get("size")).toString().getBytes("UTF-8"));
        } else if (path.equals("/musicApp/song.php")) {
            JSONObject song = catalogueSong(q.get("id"));
            if (song == null)
                send(exchange, 404, "text/plain", "no such song".getBytes("UTF-8"));
            else
                send(exchange, 200, "audio/wav", Files.readAllBytes(songFile(song).toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    JSONObject catalogue() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, "catalogue.json").toPath()), "UTF-8"));
    }

    JSONObject catalogueSong(String id) throws Exception {
        JSONArray ar = catalogue().getJSONArray("songs");
        for (int i = 0; i < ar.length(); i++) {
            if (String.valueOf(ar.getJSONObject(i).getInt("id")).equals(id))
                return ar.getJSONObject(i);
        }
        return null;
    }

    File songFile(JSONObject song) throws Exception {
        return new File(new File(data, "songs"), song.getString("file"));
    }

    // the catalogue's songs by id, in its order, as SongsParser reads them (size: the file's)
    Map<String, JSONObject> songs(JSONObject catalogue) throws Exception {
        Map<String, JSONObject> result = new LinkedHashMap<>();
        JSONArray ar = catalogue.getJSONArray("songs");
        for (int i = 0; i < ar.length(); i++) {
            JSONObject song = ar.getJSONObject(i);
            JSONObject out = new JSONObject(song.toString());
            out.remove("file");
            out.put("size", songFile(song).length());
            result.put(String.valueOf(song.getInt("id")), out);
        }
        return result;
    }

    JSONObject search(String q, String size) throws Exception {
        String needle = q == null ? "" : q.toLowerCase(Locale.ROOT);
        int max = SEARCH_SIZES[0];
        try {
            max = SEARCH_SIZES[Integer.parseInt(size)];
        } catch (Exception e) {
        }
        JSONArray found = new JSONArray();
        for (JSONObject song : songs(catalogue()).values()) {
            if (found.length() < max && (song.getString("title").toLowerCase(Locale.ROOT).contains(needle)
                    || song.getString("artist").toLowerCase(Locale.ROOT).contains(needle)))
                found.put(song);
        }
        return new JSONObject().put("response", found);
    }

    // the playlists with their songs, as PlaylistParser reads them
    JSONObject explore() throws Exception {
        JSONObject catalogue = catalogue();
        Map<String, JSONObject> songs = songs(catalogue);
        JSONArray playlists = catalogue.getJSONArray("playlists");
        JSONArray result = new JSONArray();
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject p = new JSONObject(playlists.getJSONObject(i).toString());
            JSONArray ids = p.getJSONArray("songs");
            JSONArray full = new JSONArray();
            for (int j = 0; j < ids.length(); j++)
                full.put(songs.get(String.valueOf(ids.getInt(j))));
            p.put("songs", full);
            result.put(p);
        }
        return new JSONObject().put("response", result);
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> result = new HashMap<>();
        if (raw == null)
            return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server alone: [port (80)] [data folder (stubs/server/data)]; HTTPS on 443. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        new MusicServer(data).start(port, 443);
        System.out.println("music server on 127.0.0.1:" + port + " (HTTPS: 443), data " + data.getAbsolutePath());
    }
}
