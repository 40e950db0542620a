package com.velsalix.app.avm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An http server on this machine for the tests' requests: each path answers with its reply, 200 OK. */
public final class LocalServer implements AutoCloseable {

    /** The reply to one request, given the request and its body. */
    public interface Handler {
        String reply(HttpExchange exchange, String body) throws IOException;
    }

    /**
     * Loopback only; url names it by its host name.
     */
    private final InetAddress localhost = InetAddress.getLoopbackAddress();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(localhost, 0), 0);
        // Contexts added after start are still served.
        server.start();
    }

    /** Answers the path (and the paths it begins) with a fixed body; an empty one is sent without a body. */
    public LocalServer answer(String path, String body) {
        return answer(path, (exchange, request) -> body);
    }

    public LocalServer answer(String path, Handler handler) {
        // HttpServer matches contexts by path prefix, so this also answers the paths the given
        // path begins.
        server.createContext(path, exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads the whole request body before replying.
            for (int n; (n = in.read(buffer)) > 0; ) {
                request.write(buffer, 0, n);
            }
            byte[] reply = handler.reply(exchange, request.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            // -1 means no body; 0 would make HttpServer send a chunked reply instead.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        return this;
    }

    public String url(String path) {
        return "http://" + localhost.getHostName() + ":" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops without waiting for open exchanges.
        server.stop(0);
    }
}
