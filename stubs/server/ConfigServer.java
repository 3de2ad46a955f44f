// Stand-in of the config server (App.cloneUrl) for tests and tries: serves one config file on loopback, nothing else.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A plain HTTP server on 127.0.0.1 (a free port) that answers every GET with the same body, the 14 lines
 * App.fetchConfig reads. Point the app at it with {@code App.cloneUrl = server.url}.
 */
public final class ConfigServer {
    /** The config file served by {@link #start()}. */
    public static final String CONFIG_FILE = "stubs/server/config.txt";

    public final String url;
    /** Requests answered so far. */
    public volatile int requests;
    private final HttpServer http;

    private ConfigServer(String body) throws IOException {
        final byte[] reply = body.getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            requests++;
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pool/config";
    }

    /** Serves the config file, without its lines that start with '#'. */
    public static ConfigServer start() throws IOException {
        StringBuilder body = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(CONFIG_FILE), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) body.append(line).append('\n');
        }
        return start(body.toString());
    }

    /** Serves the given body. */
    public static ConfigServer start(String body) throws IOException {
        return new ConfigServer(body);
    }

    public void stop() {
        http.stop(0);
    }
}
