// Part of the server stand-in (stubs/server): the StorePulse server's forms, store walks, responder and response tasks.
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.PULSE;

/**
 * Forms and walks: the form menu, the filtered form and walk lists of each tab (a form list's refresh:
 * its rows changed since the lastFetchTime it handed out), the actions on a
 * response (action info, discard, withdraw, recall, escalate, approve and reject by the seed's rules,
 * linking by access key), the responder (questions of a group,
 * group jumps, navigation and drafts with answers, summary, submit with the mandatory-question check,
 * view and preview), walk types, stores, permits, users and starting or scheduling a walk, and the
 * manual tasks of a response (list, execution levels, profiles and departments, save).
 * Models, responses (instances) and tasks live in data/sp_forms.json; users and units in pulse.json;
 * the user of a call comes from its session (SpStartHandler). Multipart posts are read here.
 */
public class SpFormsHandler {
    private static final String DATA = "sp_forms";

    private final StubServer server;
    private final State state;
    /** The list each lastFetchTime handed out is the time of (e.g. "/retrieveActOnFormR"); a refresh sends it back as lastFetch. */
    private final Map<Long, String> fetched = new java.util.concurrent.ConcurrentHashMap<>();
    /** The files sent with responses' answers, by the key the stand-in gave each (the response's files name them). */
    private final Map<String, byte[]> responseFiles = new java.util.concurrent.ConcurrentHashMap<>();

    SpFormsHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(PULSE, "POST", "/service/responder/getFormMenu", this::formMenu);
        server.route(PULSE, "POST", "/service/feedForm/retrieveForm", this::formList);
        server.route(PULSE, "POST", "/service/feedForm/retrieveActOnForm", this::formList);
        server.route(PULSE, "POST", "/service/walk/retrieveWalk", this::walkList);
        server.route(PULSE, "POST", "/service/walk/retrieveScheduleWalk", this::walkList);
        server.route(PULSE, "POST", "/service/walk/retrieveActOnWalk", this::walkList);
        server.route(PULSE, "POST", "/service/responder/retrieveFormQuestions", this::questions);
        server.route(PULSE, "POST", "/service/responder/handleNavigation", this::navigate);
        server.route(PULSE, "POST", "/service/responder/navigateToGroup", this::jump);
        server.route(PULSE, "POST", "/service/responder/showSummary", this::summary);
        server.route(PULSE, "POST", "/service/responder/showSummaryInfo", this::summaryInfo);
        server.route(PULSE, "POST", "/service/responder/formPreview", this::preview);
        server.route(PULSE, "POST", "/service/formExecute/submitAnswer", this::submit);
        server.route(PULSE, "POST", "/service/walk/retrievePreviousWalks", this::previousWalks);
        server.route(PULSE, "POST", "/service/feedForm/getActionInfo", this::actionInfo);
        server.route(PULSE, "POST", "/service/formExecute/retrieveModelHistory", this::history);
        server.route(PULSE, "POST", "/service/feedForm/discardForm", this::discard);
        server.route(PULSE, "POST", "/service/walk/discardWalk", this::discard);
        server.route(PULSE, "POST", "/service/feedForm/formAction", this::act);
        server.route(PULSE, "POST", "/service/walk/walkAction", this::act);
        server.route(PULSE, "POST", "/service/feedForm/validateAccessKey", this::validateKey);
        server.route(PULSE, "POST", "/service/feedForm/linkForm", this::link);
        server.route(PULSE, "POST", "/service/feedForm/retrieveLinkedForm", this::linkedForms);
        server.route(PULSE, "POST", "/service/feedForm/unlinkForm", this::unlink);
        server.route(PULSE, "POST", "/service/walk/getWalkTypeList", this::walkTypes);
        server.route(PULSE, "POST", "/service/walk/getDistribution", this::distribution);
        server.route(PULSE, "POST", "/service/model/getWalkPermitData", this::permits);
        server.route(PULSE, "POST", "/service/util/getUserList", this::users);
        server.route(PULSE, "POST", "/service/walk/getParentUnitInfo", this::parentUnit);
        server.route(PULSE, "POST", "/service/walk/startWalk", this::startWalk);
        server.route(PULSE, "POST", "/service/walk/scheduleWalk", this::startWalk);
        server.route(PULSE, "POST", "/service/responder/getManualTask", this::manualTasks);
        server.route(PULSE, "POST", "/service/responder/saveResponseTask", this::saveTask);
        server.route(PULSE, "POST", "/service/responder/getProjectExeLevel", this::executionLevels);
        server.route(PULSE, "POST", "/service/model/getProfileDept", this::profileDepartments);
    }

    // ---- helpers ----

    /** The fields of a call: form-encoded ones from Call, multipart text parts parsed here. */
    static Map<String, String> fields(Call c) {
        Map<String, String> out = new LinkedHashMap<>();
        String type = c.header("Content-Type");
        String body = c.body;
        String boundary = null;
        if (type != null && type.contains("boundary=")) {
            boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        } else if (body.startsWith("--")) {
            boundary = body.substring(2, body.indexOf("\r\n"));
        }
        if (boundary == null) {
            return out;
        }
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            int n = head.indexOf("name=\"");
            if (n < 0 || head.contains("filename=")) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            out.put(name, value);
        }
        return out;
    }

    private static String field(Call c, Map<String, String> multipart, String name) {
        String v = multipart.get(name);
        return v != null ? v : c.param(name, "");
    }

    private JsonObject user(Call c, Map<String, String> multipart) {
        JsonObject u = SpStartHandler.user(server, c);
        if (u == null && multipart.containsKey("authToken")) {
            State.Session s = state.session(SpStartHandler.SIDE, multipart.get("authToken"));
            u = s == null ? null : s.user;
        }
        return u;
    }

    private JsonObject model(String modelId) {
        return state.find(DATA, "models", "modelId", modelId);
    }

    private JsonObject instance(String formTraceId) {
        return state.find(DATA, "instances", "formTraceId", formTraceId);
    }

    private synchronized String nextId() {
        JsonObject root = state.data(DATA);
        long id = root.get("nextId").getAsLong();
        root.addProperty("nextId", id + 1);
        return String.valueOf(id);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    /** Adds an entry to a response's history (what retrieveModelHistory lists). */
    private static void record(JsonObject inst, JsonObject user, String action, String text) {
        if (!inst.has("history")) {
            inst.add("history", new JsonArray());
        }
        JsonObject e = new JsonObject();
        e.addProperty("actionType", action);
        e.addProperty("actionText", text);
        e.addProperty("newStatus", str(inst, "status"));
        e.addProperty("actionTime", new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new java.util.Date()));
        e.addProperty("txnCategory", "R");
        e.addProperty("comments", "");
        e.addProperty("creatorName", str(user, "firstName") + " " + str(user, "userName"));
        inst.getAsJsonArray("history").add(e);
        inst.addProperty("changed", System.currentTimeMillis());
        inst.addProperty("changedBy", str(user, "userId"));
    }

    /** retrieveModelHistory: the recorded actions on a response, newest first. */
    private Reply history(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(c.param("formTraceId"));
        JsonArray entries = new JsonArray();
        if (inst != null && inst.has("history")) {
            JsonArray h = inst.getAsJsonArray("history");
            for (int i = h.size() - 1; i >= 0; i--) {
                entries.add(h.get(i).deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("historyDetails", entries);
        r.addProperty("infoMsg", inst == null ? "Unknown response." : "No history yet.");
        return SpStartHandler.ok(r);
    }

    // ---- lists ----

    /** The form models, one menu a category, each model a sub menu that starts a new response. */
    private Reply formMenu(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        Map<String, JsonObject> menus = new LinkedHashMap<>();
        for (JsonElement e : state.list(DATA, "models")) {
            JsonObject m = e.getAsJsonObject();
            if (!"F".equals(str(m, "modelType"))) {
                continue;
            }
            JsonObject menu = menus.computeIfAbsent(str(m, "categoryId"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("menuId", k);
                o.addProperty("menuText", str(m, "categoryName"));
                o.add("subMenus", new JsonArray());
                return o;
            });
            JsonObject sub = new JsonObject();
            sub.addProperty("menuId", str(m, "modelId"));
            sub.addProperty("menuText", str(m, "modelName"));
            sub.addProperty("menuLevel", "2");
            sub.addProperty("formTraceId", 0);
            sub.addProperty("redirectPage", "");
            menu.getAsJsonArray("subMenus").add(sub);
        }
        JsonObject r = new JsonObject();
        JsonArray data = new JsonArray();
        menus.values().forEach(data::add);
        r.add("DATA", data);
        return Reply.json(r);
    }

    /** A form row with the actions (withdraw, recall, escalate, approve, reject) the seed allows the user on it. */
    private JsonObject formRow(JsonObject m, JsonObject inst, JsonObject user) {
        return actionFlags(formRow(m, inst), inst, user);
    }

    /** The flag of each seed action (sp_forms "actions") on a list row: whether the user may take it; and the actions that take a comment. */
    private JsonObject actionFlags(JsonObject row, JsonObject inst, JsonObject user) {
        StringBuilder comment = new StringBuilder();
        for (JsonElement e : state.list(DATA, "actions")) {
            JsonObject rule = e.getAsJsonObject();
            row.addProperty(str(rule, "flag"), may(user, inst, str(rule, "actionType")));
            comment.append(rule.has("comment") ? str(rule, "actionType") + "," : "");
        }
        row.addProperty("showCommentBox", comment.toString());
        return row;
    }

    /**
     * Whether the user may take an action on a response: its status is one the seed rule acts
     * "from", and the rule is "by" the owner (the user's own response) or by a profile (that
     * profile's users on the other responses of their store).
     */
    private boolean may(JsonObject user, JsonObject inst, String action) {
        JsonObject rule = state.find(DATA, "actions", "actionType", action);
        if (rule == null || user == null || inst == null
                || !java.util.Arrays.asList(str(rule, "from").split(",")).contains(str(inst, "status"))) {
            return false;
        }
        boolean own = str(inst, "userId").equals(str(user, "userId"));
        return "owner".equals(str(rule, "by")) ? own
                : !own && str(rule, "by").equals(str(user, "profileId")) && str(inst, "unitId").equals(str(user, "unitId"));
    }

    /** A form row: the model's fields with the instance's (a template row has trace id 0). */
    private JsonObject formRow(JsonObject m, JsonObject inst) {
        JsonObject o = new JsonObject();
        o.addProperty("formTraceId", inst == null ? "0" : str(inst, "formTraceId"));
        o.addProperty("modelId", str(m, "modelId"));
        o.addProperty("categoryId", str(m, "categoryId"));
        o.addProperty("modelName", str(m, "modelName"));
        o.addProperty("modelDescription", str(m, "modelDescription"));
        o.addProperty("modelCategory", str(m, "categoryName"));
        o.addProperty("fileKey", "");
        o.addProperty("allowManualTask", str(m, "allowManualTask"));
        o.addProperty("txnCategory", inst == null ? "C" : "R");
        o.addProperty("status", inst == null ? "A" : str(inst, "status"));
        o.addProperty("userId", inst == null ? "" : str(inst, "userId"));
        o.addProperty("creationTime", inst == null ? "" : shownTime(str(inst, "creationTime")));
        o.addProperty("clusterChildId", "-1");
        boolean draft = inst != null && "D".equals(str(inst, "status"));
        o.addProperty("detailsFlag", true);
        o.addProperty("previewFlag", inst == null);
        o.addProperty("viewFlag", inst != null && !draft);
        o.addProperty("editFlag", draft);
        o.addProperty("discardFlag", draft);
        o.addProperty("lastFetchedTime", inst == null ? 1 : Long.parseLong(str(inst, "creationTime")));
        o.addProperty("linkFlag", inst != null);
        o.addProperty("linkAddFlag", inst != null);
        o.addProperty("commentFlag", inst != null && m.has("takesMessages") && m.get("takesMessages").getAsBoolean());
        JsonObject summary = new JsonObject();
        summary.addProperty("formAccessKey", inst == null ? "" : accessKey(inst));
        o.add("formSummary", summary);
        return o;
    }

    /** A stored time (epoch milliseconds) as the lists show it, e.g. "12/15/2025 09:20 AM" (the history's format). */
    static String shownTime(String millis) {
        return new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a", java.util.Locale.US).format(new java.util.Date(Long.parseLong(millis)));
    }

    /** The list filter of a tab: every given value (name, description, status list) must match. */
    private static boolean matches(Call c, String nameField, String descField, String name, String desc, String status) {
        String n = c.param(nameField, "").toLowerCase();
        String d = c.param(descField, "").toLowerCase();
        String st = c.param("status", "");
        return name.toLowerCase().contains(n) && desc.toLowerCase().contains(d)
                && (st.isEmpty() || java.util.Arrays.asList(st.split(",")).contains(status));
    }

    /** retrieveForm / retrieveActOnForm: templates (txnCategory C) or the user's responses, submitted or draft (R), filtered. */
    private Reply formList(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        return formList(c, user, c.path.substring(c.path.lastIndexOf('/')) + c.param("txnCategory", "R"), 0);
    }

    /** A lastFetchTime: now, one a list reply, kept with the list it is the time of. */
    private long fetchTime(String list) {
        long t = System.currentTimeMillis();
        while (fetched.putIfAbsent(t, list) != null) {
            t++;
        }
        return t;
    }

    /** A form list (path and txnCategory); a refresh (since above 0) lists its rows changed since then. */
    private Reply formList(Call c, JsonObject user, String list, long since) {
        long fetchTime = fetchTime(list);
        JsonArray rows = new JsonArray();
        boolean firstPage = "0".equals(c.param("cutOffTime", "0"));
        if (firstPage && list.endsWith("C")) {
            for (JsonElement e : state.list(DATA, "models")) {
                JsonObject m = e.getAsJsonObject();
                if ("F".equals(str(m, "modelType")) && since == 0
                        && matches(c, "modelName", "modelDescription", str(m, "modelName"), str(m, "modelDescription"), "A")) {
                    rows.add(formRow(m, null));
                }
            }
        } else if (firstPage) {
            boolean actOn = list.startsWith("/retrieveActOnForm");
            for (JsonElement e : state.list(DATA, "instances")) {
                JsonObject inst = e.getAsJsonObject();
                JsonObject m = model(str(inst, "modelId"));
                boolean own = str(inst, "userId").equals(str(user, "userId"));
                boolean changed = since == 0 || inst.has("changed") && inst.get("changed").getAsLong() >= since;
                // the user's own responses; to act on: the others' responses the user may escalate, approve or
                // reject, and on a refresh the ones the user has acted on (gone from the list or not)
                boolean listed = changed && (actOn ? may(user, inst, "E") || may(user, inst, "A") || may(user, inst, "R")
                        || since > 0 && !own && str(inst, "changedBy").equals(str(user, "userId")) : own);
                if (m != null && "F".equals(str(m, "modelType")) && listed
                        && matches(c, "modelName", "modelDescription", str(m, "modelName"), str(m, "modelDescription"), str(inst, "status"))) {
                    rows.add(formRow(m, inst, user));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("modelList", rows);
        r.addProperty("lastFetchTime", fetchTime);
        return SpStartHandler.ok(r);
    }

    private JsonObject walkRow(JsonObject inst, JsonObject user) {
        return actionFlags(walkRow(inst), inst, user);
    }

    private JsonObject walkRow(JsonObject inst) {
        JsonObject m = model(str(inst, "modelId"));
        JsonObject o = new JsonObject();
        for (String f : new String[] {"formTraceId", "modelId", "userId", "status", "walkName", "walkDescription", "startDate",
                "startTime", "assignUnit", "assignUnitName", "createdBy", "walkParticipants", "announcedVisit"}) {
            o.addProperty(f, str(inst, f));
        }
        o.addProperty("categoryId", str(m, "categoryId"));
        o.addProperty("allowManualTask", str(m, "allowManualTask"));
        o.addProperty("clusterChildId", "-1");
        o.addProperty("cutOffTime", Long.parseLong(str(inst, "creationTime")));
        o.addProperty("creationTime", shownTime(str(inst, "creationTime")));
        o.addProperty("editFlag", !"S".equals(str(inst, "status")));
        o.addProperty("detailsFlag", true);
        o.addProperty("viewFlag", "S".equals(str(inst, "status")));
        return o;
    }

    /**
     * walk/retrieveWalk (walks assigned to the user), retrieveScheduleWalk (walks the user scheduled
     * for others); a form list's refresh (its lastFetch) comes as retrieveActOnWalk too.
     */
    private Reply walkList(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        String refreshed = fetched.get(Long.parseLong(c.param("lastFetch", "0")));
        if (refreshed != null && refreshed.contains("Form")) {
            return formList(c, user, refreshed, Long.parseLong(c.param("lastFetch")));
        }
        boolean schedule = c.path.endsWith("retrieveScheduleWalk");
        String me = str(user, "userId");
        JsonArray rows = new JsonArray();
        if ("0".equals(c.param("cutOffTime", "0")) && !c.path.endsWith("retrieveActOnWalk")) {
            for (JsonElement e : state.list(DATA, "instances")) {
                JsonObject inst = e.getAsJsonObject();
                JsonObject m = model(str(inst, "modelId"));
                boolean mine = schedule ? me.equals(str(inst, "createdBy")) && !me.equals(str(inst, "userId"))
                        : me.equals(str(inst, "userId"));
                if (m != null && "W".equals(str(m, "modelType")) && mine
                        && matches(c, "title", "description", str(inst, "walkName"), str(inst, "walkDescription"), str(inst, "status"))) {
                    rows.add(walkRow(inst, user));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("walkList", rows);
        r.addProperty("lastFetchTime", fetchTime(c.path));
        return SpStartHandler.ok(r);
    }

    // ---- responder ----

    /**
     * The form content of an instance: the model, the groups shown (one, or all for a summary),
     * the questions of those groups with the stored answers, and the section buttons.
     */
    private Reply page(JsonObject inst, String groupId, boolean summary, boolean readOnly) {
        JsonObject m = model(str(inst, "modelId"));
        JsonArray groups = m.getAsJsonArray("groups");
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (str(groups.get(i).getAsJsonObject(), "secId").equals(groupId)) {
                index = i;
            }
        }
        String current = str(groups.get(index).getAsJsonObject(), "secId");
        JsonObject r = new JsonObject();
        r.addProperty("formTraceId", str(inst, "formTraceId"));
        r.addProperty("token", "T" + str(inst, "formTraceId"));
        r.addProperty("readOnly", readOnly ? "Y" : "N");
        JsonArray models = new JsonArray();
        JsonObject row = formRow(m, inst);
        row.addProperty("showModelPercentage", "N");
        models.add(row);
        r.add("modelData", models);
        JsonArray cats = new JsonArray();
        JsonObject cat = new JsonObject();
        cat.addProperty("categoryId", str(m, "categoryId"));
        cat.addProperty("categoryName", str(m, "categoryName"));
        cats.add(cat);
        r.add("formCategory", cats);
        JsonArray shown = new JsonArray();
        JsonArray questions = new JsonArray();
        JsonObject answers = inst.getAsJsonObject("answers");
        int seq = 1;
        for (int i = 0; i < groups.size(); i++) {
            if (!summary && i != index) {
                continue;
            }
            String gid = str(groups.get(i).getAsJsonObject(), "secId");
            shown.add(groups.get(i).deepCopy());
            for (JsonElement q : m.getAsJsonArray("questions")) {
                if (gid.equals(str(q.getAsJsonObject(), "groupId"))) {
                    JsonObject question = q.getAsJsonObject().deepCopy();
                    question.addProperty("modelId", str(m, "modelId"));
                    question.addProperty("sequenceNo", seq++);
                    String key = question.get("questionId").getAsString();
                    question.addProperty("answer", answers.has(key) ? answers.get(key).getAsString() : "");
                    if (readOnly) {
                        question.addProperty("isReadOnly", "Y");
                    }
                    questions.add(question);
                }
            }
        }
        r.add("questionGroup", shown);
        r.add("navigateGroup", groups.deepCopy());
        r.add("questionList", questions);
        JsonObject buttons = new JsonObject();
        if (!readOnly) {
            if (summary) {
                buttons.add("P-button", button(1, str(groups.get(groups.size() - 1).getAsJsonObject(), "secId"), "P"));
                buttons.add("S-button", button(5, current, "S"));
            } else {
                if (index > 0) {
                    buttons.add("P-button", button(1, str(groups.get(index - 1).getAsJsonObject(), "secId"), "P"));
                }
                if (index < groups.size() - 1) {
                    buttons.add("N-button", button(2, str(groups.get(index + 1).getAsJsonObject(), "secId"), "N"));
                } else {
                    buttons.add("R-button", button(3, current, "R"));
                }
                buttons.add("SD-button", button(4, current, "SD"));
            }
        }
        r.add("sectionData", buttons);
        return SpStartHandler.ok(r);
    }

    private static JsonObject button(int secId, String groupId, String type) {
        JsonObject b = new JsonObject();
        b.addProperty("secId", secId);
        b.addProperty("groupId", groupId);
        b.addProperty("type", type);
        return b;
    }

    /** A new response of a model (no trace id) or an existing one of the user. */
    private Reply questions(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        String traceId = c.param("formTraceId", "0");
        JsonObject inst;
        if ("0".equals(traceId)) {
            JsonObject m = model(c.param("modelId"));
            if (m == null) {
                return SpStartHandler.error("Unknown form " + c.param("modelId"));
            }
            inst = new JsonObject();
            inst.addProperty("formTraceId", nextId());
            inst.addProperty("modelId", str(m, "modelId"));
            inst.addProperty("userId", str(user, "userId"));
            inst.addProperty("unitId", c.param("unitId", str(user, "unitId")));
            inst.addProperty("status", "D");
            inst.addProperty("creationTime", String.valueOf(System.currentTimeMillis()));
            inst.add("answers", new JsonObject());
            record(inst, user, "C", "Started");
            JsonArray all = state.list(DATA, "instances");
            synchronized (all) {
                all.add(inst);
            }
        } else {
            inst = instance(traceId);
            if (inst == null) {
                return SpStartHandler.error("Unknown response " + traceId);
            }
        }
        return page(inst, "", false, "S".equals(str(inst, "status")));
    }

    /**
     * Stores the posted answers (URL-encoded [{qnId, answer:{response:[...]}, totalPoint}]), the points each scored and files on
     * the instance; null when it is unknown.
     * Each posted file (its part named by the app's temporary key, which its answer item's value names) is kept under a key
     * of the response's own, which the stored answer then names; the response's files map those keys to the file names.
     */
    private JsonObject saveAnswers(Map<String, String> f, Call c) {
        JsonObject inst = instance(field(c, f, "formTraceId"));
        if (inst == null || "S".equals(str(inst, "status"))) {
            return null;
        }
        JsonObject files = inst.has("files") ? inst.getAsJsonObject("files") : new JsonObject();
        Map<String, String> keys = new LinkedHashMap<>();
        Map<String, String> parts = SpFeedsHandler.multipartFields(c);
        for (Map.Entry<String, String> part : parts.entrySet()) {
            if (part.getKey().startsWith("data:")) {
                String key = "F" + str(inst, "formTraceId") + "_" + (files.size() + 1);
                files.addProperty(key, parts.get("file:" + part.getKey().substring(5)));
                responseFiles.put(key, part.getValue().getBytes(StandardCharsets.ISO_8859_1));
                keys.put(part.getKey().substring(5), key);
            }
        }
        inst.add("files", files);
        String answer = decode(field(c, f, "answer"));
        if (!answer.isEmpty()) {
            JsonObject answers = inst.getAsJsonObject("answers");
            JsonObject points = inst.has("points") ? inst.getAsJsonObject("points") : new JsonObject();
            for (JsonElement e : new JsonParser().parse(answer).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                for (JsonElement item : a.getAsJsonObject("answer").getAsJsonArray("response")) {
                    String sent = item.isJsonObject() ? str(item.getAsJsonObject(), "value") : "";
                    if (item.isJsonObject() && "F".equals(str(item.getAsJsonObject(), "type")) && keys.containsKey(sent)) {
                        item.getAsJsonObject().addProperty("value", keys.get(sent));
                    }
                }
                answers.addProperty(a.get("qnId").getAsString(), a.get("answer").toString());
                points.addProperty(a.get("qnId").getAsString(), a.get("totalPoint").getAsFloat());
            }
            inst.add("points", points);
        }
        return inst;
    }

    /** openAttachment.jsp (fileSource QUESTION_RESPONSE): a file sent with a response's answers, by the key the stand-in gave it (fileKey). */
    Reply responseFile(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return Reply.text(401, "Your session has expired. Please log in again.");
        }
        byte[] file = responseFiles.get(c.param("fileKey", ""));
        if (file == null) {
            return Reply.text(404, "No file " + c.param("fileKey"));
        }
        return SpFeedsHandler.namedFile(c.param("fileName", ""), file);
    }

    /** handleNavigation: saves the answers, then shows the section's group (SD keeps the draft on the same group). */
    private Reply navigate(Call c) {
        Map<String, String> f = fields(c);
        if (user(c, f) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = saveAnswers(f, c);
        if (inst == null) {
            return SpStartHandler.error("Unknown response " + field(c, f, "formTraceId"));
        }
        if ("SD".equals(field(c, f, "type"))) {
            record(inst, user(c, f), "SD", "Saved as draft");
        }
        return page(inst, field(c, f, "groupId"), false, false);
    }

    /** navigateToGroup (group picker): the chosen group of a response, answers as stored. */
    private Reply jump(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(c.param("formTraceId"));
        if (inst == null) {
            return SpStartHandler.error("Unknown response " + c.param("formTraceId"));
        }
        return page(inst, c.param("groupId", ""), false, "S".equals(str(inst, "status")));
    }

    /** showSummary: saves the answers and shows every group with the submit button. */
    private Reply summary(Call c) {
        Map<String, String> f = fields(c);
        if (user(c, f) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = saveAnswers(f, c);
        if (inst == null) {
            return SpStartHandler.error("Unknown response " + field(c, f, "formTraceId"));
        }
        return page(inst, "", true, false);
    }

    /** showSummaryInfo: a response read-only, every group. */
    private Reply summaryInfo(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(c.param("formTraceId"));
        return inst == null ? SpStartHandler.error("Unknown response " + c.param("formTraceId")) : page(inst, "", true, true);
    }

    /** formPreview: the model's questions with no answers, read-only. */
    private Reply preview(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject m = model(c.param("modelId"));
        if (m == null) {
            return SpStartHandler.error("Unknown form " + c.param("modelId"));
        }
        JsonObject blank = new JsonObject();
        blank.addProperty("formTraceId", "0");
        blank.addProperty("modelId", str(m, "modelId"));
        blank.addProperty("status", "A");
        blank.addProperty("creationTime", "0");
        blank.add("answers", new JsonObject());
        return page(blank, "", true, true);
    }

    private static boolean answered(JsonObject answers, String questionId) {
        if (!answers.has(questionId)) {
            return false;
        }
        JsonObject a = new JsonParser().parse(answers.get(questionId).getAsString()).getAsJsonObject();
        return answered(a.has("response") ? a.getAsJsonArray("response") : new JsonArray());
    }

    /** Whether an item holds a value; a matrix answer's items are its rows. */
    private static boolean answered(JsonArray items) {
        for (JsonElement item : items) {
            if (item.isJsonArray() ? answered(item.getAsJsonArray()) : item.isJsonObject() && !str(item.getAsJsonObject(), "value").trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * submitAnswer: every mandatory question must have an answer; otherwise the reply lists the
     * groups with their unanswered questions [{groupId:{name, questionList:[{name}]}}].
     */
    private Reply submit(Call c) {
        Map<String, String> f = fields(c);
        if (user(c, f) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(field(c, f, "formTraceId"));
        if (inst == null || "S".equals(str(inst, "status"))) {
            return SpStartHandler.error("{\"message\":\"This response can no longer be submitted.\",\"action\":\"D\"}");
        }
        JsonObject m = model(str(inst, "modelId"));
        JsonArray errors = new JsonArray();
        for (JsonElement g : m.getAsJsonArray("groups")) {
            JsonArray missing = new JsonArray();
            for (JsonElement q : m.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                if (str(question, "groupId").equals(str(g.getAsJsonObject(), "secId")) && "Y".equals(str(question, "isMandatory"))
                        && !answered(inst.getAsJsonObject("answers"), question.get("questionId").getAsString())) {
                    JsonObject name = new JsonObject();
                    name.addProperty("name", str(question, "questionText"));
                    missing.add(name);
                }
            }
            if (missing.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("name", str(g.getAsJsonObject(), "label"));
                group.add("questionList", missing);
                JsonObject item = new JsonObject();
                item.add(str(g.getAsJsonObject(), "secId"), group);
                errors.add(item);
            }
        }
        if (errors.size() > 0) {
            return SpStartHandler.error(errors.toString());
        }
        inst.addProperty("status", "S");
        record(inst, user(c, f), "S", "Submitted");
        return SpStartHandler.ok(new JsonPrimitive("Submitted"));
    }

    /** The user's earlier responses of the same model. */
    private Reply previousWalks(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : state.list(DATA, "instances")) {
            JsonObject inst = e.getAsJsonObject();
            if (str(inst, "modelId").equals(c.param("modelId", "")) && "S".equals(str(inst, "status"))
                    && !str(inst, "formTraceId").equals(c.param("formTraceId", ""))) {
                rows.add(walkRow(inst));
            }
        }
        JsonObject r = new JsonObject();
        r.add("walkList", rows);
        return SpStartHandler.ok(r);
    }

    /**
     * getActionInfo: whether the user may take an action (V view, ED edit, D discard) on a response,
     * {status, response: the text shown, actionFlag Y|N}. Views need a submitted response; edits and
     * discards an unsubmitted one of the user's own; the seed's actions (W, RC, E, A, R) follow their rules (may).
     */
    private Reply actionInfo(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(c.param("formTraceId"));
        JsonObject r = new JsonObject();
        r.addProperty("status", "OK");
        String action = c.param("actionType", "");
        boolean allowed = false;
        String text = "This response does not exist.";
        if (inst != null) {
            boolean submitted = "S".equals(str(inst, "status"));
            boolean own = str(inst, "userId").equals(str(user, "userId"));
            if ("V".equals(action)) {
                allowed = submitted;
                text = allowed ? "View the submitted response." : "The response has not been submitted yet.";
            } else if ("ED".equals(action) || "D".equals(action)) {
                allowed = !submitted && own;
                text = allowed ? ("ED".equals(action) ? "Continue the response." : "Discard the response.")
                        : "Only your unsubmitted responses can be changed.";
            } else if (state.find(DATA, "actions", "actionType", action) != null) {
                allowed = may(user, inst, action);
                text = allowed ? str(state.find(DATA, "actions", "actionType", action), "text") : "This action is not offered on this response.";
            } else {
                text = "Action " + action + " is not offered.";
            }
        }
        r.addProperty("response", text);
        r.addProperty("actionFlag", allowed ? "Y" : "N");
        return Reply.json(r);
    }

    /** discardForm / discardWalk: deletes an unsubmitted response of the user's own. */
    private Reply discard(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(c.param("formTraceId"));
        if (inst == null || "S".equals(str(inst, "status")) || !str(inst, "userId").equals(str(user, "userId"))) {
            return SpStartHandler.error("Only your unsubmitted responses can be discarded.");
        }
        JsonArray all = state.list(DATA, "instances");
        synchronized (all) {
            all.remove(inst);
        }
        return SpStartHandler.ok(new JsonPrimitive("The response was discarded."));
    }

    /**
     * formAction / walkAction: withdraw, recall, escalate, approve or reject a response when the
     * seed allows the user to; the response takes the rule's new status, the action goes into its
     * history (with the comments given) and the reply carries its updated row.
     */
    private Reply act(Call c) {
        Map<String, String> f = fields(c);
        JsonObject user = user(c, f);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject inst = instance(field(c, f, "formTraceId"));
        String action = field(c, f, "actionType");
        if (!may(user, inst, action)) {
            return SpStartHandler.error("This action is not offered on this response.");
        }
        JsonObject rule = state.find(DATA, "actions", "actionType", action);
        inst.addProperty("status", str(rule, "to"));
        record(inst, user, action, str(rule, "done"));
        JsonArray history = inst.getAsJsonArray("history");
        history.get(history.size() - 1).getAsJsonObject().addProperty("comments", field(c, f, "comments"));
        boolean walk = c.path.endsWith("walkAction");
        JsonArray rows = new JsonArray();
        rows.add(walk ? walkRow(inst, user) : formRow(model(str(inst, "modelId")), inst, user));
        JsonObject r = new JsonObject();
        r.add(walk ? "walkList" : "modelList", rows);
        return SpStartHandler.ok(r);
    }

    // ---- linked forms ----

    /** The key a response is found by when forms are linked. */
    private static String accessKey(JsonObject inst) {
        return "K" + str(inst, "formTraceId");
    }

    private JsonObject byKey(String key) {
        for (JsonElement e : state.list(DATA, "instances")) {
            if (accessKey(e.getAsJsonObject()).equalsIgnoreCase(key == null ? "" : key.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray links(JsonObject inst) {
        if (!inst.has("links")) {
            inst.add("links", new JsonArray());
        }
        return inst.getAsJsonArray("links");
    }

    private static Reply formResponse(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.add(key, value);
        return SpStartHandler.ok(r);
    }

    /** validateAccessKey: the submitted response with the typed key, if it may be linked to the form. */
    private Reply validateKey(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject origin = byKey(c.param("formAccessKey"));
        JsonObject linked = byKey(c.param("linkedAccessKey"));
        String error = null;
        if (origin == null) {
            error = "The form to link from does not exist.";
        } else if (linked == null || !"S".equals(str(linked, "status"))) {
            error = "No submitted form has the access key " + c.param("linkedAccessKey", "") + ".";
        } else if (linked == origin) {
            error = "A form cannot be linked to itself.";
        } else if (links(origin).contains(new JsonPrimitive(accessKey(linked)))) {
            error = "The forms are already linked.";
        }
        if (error != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("errorMsg", error);
            return SpStartHandler.ok(msg);
        }
        JsonObject m = model(str(linked, "modelId"));
        JsonObject key = new JsonObject();
        key.addProperty("formAccessKey", accessKey(linked));
        key.addProperty("formTraceId", str(linked, "formTraceId"));
        key.addProperty("clusterChildId", "-1");
        key.addProperty("modelName", str(m, "modelName"));
        key.addProperty("modelDesc", str(m, "modelDescription"));
        JsonArray keys = new JsonArray();
        keys.add(key);
        return formResponse("validAccessKeyList", keys);
    }

    private JsonArray linkedList(JsonObject origin) {
        JsonArray list = new JsonArray();
        for (JsonElement k : links(origin)) {
            JsonObject linked = byKey(k.getAsString());
            JsonObject m = model(str(linked, "modelId"));
            JsonObject f = new JsonObject();
            f.addProperty("questionType", "FORM");
            f.addProperty("linkedModelName", str(m, "modelName"));
            f.addProperty("formAccessKey", accessKey(origin));
            f.addProperty("linkedAccessKey", k.getAsString());
            f.addProperty("linkedFormTraceId", str(linked, "formTraceId"));
            f.addProperty("linkedClusterChildId", "-1");
            f.addProperty("displayDate", str(linked, "creationTime"));
            f.addProperty("unlinkEnable", true);
            f.addProperty("unlinkFlag", true);
            list.add(f);
        }
        return list;
    }

    /** linkForm: links the response with linkedAccessKey to the one with formAccessKey. */
    private Reply link(Call c) {
        Reply check = validateKey(c);
        JsonObject origin = byKey(c.param("formAccessKey"));
        JsonObject linked = byKey(c.param("linkedAccessKey"));
        if (check.body.contains("errorMsg")) {
            return check;
        }
        links(origin).add(accessKey(linked));
        record(origin, SpStartHandler.user(server, c), "L", "Linked to " + accessKey(linked));
        return formResponse("modelLinkedFormList", linkedList(origin));
    }

    private Reply linkedForms(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject origin = byKey(c.param("formAccessKey"));
        return origin == null ? SpStartHandler.error("Unknown form " + c.param("formAccessKey"))
                : formResponse("modelLinkedFormList", linkedList(origin));
    }

    private Reply unlink(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject origin = byKey(c.param("formAccessKey"));
        if (origin == null || !links(origin).remove(new JsonPrimitive(c.param("linkedAccessKey", "")))) {
            return SpStartHandler.error("The forms are not linked.");
        }
        return SpStartHandler.ok(new JsonPrimitive("Unlinked"));
    }

    // ---- walks ----

    private Reply walkTypes(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list(DATA, "models")) {
            JsonObject m = e.getAsJsonObject();
            if ("W".equals(str(m, "modelType")) && (c.param("modelId") == null || str(m, "modelId").equals(c.param("modelId")))) {
                JsonObject t = new JsonObject();
                for (String k : new String[] {"modelId", "modelName", "categoryId", "imageKey", "offlineFlag", "referenceKey", "futureFlag"}) {
                    t.addProperty(k, str(m, k));
                }
                t.addProperty("modelDesc", str(m, "modelDescription"));
                list.add(t);
            }
        }
        JsonObject r = new JsonObject();
        r.add("walkTypeList", list);
        return SpStartHandler.ok(r);
    }

    /** getDistribution: the stores the user may walk (the switchable units of pulse.json). */
    private Reply distribution(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        if (model(c.param("modelId")) == null) {
            return SpStartHandler.error("Unknown walk type " + c.param("modelId"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("switchableUnits")) {
            JsonObject u = state.find("pulse", "units", "unitId", id.getAsString());
            if (u != null) {
                JsonObject d = new JsonObject();
                d.addProperty("key", str(u, "unitId"));
                d.addProperty("description", str(u, "unitName"));
                d.addProperty("timeZone", str(u, "timeZoneLong"));
                list.add(d);
            }
        }
        JsonObject r = new JsonObject();
        r.add("distributionList", list);
        return SpStartHandler.ok(r);
    }

    /** getWalkPermitData: who a walk type may be scheduled for (profile, department, unit level), with their names. */
    private Reply permits(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject m = model(c.param("entityId"));
        if (m == null) {
            return SpStartHandler.error("Unknown walk type " + c.param("entityId"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : m.has("permits") ? m.getAsJsonArray("permits") : new JsonArray()) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonObject desc = new JsonObject();
            for (JsonElement u : state.list("pulse", "users")) {
                if (str(u.getAsJsonObject(), "profileId").equals(str(p, "profileId"))) {
                    desc.addProperty("PROFILE-" + str(p, "profileId"), str(u.getAsJsonObject(), "profileName"));
                }
            }
            for (JsonElement u : state.list("pulse", "units")) {
                for (JsonElement d : u.getAsJsonObject().getAsJsonArray("departments")) {
                    if (str(d.getAsJsonObject(), "deptId").equals(str(p, "departmentId"))) {
                        desc.addProperty("DEPT-" + str(p, "departmentId"), str(d.getAsJsonObject(), "deptName"));
                    }
                }
            }
            p.addProperty("permitDesc", desc.toString());
            list.add(p);
        }
        JsonObject r = new JsonObject();
        r.add("walkPermitList", list);
        return SpStartHandler.ok(r);
    }

    /** getUserList: the users of a profile and department who work at the unit. */
    private Reply users(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("pulse", "users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "profileId").equals(c.param("profileId", "")) && u.getAsJsonArray("switchableUnits").contains(new JsonPrimitive(c.param("unitId", "")))
                    && (c.param("deptId", "").isEmpty() || u.getAsJsonArray("deptIds").contains(new JsonPrimitive(c.param("deptId"))))) {
                JsonObject info = new JsonObject();
                info.addProperty("userId", str(u, "userId"));
                info.addProperty("userName", str(u, "firstName") + " " + str(u, "userName"));
                list.add(info);
            }
        }
        return SpStartHandler.ok(list);
    }

    /** getParentUnitInfo: the unit at orgLevel above (or at) a store; stores are level 5. */
    private Reply parentUnit(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject unit = state.find("pulse", "units", "unitId", c.param("unitId"));
        if (unit == null) {
            return SpStartHandler.error("Unknown unit " + c.param("unitId"));
        }
        JsonObject r = new JsonObject();
        boolean store = "5".equals(c.param("orgLevel", ""));
        r.addProperty("parentUnitId", store ? str(unit, "unitId") : str(unit, "parentUnitId"));
        r.addProperty("parentUnitName", store ? str(unit, "unitName") : "");
        return SpStartHandler.ok(r);
    }

    /** startWalk / scheduleWalk (multipart): a new walk of the type at the store; the reply lists it. */
    private Reply startWalk(Call c) {
        Map<String, String> f = fields(c);
        JsonObject user = user(c, f);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject m = model(f.get("modelId"));
        if (m == null || !"W".equals(str(m, "modelType"))) {
            return SpStartHandler.error("Unknown walk type " + f.get("modelId"));
        }
        if (state.find("pulse", "units", "unitId", f.get("assignUnit")) == null) {
            return SpStartHandler.error("Unknown store " + f.get("assignUnit"));
        }
        boolean schedule = c.path.endsWith("scheduleWalk");
        JsonObject inst = new JsonObject();
        inst.addProperty("formTraceId", nextId());
        inst.addProperty("modelId", str(m, "modelId"));
        inst.addProperty("userId", schedule ? f.getOrDefault("scheduledUser", "") : str(user, "userId"));
        inst.addProperty("createdBy", str(user, "userId"));
        inst.addProperty("unitId", f.get("assignUnit"));
        inst.addProperty("assignUnit", f.get("assignUnit"));
        inst.addProperty("assignUnitName", f.getOrDefault("assignUnitName", ""));
        inst.addProperty("status", schedule ? "SC" : "IP");
        inst.addProperty("walkName", decode(f.getOrDefault("walkName", "")));
        inst.addProperty("walkDescription", decode(f.getOrDefault("walkDescription", "")));
        inst.addProperty("walkParticipants", decode(f.getOrDefault("walkParticipants", "")));
        inst.addProperty("announcedVisit", f.getOrDefault("announcedVisit", ""));
        inst.addProperty("startDate", f.getOrDefault("startDate", ""));
        inst.addProperty("startTime", f.getOrDefault("startTime", ""));
        inst.addProperty("creationTime", String.valueOf(System.currentTimeMillis()));
        inst.add("answers", new JsonObject());
        record(inst, user, schedule ? "SC" : "C", schedule ? "Scheduled" : "Started");
        JsonArray all = state.list(DATA, "instances");
        synchronized (all) {
            all.add(inst);
        }
        JsonObject r = new JsonObject();
        JsonArray walks = new JsonArray();
        JsonObject row = walkRow(inst);
        row.addProperty("detailsFlag", false);
        walks.add(row);
        r.add("walkList", walks);
        return SpStartHandler.ok(new JsonPrimitive(r.toString()));
    }

    // ---- tasks ----

    /** getManualTask: the tasks of a response, {taskList:[...]}. */
    private Reply manualTasks(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray tasks = new JsonArray();
        for (JsonElement e : state.list(DATA, "tasks")) {
            if (str(e.getAsJsonObject(), "formTraceId").equals(c.param("formTraceId", ""))) {
                tasks.add(e.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("taskList", tasks);
        return SpStartHandler.ok(r);
    }

    /** getProjectExeLevel: the org levels a model's tasks may be executed at, {executionLevel:[...]}. */
    private Reply executionLevels(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject m = model(c.param("modelId"));
        if (m == null || !m.has("executionLevels")) {
            return SpStartHandler.error("No tasks can be added to this form.");
        }
        JsonObject r = new JsonObject();
        r.add("executionLevel", m.getAsJsonArray("executionLevels").deepCopy());
        return SpStartHandler.ok(r);
    }

    /** getProfileDept: the profiles at an org level with their departments, as the JSON text {DATA:[...]}. */
    private Reply profileDepartments(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        Map<String, JsonObject> profiles = new LinkedHashMap<>();
        for (JsonElement e : state.list("pulse", "users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.get("orgLevel").getAsString().equals(c.param("orgLvl", ""))) {
                continue;
            }
            JsonObject p = profiles.computeIfAbsent(str(u, "profileId"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("profileId", k);
                o.addProperty("profileName", str(u, "profileName"));
                o.add("deptList", new JsonArray());
                return o;
            });
            JsonObject unit = state.find("pulse", "units", "unitId", str(u, "unitId"));
            for (JsonElement d : unit.getAsJsonArray("departments")) {
                JsonObject dept = d.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("deptId", str(dept, "deptId"));
                item.addProperty("deptName", str(dept, "deptName"));
                if (u.getAsJsonArray("deptIds").contains(dept.get("deptId")) && !p.getAsJsonArray("deptList").contains(item)) {
                    p.getAsJsonArray("deptList").add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        profiles.values().forEach(list::add);
        data.add("DATA", list);
        return SpStartHandler.ok(new JsonPrimitive(data.toString()));
    }

    /** saveResponseTask (multipart): a new task of a response, or an edit of one (taskId); replies {taskData}. */
    private Reply saveTask(Call c) {
        Map<String, String> f = fields(c);
        JsonObject user = user(c, f);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        if (instance(f.get("formTraceId")) == null) {
            return SpStartHandler.error("Unknown response " + f.get("formTraceId"));
        }
        JsonObject task = f.containsKey("taskId") ? state.find(DATA, "tasks", "taskId", f.get("taskId")) : null;
        if (task == null) {
            task = new JsonObject();
            task.addProperty("taskId", "P" + f.get("formTraceId") + "_" + nextId());
            task.addProperty("createdBy", str(user, "userId"));
            state.list(DATA, "tasks").add(task);
        }
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().equals("authToken") && !e.getKey().equals("taskId")) {
                task.addProperty(e.getKey(), e.getValue());
            }
        }
        // the name the task list shows: the plain name the app sends, URL-decoded
        task.addProperty("taskName", decode(str(task, "taskPlainName")));
        JsonObject r = new JsonObject();
        r.add("taskData", task.deepCopy());
        return SpStartHandler.ok(r);
    }
}
