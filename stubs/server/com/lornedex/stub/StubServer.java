// Stand-in for the app's API server (not to be had here): plain Java on the JDK's HTTP server, on
// 127.0.0.1 and a free port. It keeps its own state, seeded from stubs/server/seed.json, and answers in
// the JSON envelope the app reads: {"code":200,"msg":"","data":...}.
package com.lornedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    /** What an endpoint does with a request: returns the answer's JSON. */
    public interface Endpoint {
        JSONObject answer(Request request) throws Exception;
    }

    /** One request: its parameters (query and form) and the user its session cookie names. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        /** Uploaded files by field name, stored under /files/ by the name given here. */
        public final Map<String, String> uploads = new HashMap<>();
        public String userId;
        /** The city of the request's cityId header, "" for all. */
        public String cityId = "";
        String newSession;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** Logs this session in as the user. */
        public void login(String id) {
            userId = id;
            newSession = UUID.randomUUID().toString();
        }

        public void logout() {
            userId = null;
            newSession = "";
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    public final JSONObject data;
    /** How many requests each path has had. */
    public final Map<String, Integer> asked = new HashMap<>();

    public StubServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        Api.register(this);
    }

    static File stubFile(String name) {
        return new File("stubs/server/" + name);
    }

    private static File seedFile() {
        return stubFile("seed.json");
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Serves the HTML file of stubs/server/pages at the path. */
    public void onPage(String path, String file) {
        pages.put(path, file);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The verify code last sent by SMS for the purpose ("registe", "login", "retrieve", ...) to the phone. */
    public String verifyCode(String purpose, String phone) {
        return Api.codeFor(purpose, phone);
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static JSONObject ok(Object body) throws Exception {
        return new JSONObject().put("code", 200).put("msg", "").put("data", body == null ? JSONObject.NULL : body);
    }

    public static JSONObject refuse(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("msg", message);
    }

    /** A page of the list: its rows under "list", with "totalPages", as the app's paging reads. */
    public static JSONObject pageOf(JSONArray all, Request request) throws Exception {
        int size = request.params.containsKey("pageCount") ? Integer.parseInt(request.param("pageCount")) : 10;
        int page = request.params.containsKey("page") ? Integer.parseInt(request.param("page")) : 1;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            list.put(all.get(i));
        }
        int totalPages = Math.max(1, (all.length() + size - 1) / size);
        return ok(new JSONObject().put("list", list).put("total", all.length()).put("totalPages", totalPages));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            asked.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] posted = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(posted, StandardCharsets.UTF_8), request.params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(posted, contentType.substring(contentType.indexOf("boundary=") + 9), request);
            }
            String city = exchange.getRequestHeaders().getFirst("cityId");
            request.cityId = city == null ? "" : city;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";\\s*")) {
                    if (part.startsWith("SESSION=")) {
                        request.userId = sessions.get(part.substring(8));
                    }
                }
            }
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            String page = pages.get(exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().startsWith("/files/")) {
                byte[] file = file(exchange.getRequestURI().getPath().substring(7), request);
                if (file == null) {
                    status = 404;
                    body = new byte[0];
                } else {
                    type = "application/octet-stream";
                    body = file;
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    if (range != null && range.startsWith("bytes=")) {
                        int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
                        body = java.util.Arrays.copyOfRange(file, Math.min(start, file.length), file.length);
                        status = 206;
                    }
                }
            } else if (page != null) {
                type = "text/html; charset=utf-8";
                body = Files.readAllBytes(stubFile("pages/" + page).toPath());
            } else if (endpoint == null) {
                status = 404;
                body = refuse(404, "没有这个接口").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                body = endpoint.answer(request).toString().getBytes(StandardCharsets.UTF_8);
            }
            if (request.newSession != null) {
                sessions.put(request.newSession, request.userId);
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + request.newSession + "; Path=/");
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a multipart body: text fields into the parameters, files into files (named uploads). */
    private void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                String stored = "upload/" + UUID.randomUUID();
                files.put(stored, bytes);
                request.uploads.put(name.group(1), stored);
            } else {
                request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Uploaded files, by name. */
    public final Map<String, byte[]> files = new HashMap<>();

    /**
     * A file under /files/: an uploaded one (by path, or by imageId), one of stubs/server/files, or an
     * update package of the size the version data gives.
     */
    private byte[] file(String path, Request request) throws IOException {
        String name = path.equals("image") ? request.param("imageId") : path.equals("temp") ? request.param("path") : path;
        if (files.containsKey(name)) {
            return files.get(name);
        }
        File seeded = stubFile("files/" + name);
        if (seeded.isFile()) {
            return Files.readAllBytes(seeded.toPath());
        }
        if (name.startsWith("app/") && name.endsWith(".apk")) {
            byte[] apk = new byte[data.optJSONObject("version").optInt("size")];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) (i * 31 + name.length());
            }
            return apk;
        }
        return null;
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone, printing its origin, until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer().start();
        System.out.println("stub server: " + stub.origin());
    }
}
