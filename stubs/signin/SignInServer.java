package signin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in server: an HTTP server on loopback. POST /sms phone=... issues a random
 * code and "sends" it by printing it (codeFor reads it); POST /login phone=...&code=... answers the
 * account when the code matches, code 1001 otherwise. Answers are JSON {"code", "msg", "data"}.
 */
public class SignInServer {

    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public String codeFor(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Uri params = Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String phone = params.getQueryParameter("phone");
        Map<String, Object> answer = Map.of("code", 1001, "msg", "wrong verification code");
        if (exchange.getRequestURI().getPath().equals("/sms")) {
            String code = String.format("%06d", new SecureRandom().nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            answer = Map.of("code", 0, "data", true);
        } else if (codes.remove(phone, params.getQueryParameter("code"))) {
            answer = Map.of("code", 0, "data", Map.of("uid", "u" + phone, "phone", phone, "token", UUID.randomUUID().toString()));
        }
        byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
