// Stand-in for the app's own backend, which cannot be had here: the SMS code (printed here in
// place of the SMS gateway), checksms, login, the one-tap number lookup, the log upload, and the
// purchase check (billing stand-in: always unpaid) and price, all on one port of this machine.
// Run: java stubs/server/backend/BackendServer.java [port, default 8080] [upload folder]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every route turns the query string and the body into one field map, passes it to its handler,
 * and sends the handler's JSON with status 200, so success or failure shows only in the body's
 * code or status field. State is kept in memory: /sms stores a four-digit code per phone, and
 * /login removes that code once it matches, or accepts a one-tap token whose number equals the
 * phone. A login gives each phone a lasting id counted from 10001 and a new UUID token that
 * replaces the user's earlier one. /purchased and /price accept only that latest token for the
 * userId, so /sms must come before /login, and /login before them. Each log upload n is saved as
 * n.zip, with its other fields in n.txt.
 */
public class BackendServer {
    /** The pass that CommUtil.getPass() sends with each SMS request. */
    private static final String PASS = "emotion_plus_sms";
    private static final String PRICES = "{\"month\":\"6.00\",\"year\":\"60.00\"}";
    private static final Pattern JSON_PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))");
    private final HttpServer server;
    private final Path uploads;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    public BackendServer(int port, Path uploads) throws IOException {
        this.uploads = uploads;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/sms", this::sms);
        route("/checksms", f -> code((String) f.get("phone")).equals(f.get("sms")) ? "{\"code\":0}" : "{\"code\":1,\"err\":\"验证码错误\"}");
        route("/login", this::login);
        route("/verify", this::verify);
        route("/upload_log", this::uploadLog);
        route("/purchased", f -> signedIn(f) ? "{\"status\":200,\"data\":{\"purchased\":false}}" : "{\"status\":401,\"msg\":\"token无效\"}");
        route("/price", f -> signedIn(f) ? "{\"status\":200,\"data\":" + PRICES + "}" : "{\"status\":401,\"msg\":\"token无效\"}");
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Path uploads = args.length > 1 ? Files.createDirectories(Path.of(args[1])) : Files.createTempDirectory("uploads");
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, uploads);
        System.out.println("Backend stand-in at " + backend.url() + ", uploads in " + uploads);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this phone, as the SMS would have brought it; "" when none. */
    public String code(String phone) {
        return phone == null ? "" : smsCodes.getOrDefault(phone, "");
    }

    private String sms(Map<String, Object> f) {
        String phone = (String) f.get("phone");
        if (!PASS.equals(f.get("pass"))) {
            return "{\"code\":\"FAIL\",\"err\":\"pass错误\"}";
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "{\"code\":\"FAIL\",\"err\":\"手机号错误\"}";
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return "{\"code\":\"OK\"}";
    }

    private String login(Map<String, Object> f) {
        String phone = (String) f.get("phone");
        boolean valid = "sms".equals(f.get("loginType")) ? phone != null && smsCodes.remove(phone, f.get("code"))
                : "local".equals(f.get("loginType")) && phone != null && phone.equals(numberOf((String) f.get("token")));
        if (!valid) {
            return "{\"status\":401,\"msg\":\"登录失败\"}";
        }
        String id = userIds.computeIfAbsent(phone, p -> String.valueOf(10001 + userIds.size()));
        String token = UUID.randomUUID().toString();
        tokens.put(id, token);
        System.out.println("Login of " + phone + " as user " + id);
        return "{\"status\":200,\"data\":{\"id\":\"" + id + "\",\"phone\":\"" + phone + "\",\"token\":\"" + token + "\"}}";
    }

    private String verify(Map<String, Object> f) {
        String phone = numberOf((String) f.get("loginToken"));
        return phone == null ? "{\"status\":400,\"msg\":\"loginToken无效\"}" : "{\"status\":200,\"data\":{\"phone\":\"" + phone + "\"}}";
    }

    private String uploadLog(Map<String, Object> f) throws IOException {
        if (!(f.get("log") instanceof byte[])) {
            return "{\"code\":1,\"err\":\"没有日志\"}";
        }
        byte[] zip = (byte[]) f.remove("log");
        int n = uploadCount.incrementAndGet();
        Files.write(uploads.resolve(n + ".zip"), zip);
        StringBuilder fields = new StringBuilder();
        f.forEach((name, value) -> fields.append(name).append('=')
                .append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value).append('\n'));
        Files.writeString(uploads.resolve(n + ".txt"), fields);
        System.out.println("Log upload " + n + " from " + f.get("phone") + ": " + zip.length + " bytes");
        return "{\"code\":0}";
    }

    private boolean signedIn(Map<String, Object> f) {
        Object token = f.get("token");
        return token != null && token.equals(tokens.get(String.valueOf(f.get("userId"))));
    }

    /** Turns a one-tap token ("JV" + the number in URL-safe Base64) back into the number. */
    private static String numberOf(String token) {
        try {
            String number = new String(Base64.getUrlDecoder().decode(token.substring(2)), StandardCharsets.UTF_8);
            return token.startsWith("JV") && number.matches("\\d+") ? number : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private interface Handler {
        String answer(Map<String, Object> fields) throws IOException;
    }

    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            byte[] answer = handler.answer(fields(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
    }

    /** The query's and the body's fields: form, flat JSON object, or multipart (files as bytes). */
    private static Map<String, Object> fields(HttpExchange exchange) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String query = exchange.getRequestURI().getRawQuery();
        for (String form : new String[]{query, type.startsWith("application/x-www-form-urlencoded") ? body : null}) {
            for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (type.startsWith("application/json")) {
            Matcher pair = JSON_PAIR.matcher(utf8(body));
            while (pair.find()) {
                fields.put(pair.group(1), pair.group(2) != null ? pair.group(2) : pair.group(3));
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                    continue;
                }
                String content = part.substring(headersEnd + 4, part.length() - 2);
                boolean file = part.substring(0, headersEnd).contains("filename=");
                fields.put(name.group(1), file ? content.getBytes(StandardCharsets.ISO_8859_1) : utf8(content));
            }
        }
        return fields;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
