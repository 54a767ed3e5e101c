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

    /** 200 with a one-page PDF (612 points wide, height high) drawing that content stream, its font F1 Helvetica. */
    public static Reply pdf(int height, String content) {
        String[] objects = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 " + height + "]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        return new Reply(200, "application/pdf", out.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n").toString());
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
