// Backend stand-in (stubs/backend): the app's backend cannot be had, so this JDK HTTP server, on
// host_url's port, answers the calls of the contract in ../shared/DESIGN.md from the data in
// seed.json. Tokens are JWT-shaped and HMAC-signed, with "sub" and "exp". It keeps what it is sent
// and prints one line per call. Tests and the start command run it in-process.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private static final String[] USER_FIELDS = {"id", "contractId", "firstName", "lastName", "profileType",
            "fonctionnalityRights", "emergencyNumbers", "visible"};
    private static Backend running;

    /** The seed data; a test may change it to play other backend data. */
    public final JSONObject data;
    public final List<JSONObject> positions = new ArrayList<>();
    public final List<JSONObject> eyeOnMePositions = new ArrayList<>();
    public final Map<String, JSONObject> emergencyCalls = new LinkedHashMap<>();
    private long tokenCount;

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts the server once per process and returns it. */
    public static synchronized Backend start(int port) throws IOException, JSONException {
        if (running == null) {
            running = new Backend(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)));
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", running::handle);
            server.start();
        }
        return running;
    }

    private Backend(JSONObject data) {
        this.data = data;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = route(exchange, method + " " + path.replaceFirst("^(api/users|api/cdos|api/emergencyCalls|images)/[^/]+", "$1/*"),
                    path.split("/"), body);
            if (answer instanceof byte[]) {
                type = "image/png";
                out = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            out = new JSONObject(Map.of("error", refusal.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            out = new JSONObject(Map.of("error", String.valueOf(e.getMessage()))).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (exchange.getResponseHeaders().containsKey("Location")) status = 302;
        System.out.println("backend: " + method + " /" + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** route is the method and the path with its id segment as "*"; p holds the path's segments. */
    private Object route(HttpExchange exchange, String route, String[] p, String body) throws Exception {
        switch (route) {
            case "GET cdo/firstConnection":
                return "<form method=\"post\"><input name=\"login\"><input name=\"password\" type=\"password\"><button>OK</button></form>";
            case "POST cdo/firstConnection":
                return signIn(exchange, body);
            case "GET images/*":
                return png(data.getJSONObject("images").optString("images/" + p[1], null));
            case "GET api/users/*":
                return userJson(user(p[2]), authorize(exchange, p[2]));
            case "PUT api/users/*/phoneConfirmation":
                return new JSONObject().put("confirmed", user(p[2]).getString("phoneMessageId").equals(new JSONObject(body).optString("messageId")));
            case "POST api/token/refresh":
                return new JSONObject().put("token", token(subject(exchange)));
            case "GET api/users/*/kindreds":
                authorize(exchange, p[2]);
                return user(p[2]).getJSONArray("kindreds");
            case "GET api/cdos/*/theme":
                subject(exchange);
                JSONObject cdo = data.getJSONObject("cdos").optJSONObject(p[2]);
                if (cdo == null) throw new Refusal(404, "no CDO " + p[2]);
                return cdo.getJSONObject("theme");
            case "POST api/users/*/eyeOnMe":
                authorize(exchange, p[2]);
                eyeOnMePositions.add(new JSONObject(body).put("userId", p[2]));
                return new JSONObject();
            case "PUT api/users/*/position":
                user(p[2]);
                positions.add(new JSONObject(body).put("userId", p[2]));
                return new JSONObject();
            case "POST api/emergencyCalls":
                JSONObject call = new JSONObject(body).put("id", "call-" + (emergencyCalls.size() + 1));
                user(call.getString("userId"));
                emergencyCalls.put(call.getString("id"), call);
                return new JSONObject().put("id", call.getString("id"));
            case "PUT api/emergencyCalls/*":
                JSONObject known = emergencyCalls.get(p[2]);
                if (known == null) throw new Refusal(404, "no emergency call " + p[2]);
                known.put("status", new JSONObject(body).getString("status"));
                return new JSONObject();
            default:
                throw new Refusal(404, "no route " + route);
        }
    }

    /** The sign-in form: good credentials redirect to the app's gotohome link with a new token. */
    private String signIn(HttpExchange exchange, String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("login").equals(form.get("login")) && user.getString("password").equals(form.get("password"))) {
                exchange.getResponseHeaders().set("Location", "gabriel://gotohome?token=" + URLEncoder.encode(token(user.getString("id")), "UTF-8")
                        + "&userId=" + user.getString("id") + "&cdoId=" + user.getString("cdoId"));
                return "";
            }
        }
        throw new Refusal(401, "wrong login or password");
    }

    private JSONObject user(String id) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        throw new Refusal(404, "no user " + id);
    }

    private static JSONObject userJson(JSONObject user, String token) throws JSONException {
        JSONObject json = new JSONObject().put("token", token);
        for (String field : USER_FIELDS) json.put(field, user.get(field));
        return json;
    }

    private String token(String subject) throws Exception {
        long exp = System.currentTimeMillis() / 1000 + data.getLong("tokenLifetimeSeconds");
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64(new JSONObject().put("sub", subject).put("exp", exp).put("jti", ++tokenCount).toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + sign(unsigned);
    }

    /** The subject of the request's bearer token; a missing, forged or expired token is refused. */
    private String subject(HttpExchange exchange) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = header == null || !header.startsWith("Bearer ") ? new String[0] : header.substring(7).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8))) {
            throw new Refusal(401, "missing or forged token");
        }
        JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        if (payload.getLong("exp") <= System.currentTimeMillis() / 1000) throw new Refusal(401, "expired token");
        return payload.getString("sub");
    }

    /** The request's token, when it belongs to the given user. */
    private String authorize(HttpExchange exchange, String userId) throws Exception {
        if (!subject(exchange).equals(userId)) throw new Refusal(403, "token of another user");
        return exchange.getRequestHeaders().getFirst("Authorization").substring(7);
    }

    private String sign(String unsigned) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(data.getString("secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return base64(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A small PNG of one solid colour. */
    private static byte[] png(String color) throws Exception {
        if (color == null) throw new Refusal(404, "no image");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, Color.decode(color).getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
