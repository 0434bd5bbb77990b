/*
 * Stand-in for the app's backend, which cannot be had here. It answers the form POSTs the app sends
 * to its fixed http(s)://NAME.example/PATH URLs on 127.0.0.1 ports 80 and 443 (the hosts file and
 * trust store given to the JVM point those names here) and hands each path to Backend, which keeps
 * its state in memory, seeded from stubs/data/seed.json. It also takes the multipart receipt upload
 * and serves pictures under /img/. Tests and the start run it in-process: StubServer.start().
 */
package com.melratix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {

    static final Logger LOG = Logger.getLogger("stubs");
    private static StubServer running;

    private final Backend backend = new Backend();
    private HttpServer http;
    private HttpsServer https;

    /** Starts the stand-in on ports 80 and 443 and returns it with a fresh seed. Each Robolectric sandbox loads its
     * own copy of this class, so a copy from another sandbox hands the ports over: its servers are stopped first. */
    public static synchronized StubServer start() throws Exception {
        HttpServer[] current = (HttpServer[]) System.getProperties().get("stubs.servers");
        if (running == null || current == null || current[0] != running.http) {
            for (int i = 0; current != null && i < current.length; i++)
                current[i].stop(0);
            StubServer server = new StubServer();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{server.http, server.https}) {
                s.createContext("/", server);
                s.setExecutor(Executors.newCachedThreadPool());
                s.start();
            }
            System.getProperties().put("stubs.servers", new HttpServer[]{server.http, server.https});
            running = server;
        }
        running.backend.reset();
        return running;
    }

    public Backend backend() {
        return backend;
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("stubs.keystore", "target/stubs.p12");
        char[] password = System.getProperty("stubs.keystore.password", "stubpass").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (backend.settings.optBoolean("down")) {   // a server that is out of service
                reply(exchange, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/img/")) {
                byte[] image = backend.image(path.substring(5));
                reply(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String answer;
            if (type.startsWith("multipart/form-data")) {
                answer = backend.upload(path, multipart(type, body));
            } else {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                LOG.fine(path + " " + form);
                answer = backend.handle(path, form);
            }
            if (answer == null)
                reply(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            else
                reply(exchange, 200, answer.startsWith("{") ? "application/json" : "text/html",
                        answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOG.warning("stand-in failed: " + e);
            try {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] data) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** The parts of a multipart body: field name to {file name, bytes}. */
    static Map<String, Object[]> multipart(String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new HashMap<>();
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headStart = start + mark.length + 2;
            int next = indexOf(body, mark, headStart);
            if (next < 0 || headStart >= body.length)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.put(attribute(head, "name"), new Object[]{attribute(head, "filename"), data});
            start = next;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        for (String piece : head.split("[;\r\n]")) {
            piece = piece.trim();
            if (piece.startsWith(name + "="))
                return piece.substring(name.length() + 1).replace("\"", "");
        }
        return "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
