// Part of the server stand-in (stubs/server): the servers' state, in memory, seeded from stubs/server/data/*.json.
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The seed files (ess.json, pulse.json ...) by name, each a mutable JSON tree that handlers read
 * and change, and the open sessions of every side.
 */
public class State {
    private final Map<String, JsonObject> data = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** A signed-in user on one side; token is the auth token handed to the app. */
    public static final class Session {
        public final String side;
        public final String token;
        public final JsonObject user;
        public final long expiresAt;

        Session(String side, String token, JsonObject user, long expiresAt) {
            this.side = side;
            this.token = token;
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    State(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IOException("stubserver: no data directory " + dataDir);
        }
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            data.put(f.getName().replace(".json", ""), new JsonParser().parse(text).getAsJsonObject());
        }
    }

    /** The seed tree of data/NAME.json. */
    public JsonObject data(String name) {
        JsonObject o = data.get(name);
        if (o == null) {
            throw new IllegalStateException("stubserver: no data/" + name + ".json");
        }
        return o;
    }

    /** data(name)[key] as an array, made when missing. */
    public JsonArray list(String name, String key) {
        JsonObject root = data(name);
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            root.add(key, new JsonArray());
        }
        return root.getAsJsonArray(key);
    }

    /** The first object of data(name)[key] whose field equals value (case-insensitive), or null. */
    public JsonObject find(String name, String key, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(name, key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equalsIgnoreCase(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }

    public Session openSession(String side, JsonObject user, long lifetimeMillis) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session(side, token, user, System.currentTimeMillis() + lifetimeMillis);
        sessions.put(token, s);
        return s;
    }

    /** The live session of this side with this token, or null. */
    public Session session(String side, String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.side.equals(side)) {
            return null;
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    public boolean closeSession(String token) {
        return token != null && sessions.remove(token) != null;
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
