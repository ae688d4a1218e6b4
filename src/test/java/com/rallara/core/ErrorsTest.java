package com.rallara.core;

import com.rallara.core.model.Error;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ErrorsTest {
    private static final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/errors", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("rallara.url", url + "/errors");
    }

    private static String nextBody() throws InterruptedException {
        final String body = bodies.poll(5, TimeUnit.SECONDS);
        assertNotNull(body, "no error arrived");
        return body;
    }

    @Test
    void pushedErrorsArriveInOrderAsJson() throws Exception {
        Errors.push(new Error("Disk \"C\" full", "error", new IllegalStateException("boom")));
        Errors.push(new Error("slow", "warning"));
        Errors.push(null);

        assertTrue(nextBody().startsWith("{\"message\":\"Disk \\\"C\\\" full\",\"severity\":\"error\",\"exception\":\""
                + "java.lang.IllegalStateException: boom\\n\\tat "));
        assertEquals("{\"message\":\"slow\",\"severity\":\"warning\",\"exception\":null}", nextBody());
        assertNull(bodies.poll(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    void consumerStartsAgainAfterIdling() throws Exception {
        Thread.sleep(2500);
        Errors.push(new Error("again", "info"));
        assertTrue(nextBody().contains("\"again\""));
    }

    @Test
    void failedDeliveryIsPrintedAndTheNextErrorStillArrives() throws Exception {
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final PrintStream err = System.err;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            System.setProperty("rallara.url", "http://localhost:" + closedPort + "/errors");
            Errors.push(new Error("lost", "error"));
            awaitPrinted(printed, "ConnectException");
            System.setProperty("rallara.url", url + "/nowhere");
            Errors.push(new Error("refused", "error"));
            awaitPrinted(printed, "HTTP 404");
        } finally {
            System.setErr(err);
            System.setProperty("rallara.url", url + "/errors");
        }
        Errors.push(new Error("delivered", "error"));
        assertTrue(nextBody().contains("\"delivered\""));
    }

    private static void awaitPrinted(ByteArrayOutputStream printed, String text) throws InterruptedException {
        for (int i = 0; i < 50 && !printed.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(printed.toString().contains(text), printed.toString());
    }
}
