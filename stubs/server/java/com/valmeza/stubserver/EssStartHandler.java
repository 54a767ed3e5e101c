// Part of the server stand-in (stubs/server): the ESS server's start chain (web login, authenticate, licence, ACL, configuration, devices, logout).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.ESS_APP;
import static com.valmeza.stubserver.StubServer.Side.ESS_RWS;

/**
 * ESS start: App URL pages and calls (login page, validateuserlogin, authenticate_user,
 * product_license_url) and the RWS calls ESSLoginActivity makes after login
 * (authorization_resource_control_list, config_data_url, register/unregister device, logout_url).
 */
public class EssStartHandler {
    static final String SIDE = "ESS";
    private static final long SESSION_MILLIS = 8L * 60 * 60 * 1000;

    private final StubServer server;
    private final State state;

    EssStartHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(ESS_APP, "POST", "/views/authenticate/mobile/validateuserlogin", this::validateUserLogin);
        server.route(ESS_APP, null, "/views/authenticate/mobile/$$/$$", this::loginPage);
        server.route(ESS_APP, null, "/views/authenticate/mobile/$$", this::loginPage);
        // The fingerprint set-up loads the same login from the App URL's parent: /kernel/views/...,
        // which the server serves as the App URL (StubServer.Side.ESS_APP's alias /kernel).
        server.route(ESS_RWS, null, "/ForgotPassword.jsp", this::forgotPassword);
        server.routeString(ESS_APP, "POST", "authenticate_user", this::authenticate);
        server.routeString(ESS_APP, "POST", "product_license_url", this::productLicense);

        server.routeString(ESS_RWS, "GET", "authorization_resource_control_list", this::accessControlList);
        server.routeString(ESS_RWS, "GET", "config_data_url", this::configuration);
        server.routeString(ESS_RWS, "POST", "register_device", this::registerDevice);
        server.routeString(ESS_RWS, null, "unregister_device_new", this::unregisterDevice);
        server.routeString(ESS_RWS, null, "unregister_device_using_employee", this::unregisterDevice);
        server.routeString(ESS_RWS, "POST", "logout_url", this::logout);

        server.routeString(ESS_RWS, "GET", "profile_details_url", this::profileDetails);
        server.routeString(ESS_RWS, "GET", "roster_context", this::rosterContext);
        server.routeString(ESS_RWS, "GET", "fetch_contact_info", this::contactInfo);
        server.routeString(ESS_RWS, "POST", "update_contact_info", this::updateContactInfo);
        server.routeString(ESS_RWS, "POST", "update_notification_preference", this::updateNotificationPreference);
        server.routeString(ESS_RWS, "POST", "upload_profile_pic_url", this::uploadPhoto);
        server.routeString(ESS_RWS, "DELETE", "delete_profile_pic_url", this::deletePhoto);
    }

    // ---- shared by the ESS handlers ----

    /** The signed-in employee of an RWS call (auth token in the CSRF header, else the JSESSIONID cookie), or null. */
    public static JsonObject employee(StubServer server, Call call) {
        State.Session s = server.state().session(SIDE, call.header("X-valmeza-csrf-token-X"));
        if (s == null) {
            s = server.state().session(SIDE, call.cookie("JSESSIONID"));
        }
        return s == null ? null : s.user;
    }

    /** The reply of an RWS call without a valid session: 401 (the app then logs out). */
    public static Reply unauthorized() {
        return Reply.text(401, "Session expired");
    }

    /** The ESS result shape read as LabeledResponse / ResponseStatus: {statusCode, message}. */
    public static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        return o;
    }

    // ---- App URL ----

    private boolean knownDomain(String domain) {
        for (JsonElement d : state.list("ess", "domains")) {
            if (d.getAsString().equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    /** The web login page of a domain (the settings screen probes it; the login screen shows it). */
    private Reply loginPage(Call c) {
        String domain = c.arg(0);
        if (!knownDomain(domain)) {
            return Reply.html(404, "<html><body>Unknown domain " + domain + "</body></html>");
        }
        return Reply.html(200, "<html><body><form method=\"post\" action=\"validateuserlogin\">"
                + "<input type=\"hidden\" name=\"domain\" value=\"" + domain.toUpperCase(Locale.ROOT) + "\"/>"
                + "<input name=\"userId\"/><input type=\"password\" name=\"password\"/>"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    private JsonObject checkCredentials(String userId, String password, String domain) {
        JsonObject emp = state.find("ess", "employees", "userId", userId);
        if (emp == null || !str(emp, "password").equals(password)) {
            return null;
        }
        if (domain != null && !domain.isEmpty() && !str(emp, "domain").equalsIgnoreCase(domain)) {
            return null;
        }
        return emp;
    }

    private static String expiry(State.Session s) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(s.expiresAt));
    }

    /** The web form's post: the page body is the JSON the login screen's JS bridge reads. */
    private Reply validateUserLogin(Call c) {
        JsonObject emp = checkCredentials(c.param("userId"), c.param("password"), c.param("domain"));
        JsonObject reply = new JsonObject();
        if (emp == null) {
            reply.addProperty("status", "FAILURE");
            reply.addProperty("message", "The user id or password are not valid.");
            return Reply.json(reply);
        }
        State.Session s = state.openSession(SIDE, emp, SESSION_MILLIS);
        reply.addProperty("status", "SUCCESS");
        reply.addProperty("message", "");
        reply.addProperty("authToken", s.token);
        reply.addProperty("expiresOn", expiry(s));
        reply.addProperty("localeCode", str(emp, "localeCode"));
        return Reply.json(reply).header("Set-Cookie", "JSESSIONID=" + s.token + "; Path=/; Secure; HttpOnly");
    }

    /** The password help page (RWS URL): a form; posting a user id tells where the reset mail went (hidden field mobileMsg). */
    private Reply forgotPassword(Call c) {
        String message = "";
        if (c.param("userId") != null) {
            JsonObject emp = state.find("ess", "employees", "userId", c.param("userId"));
            String mail = str(emp, "emailId");
            message = emp == null ? "Unknown user id." : "Password reset instructions were sent to "
                    + mail.charAt(0) + "***" + mail.substring(mail.indexOf('@')) + ".";
        }
        return Reply.html(200, "<html><body><h3>Forgot password</h3>"
                + "<input type=\"hidden\" id=\"mobileMsg\" value=\"" + message + "\"/><p>" + message + "</p>"
                + "<form method=\"post\"><input name=\"userId\"/><button type=\"submit\">Send</button></form></body></html>");
    }

    /** authenticate_user: userId and password as query or form fields (the login form posts them as the body); {token, expiresOn} or a plain-text refusal. */
    private Reply authenticate(Call c) {
        JsonObject emp = checkCredentials(c.param("userId"), c.param("password"), null);
        if (emp == null) {
            return Reply.text(403, "Invalid user id or password");
        }
        State.Session s = state.openSession(SIDE, emp, SESSION_MILLIS);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", s.token);
        reply.addProperty("expiresOn", expiry(s));
        return Reply.json(reply).header("Set-Cookie", "JSESSIONID=" + s.token + "; Path=/; Secure; HttpOnly");
    }

    /** product_license_url: a licence server stand-in always refuses (no product is licensed). */
    private Reply productLicense(Call c) {
        JsonObject reply = new JsonObject();
        reply.add("data", new JsonArray());
        reply.addProperty("message", "No product licence is available.");
        return Reply.json(reply);
    }

    // ---- RWS URL ----

    private Reply accessControlList(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        JsonObject acl = state.data("ess").getAsJsonObject("acl").getAsJsonObject(str(emp, "role"));
        return Reply.json(acl == null ? new JsonObject() : acl);
    }

    /**
     * config_data_url: the domain configuration with the employee's and home unit's details; an
     * employee's own productFeatures (seed) are laid over the domain's.
     */
    private Reply configuration(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        JsonObject config = state.data("ess").getAsJsonObject("config").deepCopy();
        if (emp.has("productFeatures")) {
            for (String f : emp.getAsJsonObject("productFeatures").keySet()) {
                config.getAsJsonObject("productFeatures").add(f, emp.getAsJsonObject("productFeatures").get(f));
            }
        }
        JsonObject basic = new JsonObject();
        for (String f : new String[] {"employeeId", "personId", "firstName", "displayName", "emailId", "homeUnitId",
                "homeDeptId", "primaryStaffGroupId", "floater"}) {
            if (emp.has(f)) {
                basic.add(f, emp.get(f));
            }
        }
        basic.addProperty("systemUserId", str(emp, "userId"));
        config.add("associateBasicDetailsBO", basic);
        JsonObject unit = state.find("ess", "units", "unitId", str(emp, "homeUnitId"));
        if (unit != null) {
            config.add("unitBasicDetailsBO", unit.deepCopy());
            config.addProperty("unitTimeZone", str(unit, "timeZone"));
        }
        config.addProperty("loggedInUserProfileId", str(emp, "profileId"));
        return Reply.json(config);
    }

    /** register_device: body {registrationId} (the app's R.string.REGISTRATION_ID); the path's values are the employee id and device type. */
    private Reply registerDevice(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        String regId = str(c.json(), "registrationId");
        JsonArray devices = state.list("ess", "devices");
        synchronized (devices) {
            removeDevices(devices, str(emp, "employeeId"), regId);
            JsonObject d = new JsonObject();
            d.addProperty("employeeId", str(emp, "employeeId"));
            d.addProperty("deviceType", c.arg(1));
            d.addProperty("registrationId", regId);
            devices.add(d);
        }
        return Reply.json(status(1, "Device registered"));
    }

    private Reply unregisterDevice(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        String employeeId = c.arg(0).isEmpty() ? str(emp, "employeeId") : c.arg(0);
        if (!employeeId.equals(str(emp, "employeeId"))) {
            return Reply.json(status(-1, "Not allowed"));
        }
        JsonArray devices = state.list("ess", "devices");
        int removed;
        synchronized (devices) {
            removed = removeDevices(devices, employeeId, str(c.json(), "registrationId"));
        }
        return Reply.json(status(1, removed + " device(s) unregistered"));
    }

    /** Removes the employee's devices (only the one with regId when given); returns how many. */
    private static int removeDevices(JsonArray devices, String employeeId, String regId) {
        int removed = 0;
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject d = devices.get(i).getAsJsonObject();
            if (str(d, "employeeId").equals(employeeId) && (regId.isEmpty() || str(d, "registrationId").equals(regId))) {
                devices.remove(i);
                removed++;
            }
        }
        return removed;
    }

    // ---- profile (RWS URL) ----

    /** The contact record of the signed-in employee (data/ess_start.json "contacts", by personId), made when missing. */
    private JsonObject contact(JsonObject emp) {
        JsonArray contacts = state.list("ess_start", "contacts");
        synchronized (contacts) {
            JsonObject c = state.find("ess_start", "contacts", "personId", str(emp, "personId"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("personId", emp.get("personId").getAsInt());
                contacts.add(c);
            }
            return c;
        }
    }

    /** profile_details_url: the employee's details with the contact record's phones, gender, photo and notification preference. */
    private Reply profileDetails(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        JsonObject details = new JsonObject();
        for (String f : new String[] {"personId", "employeeId", "firstName", "lastName", "displayName", "homeUnitId",
                "homeDeptId", "primaryStaffGroupId"}) {
            details.add(f, emp.get(f));
        }
        JsonObject contact = contact(emp);
        for (String f : new String[] {"emailId", "homePhone", "mobilePhone", "workPhone", "city", "stateCd", "zipCd",
                "countryCd", "genderCd", "commPref", "profileImageURL"}) {
            if (contact.has(f)) {
                details.add(f, contact.get(f));
            }
        }
        return Reply.json(details);
    }

    /** roster_context/{homeUnitId}: the code lists of the contact form. */
    private Reply rosterContext(Call c) {
        if (employee(server, c) == null) {
            return unauthorized();
        }
        if (state.find("ess", "units", "unitId", c.arg(0)) == null) {
            return Reply.json(status(-1, "Unknown unit " + c.arg(0)));
        }
        JsonObject seed = state.data("ess_start");
        JsonObject reply = new JsonObject();
        for (String f : new String[] {"stateCodes", "countryCodes", "mobileCarrierOptions"}) {
            reply.add(f, seed.get(f));
        }
        return Reply.json(reply);
    }

    /** fetch_contact_info: {"contactInfo": record}. */
    private Reply contactInfo(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        JsonObject reply = new JsonObject();
        reply.add("contactInfo", contact(emp).deepCopy());
        return Reply.json(reply);
    }

    /** update_contact_info: the body's fields replace the record's; an e-mail address needs an "@". */
    private Reply updateContactInfo(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        JsonObject body = c.json();
        String email = str(body, "emailId");
        if (!email.isEmpty() && !email.contains("@")) {
            return Reply.json(status(-1, "The e-mail address is not valid."));
        }
        JsonObject contact = contact(emp);
        synchronized (contact) {
            for (String f : body.keySet()) {
                if (!f.equals("personId")) {
                    contact.add(f, body.get(f));
                }
            }
        }
        return Reply.json(status(1, ""));
    }

    /** update_notification_preference/{N|S|E|B}. */
    private Reply updateNotificationPreference(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        if (!c.arg(0).matches("[NSEB]")) {
            return Reply.json(status(-1, "Unknown notification preference " + c.arg(0)));
        }
        contact(emp).addProperty("commPref", c.arg(0));
        return Reply.json(status(1, ""));
    }

    /** upload_profile_pic_url: a multipart post with one "attachments" file; its name and size are kept, the details then point at it. */
    private Reply uploadPhoto(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        String type = String.valueOf(c.header("Content-Type"));
        int b = type.indexOf("boundary=");
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("name=\"attachments\"; filename=\"([^\"]*)\"").matcher(c.body);
        if (b < 0 || !m.find()) {
            return Reply.json(status(-1, "No photo was sent."));
        }
        int start = c.body.indexOf("\r\n\r\n", m.end()) + 4;
        int end = c.body.indexOf("\r\n--" + type.substring(b + 9), start);
        JsonObject contact = contact(emp);
        contact.addProperty("profileImageURL", "/api/profile/picture/" + str(emp, "personId") + "/" + m.group(1));
        contact.addProperty("profileImageSize", Math.max(0, end - start));
        return Reply.json(status(1, "The profile photo was uploaded."));
    }

    /** delete_profile_pic_url/{personId}: only the employee's own photo. */
    private Reply deletePhoto(Call c) {
        JsonObject emp = employee(server, c);
        if (emp == null) {
            return unauthorized();
        }
        if (!c.arg(0).equals(str(emp, "personId"))) {
            return Reply.json(status(-1, "Not allowed"));
        }
        JsonObject contact = contact(emp);
        boolean had = contact.remove("profileImageURL") != null;
        contact.remove("profileImageSize");
        return Reply.json(had ? status(1, "The profile photo was deleted.") : status(-1, "There is no photo to delete."));
    }

    /** logout_url: body "authToken=..."; ends that session. */
    private Reply logout(Call c) {
        String token = c.param("authToken", c.header("X-valmeza-csrf-token-X"));
        boolean closed = state.session(SIDE, token) != null && state.closeSession(token);
        return Reply.json(closed ? status(1, "Logged out") : status(-1, "No session"));
    }
}
