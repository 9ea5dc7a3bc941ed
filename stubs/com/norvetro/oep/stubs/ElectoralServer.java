// Stand-in for the electoral server, used by the tests and the start command (AppStart).
// Answers from stubs/electoral-data.json on 127.0.0.1 at an ephemeral port. Plain sockets, not
// com.sun.net.httpserver: that one sends "Page-next", and the app looks up "Page-Next" exactly.
package com.norvetro.oep.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ElectoralServer {

    private static final Map<String, String> METHODS = Map.of(
            "/config", "GET", "/signature", "POST", "/person", "POST", "/notifications", "GET");

    private record Reply(int status, JsonElement body, String next) {}

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private ServerSocket socket;

    public ElectoralServer() throws IOException {
        this(Path.of("stubs", "electoral-data.json"));
    }

    public ElectoralServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
    }

    public ElectoralServer start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.setSoTimeout(5000);
                    serve(client);
                } catch (IOException | RuntimeException e) {
                    // a broken request or the socket closed by stop()
                }
            }
        }, "electoral-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public boolean issued(String token) {
        return tokens.contains(token);
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String[] request = readLine(in).split(" ");
        int length = 0;
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int i = h.indexOf(':');
            if (i > 0 && h.substring(0, i).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(h.substring(i + 1).trim());
            }
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        String target = request[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String want = METHODS.get(path);
        Reply r = want == null ? error(404, "path") : !want.equals(request[0]) ? error(405, "method")
                : answer(path, parse(q < 0 ? "" : target.substring(q + 1)), parse(body));

        byte[] bytes = r.body.toString().getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + (r.next != null ? "Page-Next: " + r.next + "\r\n" : "")
                + "Connection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private Reply answer(String path, Map<String, String> query, Map<String, String> form) {
        switch (path) {
            case "/config":
                return new Reply(200, data.get("config"), null);
            case "/signature": {
                if (form.getOrDefault("api_key", "").isEmpty()) return error(400, "api_key");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                return new Reply(200, o, null);
            }
            case "/person": {
                String doc = form.getOrDefault("documento", ""), birth = form.getOrDefault("nacimiento", "");
                if (doc.isEmpty() || birth.isEmpty()) return error(400, doc.isEmpty() ? "documento" : "nacimiento");
                for (JsonElement e : data.getAsJsonArray("people")) {
                    JsonObject p = e.getAsJsonObject();
                    if (doc.equals(p.get("documento").getAsString()) && birth.equals(p.get("nacimiento").getAsString())) {
                        return new Reply(200, asSent(p), null);
                    }
                }
                return error(404, "not found");
            }
            default: {
                int page;
                try {
                    page = Integer.parseInt(query.getOrDefault("page", "1"));
                } catch (NumberFormatException e) {
                    page = 0;
                }
                if (page < 1) return error(400, "page");
                JsonArray all = data.getAsJsonArray("notifications");
                int size = data.get("pageSize").getAsInt(), from = (page - 1) * size;
                JsonArray items = new JsonArray();
                for (int i = from; i < Math.min(from + size, all.size()); i++) items.add(all.get(i));
                return new Reply(200, items, from + size < all.size() ? url("/notifications?page=" + (page + 1)) : null);
            }
        }
    }

    // militante goes out as JSON text, and so do the objects inside it.
    private static JsonObject asSent(JsonObject person) {
        JsonObject p = person.deepCopy();
        JsonObject mil = p.getAsJsonObject("militante");
        for (Map.Entry<String, JsonElement> e : mil.entrySet()) {
            if (e.getValue().isJsonObject()) e.setValue(new JsonPrimitive(e.getValue().toString()));
        }
        p.addProperty("militante", mil.toString());
        return p;
    }

    private static Reply error(int status, String what) {
        JsonObject o = new JsonObject();
        o.addProperty("error", what);
        return new Reply(status, o, null);
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
