// Stand-in servers for what the app reaches on the network and can't be had here; the host (the
// start command and the tests) starts them in its own JVM, and stubs/hosts points the app's fixed
// names at this machine:
// - the station config server: HTTPS on 443 as radio-config.example, serving stubs/station.xml at
//   /xml_files/station.xml, with a self-signed certificate for that name made when it starts
//   (target/stub-keystore.p12, which is also the trust store the JVM is given);
// - a radio stream on localhost:8000: the bytes of stubs/audio.bin in a loop at 16 kB/s, with ICY
//   metadata every icy-metaint bytes whose StreamTitle steps through stubs/playlist.txt;
// - last.fm's artist.getinfo on port 80 as ws.audioscrobbler.com: artists from stubs/artists.txt,
//   images served from stubs/art; any other artist gets last.fm's error 6. The key isn't checked.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

    public static final File DIR = new File("stubs");
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** How long each playlist title stays on the stream. */
    private static final long TITLE_MILLIS = 5000;
    private static HttpServer config, stream, lastFm;

    public static synchronized void startAll(boolean withConfig) throws Exception {
        if (withConfig && config == null) {
            config = startConfig();
        }
        if (stream == null) {
            stream = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0), "/", StandIns::stream);
            lastFm = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), "/", StandIns::lastFm);
        }
    }

    public static synchronized void stopConfig() {
        if (config != null) {
            config.stop(0);
            config = null;
        }
    }

    private static HttpServer start(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static HttpServer startConfig() throws Exception {
        // Made once a run: the JVM reads its trust store, this same file, only once.
        File keystore = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.p12"));
        if (keystore.lastModified() < ManagementFactory.getRuntimeMXBean().getStartTime()) {
            keystore.delete();
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "config", "-keyalg", "RSA",
                    "-dname", "CN=radio-config.example", "-ext", "SAN=dns:radio-config.example", "-validity", "30",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return start(server, "/xml_files/station.xml", ex -> send(ex, 200, "text/xml", Files.readAllBytes(new File(DIR, "station.xml").toPath())));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void stream(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/live")) {
            send(ex, 404, "text/plain", "no such mount".getBytes());
            return;
        }
        byte[] audio = Files.readAllBytes(new File(DIR, "audio.bin").toPath());
        List<String> titles = Files.readAllLines(new File(DIR, "playlist.txt").toPath());
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        int metaint = 8192;
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (meta) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(metaint));
        }
        ex.sendResponseHeaders(200, 0);
        long start = System.currentTimeMillis();
        try (OutputStream out = ex.getResponseBody()) {
            for (int pos = 0; ; pos += 2048) {
                out.write(audio, pos % audio.length, 2048);
                if (meta && (pos + 2048) % metaint == 0) {
                    String title = titles.get((int) ((System.currentTimeMillis() - start) / TITLE_MILLIS % titles.size()));
                    byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                    block[0] = (byte) ((block.length - 1) / 16);
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(125);
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away.
        }
    }

    private static void lastFm(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/art/")) {
            File image = new File(new File(DIR, "art"), new File(path).getName());
            if (image.isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(ex, 404, "text/plain", "no such image".getBytes());
            }
            return;
        }
        String artist = "";
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("artist=")) {
                artist = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        String json = "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}";
        for (String line : Files.readAllLines(new File(DIR, "artists.txt").toPath())) {
            String[] cols = line.split("\t");
            if (cols.length == 2 && cols[0].equalsIgnoreCase(artist)) {
                StringBuilder images = new StringBuilder();
                for (String size : new String[] {"small", "medium", "large", "extralarge", "mega"}) {
                    images.append(images.length() == 0 ? "" : ",").append("{\"#text\":\"http://ws.audioscrobbler.com/art/")
                            .append(cols[1]).append("?size=").append(size).append("\",\"size\":\"").append(size).append("\"}");
                }
                json = "{\"artist\":{\"name\":\"" + cols[0] + "\",\"image\":[" + images + "]}}";
            }
        }
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
