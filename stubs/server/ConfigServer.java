/*
 * Stand-in for the remote config host (AppConfig.remoteConfigUrl): serves the files of a folder,
 * e.g. GET /com.lanbenia.shiwu/default_201.json -> <folder>/com.lanbenia.shiwu/default_201.json.
 * A missing file answers 404. Set remoteConfigUrl to http://config.example:<port> (or 127.0.0.1).
 * Run: java stubs/server/ConfigServer.java <port> <folder>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path root = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> serve(ex, root));
        server.start();
    }

    static void serve(HttpExchange ex, Path root) throws IOException {
        Path file = root.resolve(ex.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        byte[] body;
        int status;
        if ("GET".equals(ex.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = 200;
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        } else {
            body = "not found".getBytes();
            status = 404;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
