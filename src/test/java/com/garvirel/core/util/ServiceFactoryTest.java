/*
 * Checks that ServiceFactory's services go to the current BASE_URL and that replies with fields
 * the models do not know still decode.
 */
package com.garvirel.core.util;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.AccountService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts a loopback HTTP server on a free port for each test, points ServiceFactory.BASE_URL at
 * it, and restores the saved value afterwards. The handler keeps the path it was called on. It
 * always answers success with an extra "unknown" object, so one checkVersion call checks both
 * where the call goes and that the reply still decodes.
 */
public class ServiceFactoryTest {

    private final String savedBaseUrl = ServiceFactory.BASE_URL;
    private HttpServer server;
    /**
     * volatile because the handler's thread writes it and the test thread reads it.
     */
    private volatile String path;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                path = exchange.getRequestURI().getPath();
                byte[] body = "{\"success\":true,\"message\":\"ok\",\"unknown\":{\"a\":1}}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The port is read from the running server because it was bound to port 0. The test
        // expects the service it gets afterwards to use this address.
        ServiceFactory.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        ServiceFactory.BASE_URL = savedBaseUrl;
        server.stop(0);
    }

    @Test
    public void callsTheCurrentBaseUrlAndIgnoresUnknownFields() throws IOException {
        // checkVersion is expected to hit /checkversion; its arguments are not checked.
        BaseResponse response = ServiceFactory.get(AccountService.class).checkVersion(1, "1.0").execute().body();
        assertEquals("/checkversion", path);
        assertTrue(response.isSuccess());
        assertEquals("ok", response.getMessage());
    }
}
