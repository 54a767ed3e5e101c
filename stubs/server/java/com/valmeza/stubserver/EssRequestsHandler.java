// Part of the server stand-in (stubs/server): the ESS server's requests side (leave requests, reasons, accrual balances, availability, delegation, alternate work locations).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import static com.valmeza.stubserver.EssStartHandler.employee;
import static com.valmeza.stubserver.EssStartHandler.status;
import static com.valmeza.stubserver.EssStartHandler.unauthorized;
import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.ESS_RWS;

/**
 * ESS requests, on data/ess_requests.json (records kept in the shapes the app parses): the signed-in
 * employee's day-off (D, whole days) and time-off (T, minutes of one day) requests, added, edited,
 * cancelled and deleted; the leave reasons per category (DO/TO); the accrual balances (total less used
 * less the hours of the employee's live requests for that reason); availability requests (rows per
 * rotation and kind BA/PR/OC), added, updated while pending, and the month and week computed from
 * them; the store team's absences (absence calendar); a manager's delegations of functions;
 * alternate work location requests for the stores open to them; the parameters of the StorePulse
 * feed button that opens the accrual request board (/service/redirect/getParams).
 */
public class EssRequestsHandler {
    /**
     * The data set name handed to State for every list this handler reads or changes:
     * leaveRequests, availability, reasons, balances, functions, delegations, shareUnits and
     * shareRequests. Employees, units, roster and config come from the separate "ess" set instead.
     */
    static final String DATA = "ess_requests";
    /**
     * Parses and formats eight-digit yyyyMMdd values, the form of every date skey here, so
     * comparing skeys as ints orders them as dates.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;
    /** Request times (requestedOn) as the app reads them: yyyyMMddHHmmss. */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Each whole day of a day-off request counts as 480 minutes (8 hours) in minutes() and so in
     * balances and absence rows; a three-day day-off weighs 1440 minutes, or 24 hours.
     */
    private static final int DAY_OFF_MINUTES = 8 * 60;
    /** The end date of availability without one. */
    private static final int OPEN_END = 20991231;

    private final StubServer server;
    /**
     * Lists from state.list are changed in place, and writers lock the returned JsonArray itself.
     * Locking therefore relies on every call for the same key giving back the same array.
     */
    private final State state;

    /**
     * Building the handler serves nothing on its own; register() must be called to add the routes
     * to the server.
     */
    EssRequestsHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    /**
     * Nearly every route sits on the ESS_RWS side behind signedIn, so a call without a known
     * employee gets unauthorized() before any handler runs. route is given a path whose "$$" parts
     * become c.arg(i), while routeString is given the name of a string resource rather than its
     * value.
     */
    void register() {
        // Three path arguments, but listRequests reads only the second and third (the from and to
        // skeys); the first is ignored.
        server.route(ESS_RWS, "GET", strings("leave_req_list") + "/$$/$$/$$", c -> signedIn(c, e -> listRequests(c, e)));
        server.route(ESS_RWS, "GET", strings("leave_req_avail_list") + "/$$/$$", c -> signedIn(c, e -> listAvailability(c, e)));
        server.routeString(ESS_RWS, "POST", "fetch_accrual_data", c -> signedIn(c, e -> accrualData(c, e)));
        // The raw POST body is the category filter, and the GET variant passes "" so that all
        // reasons are returned.
        server.routeString(ESS_RWS, "POST", "fetch_reason_codes_data", c -> signedIn(c, e -> reasons(c.body)));
        server.routeString(ESS_RWS, "GET", "fetch_reason_codes", c -> signedIn(c, e -> reasons("")));
        // A POST always creates, because old is null; save adds the record and gives it a new
        // leaveReqId.
        server.routeString(ESS_RWS, "POST", "day_off_req", c -> signedIn(c, e -> save(c, e, "D", null)));
        server.routeString(ESS_RWS, "POST", "time_off_req", c -> signedIn(c, e -> save(c, e, "T", null)));
        // A day-off edit finds the request by its effective date alone; the second path argument
        // is not read.
        server.route(ESS_RWS, "PUT", strings("day_off_req") + "/$$/$$",
                c -> signedIn(c, e -> save(c, e, "D", find(e, "D", c.arg(0), null, null))));
        // A time-off edit needs both the effective date and the start time, because one day can
        // hold several time-off requests.
        server.route(ESS_RWS, "PUT", strings("time_off_req") + "/$$/$$/$$",
                c -> signedIn(c, e -> save(c, e, "T", find(e, "T", c.arg(0), c.arg(1), null))));
        server.route(ESS_RWS, "PUT", strings("cancel_appr_dayoff") + "/$$/$$",
                c -> signedIn(c, e -> cancel(find(e, "D", c.arg(0), null, null))));
        // Cancelling a time-off request matches the effective date and the leaveReqId in the
        // second argument, not the start time used by the edit route.
        server.route(ESS_RWS, "PUT", strings("cancel_appr_timeoff") + "/$$/$$/$$",
                c -> signedIn(c, e -> cancel(find(e, "T", c.arg(0), null, c.arg(1)))));
        // The DELETE routes use literal paths instead of string resources, so they do not follow
        // resource changes.
        server.route(ESS_RWS, "DELETE", "/controller/ess/dayoff/$$/$$",
                c -> signedIn(c, e -> delete(find(e, "D", c.arg(0), null, null))));
        // A time-off delete matches the effective date and start time, like the edit, and delete()
        // then refuses anything no longer pending.
        server.route(ESS_RWS, "DELETE", "/controller/ess/timeoff/$$/$$/$$",
                c -> signedIn(c, e -> delete(find(e, "T", c.arg(0), c.arg(1), null))));
        server.routeString(ESS_RWS, "GET", "monthly_availability_url", c -> signedIn(c, e -> monthlyAvailability(c, e)));
        server.routeString(ESS_RWS, "GET", "fetch_delegation_function_url", c -> signedIn(c, e -> Reply.json(state.list(DATA, "functions"))));
        server.routeString(ESS_RWS, "GET", "fetch_associate_unit_hierarchy_url", c -> signedIn(c, e -> units()));
        server.routeString(ESS_RWS, "POST", "fetch_associate_delegation_url", c -> signedIn(c, e -> delegations(c)));
        server.routeString(ESS_RWS, "GET", "fetch_delegate_associate_list_url", c -> signedIn(c, e -> delegates(c, e, false)));
        server.routeString(ESS_RWS, "GET", "fetch_delegate_profile_list_url", c -> signedIn(c, e -> delegates(c, e, true)));
        server.routeString(ESS_RWS, "POST", "delegation_save_url", c -> signedIn(c, e -> saveDelegation(c, e)));
        server.routeString(ESS_RWS, "DELETE", "delete_associate_delegation_url", c -> signedIn(c, e -> deleteDelegation(c, e)));
        server.routeString(ESS_RWS, "GET", "alternate_work_location_request_context", c -> signedIn(c, e -> shareContext(e)));
        server.routeString(ESS_RWS, "POST", "add_alternate_work_location_request", c -> signedIn(c, e -> saveShare(c, e)));
        server.routeString(ESS_RWS, "POST", "update_alternate_work_location_request", c -> signedIn(c, e -> saveShare(c, e)));
        server.routeString(ESS_RWS, "GET", "delete_alternate_work_location_request", c -> signedIn(c, e -> deleteShare(c, e)));
        server.routeString(ESS_RWS, "GET", "delete_specific_alternate_work_location", c -> signedIn(c, e -> shareStore(c, e, null)));
        server.routeString(ESS_RWS, "POST", "withdraw_specific_alternate_work_location", c -> signedIn(c, e -> shareStore(c, e, "W")));
        server.routeString(ESS_RWS, "GET", "weekly_availability_url", c -> signedIn(c, e -> weeklyAvailability(c, e)));
        server.routeString(ESS_RWS, "DELETE", "del_availability_url", c -> signedIn(c, e -> deleteAvailability(c, e)));
        server.routeString(ESS_RWS, "POST", "add_availability_url", c -> signedIn(c, e -> addAvailability(c, e)));
        server.routeString(ESS_RWS, "PUT", "update_availability_url", c -> signedIn(c, e -> updateAvailability(c, e)));
        server.routeString(ESS_RWS, "GET", "absence_calendar_url", c -> signedIn(c, e -> absences(c, e)));
        // This is the StorePulse side and is not wrapped in signedIn, because redirectParams
        // checks the StorePulse session itself.
        server.route(StubServer.Side.PULSE, "POST", "/service/redirect/getParams", this::redirectParams);
        server.routeString(ESS_RWS, "POST", "associate_name_details", c -> signedIn(c, e -> names(c)));
    }

    /**
     * A missing resource yields "/unset/name", so the route still registers (under a path clients
     * will not use) instead of on a null. Values are trimmed to drop the whitespace a resource
     * value can carry.
     */
    private String strings(String name) {
        String v = server.strings().get(name);
        return v == null ? "/unset/" + name : v.trim();
    }

    /**
     * The body of an ESS route, run with the signed-in employee's record. Anything it throws
     * passes out through signedIn to the route.
     */
    interface EmployeeCall {
        Reply handle(JsonObject employee) throws Exception;
    }

    /**
     * EssStartHandler.employee resolves the caller from the call; on null the work is never run
     * and the reply is unauthorized().
     */
    private Reply signedIn(Call c, EmployeeCall work) throws Exception {
        JsonObject emp = employee(server, c);
        return emp == null ? unauthorized() : work.handle(emp);
    }

    private static String employeeId(JsonObject emp) {
        return str(emp, "employeeId");
    }

    /**
     * Every leave-request path reads the list through here and synchronizes on the array it
     * returns.
     */
    private JsonArray requests() {
        return state.list(DATA, "leaveRequests");
    }

    /** leave_req_list /B/{from}/{to}: the employee's requests touching [from, to]. */
    private Reply listRequests(Call c, JsonObject emp) {
        // Both bounds are yyyyMMdd ints, and a bad number throws NumberFormatException out of the
        // handler. A request is kept when effDateSkey <= to and endDateSkey >= from, so a request
        // from 5 to 9 touches the range [8, 12].
        int from = Integer.parseInt(c.arg(1));
        int to = Integer.parseInt(c.arg(2));
        JsonArray out = new JsonArray();
        // Held while iterating so that a concurrent save or delete cannot change the list
        // mid-loop, which could make the iterator throw ConcurrentModificationException.
        synchronized (requests()) {
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "employeeId").equals(employeeId(emp)) && r.get("effDateSkey").getAsInt() <= to
                        && r.get("endDateSkey").getAsInt() >= from) {
                    out.add(r);
                }
            }
        }
        return Reply.json(out);
    }

    /** leave_req_avail_list /{from}/{to}: the employee's availability entries touching [from, to]. */
    private Reply listAvailability(Call c, JsonObject emp) {
        int from = Integer.parseInt(c.arg(0));
        int to = Integer.parseInt(c.arg(1));
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list(DATA, "availability")) {
            JsonObject a = e.getAsJsonObject();
            // A row without endDateSkey is treated as open-ended, so it touches every range that
            // ends on or after its effective date.
            if (str(a, "employeeId").equals(employeeId(emp)) && a.get("effDateSkey").getAsInt() <= to
                    && (!a.has("endDateSkey") || a.get("endDateSkey").getAsInt() >= from)) {
                out.add(a);
            }
        }
        return Reply.json(out);
    }

    /**
     * monthly_availability_url /{from}/{to}: per day, the availability in force (temporary before
     * permanent, the latest effective date first, weekly rotations counted from it): base, preferred
     * and on-call when that row has time on the day's weekday (1 = Sunday), the non-working flag, and
     * dayOff when a live day-off request covers the day.
     */
    private Reply monthlyAvailability(Call c, JsonObject emp) {
        JsonArray out = new JsonArray();
        // Walks every day from the first argument to the second, both included; when from is after
        // to the reply is an empty array.
        LocalDate to = LocalDate.parse(c.arg(1), YMD);
        for (LocalDate d = LocalDate.parse(c.arg(0), YMD); !d.isAfter(to); d = d.plusDays(1)) {
            // The day as a yyyyMMdd int, so it can be compared directly with the rows' skeys.
            int day = Integer.parseInt(d.format(YMD));
            JsonObject chosen = null;
            for (JsonElement e : state.list(DATA, "availability")) {
                JsonObject a = e.getAsJsonObject();
                // Of the employee's rows in status A or R that cover the day, the one with the
                // highest rank() is chosen.
                if (str(a, "employeeId").equals(employeeId(emp)) && "A R".contains(str(a, "reqStatusCd"))
                        && a.get("effDateSkey").getAsInt() <= day
                        && (!a.has("endDateSkey") || a.get("endDateSkey").getAsInt() >= day)
                        && (chosen == null || rank(a) > rank(chosen))) {
                    chosen = a;
                }
            }
            // A day with no availability in force produces no cell, so the reply can skip days.
            if (chosen == null) {
                continue;
            }
            // Maps Java's Monday=1..Sunday=7 onto Sunday=1..Saturday=7; Wednesday (getValue 3)
            // becomes 4.
            int weekday = d.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : d.getDayOfWeek().getValue() + 1;
            JsonObject cell = new JsonObject();
            cell.addProperty("startDate", d.format(YMD));
            cell.addProperty("permTempInd", str(chosen, "permTempInd"));
            cell.addProperty("base", hasTime(emp, chosen, "BA", d, weekday));
            cell.addProperty("preferred", hasTime(emp, chosen, "PR", d, weekday));
            cell.addProperty("oncall", hasTime(emp, chosen, "OC", d, weekday));
            cell.addProperty("dayOff", dayOff(emp, day));
            // The per-weekday flag field is nonWorkDay0 plus the weekday, so Wednesday reads
            // nonWorkDay04; only the text "true" gives Y.
            cell.addProperty("nonWorkingDay", "true".equals(str(chosen, "nonWorkDay0" + weekday)) ? "Y" : "N");
            out.add(cell);
        }
        return Reply.json(out);
    }

    /**
     * A temporary row's rank is 100000000 plus its eight-digit effective date, and no eight-digit
     * number reaches 100000000. Any temporary row therefore outranks any permanent one, and within
     * a kind the later effective date wins.
     */
    private static long rank(JsonObject a) {
        return ("T".equals(str(a, "permTempInd")) ? 100000000L : 0L) + a.get("effDateSkey").getAsInt();
    }

    /** Whether the row of this kind, of the request {@code chosen} belongs to, in the rotation week of d, has time on the weekday. */
    private boolean hasTime(JsonObject emp, JsonObject chosen, String kind, LocalDate d, int weekday) {
        // The rotation count is the largest rotationValue among the rows of the chosen request.
        int rotations = 0;
        for (JsonElement e : state.list(DATA, "availability")) {
            JsonObject a = e.getAsJsonObject();
            if (sameRequest(emp, a, chosen)) {
                rotations = Math.max(rotations, a.get("rotationValue").getAsInt());
            }
        }
        // Counts whole weeks from the request's effective date, so the first seven days fall in
        // week 0.
        long weeks = ChronoUnit.WEEKS.between(LocalDate.parse(str(chosen, "effDateSkey"), YMD), d);
        // Gives a 1-based rotation: with 3 rotations, a day 7 weeks in gives 7 % 3 = 1, so
        // rotation 2. Math.max(1, ...) keeps the modulo from dividing by zero when every row has
        // rotationValue 0.
        int rotation = (int) (weeks % Math.max(1, rotations)) + 1;
        for (JsonElement e : state.list(DATA, "availability")) {
            JsonObject a = e.getAsJsonObject();
            // The row has time when either of that weekday's two duration fields is positive, for
            // example duration041 or duration042 for Wednesday.
            if (sameRequest(emp, a, chosen) && kind.equals(str(a, "basePrefOcInd")) && a.get("rotationValue").getAsInt() == rotation
                    && (number(a, "duration0" + weekday + "1") > 0 || number(a, "duration0" + weekday + "2") > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows of one request are recognised by employee, effective date, permanent/temporary kind and
     * status, not by requestNo.
     */
    private static boolean sameRequest(JsonObject emp, JsonObject a, JsonObject b) {
        return str(a, "employeeId").equals(employeeId(emp)) && str(a, "effDateSkey").equals(str(b, "effDateSkey"))
                && str(a, "permTempInd").equals(str(b, "permTempInd")) && str(a, "reqStatusCd").equals(str(b, "reqStatusCd"));
    }

    /**
     * An empty value reads as 0 and decimals are cut toward zero, so "90.0" gives 90. Non-numeric
     * text throws NumberFormatException.
     */
    private static int number(JsonObject o, String field) {
        String v = str(o, field);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    /**
     * Only day-off (D) requests in status A or R set the flag; time-off requests never mark a day
     * off.
     */
    private boolean dayOff(JsonObject emp, int day) {
        synchronized (requests()) {
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "employeeId").equals(employeeId(emp)) && "D".equals(str(r, "availCd"))
                        && "A R".contains(str(r, "reqStatusCd")) && r.get("effDateSkey").getAsInt() <= day
                        && r.get("endDateSkey").getAsInt() >= day) {
                    return true;
                }
            }
        }
        return false;
    }

    /** weekly_availability_url /{from}/{to}: the employee's availability rows touching the week. */
    private Reply weeklyAvailability(Call c, JsonObject emp) {
        int from = Integer.parseInt(c.arg(0));
        int to = Integer.parseInt(c.arg(1));
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list(DATA, "availability")) {
            JsonObject a = e.getAsJsonObject();
            // Reads the skeys through number(), so rows whose skeys are stored as strings or as
            // numbers are both compared.
            if (str(a, "employeeId").equals(employeeId(emp)) && number(a, "effDateSkey") <= to
                    && number(a, "endDateSkey") >= from) {
                out.add(a);
            }
        }
        return Reply.json(out);
    }

    /** del_availability_url /{requestNo}: removes the rows of the employee's request while it waits for review. */
    private Reply deleteAvailability(Call c, JsonObject emp) {
        JsonArray all = state.list(DATA, "availability");
        int removed = 0;
        synchronized (all) {
            // Walks backwards so that removing a row does not shift the indexes still to be
            // visited.
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (str(a, "employeeId").equals(employeeId(emp)) && str(a, "requestNo").equals(c.arg(0))) {
                    // A matching row not in status R stops the loop with an error reply.
                    if (!"R".equals(str(a, "reqStatusCd"))) {
                        return Reply.json(status(-1, "Only a request waiting for review can be deleted."));
                    }
                    all.remove(i);
                    removed++;
                }
            }
        }
        // Zero rows removed means the employee has no request with that number.
        return Reply.json(removed == 0 ? status(-1, "No such availability request.") : status(1, "Availability request deleted."));
    }

    /** The availability rows of the body (a JSON array), or null when it is not one or is empty. */
    private static JsonArray availabilityRows(Call c) {
        try {
            // parse throws on malformed text and getAsJsonArray throws when the body is an object;
            // both are RuntimeExceptions, so both give null.
            JsonArray rows = new com.google.gson.JsonParser().parse(c.body).getAsJsonArray();
            return rows.size() == 0 ? null : rows;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * add_availability_url: the rows of one request (one per rotation and kind BA/PR/OC), stored
     * pending review; refused when rows lack an effective date, end before it, or the employee
     * already has a pending request of that type starting the same week.
     */
    private Reply addAvailability(Call c, JsonObject emp) {
        JsonArray rows = availabilityRows(c);
        if (rows == null) {
            return Reply.json(status(-1, "No availability was sent."));
        }
        JsonArray all = state.list(DATA, "availability");
        synchronized (all) {
            for (JsonElement e : rows) {
                JsonObject r = e.getAsJsonObject();
                // Every row is checked before any is stored, so one bad row rejects the whole
                // request. permTempInd must be P or T, and an end before the start fails.
                if (str(r, "effDateSkey").isEmpty() || !"PT".contains(str(r, "permTempInd"))
                        || (r.has("endDateSkey") && number(r, "endDateSkey") < number(r, "effDateSkey"))) {
                    return Reply.json(status(-1, "The availability dates are not valid."));
                }
                for (JsonElement o : all) {
                    JsonObject a = o.getAsJsonObject();
                    // The duplicate test compares the numeric effective dates of pending rows of
                    // the same kind, so "12" and 12 count as equal.
                    if (str(a, "employeeId").equals(employeeId(emp)) && "R".equals(str(a, "reqStatusCd"))
                            && str(a, "permTempInd").equals(str(r, "permTempInd"))
                            && number(a, "effDateSkey") == number(r, "effDateSkey")) {
                        return Reply.json(status(-1, "A request for this week is already waiting for review."));
                    }
                }
            }
            // The request number is one more than the highest number across every employee's rows;
            // with a highest of 41 the new rows all get 42.
            int requestNo = 0;
            for (JsonElement e : all) {
                requestNo = Math.max(requestNo, number(e.getAsJsonObject(), "requestNo"));
            }
            requestNo++;
            for (JsonElement e : rows) {
                JsonObject r = e.getAsJsonObject();
                r.addProperty("employeeId", employeeId(emp));
                // The skeys are stored as numbers, and a row sent without an end date gets
                // OPEN_END, so every stored row has endDateSkey.
                r.addProperty("effDateSkey", number(r, "effDateSkey"));
                r.addProperty("endDateSkey", r.has("endDateSkey") ? number(r, "endDateSkey") : OPEN_END);
                r.addProperty("requestNo", requestNo);
                r.addProperty("rotationValue", number(r, "rotationValue"));
                r.addProperty("reqStatusCd", "R");
                r.addProperty("lastUser", employeeId(emp));
                // Availability requestedOn is the server's local date in yyyyMMdd form, unlike
                // leave requests, which store a yyyyMMddHHmmss stamp.
                r.addProperty("requestedOn", LocalDate.now().format(YMD));
                all.add(r);
            }
        }
        return Reply.json(status(1, "Availability request submitted."));
    }

    /**
     * update_availability_url: the edited rows of the employee's request of that type (P/T) waiting
     * for review whose dates meet the sent week replace the request's rows; its number, dates and
     * request date stay.
     */
    private Reply updateAvailability(Call c, JsonObject emp) {
        JsonArray rows = availabilityRows(c);
        if (rows == null) {
            return Reply.json(status(-1, "No availability was sent."));
        }
        // The first row's kind and dates choose which pending request is replaced.
        JsonObject sent = rows.get(0).getAsJsonObject();
        JsonArray all = state.list(DATA, "availability");
        synchronized (all) {
            JsonObject old = null;
            for (JsonElement e : all) {
                JsonObject a = e.getAsJsonObject();
                // Takes the first of the employee's pending requests of the same kind whose
                // [effDateSkey, endDateSkey] overlaps the sent row's range.
                if (old == null && str(a, "employeeId").equals(employeeId(emp)) && "R".equals(str(a, "reqStatusCd"))
                        && str(a, "permTempInd").equals(str(sent, "permTempInd"))
                        && number(a, "effDateSkey") <= number(sent, "endDateSkey") && number(a, "endDateSkey") >= number(sent, "effDateSkey")) {
                    old = a;
                }
            }
            if (old == null) {
                return Reply.json(status(-1, "No availability request waiting for review covers this week."));
            }
            // Removes every row carrying old's requestNo, walking backwards for the same index
            // reason as the delete.
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (str(a, "employeeId").equals(employeeId(emp)) && str(a, "requestNo").equals(str(old, "requestNo"))) {
                    all.remove(i);
                }
            }
            for (JsonElement e : rows) {
                JsonObject r = e.getAsJsonObject();
                // old has already been removed from the list, but this local reference still holds
                // its fields, which are copied onto each new row over whatever dates were sent.
                for (String f : new String[] {"effDateSkey", "endDateSkey", "requestNo", "requestedOn"}) {
                    r.add(f, old.get(f));
                }
                r.addProperty("employeeId", employeeId(emp));
                r.addProperty("rotationValue", number(r, "rotationValue"));
                r.addProperty("reqStatusCd", "R");
                r.addProperty("lastUser", employeeId(emp));
                all.add(r);
            }
        }
        return Reply.json(status(1, "Availability request updated."));
    }

    /**
     * absence_calendar_url /{from}/{to}: the day-off (DO) and time-off (TO) requests of the employees
     * of the signed-in employee's home unit, one row a day of [from, to] that a request covers.
     */
    private Reply absences(Call c, JsonObject emp) {
        // Requests of every status are included, and each row carries requestStatus so the client
        // can tell them apart.
        LocalDate from = LocalDate.parse(c.arg(0), YMD);
        LocalDate to = LocalDate.parse(c.arg(1), YMD);
        JsonArray out = new JsonArray();
        synchronized (requests()) {
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                // Employees are looked up in the "ess" set; a request whose employee is unknown or
                // works in another home unit is skipped.
                JsonObject who = state.find("ess", "employees", "employeeId", str(r, "employeeId"));
                if (who == null || !str(who, "homeUnitId").equals(str(emp, "homeUnitId"))) {
                    continue;
                }
                LocalDate end = LocalDate.parse(str(r, "endDateSkey"), YMD);
                // Walks every day of the request and keeps those inside [from, to], so a request
                // reaching outside the range is clipped to it.
                for (LocalDate d = LocalDate.parse(str(r, "effDateSkey"), YMD); !d.isAfter(end); d = d.plusDays(1)) {
                    if (d.isBefore(from) || d.isAfter(to)) {
                        continue;
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("startDateSkey", d.format(YMD));
                    // Each row starts on its own day but keeps the request's end date.
                    a.addProperty("endDateSkey", str(r, "endDateSkey"));
                    a.add("personId", who.get("personId"));
                    a.addProperty("employeeName", str(who, "displayName"));
                    a.addProperty("employeeHomeDeptId", str(who, "homeDeptId"));
                    a.add("requestNo", r.get("leaveReqId"));
                    a.addProperty("requestType", "D".equals(str(r, "availCd")) ? "DO" : "TO");
                    a.addProperty("requestStatus", str(r, "reqStatusCd"));
                    a.addProperty("reason", str(r, "reasonCd"));
                    a.addProperty("startTime", number(r, "startTime"));
                    a.addProperty("endTime", number(r, "endTime"));
                    // For a day-off this is the whole request's minutes, not one day's, so each of
                    // the two rows of a two-day day-off shows 960.
                    a.addProperty("duration", minutes(r));
                    out.add(a);
                }
            }
        }
        return Reply.json(out);
    }

    /**
     * StorePulse /service/redirect/getParams (form fields): the parameters of a feed button's redirect
     * to an ESS screen. The button (btnId in box boxId) must be in the action box the feed was last
     * opened with (its actionToken); the parameters are the feed and today's date as the schedule date.
     */
    private Reply redirectParams(Call c) {
        // The caller is checked against the StorePulse session, not the ESS one.
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        // The "" fallback makes a missing field fail the lookup instead of passing null to find.
        JsonObject feed = state.find("sp_feeds", "feeds", "actionToken", c.param("actionToken", ""));
        JsonObject button = state.find("sp_feeds", "actionButtons", "btnId", c.param("btnId", ""));
        // The feed is found by the actionToken it was opened with, and the button must belong to
        // the box the request names.
        if (feed == null || button == null || !str(button, "boxId").equals(c.param("boxId", ""))) {
            return SpStartHandler.error("The action box has changed; open it again.");
        }
        JsonArray parameters = new JsonArray();
        // Exactly two parameters are returned: the feed's feedKey and today's date as a yyyyMMdd
        // scheduleDate.
        String[][] values = {{"feedKey", str(feed, "feedKey")}, {"scheduleDate", LocalDate.now().format(YMD)}};
        for (String[] v : values) {
            JsonObject p = new JsonObject();
            p.addProperty("paramKey", v[0]);
            p.addProperty("paramVal", v[1]);
            parameters.add(p);
        }
        JsonObject r = new JsonObject();
        r.add("parameters", parameters);
        return SpStartHandler.ok(r);
    }

    /** Reasons of the categories named in a JSON array body (all when none). */
    private Reply reasons(String categories) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list(DATA, "reasons")) {
            // Matching is on quoted text within the body, so ["DO"] keeps category DO; the empty
            // string the GET route passes keeps every reason.
            if (categories.isEmpty() || categories.contains("\"" + str(e.getAsJsonObject(), "category") + "\"")) {
                out.add(e);
            }
        }
        return Reply.json(out);
    }

    /** fetch_accrual_data: reasons, balances, duration in days and shift conflicts, as the body asks. */
    private Reply accrualData(Call c, JsonObject emp) {
        JsonObject q = c.json();
        JsonObject out = new JsonObject();
        // JsonArray.contains compares JSON elements, so a category must be sent as the same JSON
        // value as stored, such as the string "DO".
        JsonArray categories = q.has("requestTypeCategories") ? q.getAsJsonArray("requestTypeCategories") : new JsonArray();
        JsonArray reasons = new JsonArray();
        for (JsonElement e : state.list(DATA, "reasons")) {
            if (categories.size() == 0 || categories.contains(e.getAsJsonObject().get("category"))) {
                reasons.add(e);
            }
        }
        out.add("rwsLeaveReasonCodes", reasons);
        // The reasons the accrual board lists: those of the categories asked that the employee has a balance for.
        JsonArray accrued = new JsonArray();
        // A code is listed once, and only when the employee has at least one balance row for it.
        for (JsonElement e : reasons) {
            JsonElement code = e.getAsJsonObject().get("requestTypeCode");
            if (!accrued.contains(code) && hasBalance(emp, code.getAsString())) {
                accrued.add(code);
            }
        }
        out.add("rtaLeaveReasonCodes", accrued);
        String reason = str(q, "reasonCd");
        boolean all = q.has("fetchAllBalances") && q.get("fetchAllBalances").getAsBoolean();
        boolean one = q.has("fetchReasonCdBalance") && q.get("fetchReasonCdBalance").getAsBoolean();
        // Balances are returned only when the body asks for all of them or for the one of
        // reasonCd. Each is total less used less requested hours: total 80, used 16 and a pending
        // two-day day-off (16 hours) give 48.
        if (all || one) {
            JsonArray balances = new JsonArray();
            for (JsonElement e : state.list(DATA, "balances")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "employeeId").equals(employeeId(emp)) && (all || str(b, "tmoffCd").equals(reason))) {
                    // Works on a copy, so removing employeeId and adding balance leave the stored
                    // record untouched.
                    JsonObject row = b.deepCopy();
                    row.remove("employeeId");
                    row.addProperty("balance", b.get("total").getAsDouble() - b.get("used").getAsDouble()
                            - requestedHours(emp, str(b, "tmoffCd")));
                    balances.add(row);
                }
            }
            out.add("employeeAccrualBalanceBO", balances);
        }
        // Duration and conflicts are computed only when both dates are sent. totalLeaveDays counts
        // both ends, so equal dates give 1.
        if (!str(q, "effDate").isEmpty() && !str(q, "endDate").isEmpty()) {
            LocalDate eff = LocalDate.parse(str(q, "effDate"), YMD);
            LocalDate end = LocalDate.parse(str(q, "endDate"), YMD);
            if (q.has("fetchDuration") && q.get("fetchDuration").getAsBoolean()) {
                out.addProperty("totalLeaveDays", ChronoUnit.DAYS.between(eff, end) + 1);
            }
            if (q.has("fetchConflicts") && q.get("fetchConflicts").getAsBoolean()) {
                out.add("shiftConflicts", shiftConflicts(emp, eff, end));
            }
        }
        return Reply.json(out);
    }

    private boolean hasBalance(JsonObject emp, String reason) {
        for (JsonElement e : state.list(DATA, "balances")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "employeeId").equals(employeeId(emp)) && str(b, "tmoffCd").equals(reason)) {
                return true;
            }
        }
        return false;
    }

    /** The employee's roster shifts (data/ess.json "roster", day of week 1 = Sunday) on the days of [eff, end]. */
    private JsonArray shiftConflicts(JsonObject emp, LocalDate eff, LocalDate end) {
        JsonArray out = new JsonArray();
        // Times are not compared: each rostered shift of the person on a day in the range is
        // reported, with startDate as a yyyyMMdd long.
        for (LocalDate d = eff; !d.isAfter(end); d = d.plusDays(1)) {
            int dow = d.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : d.getDayOfWeek().getValue() + 1;
            for (JsonElement e : state.list("ess", "roster")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "personId").equals(str(emp, "personId")) && s.get("dayOfWeek").getAsInt() == dow) {
                    JsonObject conflict = new JsonObject();
                    conflict.addProperty("startDate", Long.parseLong(d.format(YMD)));
                    conflict.add("startTime", s.get("startTime"));
                    conflict.add("duration", s.get("duration"));
                    out.add(conflict);
                }
            }
        }
        return out;
    }

    /** Hours taken by the employee's requested or approved requests for a reason. */
    private double requestedHours(JsonObject emp, String reason) {
        // Sums the minutes of the employee's requests for the reason in status R or A only; 480
        // minutes comes back as 8.0 hours.
        double minutes = 0;
        synchronized (requests()) {
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "employeeId").equals(employeeId(emp)) && str(r, "reasonCd").equals(reason)
                        && ("R".equals(str(r, "reqStatusCd")) || "A".equals(str(r, "reqStatusCd")))) {
                    minutes += minutes(r);
                }
            }
        }
        return minutes / 60.0;
    }

    /**
     * Day-off requests count whole days with both ends included, times 480. Time-off is endTime
     * less startTime, so 540 to 720 is 180 minutes.
     */
    private static int minutes(JsonObject r) {
        if ("D".equals(str(r, "availCd"))) {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(str(r, "effDateSkey"), YMD),
                    LocalDate.parse(str(r, "endDateSkey"), YMD)) + 1;
            return (int) days * DAY_OFF_MINUTES;
        }
        return r.get("endTime").getAsInt() - r.get("startTime").getAsInt();
    }

    /** The employee's request of a type by effective date, and start time or id when given; null when none. */
    private JsonObject find(JsonObject emp, String type, String effDateSkey, String startTime, String id) {
        // Returns the first match. A null startTime or id leaves that test out, and all
        // comparisons are on the fields' text.
        synchronized (requests()) {
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "employeeId").equals(employeeId(emp)) && str(r, "availCd").equals(type)
                        && str(r, "effDateSkey").equals(effDateSkey)
                        && (startTime == null || str(r, "startTime").equals(startTime))
                        && (id == null || str(r, "leaveReqId").equals(id))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Adds (old == null) or edits a request; refuses unknown reasons, bad ranges and overlaps. */
    private Reply save(Call c, JsonObject emp, String type, JsonObject old) {
        JsonObject q = c.json();
        // A PUT whose path matched no request is refused rather than saved as new.
        if (c.method.equals("PUT") && old == null) {
            return Reply.json(status(-1, "No such request."));
        }
        // check takes the requests lock itself, so validation runs before the lock below is taken.
        String error = check(q, emp, type, old);
        if (error != null) {
            return Reply.json(status(-1, error));
        }
        JsonObject r = old != null ? old : new JsonObject();
        synchronized (requests()) {
            // A new record is appended and filled inside the same lock, and every reader also
            // locks, so no reader sees it half filled.
            if (old == null) {
                r.addProperty("leaveReqId", nextId());
                r.addProperty("employeeId", employeeId(emp));
                r.addProperty("requestedBy", employeeId(emp));
                r.addProperty("requestedOn", Long.parseLong(java.time.LocalDateTime.now().format(STAMP)));
                r.addProperty("paidFlag", "Y");
                r.addProperty("apprDecBy", "");
                r.add("apprDecOn", null);
                r.addProperty("mgrComment", "");
                requests().add(r);
            }
            r.addProperty("availCd", type);
            // Any save, an edit included, puts the request back to pending (R).
            r.addProperty("reqStatusCd", "R");
            for (String f : new String[] {"effDateSkey", "endDateSkey", "startTime", "endTime", "reasonCd", "empComment",
                    "dueByDateSkey"}) {
                r.addProperty(f, str(q, f));
            }
            // The hours detail is kept as the JSON text of what was sent, or "" when absent.
            r.addProperty("employeeAvailableHoursDetail", q.has("employeeAvailableHoursDetail")
                    ? q.get("employeeAvailableHoursDetail").toString() : "");
        }
        return Reply.json(status(1, old == null ? "Request submitted." : "Request updated."));
    }

    private String check(JsonObject q, JsonObject emp, String type, JsonObject old) {
        String reason = str(q, "reasonCd");
        // A reason is known only under the category of the type: D needs a DO reason, T a TO
        // reason.
        String category = "D".equals(type) ? "DO" : "TO";
        boolean known = false;
        for (JsonElement e : state.list(DATA, "reasons")) {
            known |= str(e.getAsJsonObject(), "requestTypeCode").equals(reason)
                    && str(e.getAsJsonObject(), "category").equals(category);
        }
        if (!known) {
            return "Unknown reason " + reason + ".";
        }
        int eff;
        int end;
        // Absent or non-numeric dates fail parseInt and give "Dates are missing."
        try {
            eff = Integer.parseInt(str(q, "effDateSkey"));
            end = Integer.parseInt(str(q, "endDateSkey"));
        } catch (NumberFormatException e) {
            return "Dates are missing.";
        }
        if (end < eff) {
            return "The end date is before the start date.";
        }
        // Start and end times are read for both types, but only time-off requires the end to be
        // after the start.
        int start = (int) q.get("startTime").getAsDouble();
        int stop = (int) q.get("endTime").getAsDouble();
        if ("T".equals(type) && stop <= start) {
            return "The time off has no duration.";
        }
        synchronized (requests()) {
            for (JsonElement e : requests()) {
                JsonObject r = e.getAsJsonObject();
                // Skips the request being edited (by identity), other employees' requests and
                // those in status C or D.
                if (r == old || !str(r, "employeeId").equals(employeeId(emp)) || "C".equals(str(r, "reqStatusCd"))
                        || "D".equals(str(r, "reqStatusCd"))) {
                    continue;
                }
                // Dates clash when the inclusive day ranges overlap.
                boolean days = r.get("effDateSkey").getAsInt() <= end && r.get("endDateSkey").getAsInt() >= eff;
                // A day-off on either side clashes on any shared day. Two time-offs clash only
                // when their times overlap, so 540–720 and 720–800 do not.
                boolean times = "D".equals(type) || "D".equals(str(r, "availCd"))
                        || (r.get("startTime").getAsInt() < stop && r.get("endTime").getAsInt() > start);
                if (days && times) {
                    return "Another request already covers these dates.";
                }
            }
        }
        return null;
    }

    /**
     * One more than the highest leaveReqId of any employee, or 1 when there are no requests; save
     * calls it while holding the requests lock.
     */
    private int nextId() {
        int max = 0;
        for (JsonElement e : requests()) {
            max = Math.max(max, e.getAsJsonObject().get("leaveReqId").getAsInt());
        }
        return max + 1;
    }

    private Reply cancel(JsonObject r) {
        // Any status other than C can be cancelled, a pending one included; the record stays in
        // the list with status C.
        if (r == null || "C".equals(str(r, "reqStatusCd"))) {
            return Reply.json(status(-1, "No such request to cancel."));
        }
        synchronized (requests()) {
            r.addProperty("reqStatusCd", "C");
        }
        return Reply.json(status(1, "Request canceled."));
    }

    /** Only a request still waiting for review (R) may be deleted. */
    private Reply delete(JsonObject r) {
        // A request no longer pending (approved, cancelled and so on) stays in the list.
        if (r == null || !"R".equals(str(r, "reqStatusCd"))) {
            return Reply.json(status(-1, "Only a pending request can be deleted."));
        }
        synchronized (requests()) {
            requests().remove(r);
        }
        return Reply.json(status(1, "Request deleted."));
    }

    /** fetch_associate_unit_hierarchy_url: {unitId: unit name} of the units. */
    private Reply units() {
        // Maps each unitId to its name; a repeated unitId keeps the last name.
        JsonObject out = new JsonObject();
        for (JsonElement e : state.list("ess", "units")) {
            out.addProperty(str(e.getAsJsonObject(), "unitId"), str(e.getAsJsonObject(), "unitName"));
        }
        return Reply.json(out);
    }

    /** fetch_associate_delegation_url /-1/{from}/{to}, body [employee ids]: [[their delegations touching the range]]. */
    private Reply delegations(Call c) {
        // The first path argument (-1) is not read. The bounds are longs compared with each
        // delegation's effectiveDate and endDate.
        long from = Long.parseLong(c.arg(1));
        long to = Long.parseLong(c.arg(2));
        JsonArray found = new JsonArray();
        JsonArray delegations = state.list(DATA, "delegations");
        synchronized (delegations) {
            for (JsonElement e : delegations) {
                JsonObject d = e.getAsJsonObject();
                // Employee ids are looked for in the raw body text rather than in a parsed array.
                if (c.body.contains(str(d, "employeeId")) && d.get("effectiveDate").getAsLong() <= to
                        && d.get("endDate").getAsLong() >= from) {
                    found.add(d);
                }
            }
        }
        JsonArray out = new JsonArray();
        // The reply wraps all matches in one inner array, [[...]], or is [] when nothing matches.
        if (found.size() > 0) {
            out.add(found);
        }
        return Reply.json(out);
    }

    /**
     * fetch_delegate_associate_list_url / fetch_delegate_profile_list_url /{unit}/{manager personId}/{from}/{to}:
     * the other employees of the unit (the manager's home unit when none is named) as {id, empId, dispName},
     * or their profile ids (the config's userProfileList), each once.
     */
    private Reply delegates(Call c, JsonObject emp, boolean profiles) {
        // An empty or "null" unit argument falls back to the manager's home unit. The from and to
        // arguments are not read.
        String unit = c.arg(0).isEmpty() || "null".equals(c.arg(0)) ? str(emp, "homeUnitId") : c.arg(0);
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement e : state.list("ess", "employees")) {
            JsonObject o = e.getAsJsonObject();
            // Leaves out the manager (the person id in the second argument) and any repeat of the
            // profileId or employeeId being returned.
            if (!str(o, "homeUnitId").equals(unit) || str(o, "personId").equals(c.arg(1))
                    || !seen.add(profiles ? str(o, "profileId") : str(o, "employeeId"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", str(o, "personId"));
            item.addProperty("empId", str(o, "employeeId"));
            item.addProperty("dispName", str(o, "displayName"));
            out.add(profiles ? new com.google.gson.JsonPrimitive(str(o, "profileId")) : item);
        }
        return Reply.json(out);
    }

    /** delegation_save_url: a new delegation (instance 0) gets the next number; an existing one of the employee is replaced. */
    private Reply saveDelegation(Call c, JsonObject emp) {
        JsonObject d = c.json();
        // Both dates are required and compared as longs; an end before the start is refused.
        if (!d.has("effectiveDate") || !d.has("endDate") || d.get("endDate").getAsLong() < d.get("effectiveDate").getAsLong()) {
            return Reply.json(status(-1, "The end date is before the effective date."));
        }
        // When the delegate flag is true, at least one delegateeDetails entry is required.
        if (d.has("delegate") && d.get("delegate").getAsBoolean()
                && (!d.has("delegateeDetails") || d.getAsJsonArray("delegateeDetails").size() == 0)) {
            return Reply.json(status(-1, "No function is delegated."));
        }
        d.addProperty("employeeId", employeeId(emp));
        JsonArray delegations = state.list(DATA, "delegations");
        synchronized (delegations) {
            // Instance 0 or absent means new: one more than the highest instance number of any
            // employee, and createdOn is set. Any other number must be one of this employee's
            // delegations.
            int number = d.has("delegationInstanceNo") ? d.get("delegationInstanceNo").getAsInt() : 0;
            if (number == 0) {
                for (JsonElement e : delegations) {
                    number = Math.max(number, e.getAsJsonObject().get("delegationInstanceNo").getAsInt());
                }
                number++;
                d.addProperty("createdOn", System.currentTimeMillis());
            } else if (delegation(emp, number) == null) {
                return Reply.json(status(-1, "No such delegation."));
            } else {
                // The stored record is swapped for the sent body as a whole, so fields not sent,
                // createdOn included, are not carried over.
                delegations.remove(delegation(emp, number));
            }
            d.addProperty("delegationInstanceNo", number);
            d.addProperty("updatedOn", System.currentTimeMillis());
            delegations.add(d);
        }
        return Reply.json(status(1, "Delegation saved."));
    }

    /**
     * Reads without locking; the save and delete callers hold the delegations lock around it.
     */
    private JsonObject delegation(JsonObject emp, int number) {
        for (JsonElement e : state.list(DATA, "delegations")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "employeeId").equals(employeeId(emp)) && d.get("delegationInstanceNo").getAsInt() == number) {
                return d;
            }
        }
        return null;
    }

    private Reply deleteDelegation(Call c, JsonObject emp) {
        JsonArray delegations = state.list(DATA, "delegations");
        synchronized (delegations) {
            // The path's first argument is the instance number; a non-numeric one throws
            // NumberFormatException.
            JsonObject d = delegation(emp, Integer.parseInt(c.arg(0)));
            if (d == null) {
                return Reply.json(status(-1, "No such delegation."));
            }
            delegations.remove(d);
        }
        return Reply.json(status(1, "Delegation deleted."));
    }

    /**
     * alternate_work_location_request_context: eligible when the domain allows cross-site work
     * (config productFeatures.ENABLE_CROSS_SITE); the stores other than the home store open to
     * requests, and the employee's requests.
     */
    private Reply shareContext(JsonObject emp) {
        // Eligibility comes from config.productFeatures in the "ess" set, where ENABLE_CROSS_SITE
        // must be "Y".
        JsonObject features = state.data("ess").getAsJsonObject("config").getAsJsonObject("productFeatures");
        JsonObject out = new JsonObject();
        out.addProperty("employeeEligible", "Y".equals(str(features, "ENABLE_CROSS_SITE")));
        JsonObject units = new JsonObject();
        for (JsonElement e : state.list(DATA, "shareUnits")) {
            // The employee's home unit is left out of the eligible stores.
            if (!str(e.getAsJsonObject(), "unitId").equals(str(emp, "homeUnitId"))) {
                units.addProperty(str(e.getAsJsonObject(), "unitId"), str(e.getAsJsonObject(), "unitName"));
            }
        }
        out.add("eligibleUnits", units);
        JsonArray mine = new JsonArray();
        JsonArray all = state.list(DATA, "shareRequests");
        synchronized (all) {
            for (JsonElement e : all) {
                if (str(e.getAsJsonObject(), "personId").equals(str(emp, "personId"))) {
                    mine.add(e);
                }
            }
        }
        out.add("rwsEmployeeShareRequests", mine);
        return Reply.json(out);
    }

    private JsonObject shareRequest(JsonObject emp, String requestNo) {
        for (JsonElement e : state.list(DATA, "shareRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "personId").equals(str(emp, "personId")) && str(r, "requestNo").equals(requestNo)) {
                return r;
            }
        }
        return null;
    }

    /** add / update: a request (requestNo 0 = new) of stores with dates; each store must be open to requests. */
    private Reply saveShare(Call c, JsonObject emp) {
        JsonObject q = c.json();
        JsonArray details = q.has("shareRequestDetails") ? q.getAsJsonArray("shareRequestDetails") : new JsonArray();
        if (details.size() == 0) {
            return Reply.json(status(-1, "No store is selected."));
        }
        // Each store must be listed in shareUnits and must not be the home unit. The first store
        // that fails rejects the whole request before anything is stored.
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            if (state.find(DATA, "shareUnits", "unitId", str(d, "unitId")) == null
                    || str(d, "unitId").equals(str(emp, "homeUnitId"))) {
                return Reply.json(status(-1, "Store " + str(d, "unitId") + " does not take requests."));
            }
            // The end date is optional; when present it is compared as a long with effDateSkey.
            if (d.has("endDateSkey") && d.get("endDateSkey").getAsLong() < d.get("effDateSkey").getAsLong()) {
                return Reply.json(status(-1, "The end date is before the start date."));
            }
        }
        JsonArray all = state.list(DATA, "shareRequests");
        synchronized (all) {
            // Request 0 or absent means new, numbered one above the highest of any person. Any
            // other number must belong to this person and is replaced by the body.
            int number = q.has("requestNo") ? q.get("requestNo").getAsInt() : 0;
            if (number == 0) {
                for (JsonElement e : all) {
                    number = Math.max(number, e.getAsJsonObject().get("requestNo").getAsInt());
                }
                number++;
            } else if (shareRequest(emp, String.valueOf(number)) == null) {
                return Reply.json(status(-1, "No such request."));
            } else {
                all.remove(shareRequest(emp, String.valueOf(number)));
            }
            // The sent body itself becomes the stored record, with the owner, home unit, last user
            // and update time added.
            q.addProperty("requestNo", number);
            q.add("personId", emp.get("personId"));
            q.addProperty("homeUnitId", str(emp, "homeUnitId"));
            q.addProperty("lastUser", str(emp, "userId"));
            q.addProperty("lastUpdateTime", System.currentTimeMillis());
            // Stores are numbered 1..n in the order sent on every save, so an edit renumbers them.
            int mapping = 0;
            for (JsonElement e : details) {
                JsonObject d = e.getAsJsonObject();
                d.addProperty("requestNo", number);
                d.addProperty("mappingNo", ++mapping);
                // Each store's unitName is copied from shareUnits.
                d.addProperty("unitName", str(state.find(DATA, "shareUnits", "unitId", str(d, "unitId")), "unitName"));
            }
            all.add(q);
        }
        return Reply.json(status(1, "Request saved."));
    }

    private Reply deleteShare(Call c, JsonObject emp) {
        JsonArray all = state.list(DATA, "shareRequests");
        synchronized (all) {
            // The path's first argument is the request number, matched only among this person's
            // requests.
            JsonObject r = shareRequest(emp, c.arg(0));
            if (r == null) {
                return Reply.json(status(-1, "No such request."));
            }
            all.remove(r);
        }
        return Reply.json(status(1, "Request deleted."));
    }

    /**
     * One store of a request: removed (status null; request and mapping number in the path) or marked
     * withdrawn (the store record in the body names them; the path holds the person and end date).
     */
    private Reply shareStore(Call c, JsonObject emp, String status) {
        JsonArray all = state.list(DATA, "shareRequests");
        synchronized (all) {
            // Removal takes the request and mapping numbers from the path; withdrawal reads them
            // from the body. An unknown request gives an empty store list, which ends in the error
            // reply.
            String requestNo = status == null ? c.arg(0) : str(c.json(), "requestNo");
            String mappingNo = status == null ? c.arg(1) : str(c.json(), "mappingNo");
            JsonObject r = shareRequest(emp, requestNo);
            JsonArray details = r == null ? new JsonArray() : r.getAsJsonArray("shareRequestDetails");
            for (JsonElement e : details) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "mappingNo").equals(mappingNo)) {
                    // The removal inside the for-each is followed at once by the return, so the
                    // iterator is never advanced after the list changes.
                    if (status == null) {
                        details.remove(d);
                    } else {
                        // Withdrawal keeps the store in the request and marks it with the given
                        // status (W) and the body's comment.
                        d.addProperty("destStoreStatus", status);
                        d.addProperty("empComment", str(c.json(), "empComment"));
                    }
                    return Reply.json(status(1, status == null ? "Store deleted." : "Store withdrawn."));
                }
            }
        }
        return Reply.json(status(-1, "No such store in the request."));
    }

    /** associate_name_details: a JSON array of employee ids -> {id: display name} for the known ones. */
    private Reply names(Call c) {
        JsonObject out = new JsonObject();
        // The body's brackets, quotes and spaces are stripped before splitting on commas, so ["7",
        // "9"] gives the ids 7 and 9. Unknown ids are left out of the reply.
        for (String id : c.body.replaceAll("[\\[\\]\" ]", "").split(",")) {
            JsonObject e = state.find("ess", "employees", "employeeId", id);
            if (e != null) {
                out.addProperty(id, str(e, "displayName"));
            }
        }
        return Reply.json(out);
    }
}
