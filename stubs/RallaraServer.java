// A stand-in for the Rallara error-collecting service, which can't be had here: it prints the body
// of each POST to /errors as one line and answers 204. Start: java stubs/RallaraServer.java [port]

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RallaraServer {
    public static void main(String[] args) throws Exception {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/errors", exchange -> {
            System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Rallara stand-in listening on http://localhost:" + port + "/errors");
    }
}
