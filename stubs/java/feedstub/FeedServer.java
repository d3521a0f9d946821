// Stand-in for the price, history and news servers: serves the files of the folder named by the
// property feed.folder, as <host>/<path>[?query], over http on port 80 and https on port 443.
package feedstub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer {

    private static final HttpHandler FILES = exchange -> {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String name = uri.getPath().replaceAll("^/|/$", "") + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Path file = Paths.get(System.getProperty("feed.folder"), host, name);
        if (Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    };

    /**
     * Binds both ports once per JVM; a copy in another class loader finds them taken and returns.
     * The servers start on a daemon thread, so their threads are daemons too.
     */
    public static synchronized void start() {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
                char[] password = "changeit".toCharArray();
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(KeyStore.getInstance(new File(System.getProperty("feed.keystore")), password), password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keys.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                http.createContext("/", FILES);
                https.createContext("/", FILES);
                http.start();
                https.start();
            } catch (BindException e) {
                // Already served by the first start in this JVM.
            }
            return null;
        });
        Thread thread = new Thread(task, "feed-server-start");
        thread.setDaemon(true);
        thread.start();
        try {
            task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
