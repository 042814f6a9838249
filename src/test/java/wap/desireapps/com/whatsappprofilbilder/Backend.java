package wap.desireapps.com.whatsappprofilbilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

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

    private Backend(Process process, File record) {
        this.process = process;
        this.record = record;
    }

    public static Backend start() throws Exception {
        return start(new File("stubs/backend/data"));
    }

    public static Backend start(File data) throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        File record = new File(dir, "record");
        Process process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0",
                "--data", data.getPath(), "--record", record.getPath(), "--cert-dir", dir.getPath())
                .redirectError(new File(dir, "server.err"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("PORT ")) {
            process.destroy();
            throw new IOException("backend stand-in did not start, see " + new File(dir, "server.err"));
        }
        String port = line.substring(5).trim();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);

        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        try (InputStream in = new FileInputStream(new File(dir, "backend.pem"))) {
            keys.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return new Backend(process, record);
    }

    /**
     * Until closed, plain http goes to a server that answers every request with body, as a faulty
     * backend would, or to no server at all when body is null.
     */
    public static AutoCloseable httpAnswers(String body) throws IOException {
        String port = System.getProperty("http.proxyPort");
        HttpServer server = body == null ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        if (server != null) {
            server.createContext("/", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        System.setProperty("http.proxyPort", server == null ? "1" : String.valueOf(server.getAddress().getPort()));
        return () -> {
            if (server != null) {
                server.stop(0);
            }
            System.setProperty("http.proxyPort", port);
        };
    }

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
            if (request.matches("GET \\S*/update" + kind + "Counter\\.php\\?id=" + id)) {
                count++;
            }
        }
        return count;
    }

    private List<String> lines(String name) {
        File file = new File(record, name);
        try {
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
