/*
 * Stand-in server, part of stubs/: a small replacement for the app's own server, which cannot be
 * had. It answers every endpoint of core.service on one port (form-encoded POST, JSON replies
 * written with the app's core.model classes) and keeps objects the app uploads through the OSS
 * client (path-style PUT and GET of /bucket/key). All data lives in memory.
 *
 * Start: mvn -q exec:java   (port: -Dserver.port=8765, the default ServiceFactory points at)
 */
package com.garvirel.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.garvirel.core.model.BaseResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class Server {

    static final Logger LOG = Logger.getLogger("server");

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    public final Store store = new Store();
    private HttpServer http;
    private ExecutorService threads;

    public Server() {
        AccountRoutes.register(routes, store);
        DemandRoutes.register(routes, store);
        OrgRoutes.register(routes, store);
        TreeRoutes.register(routes, store);
    }

    /** Starts listening on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // Each exchange is read on its own thread, so a connection a client left open holds up no other.
        threads = Executors.newCachedThreadPool();
        http.setExecutor(threads);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String method = exchange.getRequestMethod();
            byte[] body = read(exchange.getRequestBody());
            Route route = routes.get(path);
            if (route != null && "POST".equals(method)) {
                byte[] reply;
                synchronized (store) { // requests are handled against the store one at a time
                    reply = mapper.writeValueAsBytes(call(route, path, body, exchange.getRequestURI().getRawQuery()));
                }
                answer(exchange, 200, "application/json", reply);
            } else if (path.indexOf('/') > 0 && "PUT".equals(method)) {
                objects.put(path, body);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                answer(exchange, 200, null, new byte[0]);
            } else if (path.indexOf('/') > 0 && objects.containsKey(path)) {
                byte[] object = objects.get(path);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(object) + "\"");
                answer(exchange, 200, "application/octet-stream", "HEAD".equals(method) ? null : object);
            } else {
                answer(exchange, 404, "text/plain", ("no such endpoint or object: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LOG.warning(e.toString());
            answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Marks a reply as a success; Server.call fills in a missing message and condition. */
    static <T extends BaseResponse> T done(T reply) {
        reply.setSuccess(true);
        return reply;
    }

    /** A success reply that carries only a message. */
    static BaseResponse done(String message) {
        BaseResponse reply = new BaseResponse();
        reply.setSuccess(true);
        reply.setMessage(message);
        return reply;
    }

    /** Runs a route on the form fields of the body and the query string; every reply carries a message and a condition, "" when none. */
    private Object call(Route route, String path, byte[] body, String query) throws Exception {
        try {
            Object reply = route.handle(new Form(new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query)));
            if (reply instanceof BaseResponse && ((BaseResponse) reply).getMessage() == null) {
                ((BaseResponse) reply).setMessage("");
            }
            if (reply instanceof BaseResponse && ((BaseResponse) reply).getCondition() == null) {
                ((BaseResponse) reply).setCondition("");
            }
            return reply;
        } catch (Failure failure) {
            LOG.info(path + " refused: " + failure.getMessage());
            BaseResponse refusal = new BaseResponse();
            refusal.setSuccess(false);
            refusal.setMessage(failure.getMessage());
            refusal.setCondition(failure.condition);
            return refusal;
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Reads a stream to its end; the tests read replies with it too. */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("server.port", "8765"));
        new Server().start(port);
        LOG.info("server listening on http://127.0.0.1:" + port + "/");
    }
}
