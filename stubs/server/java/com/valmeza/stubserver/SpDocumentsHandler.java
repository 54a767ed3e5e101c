// Part of the server stand-in (stubs/server): the document server (RFLXDOCS): categories, folders, documents, versions, tags, locks, uploads.
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.DOCS;

/**
 * The document repository of data/sp_documents.json, for a signed-in StorePulse user (the same
 * authToken). Replies are JSON {status:"OK"|"ER", response:...}: categories by level
 * ({"0":{"1":{...}}}), folder listings ({content:[ids], dir:[folder ids], docMap:{id:{...}}}),
 * document setup ({DOCSETUP, DOCPERMISSION}), versions, and the multipart add / update.
 */
public class SpDocumentsHandler {
    private static final String DATA = "sp_documents";

    private final StubServer server;
    private final State state;

    SpDocumentsHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(DOCS, "POST", "/service/document/categories", this::categories);
        server.route(DOCS, "POST", "/service/document/documentList", this::documentList);
        server.route(DOCS, "POST", "/service/document/getDocDetails", this::setup);
        server.route(DOCS, "POST", "/service/document/getDocument", this::setup);
        server.route(DOCS, "POST", "/service/document/retrieveAllVersions", this::versions);
        server.route(DOCS, "POST", "/service/document/saveTag", this::saveTag);
        server.route(DOCS, "POST", "/service/document/toggleDocLock", this::toggleLock);
        server.route(DOCS, "POST", "/service/document/deleteDocument", this::delete);
        server.route(DOCS, "POST", "/service/lang/deleteLangData", this::deleteLangData);
        server.route(DOCS, "POST", "/service/category/retrievePermission", this::permissions);
        server.route(DOCS, "POST", "/service/document/getDocumentPermission", this::permissions);
        server.route(DOCS, "POST", "/service/document/add", c -> save(c, false));
        server.route(DOCS, "POST", "/service/document/update", c -> save(c, true));
    }

    private static Reply ok(JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("response", response);
        return Reply.json(o);
    }

    private static Reply error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ER");
        o.addProperty("response", message);
        return Reply.json(o);
    }

    private JsonObject document(String id) {
        return state.find(DATA, "documents", "id", id);
    }

    /** Categories grouped by level, then by id. */
    private Reply categories(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        JsonObject levels = new JsonObject();
        for (JsonElement e : state.list(DATA, "categories")) {
            JsonObject cat = e.getAsJsonObject();
            String level = str(cat, "lvlIdx");
            if (!levels.has(level)) {
                levels.add(level, new JsonObject());
            }
            levels.getAsJsonObject(level).add(str(cat, "id"), cat.deepCopy());
        }
        return ok(levels);
    }

    /** The documents of a folder (pDocId) or directly in a category (catId). */
    private Reply documentList(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        String parent = c.param("pDocId", "-1");
        String category = c.param("catId", "");
        JsonArray content = new JsonArray();
        JsonArray dirs = new JsonArray();
        JsonObject map = new JsonObject();
        JsonArray all = state.list(DATA, "documents");
        synchronized (all) {
            for (JsonElement e : all) {
                JsonObject d = e.getAsJsonObject();
                boolean inFolder = !"-1".equals(parent) ? parent.equals(str(d, "pDocId"))
                        : category.equals(str(d, "catId")) && "-1".equals(str(d, "pDocId"));
                if (!inFolder) {
                    continue;
                }
                content.add(d.get("id"));
                JsonObject item = d.deepCopy();
                item.remove("versions");
                item.addProperty("statusCode", str(d, "status"));
                if ("D".equals(str(d, "docType"))) {
                    dirs.add(d.get("id"));
                    item.addProperty("hasChild", hasChildren(all, str(d, "id")) ? "Y" : "N");
                }
                map.add(str(d, "id"), item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("content", content);
        r.add("dir", dirs);
        r.add("docMap", map);
        return ok(r);
    }

    private static boolean hasChildren(JsonArray all, String id) {
        for (JsonElement e : all) {
            if (id.equals(str(e.getAsJsonObject(), "pDocId"))) {
                return true;
            }
        }
        return false;
    }

    /** getDocDetails / getDocument: {DOCSETUP:{...}, DOCPERMISSION:{profileId:{...}}}. */
    private Reply setup(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        JsonObject d = document(c.param("docId"));
        if (d == null) {
            return error("No document " + c.param("docId"));
        }
        JsonObject s = new JsonObject();
        s.add("docId", d.get("id"));
        s.add("catId", d.get("catId"));
        s.add("parentDocId", d.get("pDocId"));
        s.addProperty("name", str(d, "name"));
        s.addProperty("desc", str(d, "description"));
        s.addProperty("type", str(d, "docType"));
        s.addProperty("status", str(d, "status"));
        s.addProperty("lockedBy", str(d, "lockedBy"));
        s.addProperty("docAccessKey", str(d, "docAccessKey"));
        s.addProperty("createdBy", str(d, "createdBy"));
        s.addProperty("docLangCode", str(d, "langCode"));
        s.addProperty("size", str(d, "size").isEmpty() ? 0 : Double.parseDouble(str(d, "size")));
        s.add("tags", d.has("tags") ? d.get("tags").deepCopy() : new JsonArray());
        s.add("attributes", new JsonObject());
        JsonObject r = new JsonObject();
        r.add("DOCSETUP", s);
        r.add("DOCPERMISSION", profiles());
        return ok(r);
    }

    private JsonObject profiles() {
        JsonObject p = new JsonObject();
        for (JsonElement e : state.list(DATA, "profiles")) {
            p.add(str(e.getAsJsonObject(), "profileId"), e.deepCopy());
        }
        return p;
    }

    private Reply permissions(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        return ok(profiles());
    }

    private Reply versions(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        JsonObject d = document(c.param("fileKey"));
        if (d == null) {
            return error("No document " + c.param("fileKey"));
        }
        return ok(d.has("versions") ? d.get("versions").deepCopy() : new JsonArray());
    }

    /** tagName "a, b" replaces the document's tags. */
    private Reply saveTag(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        JsonObject d = document(c.param("docId"));
        if (d == null) {
            return error("No document " + c.param("docId"));
        }
        JsonArray tags = new JsonArray();
        for (String t : c.param("tagName", "").split(",")) {
            if (!t.trim().isEmpty()) {
                tags.add(t.trim());
            }
        }
        synchronized (d) {
            d.add("tags", tags);
        }
        return ok(tags);
    }

    /** status L locks (lockedBy = the user), A unlocks; a document locked by another user stays locked. */
    private Reply toggleLock(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return error("Session expired");
        }
        JsonObject d = document(c.param("docId"));
        if (d == null) {
            return error("No document " + c.param("docId"));
        }
        String status = c.param("status", "");
        synchronized (d) {
            if ("L".equals(str(d, "status")) && !str(d, "lockedBy").equals(str(user, "userId"))) {
                return error("Locked by " + str(d, "lockedBy"));
            }
            if (!"L".equals(status) && !"A".equals(status)) {
                return error("Unknown status " + status);
            }
            d.addProperty("status", status);
            d.addProperty("lockedBy", "L".equals(status) ? str(user, "userId") : "");
        }
        return ok(d.get("status"));
    }

    /** Deletes the document and everything filed under it. */
    private Reply delete(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        String id = c.param("docId", "");
        JsonArray all = state.list(DATA, "documents");
        boolean found = false;
        synchronized (all) {
            List<String> gone = new ArrayList<>();
            gone.add(id);
            for (int i = 0; i < gone.size(); i++) {
                for (int j = all.size() - 1; j >= 0; j--) {
                    JsonObject d = all.get(j).getAsJsonObject();
                    if (gone.get(i).equals(str(d, "id"))) {
                        all.remove(j);
                        found = true;
                    } else if (gone.get(i).equals(str(d, "pDocId"))) {
                        gone.add(str(d, "id"));
                    }
                }
            }
        }
        return found ? ok(new JsonArray()) : error("No document " + id);
    }

    /** The language data of a document (configId = its access key); nothing is kept beside the document. */
    private Reply deleteLangData(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return error("Session expired");
        }
        return state.find(DATA, "documents", "docAccessKey", c.param("configId")) == null
                ? ok(new JsonArray()) : error("The document still exists");
    }

    /** Multipart add / update: the form fields of DocumentUpload plus catId, refPath and, for update, docId. */
    private Reply save(Call c, boolean update) {
        JsonObject user = SpStartHandler.user(server, c);
        Map<String, String> form = multipart(c);
        if (user == null && state.session(SpStartHandler.SIDE, form.get("authToken")) != null) {
            user = state.session(SpStartHandler.SIDE, form.get("authToken")).user;
        }
        if (user == null) {
            return error("Session expired");
        }
        String name = form.getOrDefault("name", "").trim();
        if (name.isEmpty() || form.getOrDefault("description", "").trim().isEmpty()) {
            return error("Name and description are required");
        }
        String type = form.getOrDefault("type", "F");
        if ("F".equals(type) && !update && !form.containsKey("fileData")) {
            return error("No file");
        }
        JsonArray all = state.list(DATA, "documents");
        JsonObject d;
        synchronized (all) {
            if (update) {
                d = document(form.get("docId"));
                if (d == null) {
                    return error("No document " + form.get("docId"));
                }
            } else {
                long next = 1;
                for (JsonElement e : all) {
                    next = Math.max(next, e.getAsJsonObject().get("id").getAsLong() + 1);
                }
                d = new JsonObject();
                d.addProperty("id", next);
                d.addProperty("docType", type);
                d.addProperty("catId", Integer.parseInt(form.getOrDefault("catId", "0")));
                String[] path = form.getOrDefault("refPath", "").split("/");
                JsonObject parent = path.length > 0 ? document(path[path.length - 1]) : null;
                d.addProperty("pDocId", parent != null && "D".equals(str(parent, "docType")) ? parent.get("id").getAsInt() : -1);
                d.addProperty("status", "A");
                d.addProperty("createdBy", str(user, "userId"));
                d.addProperty("docAccessKey", "K" + next);
                d.add("tags", new JsonArray());
                all.add(d);
            }
            d.addProperty("name", name);
            d.addProperty("description", form.get("description"));
            d.addProperty("langCode", form.getOrDefault("langCode", "en_US"));
            if (form.containsKey("permArr")) {
                JsonArray profiles = new JsonArray();
                for (String key : new com.google.gson.JsonParser().parse(form.get("permArr")).getAsJsonObject().keySet()) {
                    profiles.add(key);
                }
                d.add("permissions", profiles);
            }
            if (form.containsKey("iconPath")) {
                d.addProperty("iconPath", form.get("iconPath"));
            }
            if (form.containsKey("fileData")) {
                d.addProperty("ext", form.getOrDefault("docExt", ""));
                d.addProperty("size", String.valueOf(form.get("fileData").length()));
                if (!d.has("versions")) {
                    d.add("versions", new JsonArray());
                }
                JsonArray versions = d.getAsJsonArray("versions");
                JsonObject v = new JsonObject();
                v.addProperty("fileVersion", versions.size() + 1);
                v.addProperty("versionDescription", form.getOrDefault("description", ""));
                v.addProperty("uploadDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
                v.addProperty("uploadedBy", str(user, "userId"));
                versions.add(v);
            }
        }
        return ok(d.get("id"));
    }

    /** The fields of a multipart/form-data body by name (a file part's value is its content). */
    static Map<String, String> multipart(Call c) {
        Map<String, String> form = new HashMap<>();
        String type = c.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return form;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : c.body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            form.put(name, value);
        }
        return form;
    }
}
