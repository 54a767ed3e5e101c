// Part of the server stand-in (stubs/server): StorePulse store work and simple projects (RTM base URL).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.PULSE;

/**
 * Store work and simple projects: the project types a user may create (typelistMob, store work or simple projects),
 * a type's form definition, the responsible users of a role, the unit hierarchy a project is
 * distributed over, and the save, which checks the request and keeps it in data "saved". A simple
 * project has its own definition, a check of the chosen units (closed units are listed for the user
 * to drop) and its create, kept in data "projects".
 * Replies {messageCode:"SUCCESS"|"ERROR", message, data} or {META:{status}, DATA}, as each caller reads them.
 */
public class SpStoreWorkHandler {
    private static final String DATA = "sp_storework";

    private final StubServer server;
    private final State state;

    SpStoreWorkHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(PULSE, "POST", "/restAPI/types/typelistMob", this::typeList);
        server.route(PULSE, "POST", "/restAPI/storework/defination", this::definition);
        server.route(PULSE, "POST", "/restAPI/simpleProjCreation/reloadRespUser", this::respUsers);
        server.route(PULSE, "POST", "/restAPI/ProjectDistribution/getAllUnitHierarchyMob", this::hierarchy);
        server.route(PULSE, "POST", "/restAPI/storework/save", this::save);
        server.route(PULSE, "POST", "/restAPI/simpleProjCreation/simpleProjectDefinition", this::simpleDefinition);
        server.route(PULSE, "POST", "/restAPI/simpleProjCreation/validateSimpleProject", this::validateSimple);
        server.route(PULSE, "POST", "/restAPI/simpleProjCreation/createSimpleProject", this::createSimple);
    }

    private JsonObject user(Call c, Map<String, String> fields) {
        JsonObject u = SpStartHandler.user(server, c);
        if (u == null && fields != null && fields.containsKey("authToken")) {
            State.Session s = state.session(SpStartHandler.SIDE, fields.get("authToken"));
            u = s == null ? null : s.user;
        }
        return u;
    }

    private static Reply message(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("messageCode", code);
        o.addProperty("message", message);
        return Reply.json(o);
    }

    /** typelistMob: {META:{status}, DATA:[types]} of store work (forStoreWork Y) or simple projects. */
    private Reply typeList(Call c) {
        JsonObject meta = new JsonObject();
        JsonObject r = new JsonObject();
        r.add("META", meta);
        if (user(c, null) == null) {
            meta.addProperty("status", "ER");
            return Reply.json(r);
        }
        boolean storeWork = !"N".equals(c.param("forStoreWork", "N"));
        JsonArray types = new JsonArray();
        for (JsonElement e : state.list(DATA, "types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("storeWork").getAsBoolean() == storeWork) {
                JsonObject type = t.deepCopy();
                type.remove("storeWork");
                type.remove("definition");
                types.add(type);
            }
        }
        meta.addProperty("status", "OK");
        r.add("DATA", types);
        return Reply.json(r);
    }

    private JsonObject storeWorkType(String pType) {
        JsonObject t = state.find(DATA, "types", "pType", pType);
        return t != null && t.get("storeWork").getAsBoolean() ? t : null;
    }

    /** defination: {messageCode:"SUCCESS", data:{defination:{...}}} of a store work type: the common definition, the type's own settings and the valid date range. */
    private Reply definition(Call c) {
        if (user(c, null) == null) {
            return message("ERROR", "Your session has expired. Please log in again.");
        }
        if (storeWorkType(c.param("strWrkType")) == null) {
            return message("ERROR", "Unknown store work type " + c.param("strWrkType", ""));
        }
        JsonObject definition = state.data(DATA).getAsJsonObject("definition").deepCopy();
        JsonObject own = storeWorkType(c.param("strWrkType")).getAsJsonObject("definition");
        if (own != null) {
            for (Map.Entry<String, JsonElement> e : own.entrySet()) {
                definition.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        // the dates a store work may take, epoch ms: the start of today to a year on
        java.time.ZonedDateTime today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault());
        definition.addProperty("minValidDate", today.toInstant().toEpochMilli());
        definition.addProperty("maxValidDate", today.plusYears(1).toInstant().toEpochMilli());
        JsonObject data = new JsonObject();
        data.add("defination", definition);
        JsonObject o = new JsonObject();
        o.addProperty("messageCode", "SUCCESS");
        o.add("data", data);
        return Reply.json(o);
    }

    /** reloadRespUser: [{value:userId, name}] of the users with profile profId in department deptId. */
    private Reply respUsers(Call c) {
        JsonArray users = new JsonArray();
        if (user(c, null) == null) {
            return Reply.json(users);
        }
        for (JsonElement e : state.list("pulse", "users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "profileId").equals(c.param("profId")) && u.getAsJsonArray("deptIds").toString().contains("\"" + c.param("deptId") + "\"")) {
                JsonObject item = new JsonObject();
                item.addProperty("value", str(u, "userId"));
                item.addProperty("name", str(u, "firstName") + " " + str(u, "userName"));
                users.add(item);
            }
        }
        return Reply.json(users);
    }

    /** The unit id within the tree under unit, with its parent, as {parent, unit}; null when absent. */
    private static JsonObject[] locate(JsonObject parent, JsonObject unit, String id) {
        if (str(unit, "dId").equals(id)) {
            return new JsonObject[] {parent, unit};
        }
        for (JsonElement child : unit.getAsJsonArray("cd")) {
            JsonObject[] found = locate(unit, child.getAsJsonObject(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * getAllUnitHierarchyMob: {DATA:{maxOrgLevel:[{stLvl: store level}], mUnitHierarchyData: the
     * user's unit with its children}}, or its parent's when allowPeerUnit is 1.
     */
    private Reply hierarchy(Call c) {
        JsonObject r = new JsonObject();
        JsonObject user = user(c, null);
        if (user == null) {
            return Reply.json(r);
        }
        JsonObject[] home = locate(null, state.data(DATA).getAsJsonObject("hierarchy"), str(user, "unitId"));
        if (home == null) {
            return Reply.json(r);
        }
        JsonObject root = "1".equals(c.param("allowPeerUnit")) && home[0] != null ? home[0] : home[1];
        JsonObject data = new JsonObject();
        JsonObject level = new JsonObject();
        level.addProperty("stLvl", str(state.data(DATA), "storeLevel"));
        JsonArray levels = new JsonArray();
        levels.add(level);
        data.add("maxOrgLevel", levels);
        data.add("mUnitHierarchyData", root.deepCopy());
        r.add("DATA", data);
        return Reply.json(r);
    }

    private boolean unitKnown(JsonObject unit, String id) {
        if (str(unit, "dId").equals(id)) {
            return true;
        }
        for (JsonElement child : unit.getAsJsonArray("cd")) {
            if (unitKnown(child.getAsJsonObject(), id)) {
                return true;
            }
        }
        return false;
    }

    /** storework/save (multipart): checks title, type, dates, assignment and units; keeps the store work. */
    private Reply save(Call c) {
        Map<String, String> f = SpFormsHandler.fields(c);
        JsonObject user = user(c, f);
        if (user == null) {
            return message("ERROR", "Your session has expired. Please log in again.");
        }
        String title = f.getOrDefault("strWkTitle", "").trim();
        if (title.isEmpty()) {
            return message("ERROR", "A title is required.");
        }
        if (storeWorkType(f.get("strWrkType")) == null) {
            return message("ERROR", "Unknown store work type " + f.getOrDefault("strWrkType", ""));
        }
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern(
                str(state.data(DATA).getAsJsonObject("definition"), "dateFormat"));
        java.time.LocalDate start;
        java.time.LocalDate end;
        try {
            start = java.time.LocalDate.parse(f.getOrDefault("startDate", ""), format);
            end = java.time.LocalDate.parse(f.getOrDefault("endDate", ""), format);
        } catch (RuntimeException e) {
            return message("ERROR", "The dates are not valid.");
        }
        if (end.isBefore(start)) {
            return message("ERROR", "The end date is before the start date.");
        }
        if ("R".equals(f.get("assgType")) && f.getOrDefault("profDeptPair", "").isEmpty()
                || "U".equals(f.get("assgType")) && f.getOrDefault("respUsers", "undefined").equals("undefined")) {
            return message("ERROR", "Select whom the store work is assigned to.");
        }
        String scheduleError = scheduleError(storeWorkType(f.get("strWrkType")).getAsJsonObject("definition"), f);
        if (scheduleError != null) {
            return message("ERROR", scheduleError);
        }
        if ("S".equals(f.get("unitSelMethod"))) {
            JsonObject root = state.data(DATA).getAsJsonObject("hierarchy");
            for (String id : f.getOrDefault("unitSelect", "").split(",")) {
                if (id.trim().isEmpty() || !unitKnown(root, id.trim())) {
                    return message("ERROR", "Unknown unit " + id);
                }
            }
        }
        JsonObject work = new JsonObject();
        JsonArray saved = state.list(DATA, "saved");
        synchronized (saved) {
            work.addProperty("strWrkId", "SW-" + (saved.size() + 1));
            work.addProperty("createdBy", str(user, "userId"));
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (!e.getKey().equals("authToken")) {
                    work.addProperty(e.getKey(), e.getValue());
                }
            }
            saved.add(work);
        }
        return message("SUCCESS", "Store work " + title + " created.");
    }

    private JsonObject simpleType(String pType) {
        JsonObject t = state.find(DATA, "types", "pType", pType);
        return t != null && !t.get("storeWork").getAsBoolean() ? t : null;
    }

    /** simpleProjectDefinition: the simple project form of projType, as AddTaskConfig; status ER for an unknown type. */
    private Reply simpleDefinition(Call c) {
        if (user(c, null) == null) {
            return SpStartHandler.sessionExpired();
        }
        if (simpleType(c.param("projType")) == null) {
            return SpStartHandler.error("Unknown project type " + c.param("projType", ""));
        }
        JsonObject d = state.data(DATA).getAsJsonObject("simpleDefinition").deepCopy();
        d.addProperty("status", "OK");
        d.addProperty("projType", c.param("projType"));
        // the dates a project may take, epoch ms: the start of today to a year on
        java.time.ZonedDateTime today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault());
        d.addProperty("minValidDate", today.toInstant().toEpochMilli());
        d.addProperty("maxValidDate", today.plusYears(1).toInstant().toEpochMilli());
        return Reply.json(d);
    }

    /** validateSimpleProject: the chosen units that are closed, as names to show and ids to drop. */
    private Reply validateSimple(Call c) {
        if (user(c, null) == null) {
            return message("ERROR", "Your session has expired. Please log in again.");
        }
        JsonObject closed = state.data(DATA).getAsJsonObject("closedUnits");
        JsonArray names = new JsonArray();
        StringBuilder ids = new StringBuilder();
        for (String id : c.param("unitSelect", "").split(",")) {
            if (closed.has(id.trim())) {
                names.add(closed.get(id.trim()).getAsString());
                ids.append(ids.length() == 0 ? "" : ",").append(id.trim());
            }
        }
        JsonObject data = new JsonObject();
        data.add("unitDispList", names);
        data.addProperty("delUnitIds", ids.toString());
        JsonObject o = new JsonObject();
        o.addProperty("messageCode", "SUCCESS");
        o.addProperty("message", names.size() == 0 ? "" : "These units cannot take the project:");
        o.add("data", data);
        return Reply.json(o);
    }

    /** createSimpleProject (multipart): checks title, type, dates and units less delUnitIds; keeps the project. */
    private Reply createSimple(Call c) {
        Map<String, String> f = SpFormsHandler.fields(c);
        JsonObject user = user(c, f);
        if (user == null) {
            return message("ERROR", "Your session has expired. Please log in again.");
        }
        String title = f.getOrDefault("title", "").trim();
        if (title.isEmpty() || simpleType(f.get("projType")) == null) {
            return message("ERROR", title.isEmpty() ? "A title is required." : "Unknown project type " + f.get("projType"));
        }
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern(
                str(state.data(DATA).getAsJsonObject("simpleDefinition"), "dateFormat"));
        try {
            if (java.time.LocalDate.parse(f.getOrDefault("endDate", ""), format).isBefore(java.time.LocalDate.parse(f.getOrDefault("startDate", ""), format))) {
                return message("ERROR", "The end date is before the start date.");
            }
        } catch (RuntimeException e) {
            return message("ERROR", "The dates are not valid.");
        }
        java.util.List<String> dropped = java.util.Arrays.asList(f.getOrDefault("delUnitIds", "").split(","));
        JsonObject root = state.data(DATA).getAsJsonObject("hierarchy");
        JsonArray units = new JsonArray();
        for (String id : f.getOrDefault("unitSelect", "").split(",")) {
            if (!id.trim().isEmpty() && !dropped.contains(id.trim())) {
                if (!unitKnown(root, id.trim())) {
                    return message("ERROR", "Unknown unit " + id);
                }
                units.add(id.trim());
            }
        }
        if (units.size() == 0) {
            return message("ERROR", "Select at least one unit.");
        }
        JsonObject project = new JsonObject();
        JsonArray projects = state.list(DATA, "projects");
        synchronized (projects) {
            project.addProperty("projectId", "SP-" + (projects.size() + 1));
            project.addProperty("createdBy", str(user, "userId"));
            for (Map.Entry<String, String> e : f.entrySet()) {
                if (!e.getKey().equals("authToken") && !e.getKey().equals("unitSelect")) {
                    project.addProperty(e.getKey(), e.getValue());
                }
            }
            project.add("units", units);
            projects.add(project);
        }
        return message("SUCCESS", "Project " + title + " created.");
    }

    private static boolean offered(JsonObject definition, String list, String value) {
        for (JsonElement e : definition.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "value").equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inRange(JsonObject range, String value) {
        try {
            int v = Integer.parseInt(value.trim());
            return v >= range.get("minVal").getAsInt() && v <= range.get("maxVal").getAsInt();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The fault in the release frequency of a repeating type's save, or null: frequency, ad hoc option, weekly days and weeks, occurrences. */
    private static String scheduleError(JsonObject definition, Map<String, String> f) {
        if (definition == null || !definition.get("repeating").getAsBoolean()) {
            return null;
        }
        String frequency = f.getOrDefault("swReleaseFrequency", "undefined");
        if (!offered(definition, "relFreq", frequency)) {
            return "Select the release frequency.";
        }
        if (!"C".equals(frequency)) {
            return null;
        }
        String option = f.getOrDefault("selAvailAdhocFreq", "undefined");
        if (!offered(definition, "availAdhocFreqOptions", option)) {
            return "Select how often the store work repeats.";
        }
        if ("AW".equals(option)) {
            JsonObject weekly = definition.getAsJsonObject("adhocWeeklyFreqDefination");
            if (!inRange(weekly.getAsJsonObject("weeksNo"), f.getOrDefault("weeksNoCurrVal", ""))) {
                return "The number of weeks is out of range.";
            }
            for (String day : f.getOrDefault("adhocWeeklySelDaysList", "").split(",")) {
                if (!offered(weekly, "daysList", day)) {
                    return "Select the days of the week.";
                }
            }
        }
        if ("OC".equals(f.get("endAfterOptionsVal")) && !inRange(definition.getAsJsonObject("occurNumber"), f.getOrDefault("occur", ""))) {
            return "The number of occurrences is out of range.";
        }
        return null;
    }
}
