// Part of the server stand-in (stubs/server): a reply (status, content type, body, extra headers).
package com.valmeza.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int status;
    final String contentType;
    final String body;
    final Map<String, String> headers = new LinkedHashMap<>();
    /** A file's bytes, sent in place of body when set. */
    byte[] bytes;

    Reply(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? "" : body;
    }

    /** 200 with the JSON form of value (a JsonElement, map, list or bean). */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json;charset=UTF-8", GSON.toJson(value));
    }

    /** 200 with a file's bytes. */
    public static Reply file(String contentType, byte[] bytes) {
        Reply r = new Reply(200, contentType, null);
        r.bytes = bytes;
        return r;
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain;charset=UTF-8", text);
    }

    public static Reply html(int status, String html) {
        return new Reply(status, "text/html;charset=UTF-8", html);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
