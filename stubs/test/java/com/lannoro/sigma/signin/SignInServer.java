package com.lannoro.sigma.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the sign-in services of Google (accounts.google.com authorize and token,
 * www.googleapis.com userinfo) and Outlook (login.live.com authorize and token, apis.live.net me):
 * an OAuth 2 authorization-code provider on 127.0.0.1. /authorize grants a code to the user signed
 * in at the provider's page (signIn) and redirects to redirect_uri with it and the state; /token
 * trades a code (checking client, redirect and PKCE verifier) or a refresh token for tokens;
 * /userinfo answers the address of a bearer token (header or access_token parameter). The access
 * token a user gets is the one given to signIn, which the test mail server takes as the password.
 * Plain HTTP on url(), HTTPS (a self-signed certificate for 127.0.0.1, made with keytool) on
 * secureUrl(): AppAuth sends token requests over https only.
 */
public final class SignInServer {
    private final HttpServer http;
    private final HttpsServer https;
    private final SSLContext clientContext;
    private final SecureRandom random = new SecureRandom();
    /** code -> {email, client_id, redirect_uri, code_challenge, code_challenge_method} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private volatile String signedIn;

    private SignInServer() throws Exception {
        char[] pass = "signin".toCharArray();
        File dir = Files.createTempDirectory("signin").toFile();
        File store = new File(dir, "key.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "signin", "-keypass", "signin").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        InetSocketAddress loopback = new InetSocketAddress("127.0.0.1", 0);
        http = HttpServer.create(loopback, 0);
        https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/authorize", handler("authorize"));
            server.createContext("/token", handler("token"));
            server.createContext("/userinfo", handler("userinfo"));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static SignInServer start() {
        try {
            return new SignInServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user signed in at the provider's web page, and the access token the provider gives them. */
    public void signIn(String email, String accessToken) {
        signedIn = email;
        accessTokens.put(accessToken, email);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public String secureUrl(String path) {
        return "https://127.0.0.1:" + https.getAddress().getPort() + path;
    }

    /** Makes HttpsURLConnection (AppAuth's transport) trust this server's certificate. */
    public void trustInHttpsURLConnection() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private HttpHandler handler(final String endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
                    if ("POST".equals(exchange.getRequestMethod())) {
                        p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    }
                    if (endpoint.equals("authorize")) authorize(exchange, p);
                    else if (endpoint.equals("token")) token(exchange, p);
                    else userinfo(exchange, p);
                } finally {
                    exchange.close();
                }
            }
        };
    }

    /**
     * Real Google and Outlook authorize endpoints show the browser a sign-in page. This stub shows
     * none: it redirects at once with a code for the address last passed to signIn, or answers 400
     * invalid_request while nobody has signed in.
     */
    private void authorize(HttpExchange exchange, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_uri");
        if (!"code".equals(p.get("response_type")) || p.get("client_id") == null || redirect == null || signedIn == null) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String code = randomToken();
        codes.put(code, new String[]{signedIn, p.get("client_id"), redirect, p.get("code_challenge"), p.get("code_challenge_method")});
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (p.get("state") != null ? "&state=" + enc(p.get("state")) : "");
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange, Map<String, String> p) throws IOException {
        String email = null;
        if ("authorization_code".equals(p.get("grant_type"))) {
            String[] grant = p.get("code") == null ? null : codes.remove(p.get("code"));
            if (grant != null && grant[1].equals(p.get("client_id")) && grant[2].equals(p.get("redirect_uri"))
                    && (grant[3] == null || grant[3].equals("plain".equals(grant[4]) ? p.get("code_verifier") : challenge(p.get("code_verifier"))))) {
                email = grant[0];
            }
        } else if ("refresh_token".equals(p.get("grant_type")) && p.get("refresh_token") != null) {
            // A refresh token works only once in this stub, because it is removed here and a new
            // one is issued below. Google lets an app reuse the same refresh token.
            email = refreshTokens.remove(p.get("refresh_token"));
        }
        if (email == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        // Real token endpoints issue a fresh access token for each grant. This stub hands back a
        // token given to signIn for the address; with several, it is whichever the map yields
        // last. The expires_in of 3600 below is never enforced.
        String access = null;
        for (Map.Entry<String, String> e : accessTokens.entrySet()) {
            if (e.getValue().equals(email)) access = e.getKey();
        }
        String refresh = randomToken();
        refreshTokens.put(refresh, email);
        send(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                + "\"refresh_token\":\"" + refresh + "\"}");
    }

    private void userinfo(HttpExchange exchange, Map<String, String> p) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : p.get("access_token");
        String email = token == null ? null : accessTokens.get(token);
        if (email == null) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        String name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        // Google gives the account's own id. This stub derives the id from the absolute hash code
        // of the address, so it stays the same for one address but means nothing else.
        send(exchange, 200, "{\"id\":\"" + Math.abs(email.hashCode()) + "\",\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"verified_email\":true,\"emails\":{\"preferred\":\"" + email + "\",\"account\":\"" + email + "\"}}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String challenge(String verifier) {
        if (verifier == null) return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
