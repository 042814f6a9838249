/*
 * Launches a python server process with its own temporary folder for the certificate, error log
 * and record files. It reads the server's chosen port from its first output line and points the
 * JVM-wide proxy properties and default TLS context at it. Tests read back what the server
 * received through requests, records and counter, which reread the record files on each call.
 * Faulty swaps only the http proxy port for a while, either to a dead port or to a local server
 * that answers chosen endpoints and forwards the rest. stop kills the process and clears the proxy
 * properties.
 */
package wap.desireapps.com.whatsappprofilbilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the backend stand-in (stubs/backend/server.py) and routes this JVM's http and https
 * traffic through it via the standard proxy properties. Only this JVM trusts the stand-in's
 * certificate. What the app sent is read back from the stand-in's record folder.
 */
public class Backend {

    private final Process process;
    private final File record;
    private final String port;
    private final SSLContext context;

    private Backend(Process process, File record, String port, SSLContext context) {
        this.process = process;
        this.record = record;
        this.port = port;
        this.context = context;
    }

    public static Backend start() throws Exception {
        return start(new File("stubs/backend/data"));
    }

    public static Backend start(File data) throws Exception {
        // Each start gets its own temporary folder, so two servers never share record files.
        File dir = Files.createTempDirectory("backend").toFile();
        File record = new File(dir, "record");
        // Port 0 lets the server pick a free port. Its stderr goes to server.err, the file a
        // failed start names.
        Process process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0",
                "--data", data.getPath(), "--record", record.getPath(), "--cert-dir", dir.getPath())
                .redirectError(new File(dir, "server.err"))
                .start();
        // Kills the server at JVM exit, even when stop is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Blocks until the server prints its first line, expected as "PORT n"; anything else, or
        // end of stream, means it failed to start.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("PORT ")) {
            process.destroy();
            throw new IOException("backend stand-in did not start, see " + new File(dir, "server.err"));
        }
        // An empty keystore that holds just the server's certificate, so the TLS context built
        // from it trusts that certificate and no other.
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        try (InputStream in = new FileInputStream(new File(dir, "backend.pem"))) {
            keys.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // substring(5) drops the "PORT " prefix: "PORT 41234" gives "41234".
        Backend backend = new Backend(process, record, line.substring(5).trim(), context);
        backend.use();
        return backend;
    }

    /** Routes this JVM's http and https through this stand-in again. */
    public void use() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // HttpsURLConnection keeps its own default factory. Setting only the default SSLContext
        // would not reach it once that factory was already taken, so both are set.
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** A reply with one picture, pic101.png as picture 201 from source, whose scores don't parse. */
    public static String pictureWithBadScores(String source) {
        // newcomerscore is null and topscore is an empty string, so a parser expecting numbers
        // meets both cases in one reply.
        return "{\"images\": {\"201\": {\"ImageID\": \"201\", \"Filename\": \"pic101.png\", "
                + "\"Imagepath\": \"http://app-server.example/apps/F5x281OPEX/wap/Images/\", \"Categories\": [\"Funny\"], "
                + "\"Source\": \"" + source + "\", \"Timestamp\": \"2025-09-01 10:00:00\", \"vip\": \"0\", "
                + "\"newcomerscore\": null, \"topscore\": \"\", \"NSFW\": 0}}}";
    }

    /** Plain http through a faulty backend, until closed. */
    public static class Faulty implements AutoCloseable {

        /**
         * The http proxy port in effect at construction; close restores it and answering forwards
         * unmatched requests to it.
         */
        private final String port = System.getProperty("http.proxyPort");
        private final AtomicInteger answered = new AtomicInteger();
        private HttpServer server;

        /** No server answers plain http. */
        public static Faulty down() {
            Faulty faulty = new Faulty();
            // Points plain http at port 1, where the server does not listen; the https proxy
            // settings stay as they are.
            System.setProperty("http.proxyPort", "1");
            return faulty;
        }

        /** Requests for the endpoint files named in answers get those bodies; the stand-in answers the rest. */
        public static Faulty answering(Map<String, String> answers) throws IOException {
            Faulty faulty = new Faulty();
            // Port 0 picks a free port, and a backlog of 0 takes the system default.
            faulty.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            faulty.server.createContext("/", exchange -> {
                URI uri = exchange.getRequestURI();
                // The key is the last path segment without the query: "/a/b/getCategories.php?x=1"
                // gives "getCategories.php".
                String file = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
                int status = 200;
                String type = "application/json; charset=utf-8";
                byte[] bytes;
                if (answers.containsKey(file)) {
                    faulty.answered.incrementAndGet();
                    bytes = answers.get(file).getBytes(StandardCharsets.UTF_8);
                } else {
                    // The forward is a plain GET of the full URI through the saved proxy port;
                    // only the status, content type and body are passed back.
                    HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection(
                            new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(faulty.port))));
                    status = connection.getResponseCode();
                    type = connection.getContentType();
                    // Statuses of 400 and up carry their body on the error stream.
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        bytes = in.readAllBytes();
                    }
                }
                // Overridden answers always go out as status 200 JSON.
                exchange.getResponseHeaders().set("Content-Type", type);
                // An empty body gives a length of 0, which HttpServer treats as chunked; closing
                // the exchange then ends an empty chunked reply.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            faulty.server.start();
            // From here on, plain http goes to this server; the https proxy settings are
            // untouched.
            System.setProperty("http.proxyPort", String.valueOf(faulty.server.getAddress().getPort()));
            return faulty;
        }

        /** How many requests got a faulty answer so far. */
        public int answered() {
            return answered.get();
        }

        @Override
        public void close() {
            if (server != null) {
                server.stop(0);
            }
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * waitFor lets the process end before the properties are cleared; the default SSL context
     * stays as use set it.
     */
    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Every request the stand-in received so far, as "METHOD URL", oldest first. */
    public List<String> requests() {
        return lines("requests.log");
    }

    /** Counter, rating and upload events so far, one JSON object per line, oldest first. */
    public List<String> records() {
        return lines("record.jsonl");
    }

    /** The stand-in's count for kind "Download", "Favorites" or "Shares" and a picture id. */
    public int counter(String kind, int id) {
        int count = 0;
        for (String request : requests()) {
            // matches needs the whole line to fit. Kind Shares with id 201 counts "GET
            // .../updateSharesCounter.php?id=201" but not "...?id=2010".
            if (request.matches("GET \\S*/update" + kind + "Counter\\.php\\?id=" + id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A file the server has not written yet reads as an empty list, and read errors are rethrown
     * unchecked.
     */
    private List<String> lines(String name) {
        File file = new File(record, name);
        try {
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
