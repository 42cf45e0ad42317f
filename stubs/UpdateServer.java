/*
 * Stand-in for the app's update and download server, which can't be had here. Run it from the
 * project's root before the app: java stubs/UpdateServer.java
 * It listens on 127.0.0.1 at ports 80 and 8080 (the ports of http://files.example/... and
 * http://files.example:8080/...; stubs/hosts maps those names to this machine).
 * - GET serves the files under stubs/www.
 * - POST /update/check reads form field "a" (AES/ECB/PKCS5Padding with the app's key, Base64),
 *   takes cpId from the JSON inside, and answers from stubs/www/release/<cpId>.properties:
 *   {"code":200,"versionName":"<versionCode>","updateInfo":"...","apkUrl":"..."}, or
 *   {"code":404} when that channel has no release.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * handle sends each POST to /update/check through checkUpdate, which URL-decodes field a,
 * Base64-decodes and decrypts it with KEY, and finds cpId with a regex; any other request is
 * looked up under ROOT, which the www system property can set. A path that normalizes outside
 * ROOT, a missing file or an empty cpId gives 404, and any exception gives 500. send marks an
 * empty body with length -1, and every exchange is closed.
 */
public class UpdateServer {

    private static final String KEY = "YOUR_CIPHER_KEY_";
    private static final Path ROOT = Paths.get(System.getProperty("www", "stubs/www")).toAbsolutePath().normalize();

    public static void main(String[] args) throws Exception {
        for (int port : new int[] {80, 8080}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", UpdateServer::handle);
            server.start();
            System.out.println("serving " + ROOT + " on 127.0.0.1:" + port);
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/update/check")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, checkUpdate(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = ROOT.resolve(path.substring(1)).normalize();
            if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, new byte[0]);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static String checkUpdate(String body) throws Exception {
        String a = null;
        for (String field : body.split("&")) {
            if (field.startsWith("a=")) {
                a = URLDecoder.decode(field.substring(2), "UTF-8");
            }
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        String json = new String(cipher.doFinal(Base64.getDecoder().decode(a)), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"cpId\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        String cpId = matcher.find() ? matcher.group(1) : "";
        Path release = ROOT.resolve("release").resolve(cpId + ".properties").normalize();
        if (cpId.isEmpty() || !release.startsWith(ROOT) || !Files.isRegularFile(release)) {
            return "{\"code\":404}";
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(release), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return "{\"code\":200,\"versionName\":\"" + quote(properties.getProperty("versionCode"))
                + "\",\"updateInfo\":\"" + quote(properties.getProperty("updateInfo", ""))
                + "\",\"apkUrl\":\"http://files.example" + quote(properties.getProperty("apk")) + "\"}";
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws Exception {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
