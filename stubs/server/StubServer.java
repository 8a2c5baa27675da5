// Stand-in for the three servers that the app names and that can't be had here: the visit counter,
// the crash-report endpoint, and the app list with its images. stubs/hosts points their host names
// at this machine (the JVM's -Djdk.net.hosts.file, set in pom.xml), where this listens for HTTPS on
// port 443 with the JVM's default TLS key: pom.xml has keytool make target/stub-tls.p12 and gives it to
// the tests as -Djavax.net.ssl.keyStore, and as the trustStore. The tests start it in-process; after a
// build, as root, `java -Djavax.net.ssl.keyStore=target/stub-tls.p12 -Djavax.net.ssl.keyStorePassword=stubtls
// stubs/server/StubServer.java` runs it alone.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Path HOME = Paths.get("stubs", "server");
    /** Visits counted by app id. */
    public static final Map<String, Integer> visits = new ConcurrentHashMap<>();
    /** Each crash report received, as its form fields. */
    public static final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<>();
    /** The file that the app list is served from. */
    public static volatile Path appList = HOME.resolve("app_list.json");
    private static HttpsServer server;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/apps/app_visit_count.php", StubServer::countVisit);
        server.createContext("/apps/app_error_report.php", StubServer::keepCrashReport);
        server.createContext("/apps/app_list.php", exchange -> send(exchange, 200, Files.readAllBytes(appList)));
        server.createContext("/app_images/", StubServer::sendImage);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start();
        System.out.println("Stand-in servers listening on 127.0.0.1:443");
    }

    private static void countVisit(HttpExchange exchange) throws IOException {
        String id = form(exchange.getRequestURI().getRawQuery()).get("id");
        if (id == null) {
            send(exchange, 400, "id missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int count = visits.merge(id, 1, Integer::sum);
        send(exchange, 200, String.valueOf(count).getBytes(StandardCharsets.UTF_8));
    }

    private static void keepCrashReport(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> report = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        crashReports.add(report);
        send(exchange, 200, "report saved".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendImage(HttpExchange exchange) throws IOException {
        Path file = HOME.resolve("app_images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "no such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
