/*
 * Serves update checks and file downloads on a loopback port for the tests. A POST has its form
 * field a decoded and decrypted with AES into lastRequest, is counted in updateChecks, and is
 * answered with updateAnswer. Any other method gets the bytes stored in files under the request
 * path, or 404. The test thread writes these fields while the server's thread reads them, so the
 * map is concurrent and the fields are volatile, letting each side see the other's latest write.
 */
package com.ralladex.jixiaomi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A local server for the tests, in place of the server stand-in: serves the bytes put in files,
 * and answers the update check with updateAnswer after decrypting its request into lastRequest.
 */
final class TestServer {

    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Until a test sets an answer, a check gets a 404 code inside the JSON body, sent with HTTP
     * status 200.
     */
    volatile String updateAnswer = "{\"code\":404}";
    volatile String lastRequest;
    volatile int updateChecks;
    private final HttpServer server;

    /** Port 0 takes a free port. */
    TestServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Everything after the first "a=", up to the end of the body, is taken as the
                // URL-encoded Base64 value.
                String a = URLDecoder.decode(form.substring(form.indexOf("a=") + 2), "UTF-8");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_CIPHER_KEY_".getBytes(StandardCharsets.UTF_8), "AES"));
                lastRequest = new String(cipher.doFinal(Base64.getDecoder().decode(a)), StandardCharsets.UTF_8);
                body = updateAnswer.getBytes(StandardCharsets.UTF_8);
                updateChecks++;
            } else {
                body = files.get(exchange.getRequestURI().getPath());
            }
            // A GET for a path not in files gets status 404, and -1 declares that no response body
            // follows.
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a body that does not decrypt, is only printed, and the exchange
            // is still closed in finally.
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
