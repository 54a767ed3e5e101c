// Part of the server stand-in (stubs/server): one request as the handlers see it.
package com.valmeza.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The method, path (without the side's prefix), path arguments, query and form fields, body and headers of a request. */
public class Call {
    public final StubServer.Side side;
    public final String method;
    public final String path;
    public final String body;
    /** The body as sent (a multipart body's file parts keep their bytes). */
    public final byte[] bytes;
    List<String> args;
    private final Map<String, List<String>> headers;
    private final int port;
    private final Map<String, String> params = new LinkedHashMap<>();

    Call(String method, String rawQuery, Map<String, List<String>> headers, byte[] bytes, int port,
            StubServer.Side side, String path, String extraQuery) throws IOException {
        this.headers = headers;
        this.port = port;
        this.side = side;
        this.path = path;
        this.method = method.toUpperCase();
        this.bytes = bytes;
        this.body = new String(bytes, StandardCharsets.UTF_8);
        parseForm(rawQuery);
        parseForm(extraQuery);
        String type = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase();
        if (type.contains("x-www-form-urlencoded")) {
            parseForm(body);
        } else if (body.contains("=") && !body.trim().startsWith("{") && !body.trim().startsWith("[")
                && !type.startsWith("multipart/") && !body.startsWith("--")) {
            // The ESS client posts "authToken=..." bodies under a JSON content type. A multipart body
            // (an upload, whose file bytes may hold '%' and '=') is no form: its handler reads its parts.
            parseForm(body);
        }
    }

    private void parseForm(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.putIfAbsent(key, value);
        }
    }

    /** The i-th "$$" of the route's path (0-based), or "" when the path had fewer. */
    public String arg(int i) {
        return args != null && i < args.size() ? args.get(i) : "";
    }

    /** A query or form field (the first value), or null. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }


    public String header(String name) {
        return StubServer.first(headers, name);
    }

    /** The body as a JSON object (empty when it is not one). */
    public JsonObject json() {
        try {
            JsonElement e = new JsonParser().parse(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The value of a request cookie, or null. */
    public String cookie(String name) {
        List<String> all = headers.get("Cookie");
        if (all != null) {
            for (String line : all) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    /** scheme://host:port as the client addressed this server (for URLs handed back to it). */
    public String origin() {
        String host = header("Host");
        if (host == null) {
            host = "127.0.0.1:" + port;
        }
        return "https://" + host;
    }
}
