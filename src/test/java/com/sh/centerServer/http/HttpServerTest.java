/*
 * Starts the HTTP server on a free port under a temporary option set that declares one user. It
 * then checks that a request without credentials gets 401, and that the same request with that
 * user's Basic credentials gets neither 401 nor a 302 redirect.
 */
package com.sh.centerServer.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.sh.game.world.ApplicationContext;
import com.sh.game.world.ServerOption;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class HttpServerTest {

    @Test
    void requestsNeedCredentials() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed again so that
        // the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path file = Files.createTempFile("center-http", ".properties");
        Files.writeString(file, "serverType=6\nhttpPort=" + port + "\nhttpUser=admin:{noop}admin:ADMIN\n");
        ServerOption option = new ServerOption();
        option.build(file.toString());
        ServerOption old = ApplicationContext.getInstance().getOption();
        // The global option is swapped in only for the start call, and the finally block restores
        // the previous one even if start throws.
        ApplicationContext.getInstance().init(option);
        try {
            HttpServer.start("config/spring-http.xml");
        } finally {
            ApplicationContext.getInstance().init(old);
        }

        HttpClient client = HttpClient.newHttpClient();
        URI uri = URI.create("http://127.0.0.1:" + port + "/");
        assertEquals(401, client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
        // The client sends the password as plain "admin"; the configured entry carries it with the
        // {noop} prefix.
        String basic = Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
        int status = client.send(HttpRequest.newBuilder(uri).header("Authorization", "Basic " + basic).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode();
        assertNotEquals(401, status);
        assertNotEquals(302, status);
    }
}
