/*
 * Stand-in for the platform's API server (a game's server with sign-in, not served). It answers the
 * endpoints of io.altalor.sdk.api.AltalorApi in memory, from what it was sent, on okhttp3's
 * MockWebServer as an HTTPS tunnel proxy on this machine. The SDK's base URLs stay as they are:
 * start() points the JVM's https proxy and trust store at this server.
 */
package io.altalor.api.mock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.altalor.sdk.Constants;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class ApiServer extends Dispatcher {

    private static final Pattern USER_PATH = Pattern.compile("/uaa/api/(app/users|users|game-scores/users)/(\\d+)(/.*)?");
    /** One CA for the JVM: its trust store is read once. */
    private static HeldCertificate certificateAuthority;

    public final MockWebServer server = new MockWebServer();

    /** clientId + " " + deviceId of each connected device, to its userId. */
    private final Map<String, Long> devices = new HashMap<>();
    private final Map<Long, String> clientOfUser = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** Open ad-watch transactions to their user (0 without one). */
    private final Map<Long, Long> transactions = new HashMap<>();
    private final Map<String, Long> tickets = new HashMap<>();
    private final Map<Long, Integer> bestScores = new HashMap<>();
    private long lastId;

    public void start() throws Exception {
        if (certificateAuthority == null) {
            certificateAuthority = new HeldCertificate.Builder().certificateAuthority(0).build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("api-ca", certificateAuthority.certificate());
            File file = File.createTempFile("api-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "api-trust".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "api-trust");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        HeldCertificate.Builder certificate = new HeldCertificate.Builder().signedBy(certificateAuthority);
        for (String url : new String[]{Constants.API_DEV_SERVER_BASE_URI, Constants.API_STAGE_SERVER_BASE_URI, Constants.API_PROD_SERVER_BASE_URI}) {
            certificate.addSubjectAlternativeName(HttpUrl.get(url).host());
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate.build(), certificateAuthority.certificate()).build();
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** Every connection opens with CONNECT and is then switched to TLS. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (request.getRequestLine().startsWith("CONNECT")) {
            return peek();
        }
        String path = request.getPath();
        String body = request.getBody().readUtf8();
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String authorization = request.getHeader("Authorization");

        if (path.equals("/uaa/api/v2/devices/connect")) {
            return connect(string(json, "clientId"), string(json, "deviceId"));
        }
        if (path.equals("/uaa/api/oauth/token")) {
            return token(authorization, json);
        }
        if (path.equals("/uaa/api/ad-watch/request")) {
            return watchAd(0L, json);
        }
        Matcher matcher = USER_PATH.matcher(path);
        if (!matcher.matches()) {
            return new MockResponse().setResponseCode(404);
        }
        long userId = Long.parseLong(matcher.group(2));
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        if (!Long.valueOf(userId).equals(tokens.get(token))) {
            return new MockResponse().setResponseCode(401);
        }
        String route = request.getMethod() + " " + matcher.group(1) + (matcher.group(3) == null ? "" : matcher.group(3));
        switch (route) {
            case "GET app/users/profile":
                return ok(user(userId));
            case "POST users/points/watch-ad":
                return watchAd(userId, json);
            case "POST game-scores/users/start":
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, userId);
                JsonObject score = score(userId, null);
                score.addProperty("gameTicket", ticket);
                return ok(score);
            case "POST game-scores/users":
                return registerScore(userId, json);
            case "GET game-scores/users":
                return ok(score(userId, bestScores.get(userId)));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse connect(String clientId, String deviceId) {
        if (clientId == null || clientId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            return new MockResponse().setResponseCode(400);
        }
        Long userId = devices.get(clientId + " " + deviceId);
        if (userId == null) {
            userId = ++lastId;
            devices.put(clientId + " " + deviceId, userId);
            clientOfUser.put(userId, clientId);
        }
        return ok(user(userId));
    }

    private static JsonObject user(long userId) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("authenticated", true);
        return user;
    }

    /** Basic credentials clientId:clientId of a client that connected the given user's device. */
    private MockResponse token(String authorization, JsonObject json) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return new MockResponse().setResponseCode(401);
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6))).split(":", 2);
        Long userId = devices.get(credentials[0] + " " + string(json, "device_id"));
        if (credentials.length != 2 || !credentials[0].equals(credentials[1]) || userId == null
                || !String.valueOf(userId).equals(string(json, "user_id"))) {
            return new MockResponse().setResponseCode(401);
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, userId);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("expires_in", 3600);
        return ok(token);
    }

    /** START opens a transaction; END closes an open one of the same user. */
    private MockResponse watchAd(Long userId, JsonObject json) {
        String type = string(json, "type");
        if ("START".equals(type)) {
            long transactionId = ++lastId;
            transactions.put(transactionId, userId);
            json.addProperty("transactionId", transactionId);
            return ok(json);
        }
        String transactionId = string(json, "transactionId");
        if ("END".equals(type) && transactionId != null && transactions.remove(Long.parseLong(transactionId), userId)) {
            return ok(json);
        }
        return new MockResponse().setResponseCode(400);
    }

    /** An open ticket of this user is used once; the score is kept when it beats the best. */
    private MockResponse registerScore(long userId, JsonObject json) {
        String ticket = string(json, "gameTicket");
        String score = string(json, "score");
        if (score == null || ticket == null || !tickets.remove(ticket, userId)) {
            return new MockResponse().setResponseCode(400);
        }
        bestScores.merge(userId, Integer.parseInt(score), Math::max);
        return ok(score(userId, Integer.parseInt(score)));
    }

    private JsonObject score(long userId, Integer score) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        json.addProperty("clientId", clientOfUser.get(userId));
        json.addProperty("score", score);
        return json;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static MockResponse ok(JsonObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }
}
