// Part of the server stand-in (stubs/server): the StorePulse server's start chain (login, session data, setup codes, logout).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.PULSE;

/**
 * StorePulse start: validateUser (LoginTask), loginSuccess (ESS token -> StorePulse session,
 * LoginManager.loginWithAuthToken), getValidUserData, the reference data the login loads
 * (system codes, resource bundle, org structure, panels, perspectives, provider list, action types,
 * org details, message and project types), device messages and logout; the unit's geofence, role
 * switching and the SSO login page (WebLoginActivity).
 * Replies use the server's envelope {status:"OK", response:...}; failures {status:"ER", response:"text"}.
 */
public class SpStartHandler {
    static final String SIDE = "PULSE";
    private static final long SESSION_MILLIS = 8L * 60 * 60 * 1000;

    private final StubServer server;
    private final State state;
    /** Session token -> the department(s) it switched to (updateSession). */
    private final java.util.Map<String, String> switchedDepts = new java.util.concurrent.ConcurrentHashMap<>();
    /** Session token -> the unit it switched to. */
    private final java.util.Map<String, String> switchedUnits = new java.util.concurrent.ConcurrentHashMap<>();
    /** Session token -> the profile (role) ids it works with (switchRole); absent: the user's own profile. */
    private final java.util.Map<String, java.util.List<String>> switchedRoles = new java.util.concurrent.ConcurrentHashMap<>();

    SpStartHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(PULSE, "POST", "/service/users/validateUser", this::validateUser);
        server.route(PULSE, "GET", "/service/users/validateUser", this::ssoPage);
        server.route(PULSE, "POST", "/service/execute/getGeofenceDetailsForUnit", this::geofence);
        server.route(PULSE, "POST", "/service/perspective/switchRole", this::switchRole);
        server.route(PULSE, "POST", "/service/users/loginSuccess", this::loginSuccess);
        server.route(PULSE, "POST", "/service/users/getValidUserData", this::userData);
        server.route(PULSE, "POST", "/service/util/getSystemCodes", this::systemCodes);
        server.route(PULSE, "POST", "/service/domain/getMobilityResourceBundle", this::resourceBundle);
        server.route(PULSE, "POST", "/service/execute/getUserOrgStructureInfo", this::orgStructure);
        server.route(PULSE, "POST", "/service/eventPanel/getAllPanelList", this::panels);
        server.route(PULSE, "POST", "/service/perspective/fetchUserPerspective", this::perspectives);
        server.route(PULSE, "POST", "/service/perspective/savePerspective", this::savePerspective);
        server.route(PULSE, "POST", "/service/perspective/removePerspective", this::removePerspective);
        server.route(PULSE, "POST", "/service/provider/getProviderList", this::providers);
        server.route(PULSE, "POST", "/service/model/getActionType", this::actionTypes);
        server.route(PULSE, "POST", "/service/model/getModelStatus", this::modelTabs);
        server.route(PULSE, "POST", "/service/model/getOrgDetails", this::orgDetails);
        server.route(PULSE, "POST", "/service/execute/getOrganizationDetails", this::organization);
        server.route(PULSE, "POST", "/service/execute/getMsgTypes", this::messageTypes);
        server.route(PULSE, "POST", "/service/projectType/getProjectTypes", this::projectTypes);
        server.route(PULSE, "POST", "/service/broadcast/getPublicBM", this::publicBroadcasts);
        server.route(PULSE, "POST", "/service/users/sendDeviceMessage", this::deviceMessage);
        server.route(PULSE, "POST", "/service/users/updateSession", this::updateSession);
        server.route(PULSE, "POST", "/service/users/switchUnit", this::switchUnit);
        server.route(PULSE, "POST", "/service/users/clearSwitchUnit", this::switchUnit);
        server.route(PULSE, "POST", "/service/users/logoutUser", this::logout);
        server.route(PULSE, "GET", "/reflexislogout", this::logout);
    }

    // ---- shared by the StorePulse handlers ----

    /** The signed-in StorePulse user of a call (authToken / pulseAuthToken / loginAuthToken field or header), or null. */
    public static JsonObject user(StubServer server, Call call) {
        for (String token : new String[] {call.param("authToken"), call.param("pulseAuthToken"), call.param("loginAuthToken"),
                call.header("authToken"), call.header("X-valmeza-csrf-token-X")}) {
            State.Session s = server.state().session(SIDE, token);
            if (s != null) {
                return s.user;
            }
        }
        return null;
    }

    /** {status:"OK", response:value}. */
    public static Reply ok(JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("response", response);
        return Reply.json(o);
    }

    /** {status:"ER", response:message}. */
    public static Reply error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ER");
        o.addProperty("response", message);
        o.addProperty("message", message);
        return Reply.json(o);
    }

    public static Reply sessionExpired() {
        return error("Your session has expired. Please log in again.");
    }

    // ---- login ----

    private String domainId(String domainKey) {
        JsonObject d = state.find("pulse", "domains", "domainKey", domainKey);
        return d == null ? null : str(d, "domainId");
    }

    private Reply validateUser(Call c) throws Exception {
        if ("SSO".equals(c.param("loginType"))) {
            return ssoPage(c);
        }
        String domainKey = c.param("domainKey", c.param("domainId"));
        JsonObject user = state.find("pulse", "users", "userId", c.param("userId"));
        if (domainId(domainKey) == null) {
            return error("Unknown domain " + domainKey);
        }
        if (user == null || !str(user, "password").equals(c.param("password")) || !str(user, "domainKey").equalsIgnoreCase(domainKey)) {
            return error("Invalid user id or password.");
        }
        return ok(authResponse(user, true));
    }

    private static final String SSO_COOKIE = "_shibsession_pulse";

    /**
     * The SSO login page that WebLoginActivity loads (GET validateUser?domainKey=..&loginType=SSO), the identity
     * provider included: without its cookie, a sign-in form that posts back here. A posted form with valid
     * credentials, or the cookie of an earlier sign-in, gets the _shibsession cookie and the login JSON in a
     * pre element, which the activity's bridge hands to LoginTask: {status, response:{userAuth, errorMsg: user id}}.
     */
    private Reply ssoPage(Call c) throws Exception {
        String domainKey = c.param("domainKey", "");
        State.Session idp = state.session("SSO", c.cookie(SSO_COOKIE));
        JsonObject user = idp == null ? null : idp.user;
        String note = "";
        if (user == null && "POST".equals(c.method)) {
            JsonObject u = state.find("pulse", "users", "userId", c.param("userId"));
            if (u != null && domainId(domainKey) != null && str(u, "password").equals(c.param("password"))
                    && str(u, "domainKey").equalsIgnoreCase(domainKey)) {
                user = u;
            } else {
                note = "<p>Invalid user id or password.</p>";
            }
        }
        if (user == null) {
            return Reply.html(200, "<html><body>" + note + "<form method=\"post\" action=\"/service/users/validateUser?domainKey="
                    + URLEncoder.encode(domainKey, StandardCharsets.UTF_8.name()) + "&amp;loginType=SSO\">"
                    + "<input name=\"userId\"/><input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"Sign in\"/>"
                    + "</form></body></html>");
        }
        if (idp == null) {
            idp = state.openSession("SSO", user, SESSION_MILLIS);
        }
        JsonObject login = authResponse(user, true);
        login.addProperty("errorMsg", str(user, "userId"));
        JsonObject page = new JsonObject();
        page.addProperty("status", "OK");
        page.add("response", login);
        return Reply.html(200, "<html><body><pre>" + page + "</pre></body></html>")
                .header("Set-Cookie", SSO_COOKIE + "=" + idp.token + "; Path=/; Secure; HttpOnly");
    }

    /** Opens a session; {userAuth:{authToken, domainId}} or, for loginSuccess, {authToken, userId, domainId}. */
    private JsonObject authResponse(JsonObject user, boolean nested) {
        State.Session s = state.openSession(SIDE, user, SESSION_MILLIS);
        JsonObject auth = new JsonObject();
        auth.addProperty("authToken", s.token);
        auth.addProperty("domainId", domainId(str(user, "domainKey")));
        if (!nested) {
            auth.addProperty("userId", str(user, "userId"));
            return auth;
        }
        JsonObject r = new JsonObject();
        r.add("userAuth", auth);
        return r;
    }

    /** The ESS login hands its ESS auth token over; the StorePulse user with the same user id gets a session. */
    private Reply loginSuccess(Call c) {
        State.Session ess = state.session(EssStartHandler.SIDE, c.param("authToken", c.header("authToken")));
        if (ess == null) {
            return error("The authentication token is not valid.");
        }
        JsonObject user = state.find("pulse", "users", "userId", str(ess.user, "userId"));
        if (user == null || !str(user, "domainKey").equalsIgnoreCase(c.param("domainKey", str(user, "domainKey")))) {
            return error("No StorePulse user for " + str(ess.user, "userId"));
        }
        return ok(authResponse(user, false));
    }

    private JsonObject unit(String unitId) {
        return state.find("pulse", "units", "unitId", unitId);
    }

    /** The unit a session works in: the one it switched to (switchUnit), else the user's home unit. */
    private String unitIdOf(Call c, JsonObject user) {
        for (String token : new String[] {c.param("authToken"), c.param("pulseAuthToken"), c.param("loginAuthToken")}) {
            if (token != null && switchedUnits.containsKey(token)) {
                return switchedUnits.get(token);
            }
        }
        return str(user, "unitId");
    }

    /** switchUnit: the session works in another of the user's switchable units; clearSwitchUnit: back home. */
    private Reply switchUnit(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        String unitId = c.param("switchUnitId");
        if (unitId == null) {
            switchedUnits.remove(c.param("authToken"));
            return ok(new JsonPrimitive("Success"));
        }
        if (!user.getAsJsonArray("switchableUnits").contains(new JsonPrimitive(unitId))) {
            return error("You may not switch to unit " + unitId + ".");
        }
        switchedUnits.put(c.param("authToken"), unitId);
        return ok(new JsonPrimitive("Success"));
    }

    /** updateSession: the session works in other departments (deptId, a comma list) of its unit; replies as getValidUserData. */
    private Reply updateSession(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        String depts = c.param("deptId", "").replaceAll(",$", "");
        JsonObject unit = unit(unitIdOf(c, user));
        for (String id : depts.split(",")) {
            if (unit == null || deptName(unit, id).isEmpty()) {
                return error("You may not work in department " + id + ".");
            }
        }
        switchedDepts.put(c.param("authToken", ""), depts);
        return userData(c);
    }

    /** getValidUserData: {userData, permission} of the token's user. */
    private Reply userData(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        JsonObject unit = unit(unitIdOf(c, user));
        JsonObject data = new JsonObject();
        data.addProperty("loginAuthToken", c.param("authToken"));
        for (String f : new String[] {"userId", "userName", "langCode", "unitId", "profileId", "profileName", "jobTitle", "userType"}) {
            data.addProperty(f, str(user, f));
        }
        data.addProperty("unitId", unitIdOf(c, user));
        data.addProperty("orgLevel", user.get("orgLevel").getAsInt());
        java.util.List<String> roles = rolesOf(c, user);
        java.util.List<String> roleNames = new java.util.ArrayList<>();
        for (String id : roles) {
            roleNames.add(id.equals(str(user, "profileId")) ? str(user, "profileName") : str(role(user, id), "roleName"));
        }
        data.addProperty("profileId", String.join(",", roles));
        data.addProperty("profileName", String.join(",", roleNames));
        if (user.has("assumableRoles")) {
            JsonArray assumable = new JsonArray();
            JsonArray current = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("assumableRoles")) {
                JsonObject r = e.getAsJsonObject();
                boolean on = roles.contains(str(r, "roleId"));
                JsonObject option = new JsonObject();
                option.addProperty("asumeRoleId", str(r, "roleId"));
                option.addProperty("assumeLabel", (on ? "Leave role " : "Assume role ") + str(r, "roleName"));
                option.addProperty("userCanAssume", on ? "R" : "A");
                assumable.add(option);
            }
            for (int i = 0; i < roles.size(); i++) {
                JsonObject option = new JsonObject();
                option.addProperty("asumeRoleId", roles.get(i));
                option.addProperty("assumedRoleLabel", roleNames.get(i));
                current.add(option);
            }
            data.add("assumableRoles", assumable);
            data.add("currentRoles", current);
        }
        JsonArray deptIds = user.getAsJsonArray("deptIds");
        data.addProperty("deptId", deptIds.size() > 0 ? deptIds.get(0).getAsString() : "");
        String token = c.param("authToken", "");
        if (switchedDepts.containsKey(token)) {
            data.addProperty("deptId", switchedDepts.get(token));
        }
        if (unit != null) {
            for (String f : new String[] {"unitName", "unitSKey", "parentUnitId", "unitCategory", "unitOrgLevel", "maxOrgLevel", "timeZoneLong"}) {
                data.addProperty(f, str(unit, f));
            }
            data.addProperty("departmentName", deptName(unit, data.get("deptId").getAsString()));
        }
        data.addProperty("sessionTimeOut", String.valueOf(SESSION_MILLIS / 60000));
        JsonArray permissions = new JsonArray();
        int seq = 1;
        JsonObject names = state.data("pulse").getAsJsonObject("menuNames");
        JsonArray granted = user.getAsJsonArray("permissions").deepCopy();
        for (String id : roles) {
            JsonObject r = role(user, id);
            for (JsonElement p : r == null ? new JsonArray() : r.getAsJsonArray("permissions")) {
                if (!granted.contains(p)) {
                    granted.add(p);
                }
            }
        }
        for (JsonElement p : granted) {
            String key = p.getAsString();
            String menuId = server.strings().get(key);
            if (menuId == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("menuId", menuId);
            item.addProperty("menuName", names.has(key) ? names.get(key).getAsString() : menuId);
            item.addProperty("menuLevel", "1");
            item.addProperty("seqNo", String.valueOf(seq++));
            item.addProperty("sortOrder", "");
            permissions.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("userData", data);
        r.add("permission", permissions);
        return ok(r);
    }

    /** The profile (role) ids a session works with: those it switched to, else the user's own profile. */
    private java.util.List<String> rolesOf(Call c, JsonObject user) {
        java.util.List<String> roles = switchedRoles.get(c.param("authToken", ""));
        return roles != null ? roles : java.util.Collections.singletonList(str(user, "profileId"));
    }

    /** One of the roles the user may assume (assumableRoles of the seed), or null. */
    private static JsonObject role(JsonObject user, String roleId) {
        if (user.has("assumableRoles")) {
            for (JsonElement e : user.getAsJsonArray("assumableRoles")) {
                if (str(e.getAsJsonObject(), "roleId").equals(roleId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * switchRole: the session works with these profiles (roles, a comma list as MoreFragment builds it), each the
     * user's own profile or one of the roles the user may assume.
     */
    private Reply switchRole(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (String part : c.param("roles", "").split(",")) {
            String id = part.trim();
            if (id.isEmpty() || ids.contains(id)) {
                continue;
            }
            if (!id.equals(str(user, "profileId")) && role(user, id) == null) {
                return error("You may not assume role " + id + ".");
            }
            ids.add(id);
        }
        if (ids.isEmpty()) {
            return error("Choose at least one role.");
        }
        switchedRoles.put(c.param("authToken"), ids);
        return ok(new JsonPrimitive("Success"));
    }

    /**
     * getGeofenceDetailsForUnit: {META:{status}, DATA:"{...}"} (DATA a JSON string, as LoginManager.checkGeofence
     * reads it): whether the unit's fence applies to its own users (GEO_FENCE_HOME_UNIT) and to users switching
     * into it (GEO_FENCE_ANY_UNIT), and its centre and radius (metres) when the seed has them.
     */
    private Reply geofence(Call c) {
        JsonObject meta = new JsonObject();
        JsonObject r = new JsonObject();
        r.add("META", meta);
        JsonObject unit = unit(c.param("unitId"));
        if (user(server, c) == null || unit == null) {
            meta.addProperty("status", "ER");
            meta.addProperty("message", unit == null ? "Unknown unit " + c.param("unitId") : "Your session has expired. Please log in again.");
            return Reply.json(r);
        }
        JsonObject fence = new JsonObject();
        fence.addProperty("GEO_FENCE_HOME_UNIT", unit.has("geoFenceHomeUnit") ? str(unit, "geoFenceHomeUnit") : "N");
        fence.addProperty("GEO_FENCE_ANY_UNIT", unit.has("geoFenceAnyUnit") ? str(unit, "geoFenceAnyUnit") : "N");
        if (unit.has("latitude") && unit.has("longitude") && unit.has("radius")) {
            fence.addProperty("unitLatitude", str(unit, "latitude"));
            fence.addProperty("unitLongitude", str(unit, "longitude"));
            fence.addProperty("unitRadius", str(unit, "radius"));
        }
        meta.addProperty("status", "OK");
        r.addProperty("DATA", fence.toString());
        return Reply.json(r);
    }

    private static String deptName(JsonObject unit, String deptId) {
        for (JsonElement d : unit.getAsJsonArray("departments")) {
            if (str(d.getAsJsonObject(), "deptId").equals(deptId)) {
                return str(d.getAsJsonObject(), "deptName");
            }
        }
        return "";
    }

    /** getSystemCodes: {response:{ATTR:[{key,value}...]}}; PULSE_SETUP comes as a JSON string, as the setup parser reads it. */
    private Reply systemCodes(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        String attr = c.param("attrType", "");
        JsonObject codes = state.data("pulse").getAsJsonObject("systemCodes");
        JsonArray values = codes.has(attr) ? codes.getAsJsonArray(attr) : new JsonArray();
        JsonObject r = new JsonObject();
        r.add(attr, "PULSE_SETUP".equals(attr) ? new JsonPrimitive(values.toString()) : values);
        return ok(r);
    }

    private Reply resourceBundle(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonObject bundles = state.data("pulse").getAsJsonObject("resourceBundle");
        String lang = c.param("langCode", "en");
        JsonObject bundle = bundles.has(lang) ? bundles.getAsJsonObject(lang) : bundles.getAsJsonObject("en");
        return ok(bundle);
    }

    /** The user's home unit scope, its departments and the units the user may switch to. */
    private Reply orgStructure(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        JsonObject unit = unit(unitIdOf(c, user));
        JsonObject scope = new JsonObject();
        scope.add("deptIds", user.getAsJsonArray("deptIds").deepCopy());
        JsonArray profiles = new JsonArray();
        for (String id : rolesOf(c, user)) {
            profiles.add(id);
        }
        scope.add("profileIds", profiles);
        JsonArray switchable = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("switchableUnits")) {
            JsonObject u = unit(id.getAsString());
            if (u != null) {
                JsonObject info = new JsonObject();
                info.addProperty("unitId", str(u, "unitId"));
                info.addProperty("unitName", str(u, "unitName"));
                switchable.add(info);
            }
        }
        JsonObject r = new JsonObject();
        r.add("homeUnit", scope);
        r.add("homeUnitDepartments", unit == null ? new JsonArray() : unit.getAsJsonArray("departments").deepCopy());
        r.add("switchableUnits", switchable);
        return ok(r);
    }

    private Reply panels(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        String type = c.param("panelType", "");
        JsonArray list = new JsonArray();
        for (JsonElement p : state.list("pulse", "panels")) {
            if (type.isEmpty() || type.equals(str(p.getAsJsonObject(), "panelType"))) {
                list.add(p.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("eventPanelList", list);
        return ok(r);
    }

    /** The user's saved perspectives (category -> criteria), kept on the user record. */
    private JsonObject perspectivesOf(JsonObject user) {
        if (!user.has("perspectives")) {
            user.add("perspectives", new JsonObject());
        }
        return user.getAsJsonObject("perspectives");
    }

    private Reply perspectives(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        JsonArray items = new JsonArray();
        synchronized (user) {
            for (String category : perspectivesOf(user).keySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("category", category);
                item.addProperty("criteria", perspectivesOf(user).get(category).getAsString());
                items.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("perspectiveData", items);
        return ok(r);
    }

    private Reply savePerspective(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return Reply.text(200, "ER");
        }
        synchronized (user) {
            perspectivesOf(user).addProperty(c.param("category", ""), c.param("criteria", ""));
        }
        return Reply.text(200, "OK");
    }

    private Reply removePerspective(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return Reply.text(200, "ER");
        }
        synchronized (user) {
            perspectivesOf(user).remove(c.param("category", ""));
        }
        return Reply.text(200, "OK");
    }

    /** The other servers of this installation (document server, RTM), addressed as the client reached this one. */
    private Reply providers(Call c) {
        if (user(server, c) == null && state.session(SIDE, str(c.json(), "authToken")) == null) {
            return sessionExpired();
        }
        URI origin = URI.create(c.origin());
        JsonArray list = new JsonArray();
        list.add(provider("DOCUMENT_SEARCH", origin, StubServer.Side.DOCS.prefix));
        list.add(provider("RTM", origin, "/"));
        return ok(list);
    }

    private static JsonObject provider(String id, URI origin, String appName) {
        JsonObject p = new JsonObject();
        p.addProperty("svpId", id);
        p.addProperty("svpProtocol", origin.getScheme() + "://");
        p.addProperty("svpServer", origin.getHost());
        p.addProperty("svpPort", String.valueOf(origin.getPort()));
        p.addProperty("svpAppName", appName);
        return p;
    }

    private Reply actionTypes(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        return ok(state.data("pulse").getAsJsonObject("actionTypes").deepCopy());
    }

    /** getModelStatus: the read (R) and create (C) tabs of a model type (F forms, W walks). */
    private Reply modelTabs(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonObject tabs = state.data("pulse").getAsJsonObject("modelTabs");
        String type = c.param("modelType", "");
        if (!tabs.has(type)) {
            return error("Unknown model type " + type);
        }
        return ok(tabs.getAsJsonObject(type).deepCopy());
    }

    private JsonObject groups() {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", "OK");
        JsonObject g = new JsonObject();
        g.add("META", meta);
        g.add("DATA", state.list("pulse", "orgGroups").deepCopy());
        return g;
    }

    /** getOrgDetails: the group document as a JSON string inside the envelope. */
    private Reply orgDetails(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        return ok(new JsonPrimitive(groups().toString()));
    }

    /** getOrganizationDetails: the group document itself. */
    private Reply organization(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        return Reply.json(groups());
    }

    /** getMsgTypes: {msgTypeList:[...]} URL-encoded, as the client decodes it. */
    private Reply messageTypes(Call c) throws Exception {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonObject o = new JsonObject();
        o.add("msgTypeList", state.list("pulse", "messageTypes").deepCopy());
        return Reply.text(200, URLEncoder.encode(o.toString(), StandardCharsets.UTF_8.name()));
    }

    private Reply projectTypes(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonObject all = state.data("pulse").getAsJsonObject("projectTypes");
        String page = c.param("pageType", "INC");
        JsonObject r = new JsonObject();
        r.add("projectTypes", all.has(page) ? all.getAsJsonArray(page).deepCopy() : new JsonArray());
        return ok(r);
    }

    /** getPublicBM (login screen, no session): the domain's public broadcast messages. */
    private Reply publicBroadcasts(Call c) {
        String domainKey = c.param("domainKey", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("pulse", "broadcasts")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("public").getAsBoolean() && str(b, "domainKey").equalsIgnoreCase(domainKey)) {
                list.add(b.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("broadcastMsgList", list);
        return ok(r);
    }

    /** sendDeviceMessage: records the device (actionType RD registers, anything else unregisters). */
    private Reply deviceMessage(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        JsonArray devices = state.list("pulse", "devices");
        synchronized (devices) {
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (str(devices.get(i).getAsJsonObject(), "userId").equals(str(user, "userId"))) {
                    devices.remove(i);
                }
            }
            if ("RD".equals(c.param("actionType"))) {
                JsonObject d = new JsonObject();
                d.addProperty("userId", str(user, "userId"));
                d.addProperty("deviceKey", c.param("deviceKey", ""));
                d.addProperty("deviceType", c.param("deviceType", ""));
                devices.add(d);
            }
        }
        return ok(new JsonPrimitive("Success"));
    }

    private Reply logout(Call c) {
        String token = c.param("authToken", c.header("authToken"));
        boolean closed = state.session(SIDE, token) != null && state.closeSession(token);
        return closed ? ok(new JsonPrimitive("Logged out")) : error("No session");
    }
}
