// Stand-in for the account platform's Alexa account-linking web service (the maker's server, not reachable).
package linkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A small HTTP server on 127.0.0.1 answering the "echo/" calls of the app's Alexa screen from its own
 * state: users (name, password, id), issued OAuth codes and tokens, Alexa auth codes, and which users are
 * linked. A user signs in with md5(name + md5(password)); an OAuth code buys one access token; an Alexa
 * auth code gives an Alexa token; bind needs a valid access token and that Alexa token.
 */
public class AccountLinkServer {
    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>();      // name -> {password, userId}
    private final Map<String, String> oauthCodes = new HashMap<>();   // code -> userId
    private final Map<String, String> accessTokens = new HashMap<>(); // token -> userId
    private final Map<String, String> awsTokens = new HashMap<>();    // alexa token -> userId
    private final Map<String, Boolean> linked = new HashMap<>();      // userId -> linked

    public AccountLinkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo/", this::handle);
        server.start();
    }

    /** The base address the app's HttpManager setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void addUser(String name, String password, int userId) {
        users.put(name, new String[]{password, String.valueOf(userId)});
    }

    /** What the Alexa sign-in page does when the user agrees: a new Alexa auth code for the user. */
    public synchronized String issueAlexaAuthCode(int userId) {
        String code = "aws-" + UUID.randomUUID();
        awsTokens.put("pending:" + code, String.valueOf(userId));
        return code;
    }

    public synchronized boolean isLinked(int userId) {
        return Boolean.TRUE.equals(linked.get(String.valueOf(userId)));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/echo/".length());
        String body = read(ex.getRequestBody());
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(path, ex.getRequestURI().getQuery(), body);
            }
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            reply(ex, 400, "{\"code\":400}");
        } else {
            reply(ex, 200, answer.toString());
        }
    }

    private JSONObject answer(String path, String query, String body) throws JSONException {
        switch (path) {
            case "oauth/code": {
                Map<String, String> form = form(body);
                String[] user = users.get(form.get("username"));
                if (user == null || !md5(form.get("username") + md5(user[0])).equals(form.get("password"))) {
                    return new JSONObject().put("code", 401).put("message", "wrong user or password");
                }
                String code = "oc-" + UUID.randomUUID();
                oauthCodes.put(code, user[1]);
                String appId = form(query).get("app_id");
                return new JSONObject().put("code", 200).put("data", new JSONObject()
                        .put("client_id", "app-" + appId)
                        .put("redirect_uri", baseUrl() + "echo/oauth/callback?code=" + code));
            }
            case "oauth/token": {
                Map<String, String> form = form(body);
                String userId = oauthCodes.remove(form.get("code"));
                if (userId == null || !"authorization_code".equals(form.get("grant_type"))) {
                    return null;
                }
                String token = "at-" + UUID.randomUUID();
                accessTokens.put(token, userId);
                return new JSONObject().put("access_token", token).put("expires_in", 3600)
                        .put("refresh_token", "rt-" + UUID.randomUUID()).put("token_type", "bearer");
            }
            case "api/query-aleax-url": {
                JSONObject in = new JSONObject(body);
                if (userOf(in) == null) {
                    return null;
                }
                return new JSONObject().put("alex_url", "https://alexa.amazon.com/spa/skill-account-linking-consent")
                        .put("lwa_url", baseUrl() + "echo/lwa?user_id=" + in.getInt("user_id"));
            }
            case "api/query-bind-state": {
                JSONObject in = new JSONObject(body);
                String userId = userOf(in);
                String pending = awsTokens.remove("pending:" + in.optString("aws_auth_code"));
                if (userId == null || pending == null || !pending.equals(userId)) {
                    return new JSONObject().put("code", 401).put("aws_token", "").put("aws_endpoint", "");
                }
                String awsToken = "aws-token-" + UUID.randomUUID();
                awsTokens.put(awsToken, userId);
                return new JSONObject().put("code", isLinked(Integer.parseInt(userId)) ? 200 : 201)
                        .put("aws_token", awsToken).put("aws_endpoint", "https://api.amazonalexa.com");
            }
            case "api/bind-account":
            case "api/unbind-account": {
                JSONObject in = new JSONObject(body);
                String userId = userOf(in);
                if (userId == null || !userId.equals(awsTokens.get(in.optString("aws_token")))) {
                    return new JSONObject().put("code", 403)
                            .put("message", new JSONObject().put("message", "Alexa authorisation expired").toString());
                }
                linked.put(userId, path.equals("api/bind-account"));
                return new JSONObject().put("code", 200).put("message", "ok");
            }
            default:
                return null;
        }
    }

    /** The user of a JSON call: its token must be one this server gave to that user_id. */
    private String userOf(JSONObject in) {
        String userId = accessTokens.get(in.optString("token"));
        return userId != null && userId.equals(String.valueOf(in.optInt("user_id"))) ? userId : null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
