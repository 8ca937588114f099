package com.zy.advert.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zy.advert.polymers.polymer.util.KeyGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ad server: config, ad list, AES-encrypted control rules (JSON files of a data
 * folder) and the tracking log, on 127.0.0.1 only.
 */
public class StandInAdServer {
    private static final String[] TRACK_KEYS = {"adtype", "event", "platform", "subkey", "page", "media", "ad_appkey"};
    private static final String[] REQUEST_KEYS = {"appkey", "channel"};

    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private final File dataDir;
    private HttpServer server;

    public StandInAdServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    print("error " + e);
                    send(exchange, 500, "{\"code\":\"500\"}");
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange.getRequestBody());
        if ("/data/log".equals(path)) {
            print(line("track", form, TRACK_KEYS));
            send(exchange, 200, "{\"code\":\"200\"}");
            return;
        }
        String kind = "/ad/initad".equals(path) ? "config" : "/ad/getAdList".equals(path) ? "adlist"
                : "/ad/getControl".equals(path) ? "control" : null;
        print(line(kind == null ? "unknown " + path : kind, form, REQUEST_KEYS));
        File file = kind == null ? null : new File(dataDir, kind + ".json");
        if (file == null || !file.isFile()) {
            send(exchange, 404, "{\"code\":\"404\"}");
            return;
        }
        String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if ("control".equals(kind)) {
            // 密钥 = KeyGenerator.generate(appkey + channel)，密文 Base64
            String key = KeyGenerator.generate(form.get("appkey") + form.get("channel"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            body = Base64.getEncoder().encodeToString(cipher.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        }
        send(exchange, 200, body);
    }

    /**
     * 表单参数：先按 keys 的顺序，其余按名字排序
     */
    private static String line(String kind, Map<String, String> form, String[] keys) {
        StringBuilder sb = new StringBuilder(kind);
        Map<String, String> rest = new TreeMap<>(form);
        for (String key : keys) {
            if (rest.containsKey(key)) {
                sb.append(' ').append(key).append('=').append(rest.remove(key));
            }
        }
        for (Map.Entry<String, String> e : rest.entrySet()) {
            sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        StandInAdServer server = new StandInAdServer(dir);
        server.start(port);
        System.out.println("stand-in ad server " + server.baseUrl() + " data " + dir.getAbsolutePath());
    }
}
