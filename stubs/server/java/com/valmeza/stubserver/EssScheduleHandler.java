// Part of the server stand-in (stubs/server): the ESS server's schedules (week and month summaries, shifts, context), shift requests (advertise, respond, withdraw, extra work), store schedule, events, schedule mail and the floater store picker (hierarchy, preferred stores).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.ESS_RWS;

/**
 * Schedules are computed from the weekly roster of data/ess.json ("roster": personId, dayOfWeek
 * 1 = Sunday ... 7 = Saturday, startTime and duration in minutes, staffGroupId, unitId) for any
 * requested date range, together with the recorded time off ("timeOffs": personId, date yyyyMMdd,
 * startTime, endTime, duration, reason, dayOff). Dates travel as yyyyMMdd. A shift's genShiftId is
 * its day (epoch day), its shiftSeqNo its roster line. Advertised shifts and extra work requests
 * are kept in "shiftRequests", the answers of colleagues to them in "shiftResponses". Store
 * opening hours, meetings, blackout and special days come from data/ess_schedule.json, where sent
 * schedules are kept too ("outbox").
 */
public class EssScheduleHandler {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final int MAX_DAYS = 62;

    private final StubServer server;
    private final State state;

    EssScheduleHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.routeString(ESS_RWS, "GET", "weekly_advanced_summary_url", this::weekSummary);
        server.routeString(ESS_RWS, "GET", "weekly_schedule_url", this::weekShifts);
        server.routeString(ESS_RWS, "GET", "monthly_summary_url", this::monthSummary);
        server.routeString(ESS_RWS, "GET", "fetch_schedule_context_data_url", this::context);
        server.routeString(ESS_RWS, "POST", "add_my_advertised_shift_request_url", this::advertiseShift);
        server.routeString(ESS_RWS, "DELETE", "delete_my_advertised_shift_request_url", this::withdrawAdvertisedShift);
        server.routeString(ESS_RWS, "GET", "weekly_other_shift_request_url", this::otherShiftRequests);
        server.routeString(ESS_RWS, "POST", "get_basic_persons_info", this::personsInfo);
        server.routeString(ESS_RWS, "POST", "fetch_associate_details", this::personsInfo);
        server.routeString(ESS_RWS, "GET", "fetch_non_home_store_url", this::nonHomeStores);
        server.routeString(ESS_RWS, "POST", "add_extra_work_request_url", this::requestExtraWork);
        server.routeString(ESS_RWS, "GET", "download_schedule_pdf", this::schedulePdf);
        server.routeString(ESS_RWS, "POST", "send_email_url", c -> sendSchedule(c, "email"));
        server.routeString(ESS_RWS, "POST", "send_sms_url", c -> sendSchedule(c, "sms"));
        server.routeString(ESS_RWS, "POST", "fetch_advertised_alerts", this::advertisedAlerts);
        server.routeString(ESS_RWS, "GET", "response_url", this::responses);
        server.routeString(ESS_RWS, "POST", "add_advert_shift_request_url", this::respond);
        server.routeString(ESS_RWS, "DELETE", "delete_advert_shift_request_url", this::withdrawResponse);
        server.routeString(ESS_RWS, "POST", "fetch_schedule_publish_status", this::publishStatus);
        server.routeString(ESS_RWS, "GET", "latest_genshift_url", this::latestGenShift);
        server.routeString(ESS_RWS, "GET", "associate_list_url", this::associates);
        server.routeString(ESS_RWS, "POST", "schedule_core_url", this::storeShifts);
        server.routeString(ESS_RWS, "GET", "blackout_url", c -> dateSlots(c, "blackoutDays"));
        server.routeString(ESS_RWS, "GET", "special_day_url", c -> dateSlots(c, "specialDays"));
        server.routeString(ESS_RWS, "GET", "store_events_url", this::storeEvents);
        server.routeString(ESS_RWS, "POST", "fetch_weekly_meetings_details", this::meetings);
        server.routeString(ESS_RWS, "POST", "ind_associate", this::swapAssociates);
        server.routeString(ESS_RWS, "POST", "ind_associate_crossStore", this::swapAssociates);
        server.routeString(ESS_RWS, "GET", "fetch_associate_shifts", this::associateShifts);
        server.routeString(ESS_RWS, "POST", "fetch_swap_alerts", c -> alerts(c, c.arg(2), c.arg(0), c.arg(1)));
        server.route(ESS_RWS, "POST", server.strings().get("swap_shift_req").trim() + "$$/$$/$$", this::swapShift);
        server.routeString(ESS_RWS, "POST", "raise_swap_shift", this::raiseSwap);
        server.routeString(ESS_RWS, "DELETE", "withdraw_swap_shift_request", this::withdrawResponse);
        server.routeString(ESS_RWS, "DELETE", "delete_my_swap_shift_request_url", this::withdrawAdvertisedShift);
        server.routeString(ESS_RWS, "GET", "get_offered_shift_request_url", this::offeredShift);
        server.routeString(ESS_RWS, "POST", "fetch_extra_work_alerts", this::extraWorkAlerts);
        server.routeString(ESS_RWS, "PUT", "add_offered_shift_request_url", this::offerExtraWork);
        server.routeString(ESS_RWS, "DELETE", "delete_offered_shift_request_url", this::withdrawResponse);
        server.routeString(ESS_RWS, "POST", "select_preference_url", this::preferResponder);
        server.routeString(ESS_RWS, "GET", "floater_hierarchy", this::floaterHierarchy);
        server.routeString(ESS_RWS, "POST", "save_floater_preferred_filter", this::saveFloaterStores);
        server.routeString(ESS_RWS, "POST", "weekly_other_shift_request_selected_units", this::selectedUnitsRequests);
    }

    /** The roster shifts of a person on a day (with a generated id unique per person, day and shift). */
    private JsonArray shiftsOn(String personId, LocalDate day) {
        JsonArray out = new JsonArray();
        int dayOfWeek = day.getDayOfWeek().getValue() % 7 + 1;
        int seq = 0;
        for (JsonElement e : state.list("ess", "roster")) {
            JsonObject r = e.getAsJsonObject();
            seq++;
            if (!str(r, "personId").equals(personId) || r.get("dayOfWeek").getAsInt() != dayOfWeek) {
                continue;
            }
            JsonObject unit = state.find("ess", "units", "unitId", str(r, "unitId"));
            int date = Integer.parseInt(day.format(DAY));
            JsonObject s = new JsonObject();
            s.addProperty("staffGroupId", str(r, "staffGroupId"));
            s.addProperty("effectiveStaffGroupId", str(r, "staffGroupId"));
            s.addProperty("startDate", date);
            s.addProperty("startTime", r.get("startTime").getAsInt());
            s.addProperty("duration", r.get("duration").getAsInt());
            s.addProperty("effectiveDuration", r.get("duration").getAsInt());
            s.addProperty("assignedTo", Integer.parseInt(personId));
            s.addProperty("shiftSource", "S");
            s.addProperty("unitId", str(r, "unitId"));
            s.addProperty("unitSkey", unit == null ? 0 : unit.get("unitSkey").getAsInt());
            s.addProperty("genShiftId", (int) day.toEpochDay());
            s.addProperty("shiftSeqNo", seq);
            s.addProperty("weekInd", 0);
            s.addProperty("iterationType", 0);
            s.addProperty("alertCount", 0);
            s.addProperty("noteCount", 0);
            s.addProperty("numOfResponses", 0);
            s.addProperty("preassignmentShift", false);
            JsonObject task = new JsonObject();
            task.addProperty("taskId", seq);
            task.addProperty("activityType", "W");
            task.addProperty("startTime", r.get("startTime").getAsInt());
            task.addProperty("duration", r.get("duration").getAsInt());
            task.addProperty("staffGroupId", str(r, "staffGroupId"));
            task.add("genShiftId", s.get("genShiftId"));
            task.addProperty("shiftSeqNo", seq);
            JsonArray tasks = new JsonArray();
            tasks.add(task);
            s.add("wtasks", tasks);
            out.add(s);
        }
        return out;
    }

    private JsonObject timeOffOn(String personId, LocalDate day) {
        String date = day.format(DAY);
        for (JsonElement e : state.list("ess", "timeOffs")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "personId").equals(personId) && str(t, "date").equals(date)) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"startTime", "endTime", "duration", "reason", "dayOff"}) {
                    if (t.has(f)) {
                        o.add(f, t.get(f));
                    }
                }
                return o;
            }
        }
        return new JsonObject();
    }

    /** [start, end] from two yyyyMMdd texts, or null when they are not dates or span too long. */
    private static LocalDate[] range(String start, String end) {
        try {
            LocalDate s = LocalDate.parse(start, DAY);
            LocalDate e = LocalDate.parse(end, DAY);
            return e.isBefore(s) || s.plusDays(MAX_DAYS).isBefore(e) ? null : new LocalDate[] {s, e};
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** weekly_advanced_summary_url (start, end): one entry per day for the signed-in employee. */
    private Reply weekSummary(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(0), c.arg(1));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        String personId = str(emp, "personId");
        JsonObject unit = state.find("ess", "units", "unitId", str(emp, "homeUnitId"));
        JsonArray days = new JsonArray();
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
            JsonArray shifts = shiftsOn(personId, d);
            JsonObject timeOff = timeOffOn(personId, d);
            JsonObject day = new JsonObject();
            day.addProperty("startDate", Integer.parseInt(d.format(DAY)));
            day.addProperty("genShiftId", (int) d.toEpochDay());
            day.addProperty("dayOff", timeOff.has("dayOff") && timeOff.get("dayOff").getAsBoolean());
            day.add("timeOff", timeOff);
            day.addProperty("schedule", shifts.size() > 0);
            day.addProperty("isSchedulePublished", true);
            day.addProperty("unitId", str(emp, "homeUnitId"));
            day.addProperty("unitName", str(unit, "unitName"));
            day.addProperty("employeeStatus", "A");
            day.add("advertisedShiftRequests", ownRequestsOn(personId, d, "AD"));
            JsonArray extraWork = new JsonArray();
            for (JsonObject q : requests(d, d)) {
                if (str(q, "requestorId").equals(personId) && "EW".equals(str(q, "requestType"))) {
                    JsonObject a = new JsonObject();
                    for (String f : new String[] {"startTime", "duration", "requestNo", "requestType"}) {
                        a.add(f, q.get(f));
                    }
                    a.add("shiftSequenceNo", q.get("shiftSeqNo"));
                    a.add("requestorNotes", q.get("notes"));
                    a.addProperty("endTime", q.get("startTime").getAsInt() + q.get("duration").getAsInt());
                    a.addProperty("numResponses", responsesTo(q.get("requestNo").getAsInt()).size());
                    extraWork.add(a);
                }
            }
            day.add("extraWorkRequests", extraWork);
            day.add("swapShiftRequests", ownRequestsOn(personId, d, "SW"));
            day.add("responsesToSwapShiftRequests", offeredOn(personId, d));
            JsonArray extraWorkOffers = new JsonArray();
            for (JsonObject q : requests(d, d)) {
                for (JsonObject a : responsesTo(q.get("requestNo").getAsInt())) {
                    if ("EW".equals(str(q, "requestType")) && str(a, "personId").equals(personId)) {
                        JsonObject o = new JsonObject();
                        for (String f : new String[] {"startTime", "duration", "requestNo", "requestType", "requestorName"}) {
                            o.add(f, q.get(f));
                        }
                        o.add("shiftSequenceNo", q.get("shiftSeqNo"));
                        o.add("requestorNotes", q.get("notes"));
                        o.addProperty("endTime", q.get("startTime").getAsInt() + q.get("duration").getAsInt());
                        o.addProperty("numResponses", responsesTo(q.get("requestNo").getAsInt()).size());
                        o.addProperty("requestorId", q.get("requestorId").getAsInt());
                        extraWorkOffers.add(o);
                    }
                }
            }
            day.add("responsesToExtraWorkRequests", extraWorkOffers);
            days.add(day);
        }
        return Reply.json(days);
    }

    /** The person's own requests of that type (AD, SW) for a shift on day, in the form of the week summary's lists (a swap with its own fields). */
    private JsonArray ownRequestsOn(String personId, LocalDate day, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject q : requests(day, day)) {
            if (str(q, "requestorId").equals(personId) && type.equals(str(q, "requestType"))) {
                JsonObject a = new JsonObject();
                a.add("requestNo", q.get("requestNo"));
                a.add("shiftSequenceNo", q.get("shiftSeqNo"));
                a.add("requestType", q.get("requestType"));
                a.addProperty("numResponses", responsesTo(q.get("requestNo").getAsInt()).size());
                a.add("requestorNotes", q.get("notes"));
                if (q.has("swapDetails")) {
                    swapFields(q, a);
                }
                out.add(a);
            }
        }
        return out;
    }

    /** A swap's fields of the week summary: the shifts it asks for, and the colleague it names (0 for anyone) with the shift of theirs picked when it was asked. */
    private void swapFields(JsonObject q, JsonObject a) {
        JsonObject d = q.getAsJsonObject("swapDetails");
        for (String[] f : new String[][] {{"shiftStartTime", "preferredShiftStartTime"}, {"shiftEndTime", "preferredShiftEndTime"},
                {"minDuration", "preferredMinDuration"}, {"maxDuration", "preferredMaxDuration"}, {"shiftDays", "shiftDays"}}) {
            if (d.has(f[0])) {
                a.add(f[1], d.get(f[0]));
            }
        }
        a.addProperty("otherPersonId", Integer.parseInt(str(q, "swapWith")));
        JsonObject shift = q.getAsJsonObject("swapShift");
        if (shift != null) {
            JsonObject colleague = state.find("ess", "employees", "personId", str(q, "swapWith"));
            a.add("otherPersonName", colleague.get("displayName"));
            a.addProperty("otherPersonDepartment", str(colleague, "homeDeptId"));
            a.add("otherPersonStaffGroup", shift.get("staffGroupId"));
            a.add("otherPersonShiftStartDate", shift.get("startDate"));
            a.add("otherPersonShiftStartTime", shift.get("startTime"));
            a.add("otherPersonShiftDuration", shift.get("duration"));
            a.add("otherPersonTasks", shift.get("wtasks"));
        }
    }

    /** The open shift requests whose shift falls in [from, to]. */
    private List<JsonObject> requests(LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            for (JsonElement e : all) {
                JsonObject q = e.getAsJsonObject();
                LocalDate d = LocalDate.parse(str(q, "shiftDate"), DAY);
                if (!d.isBefore(from) && !d.isAfter(to)) {
                    out.add(q);
                }
            }
        }
        return out;
    }

    /** add_my_advertised_shift_request_url (unit, genShiftId, shiftSeqNo), body {notes}: offers one's own shift to others. */
    private Reply advertiseShift(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject shift = ownShift(emp, c.arg(0), c.arg(1), c.arg(2));
        if (shift == null) {
            return Reply.json(EssStartHandler.status(-1, "This is not one of your shifts."));
        }
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            JsonObject q = shiftRequest(all, "AD", emp, str(c.json(), "notes"), shift);
            if (q == null) {
                return Reply.json(EssStartHandler.status(-1, "This shift is already advertised."));
            }
            all.add(q);
        }
        return Reply.json(EssStartHandler.status(1, "Your shift is advertised."));
    }

    /** A new request of that type by emp (requestNo one past the highest in all), not yet added; the caller holds all's lock. */
    private static JsonObject newRequest(JsonArray all, String type, JsonObject emp, String notes) {
        int next = 1;
        for (JsonElement e : all) {
            next = Math.max(next, e.getAsJsonObject().get("requestNo").getAsInt() + 1);
        }
        JsonObject q = new JsonObject();
        q.addProperty("requestNo", next);
        q.addProperty("requestType", type);
        q.addProperty("requestorId", str(emp, "personId"));
        q.addProperty("requestorName", str(emp, "displayName"));
        q.addProperty("notes", notes);
        q.addProperty("requestDate", System.currentTimeMillis());
        return q;
    }

    /** A new request of that type for emp's own shift, not yet added, or null when the shift already has one; the caller holds all's lock. */
    private static JsonObject shiftRequest(JsonArray all, String type, JsonObject emp, String notes, JsonObject shift) {
        for (JsonElement e : all) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("genShiftId").getAsInt() == shift.get("genShiftId").getAsInt()
                    && q.get("shiftSeqNo").getAsInt() == shift.get("shiftSeqNo").getAsInt()) {
                return null;
            }
        }
        JsonObject q = newRequest(all, type, emp, notes);
        for (String f : new String[] {"unitId", "unitSkey", "genShiftId", "shiftSeqNo", "startTime", "duration", "staffGroupId"}) {
            q.add(f, shift.get(f));
        }
        q.addProperty("shiftDate", shift.get("startDate").getAsString());
        return q;
    }

    /** delete_my_advertised_shift_request_url (requestNo): withdraws one's own advertised shift. */
    private Reply withdrawAdvertisedShift(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            for (int i = 0; i < all.size(); i++) {
                JsonObject q = all.get(i).getAsJsonObject();
                if (str(q, "requestNo").equals(c.arg(0)) && str(q, "requestorId").equals(str(emp, "personId"))) {
                    all.remove(i);
                    JsonArray answers = state.list("ess", "shiftResponses");
                    synchronized (answers) {
                        for (int j = answers.size() - 1; j >= 0; j--) {
                            if (str(answers.get(j).getAsJsonObject(), "requestNo").equals(c.arg(0))) {
                                answers.remove(j);
                            }
                        }
                    }
                    return Reply.json(EssStartHandler.status(1, "The request is withdrawn."));
                }
            }
        }
        return Reply.json(EssStartHandler.status(-1, "No such request."));
    }

    /** weekly_other_shift_request_url (unit type, start, end): other employees' open requests in one's home unit, by type. */
    private Reply otherShiftRequests(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(1), c.arg(2));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        return Reply.json(otherRequests(emp, r, Collections.singleton(str(emp, "homeUnitId"))));
    }

    /**
     * weekly_other_shift_request_selected_units, body {crossSiteStores: [unit ids], weekStartDate,
     * weekEndDate (yyyy-MM-dd...)}: a floater's view of other employees' open requests in those units.
     */
    private Reply selectedUnitsRequests(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject body = c.json();
        LocalDate[] r = range(isoDay(str(body, "weekStartDate")), isoDay(str(body, "weekEndDate")));
        if (r == null || !body.has("crossSiteStores") || !body.get("crossSiteStores").isJsonArray()) {
            return Reply.json(EssStartHandler.status(-1, "Invalid stores or date range"));
        }
        Set<String> units = new HashSet<>();
        for (JsonElement e : body.getAsJsonArray("crossSiteStores")) {
            units.add(e.getAsString());
        }
        return Reply.json(otherRequests(emp, r, units));
    }

    /** yyyyMMdd of a date written yyyy-MM-dd... (e.g. 2026-12-13T10:00:00.000Z). */
    private static String isoDay(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        return digits.length() < 8 ? digits : digits.substring(0, 8);
    }

    /** Other employees' open requests of the range in these units, in lists by type (AD, AV, EW, SW). */
    private JsonObject otherRequests(JsonObject emp, LocalDate[] r, Set<String> units) {
        JsonObject lists = new JsonObject();
        for (String type : new String[] {"AD", "AV", "EW", "SW"}) {
            lists.add(type, new JsonArray());
        }
        for (JsonObject q : requests(r[0], r[1])) {
            if (str(q, "requestorId").equals(str(emp, "personId")) || !units.contains(str(q, "unitId"))
                    || q.has("swapWith") && !"0".equals(str(q, "swapWith")) && !str(q, "swapWith").equals(str(emp, "personId"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("shiftDate", Integer.parseInt(str(q, "shiftDate")));
            o.add("startTime", q.get("startTime"));
            o.addProperty("endTime", q.get("startTime").getAsInt() + q.get("duration").getAsInt());
            o.add("duration", q.get("duration"));
            o.add("requestorNotes", q.get("notes"));
            o.addProperty("approverNotes", "");
            o.addProperty("shiftNoteCount", 0);
            o.add("requestNo", q.get("requestNo"));
            o.add("unitSkey", q.get("unitSkey"));
            o.add("unitId", q.get("unitId"));
            o.addProperty("iterationType", 0);
            o.addProperty("weekInd", 0);
            o.add("shiftSeqNo", q.get("shiftSeqNo"));
            o.add("requestType", q.get("requestType"));
            o.addProperty("requestorId", q.get("requestorId").getAsInt());
            o.add("requestorName", q.get("requestorName"));
            o.add("requestDate", q.get("requestDate"));
            o.addProperty("requestStatus", "P");
            List<JsonObject> answers = responsesTo(q.get("requestNo").getAsInt());
            o.addProperty("numResponses", answers.size());
            o.addProperty("actionFlag", "");
            o.addProperty("isDerived", "N");
            o.add("staffGrpId", q.get("staffGroupId"));
            String mine = "";
            for (JsonObject a : answers) {
                if (str(a, "personId").equals(str(emp, "personId"))) {
                    mine = myResponse(q, a).toString();
                }
            }
            o.addProperty("loggedInUserResponseObj", mine);
            o.addProperty("requestDetails", q.has("swapDetails") ? q.get("swapDetails").toString() : "");
            JsonObject task = new JsonObject();
            task.addProperty("taskId", 1);
            task.addProperty("activityType", "W");
            for (String f : new String[] {"startTime", "duration", "staffGroupId", "unitSkey", "genShiftId", "shiftSeqNo"}) {
                task.add(f, q.get(f));
            }
            JsonArray tasks = new JsonArray();
            tasks.add(task);
            o.add("taskList", tasks);
            lists.getAsJsonArray(str(q, "requestType")).add(o);
        }
        return lists;
    }

    /** monthly_summary_url (start, end): per day whether the employee works, is off or has time off. */
    private Reply monthSummary(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(0), c.arg(1));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        String personId = str(emp, "personId");
        JsonObject unit = state.find("ess", "units", "unitId", str(emp, "homeUnitId"));
        JsonArray days = new JsonArray();
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
            boolean works = shiftsOn(personId, d).size() > 0;
            JsonObject day = new JsonObject();
            day.addProperty("startDate", Integer.parseInt(d.format(DAY)));
            JsonObject timeOff = timeOffOn(personId, d);
            day.addProperty("dayOff", timeOff.has("dayOff") && timeOff.get("dayOff").getAsBoolean());
            day.addProperty("timeOff", timeOff.size() > 0);
            day.addProperty("schedule", works);
            day.addProperty("isSchedulePublished", true);
            day.addProperty("unitId", str(emp, "homeUnitId"));
            day.addProperty("unitName", str(unit, "unitName"));
            days.add(day);
        }
        return Reply.json(days);
    }

    /** weekly_schedule_url (person, start, end): the shifts of the range. */
    private Reply weekShifts(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(1), c.arg(2));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        JsonArray shifts = new JsonArray();
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
            shifts.addAll(shiftsOn(c.arg(0), d));
        }
        return Reply.json(shifts);
    }

    /**
     * fetch_schedule_context_data_url (unit, person, start, end): blackout and special dates (none kept), as slot lists,
     * a floater's saved preferred stores, and the shared units' details (data/ess_schedule.json sharedUnits, none kept) by unit id.
     */
    private Reply context(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        if (state.find("ess", "units", "unitId", c.arg(0)) == null || range(c.arg(2), c.arg(3)) == null) {
            return Reply.json(EssStartHandler.status(-1, "Unknown unit or invalid date range"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("blackoutDates", state.list("ess", "blackoutDates").toString());
        o.addProperty("specialDates", state.list("ess", "specialDates").toString());
        if (emp.has("preferredStoreList")) {
            o.addProperty("preferredStoreList", emp.get("preferredStoreList").toString());
        }
        JsonObject shared = new JsonObject();
        for (JsonElement e : state.list("ess_schedule", "sharedUnits")) {
            shared.add(str(e.getAsJsonObject(), "unitId"), e);
        }
        if (shared.size() > 0) {
            JsonObject details = new JsonObject();
            details.addProperty("unitDetailsMap", shared.toString());
            o.addProperty("sharedUnitIdUnitDetailsMap", details.toString());
        }
        return Reply.json(o);
    }

    /** One of the employee's roster shifts: unit, genShiftId (epoch day) and shiftSeqNo (roster line), or null. */
    private JsonObject ownShift(JsonObject emp, String unitId, String genShiftId, String shiftSeqNo) {
        try {
            for (JsonElement e : shiftsOn(str(emp, "personId"), LocalDate.ofEpochDay(Integer.parseInt(genShiftId)))) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "shiftSeqNo").equals(shiftSeqNo) && str(s, "unitId").equals(unitId)) {
                    return s;
                }
            }
        } catch (RuntimeException ex) {
            return null;
        }
        return null;
    }

    /** The answers given to request requestNo. */
    private List<JsonObject> responsesTo(int requestNo) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = state.list("ess", "shiftResponses");
        synchronized (all) {
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("requestNo").getAsInt() == requestNo) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    private JsonObject request(String requestNo) {
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            for (JsonElement e : all) {
                if (str(e.getAsJsonObject(), "requestNo").equals(requestNo)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The signed-in employee's own answer to request q, in the form of the request lists' loggedInUserResponseObj. */
    private static JsonObject myResponse(JsonObject q, JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("requestNo", q.get("requestNo"));
        o.add("responderId", a.get("personId"));
        o.add("responderName", a.get("responderName"));
        o.add("responseDate", a.get("responseDateTime"));
        o.addProperty("responseDateSkey", Integer.parseInt(str(a, "responseDate")));
        o.add("responseTimeInMins", a.get("responseTime"));
        o.add("responseStatus", a.get("status"));
        o.add("responderNotes", a.get("responderNotes"));
        JsonObject shift = a.has("offeredShift") ? a.getAsJsonObject("offeredShift") : q;
        for (String f : new String[] {"unitSkey", "unitId", "shiftSeqNo", "startTime", "duration", "genShiftId"}) {
            o.add(f, shift.get(f));
        }
        String date = a.has("offeredShift") ? str(shift, "startDate") : str(q, "shiftDate");
        o.addProperty("iterationType", 0);
        o.addProperty("weekInd", 0);
        o.addProperty("shiftDate", Integer.parseInt(date));
        o.addProperty("shiftDateSkey", Integer.parseInt(date));
        o.addProperty("endTime", shift.get("startTime").getAsInt() + shift.get("duration").getAsInt());
        return o;
    }

    /** get_basic_persons_info / fetch_associate_details (start, end), body "[id, id]": the employees with those person ids. */
    private Reply personsInfo(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        JsonArray out = new JsonArray();
        for (String id : c.body.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            JsonObject emp = state.find("ess", "employees", "personId", id);
            if (emp == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("personId", emp.get("personId"));
            for (String f : new String[] {"employeeId", "lastName", "firstName", "displayName", "homeUnitId", "homeDeptId", "primaryStaffGroupId"}) {
                o.addProperty(f, str(emp, f));
            }
            o.addProperty("middleName", "");
            o.addProperty("profileImageURL", "");
            o.addProperty("genderCd", "");
            out.add(o);
        }
        return Reply.json(out);
    }

    /** fetch_advertised_alerts (unit, genShiftId, shiftSeqNo): warnings about advertising this shift (it starts within a day). */
    private Reply advertisedAlerts(Call c) {
        return alerts(c, c.arg(0), c.arg(1), c.arg(2));
    }

    /** fetch_extra_work_alerts (unit, genShiftId), body {duration, shiftDate}: a warning when the week's scheduled minutes plus the extra work pass 40 hours. */
    private Reply extraWorkAlerts(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonArray alerts = new JsonArray();
        try {
            LocalDate day = LocalDate.parse(str(c.json(), "shiftDate"), DAY);
            int minutes = Integer.parseInt(str(c.json(), "duration"));
            for (int i = 0; i < 7; i++) {
                for (JsonElement e : shiftsOn(str(emp, "personId"), weekOf(day).plusDays(i))) {
                    minutes += e.getAsJsonObject().get("duration").getAsInt();
                }
            }
            if (minutes > 40 * 60) {
                alerts.add("This request takes you over 40 hours in the week.");
            }
        } catch (RuntimeException ex) {
            alerts.add("The request is incomplete.");
        }
        return Reply.json(alerts);
    }

    /** Warnings about giving away one's own shift (unit, genShiftId, shiftSeqNo): not one's own, or it starts within a day. */
    private Reply alerts(Call c, String unitId, String genShiftId, String shiftSeqNo) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject shift = ownShift(emp, unitId, genShiftId, shiftSeqNo);
        JsonArray alerts = new JsonArray();
        if (shift == null) {
            alerts.add("This is not one of your shifts.");
        } else if (java.time.LocalDateTime.of(LocalDate.ofEpochDay(shift.get("genShiftId").getAsInt()), java.time.LocalTime.MIN)
                .plusMinutes(shift.get("startTime").getAsInt()).isBefore(java.time.LocalDateTime.now().plusDays(1))) {
            alerts.add("This shift starts within 24 hours.");
        }
        return Reply.json(alerts);
    }

    /** response_url (requestNo): the answers to a request (with the shift offered in a swap). */
    private Reply responses(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject q = request(c.arg(0));
        JsonArray out = new JsonArray();
        for (JsonObject a : q == null ? new ArrayList<JsonObject>() : responsesTo(q.get("requestNo").getAsInt())) {
            JsonObject o = new JsonObject();
            for (String f : new String[] {"personId", "responderName", "status", "responseDateTime", "responderNotes"}) {
                o.add(f, a.get(f));
            }
            o.addProperty("responsePreference", a.has("preference") ? str(a, "preference") : "N");
            JsonObject shift = a.has("offeredShift") ? a.getAsJsonObject("offeredShift") : q;
            for (String f : new String[] {"unitSkey", "shiftSeqNo", "startTime", "duration"}) {
                o.add(f, shift.get(f));
            }
            o.add("requestNo", q.get("requestNo"));
            o.addProperty("iterationType", 0);
            o.addProperty("weekInd", 0);
            o.addProperty("shiftDate", Long.parseLong(str(shift, a.has("offeredShift") ? "startDate" : "shiftDate")));
            o.addProperty("endTime", shift.get("startTime").getAsInt() + shift.get("duration").getAsInt());
            out.add(o);
        }
        return Reply.json(out);
    }

    /** add_advert_shift_request_url (unit, shift key, shiftSeqNo, requestNo, date, time), body {notes}: offers to take a colleague's advertised shift. */
    private Reply respond(Call c) {
        return answer(c, "AD", c.arg(3), c.arg(4), c.arg(5), "Your response is sent.");
    }

    /** add_offered_shift_request_url (unit, shift key, requestNo, shift id, date, time), body {notes}: offers a colleague the extra work they asked for. */
    private Reply offerExtraWork(Call c) {
        return answer(c, "EW", c.arg(2), c.arg(4), c.arg(5), "Your offer is sent.");
    }

    /** Records the signed-in employee's answer (yyyyMMdd date, minute of the day) to an open request of that type. */
    private Reply answer(Call c, String type, String requestNo, String date, String time, String done) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject q = request(requestNo);
        if (q == null || !type.equals(str(q, "requestType"))) {
            return Reply.json(EssStartHandler.status(-1, "The request is no longer open."));
        }
        if (str(q, "requestorId").equals(str(emp, "personId"))) {
            return Reply.json(EssStartHandler.status(-1, "You cannot respond to your own request."));
        }
        return addAnswer(q, newAnswer(q.get("requestNo"), emp, date, Integer.parseInt(time), str(c.json(), "notes"), null), done);
    }

    /** Adds answer a to request q (done: the reply's message), or refuses it when its person has already answered q. */
    private Reply addAnswer(JsonObject q, JsonObject a, String done) {
        JsonArray all = state.list("ess", "shiftResponses");
        synchronized (all) {
            for (JsonObject b : responsesTo(q.get("requestNo").getAsInt())) {
                if (str(b, "personId").equals(str(a, "personId"))) {
                    return Reply.json(EssStartHandler.status(-1, "You have already responded to this request."));
                }
            }
            all.add(a);
        }
        return Reply.json(EssStartHandler.status(1, done));
    }

    /** A pending answer of person to request requestNo (yyyyMMdd date, minute of the day), offering shift of theirs in a swap (else null). */
    private static JsonObject newAnswer(JsonElement requestNo, JsonObject person, String date, int time, String notes, JsonObject shift) {
        JsonObject a = new JsonObject();
        a.add("requestNo", requestNo);
        a.add("personId", person.get("personId"));
        a.addProperty("responderName", str(person, "displayName"));
        a.addProperty("status", "P");
        a.addProperty("responseDate", date);
        a.addProperty("responseTime", time);
        a.addProperty("responseDateTime", Long.parseLong(java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        a.addProperty("responderNotes", notes);
        if (shift != null) {
            a.add("offeredShift", shift);
        }
        return a;
    }

    /** select_preference_url (requestNo, responder person id or 0): the requestor marks one answer to their request as preferred (0 clears). */
    private Reply preferResponder(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject q = request(c.arg(0));
        if (q == null || !str(q, "requestorId").equals(str(emp, "personId"))) {
            return Reply.json(EssStartHandler.status(-1, "No such request of yours."));
        }
        boolean found = "0".equals(c.arg(1));
        for (JsonObject a : responsesTo(q.get("requestNo").getAsInt())) {
            found |= str(a, "personId").equals(c.arg(1));
        }
        if (!found) {
            return Reply.json(EssStartHandler.status(-1, "No such response."));
        }
        for (JsonObject a : responsesTo(q.get("requestNo").getAsInt())) {
            a.addProperty("preference", str(a, "personId").equals(c.arg(1)) ? "Y" : "N");
        }
        return Reply.json(EssStartHandler.status(1, "0".equals(c.arg(1)) ? "Your preference is cleared." : "Your preference is saved."));
    }

    /** delete_advert_shift_request_url (requestNo): withdraws one's own answer to an advertised shift. */
    private Reply withdrawResponse(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonArray all = state.list("ess", "shiftResponses");
        synchronized (all) {
            for (int i = 0; i < all.size(); i++) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (str(a, "requestNo").equals(c.arg(0)) && str(a, "personId").equals(str(emp, "personId"))) {
                    all.remove(i);
                    return Reply.json(EssStartHandler.status(1, "Your response is withdrawn."));
                }
            }
        }
        return Reply.json(EssStartHandler.status(-1, "No such response."));
    }

    // ---- swaps: a request of type "SW" in "shiftRequests", with swapWith (the chosen colleague, 0 for anyone), swapDetails and swapShift (the colleague's picked shift) ----

    /** The Sunday-to-Saturday week holding day. */
    private static LocalDate weekOf(LocalDate day) {
        return day.minusDays(day.getDayOfWeek().getValue() % 7);
    }

    /** The person's shifts in unitId in the week of day. */
    private JsonArray weekShiftsIn(String personId, String unitId, LocalDate day) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < 7; i++) {
            for (JsonElement s : shiftsOn(personId, weekOf(day).plusDays(i))) {
                if (str(s.getAsJsonObject(), "unitId").equals(unitId)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** The swaps in which the person's shifts of that day are offered, in the form of the week's responsesToSwapShiftRequests. */
    private JsonArray offeredOn(String personId, LocalDate day) {
        JsonArray out = new JsonArray();
        JsonArray answers = state.list("ess", "shiftResponses");
        synchronized (answers) {
            for (JsonElement e : answers) {
                JsonObject a = e.getAsJsonObject();
                JsonObject shift = a.getAsJsonObject("offeredShift");
                JsonObject q = request(str(a, "requestNo"));
                if (shift == null || q == null || !str(a, "personId").equals(personId) || !str(shift, "startDate").equals(day.format(DAY))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.add("startTime", shift.get("startTime"));
                o.add("duration", shift.get("duration"));
                o.addProperty("endTime", shift.get("startTime").getAsInt() + shift.get("duration").getAsInt());
                o.add("requestNo", q.get("requestNo"));
                o.add("shiftSequenceNo", shift.get("shiftSeqNo"));
                o.add("requestType", q.get("requestType"));
                o.add("requestorNotes", q.get("notes"));
                o.addProperty("numResponses", 1);
                o.add("requestorName", q.get("requestorName"));
                o.addProperty("requestorId", q.get("requestorId").getAsInt());
                o.addProperty("requestorShiftStartDate", Long.parseLong(str(q, "shiftDate")));
                o.add("requestorShiftStartTime", q.get("startTime"));
                o.add("requestorShiftDuration", q.get("duration"));
                o.add("requestorStaffGroup", q.get("staffGroupId"));
                JsonObject mine = ownShift(state.find("ess", "employees", "personId", str(q, "requestorId")), str(q, "unitId"), str(q, "genShiftId"), str(q, "shiftSeqNo"));
                o.add("requestorTasks", mine == null ? new JsonArray() : mine.get("wtasks"));
                out.add(o);
            }
        }
        return out;
    }

    /** get_offered_shift_request_url (unit, week key, shiftSeqNo): the signed-in employee's shift offered in a swap with that unit and roster line. */
    private Reply offeredShift(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonArray answers = state.list("ess", "shiftResponses");
        synchronized (answers) {
            for (JsonElement e : answers) {
                JsonObject a = e.getAsJsonObject();
                JsonObject shift = a.getAsJsonObject("offeredShift");
                if (shift != null && str(a, "personId").equals(str(emp, "personId")) && str(shift, "unitId").equals(c.arg(0)) && str(shift, "shiftSeqNo").equals(c.arg(2))) {
                    return Reply.json(shift);
                }
            }
        }
        return Reply.json(EssStartHandler.status(-1, "No such offered shift."));
    }

    /** ind_associate / ind_associate_crossStore (shift date yyyyMMdd), body {unitId, ...}: colleagues who work in that unit in that week. */
    private Reply swapAssociates(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(0), c.arg(0));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list("ess", "employees")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "personId").equals(str(emp, "personId")) && weekShiftsIn(str(o, "personId"), str(c.json(), "unitId"), r[0]).size() > 0) {
                JsonObject a = new JsonObject();
                a.addProperty("id", str(o, "personId"));
                a.addProperty("empId", str(o, "employeeId"));
                a.addProperty("dispName", str(o, "displayName"));
                out.add(a);
            }
        }
        JsonObject o = new JsonObject();
        o.add("EMPLOYEES", out);
        return Reply.json(o);
    }

    /** fetch_associate_shifts (genShiftId, own person, unit, shiftSeqNo, colleague): the colleague's shifts in that unit in the week of one's shift. */
    private Reply associateShifts(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject shift = ownShift(emp, c.arg(2), c.arg(0), c.arg(3));
        if (shift == null || str(emp, "personId").equals(c.arg(4))) {
            return Reply.json(new JsonArray());
        }
        return Reply.json(weekShiftsIn(c.arg(4), c.arg(2), LocalDate.ofEpochDay(shift.get("genShiftId").getAsInt())));
    }

    /**
     * swap_shift_req + genShiftId/shiftSeqNo/unit, body {notes, requestDetailsObj {personId, shiftSeqNo, ...}}:
     * asks a colleague (personId; 0 for anyone who fits) to swap one's own shift. The details keep the colleague's
     * shiftSeqNo (0 for anyone: the app reads it as the preference mode, 0 showing the criteria).
     */
    private Reply swapShift(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject shift = ownShift(emp, c.arg(2), c.arg(0), c.arg(1));
        JsonObject details = c.json().has("requestDetailsObj") ? c.json().getAsJsonObject("requestDetailsObj") : new JsonObject();
        String with = str(details, "personId");
        if (shift == null) {
            return Reply.json(EssStartHandler.status(-1, "This is not one of your shifts."));
        }
        if (!"0".equals(with) && (with.equals(str(emp, "personId")) || state.find("ess", "employees", "personId", with) == null)) {
            return Reply.json(EssStartHandler.status(-1, "Please select an associate."));
        }
        JsonObject offered = null;
        for (JsonElement e : "0".equals(with) ? new JsonArray() : weekShiftsIn(with, c.arg(2), LocalDate.ofEpochDay(shift.get("genShiftId").getAsInt()))) {
            offered = str(e.getAsJsonObject(), "shiftSeqNo").equals(str(details, "shiftSeqNo")) ? e.getAsJsonObject() : offered;
        }
        if (!"0".equals(with) && offered == null) {
            return Reply.json(EssStartHandler.status(-1, "Please select a shift to swap with."));
        }
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            JsonObject q = shiftRequest(all, "SW", emp, str(c.json(), "notes"), shift);
            if (q == null) {
                return Reply.json(EssStartHandler.status(-1, "This shift already has an open request."));
            }
            q.addProperty("swapWith", with);
            details.add("requestNo", q.get("requestNo"));
            if (!details.has("shiftSeqNo")) {
                details.addProperty("shiftSeqNo", 0);
            }
            q.add("swapDetails", details);
            all.add(q);
            if (offered != null) {
                q.add("swapShift", offered);
                JsonArray answers = state.list("ess", "shiftResponses");
                synchronized (answers) {
                    answers.add(swapAnswer(q.get("requestNo"), state.find("ess", "employees", "personId", with), offered));
                }
            }
        }
        return Reply.json(EssStartHandler.status(1, "Your swap request is submitted."));
    }

    /** A colleague's pending answer to swap requestNo, offering that shift of theirs. */
    private static JsonObject swapAnswer(JsonElement requestNo, JsonObject colleague, JsonObject shift) {
        java.time.LocalTime now = java.time.LocalTime.now();
        return newAnswer(requestNo, colleague, LocalDate.now().format(DAY), now.getHour() * 60 + now.getMinute(), "", shift);
    }

    /**
     * raise_swap_shift (week key, the swap's shiftSeqNo, one's unit), body {requestDetailsObj {genShiftId,
     * shiftSeqNo}}: a colleague answers a swap of that unit open to them with that shift of theirs in its week.
     */
    private Reply raiseSwap(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject details = c.json().has("requestDetailsObj") ? c.json().getAsJsonObject("requestDetailsObj") : new JsonObject();
        JsonObject shift = ownShift(emp, c.arg(2), str(details, "genShiftId"), str(details, "shiftSeqNo"));
        if (shift == null) {
            return Reply.json(EssStartHandler.status(-1, "Please select one of your shifts."));
        }
        String me = str(emp, "personId");
        LocalDate week = weekOf(LocalDate.ofEpochDay(shift.get("genShiftId").getAsInt()));
        for (JsonObject q : requests(week, week.plusDays(6))) {
            if ("SW".equals(str(q, "requestType")) && str(q, "shiftSeqNo").equals(c.arg(1)) && str(q, "unitId").equals(c.arg(2))
                    && !str(q, "requestorId").equals(me) && ("0".equals(str(q, "swapWith")) || str(q, "swapWith").equals(me))) {
                return addAnswer(q, swapAnswer(q.get("requestNo"), emp, shift), "Your swap offer is sent.");
            }
        }
        return Reply.json(EssStartHandler.status(-1, "The swap is no longer open."));
    }

    // ---- store schedule: a week's schedule of a unit is published; its genShiftId is the epoch day of its first day ----

    /** fetch_schedule_publish_status (week start), body ["unit", ...]: {unit: published} (units known to the server). */
    private Reply publishStatus(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject out = new JsonObject();
        for (String unit : c.body.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (state.find("ess", "units", "unitId", unit) != null && range(c.arg(0), c.arg(0)) != null) {
                out.addProperty(unit, true);
            }
        }
        return Reply.json(out);
    }

    /** latest_genshift_url (unit, week start): the id of the unit's schedule of that week, as text. */
    private Reply latestGenShift(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(1), c.arg(1));
        if (r == null || state.find("ess", "units", "unitId", c.arg(0)) == null) {
            return Reply.json(EssStartHandler.status(-1, "No schedule for this unit and week."));
        }
        return Reply.text(200, String.valueOf(r[0].toEpochDay()));
    }

    /** associate_list_url (unit, genShiftId): the unit's employees with their department and staff group. */
    private Reply associates(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject config = state.data("ess").getAsJsonObject("config");
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list("ess", "employees")) {
            JsonObject emp = e.getAsJsonObject();
            if (!str(emp, "homeUnitId").equals(c.arg(0))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("personId", emp.get("personId"));
            for (String f : new String[] {"employeeId", "lastName", "firstName", "displayName", "homeUnitId", "homeDeptId", "primaryStaffGroupId"}) {
                o.addProperty(f, str(emp, f));
            }
            o.addProperty("systemUserId", str(emp, "userId"));
            for (JsonElement g : config.getAsJsonArray("staffGroups")) {
                if (str(g.getAsJsonObject(), "staffGroupId").equals(str(emp, "primaryStaffGroupId"))) {
                    o.addProperty("staffGroup", str(g.getAsJsonObject(), "name"));
                }
            }
            for (JsonElement d : config.getAsJsonArray("departments")) {
                if (str(d.getAsJsonObject(), "deptId").equals(str(emp, "homeDeptId"))) {
                    o.addProperty("department", str(d.getAsJsonObject(), "deptName"));
                }
            }
            out.add(o);
        }
        return Reply.json(out);
    }

    /** schedule_core_url (unit), body {genShiftId, ...}: every shift of the unit in that week. */
    private Reply storeShifts(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate start;
        try {
            start = LocalDate.ofEpochDay(Long.parseLong(str(c.json(), "genShiftId")));
        } catch (RuntimeException ex) {
            return Reply.json(EssStartHandler.status(-1, "Unknown schedule"));
        }
        JsonArray shifts = new JsonArray();
        for (JsonElement e : state.list("ess", "employees")) {
            for (int i = 0; i < 7; i++) {
                for (JsonElement s : shiftsOn(str(e.getAsJsonObject(), "personId"), start.plusDays(i))) {
                    if (str(s.getAsJsonObject(), "unitId").equals(c.arg(0))) {
                        shifts.add(s);
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("genShiftId", start.toEpochDay());
        o.addProperty("effDate", Long.parseLong(start.format(DAY)));
        o.addProperty("endDate", Long.parseLong(start.plusDays(6).format(DAY)));
        o.addProperty("status", "P");
        o.add("shifts", shifts);
        return Reply.json(o);
    }

    // ---- floaters (data/ess.json "unitHierarchy"; a floater employee names the level-4 unit of their stores in "floaterUnitId") ----

    /**
     * floater_hierarchy (person, start, end): for a floater, their level-4 unit and every unit below it
     * (unitId, unitName, unitSkey, parentUnitId, unitOrgLevel, unitCategory, unitCategoryDescription);
     * for anyone else none.
     */
    private Reply floaterHierarchy(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        if (!str(emp, "personId").equals(c.arg(0)) || range(c.arg(1), c.arg(2)) == null) {
            return Reply.json(EssStartHandler.status(-1, "Unknown person or invalid date range"));
        }
        JsonArray out = new JsonArray();
        Set<String> inTree = new HashSet<>();
        if ("true".equals(str(emp, "floater")) && !str(emp, "floaterUnitId").isEmpty()) {
            inTree.add(str(emp, "floaterUnitId"));
        }
        JsonArray all = state.list("ess", "unitHierarchy");
        for (int added = -1; added != inTree.size(); ) {
            added = inTree.size();
            for (JsonElement e : all) {
                if (inTree.contains(str(e.getAsJsonObject(), "parentUnitId"))) {
                    inTree.add(str(e.getAsJsonObject(), "unitId"));
                }
            }
        }
        for (JsonElement e : all) {
            if (inTree.contains(str(e.getAsJsonObject(), "unitId"))) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return Reply.json(out);
    }

    /** save_floater_preferred_filter, body {preferredStoreList: [unit ids]}: keeps a floater's preferred stores (stores of their hierarchy). */
    private Reply saveFloaterStores(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject body = c.json();
        if (!"true".equals(str(emp, "floater")) || !body.has("preferredStoreList") || !body.get("preferredStoreList").isJsonArray()
                || body.getAsJsonArray("preferredStoreList").size() == 0) {
            return Reply.json(EssStartHandler.status(-1, "No stores to save."));
        }
        for (JsonElement e : body.getAsJsonArray("preferredStoreList")) {
            JsonObject unit = state.find("ess", "unitHierarchy", "unitId", e.getAsString());
            if (unit == null || !"S".equals(str(unit, "unitCategory"))) {
                return Reply.json(EssStartHandler.status(-1, "Unknown store " + e.getAsString() + "."));
            }
        }
        emp.add("preferredStoreList", body.getAsJsonArray("preferredStoreList").deepCopy());
        return Reply.json(EssStartHandler.status(1, "Your preferred stores are saved."));
    }

    // ---- events (data/ess_schedule.json) ----

    /** blackout_url / special_day_url (unit, start, end): the unit's day ranges of that kind that touch the range. */
    private Reply dateSlots(Call c, String kind) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(1), c.arg(2));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list("ess_schedule", kind)) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "unitId").equals(c.arg(0)) && str(d, "toDate").compareTo(c.arg(1)) >= 0 && str(d, "fromDate").compareTo(c.arg(2)) <= 0) {
                JsonObject o = new JsonObject();
                o.addProperty("unitId", str(d, "unitId"));
                o.addProperty("category", str(d, "category"));
                o.addProperty("fromDateSkey", Integer.parseInt(str(d, "fromDate")));
                o.addProperty("toDateSkey", Integer.parseInt(str(d, "toDate")));
                out.add(o);
            }
        }
        return Reply.json(out);
    }

    /** store_events_url (unit, start, end): {eventType: {yyyyMMdd: {startTime, duration, data}}} from the unit's weekly opening hours. */
    private Reply storeEvents(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(1), c.arg(2));
        if (r == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        JsonObject out = new JsonObject();
        for (JsonElement e : state.list("ess_schedule", "storeHours")) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "unitId").equals(c.arg(0))) {
                continue;
            }
            JsonObject days = out.has(str(h, "eventType")) ? out.getAsJsonObject(str(h, "eventType")) : new JsonObject();
            for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
                if (h.get("dayOfWeek").getAsInt() == d.getDayOfWeek().getValue() % 7 + 1) {
                    JsonObject slot = new JsonObject();
                    slot.add("startTime", h.get("startTime"));
                    slot.add("duration", h.get("duration"));
                    slot.addProperty("data", "");
                    days.add(d.format(DAY), slot);
                }
            }
            out.add(str(h, "eventType"), days);
        }
        return Reply.json(out);
    }

    /** fetch_weekly_meetings_details (unit, start, end): the unit's meetings in effect, by id (frequency = day of the week, 0 = first). */
    private Reply meetings(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        if (range(c.arg(1), c.arg(2)) == null) {
            return Reply.json(EssStartHandler.status(-1, "Invalid date range"));
        }
        JsonObject out = new JsonObject();
        for (JsonElement e : state.list("ess_schedule", "meetings")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "unitId").equals(c.arg(0)) && str(m, "endDate").compareTo(c.arg(1)) >= 0 && str(m, "effDate").compareTo(c.arg(2)) <= 0) {
                JsonObject o = new JsonObject();
                o.add("preAsgnId", m.get("id"));
                o.add("preAsgnName", m.get("name"));
                o.addProperty("effDate", Integer.parseInt(str(m, "effDate")));
                o.addProperty("endDate", Integer.parseInt(str(m, "endDate")));
                o.add("frequency", m.get("frequency"));
                o.add("startTime", m.get("startTime"));
                o.add("duration", m.get("duration"));
                out.add(str(m, "id"), o);
            }
        }
        return Reply.json(out);
    }

    /** fetch_non_home_store_url (person, start, end): the units other than the employee's home unit, by id. */
    private Reply nonHomeStores(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject units = new JsonObject();
        for (JsonElement e : state.list("ess", "units")) {
            JsonObject u = e.getAsJsonObject();
            if (!str(u, "unitId").equals(str(emp, "homeUnitId"))) {
                JsonObject o = new JsonObject();
                o.add("unitSkey", u.get("unitSkey"));
                o.addProperty("unitId", str(u, "unitId"));
                o.addProperty("unitName", str(u, "unitName"));
                units.add(str(u, "unitId"), o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("unitDetailsMap", units);
        return Reply.json(o);
    }

    /**
     * send_email_url (genShiftId of a day of the week, address) / send_sms_url (genShiftId): sends the
     * employee's shifts of that week (Sunday to Saturday); the message is kept in ess_schedule "outbox".
     */
    private Reply sendSchedule(Call c, String channel) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate day;
        try {
            day = LocalDate.ofEpochDay(Long.parseLong(c.arg(0)));
        } catch (RuntimeException ex) {
            return Reply.json(EssStartHandler.status(-1, "Unknown schedule"));
        }
        String to = "email".equals(channel) ? (c.arg(1).isEmpty() ? str(emp, "emailId") : c.arg(1)) : str(emp, "displayName");
        List<String> lines = weekLines(emp, day);
        StringBuilder text = new StringBuilder(lines.get(0) + ":");
        for (String line : lines.subList(1, lines.size())) {
            text.append(' ').append(line).append(';');
        }
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.addProperty("to", to);
        message.addProperty("text", text.toString());
        JsonArray outbox = state.list("ess_schedule", "outbox");
        synchronized (outbox) {
            outbox.add(message);
        }
        return Reply.json(EssStartHandler.status(1, "Your schedule was sent to " + to + "."));
    }

    /**
     * add_extra_work_request_url (unit, genShiftId), body {startTime, endTime, duration, requestorNotes,
     * shiftDate}: asks for extra work on a day; refused for a past day, a duration outside start to end,
     * or a time that overlaps one's own shift.
     */
    private Reply requestExtraWork(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject body = c.json();
        LocalDate day;
        int start;
        int end;
        int duration;
        try {
            day = LocalDate.parse(str(body, "shiftDate"), DAY);
            start = Integer.parseInt(str(body, "startTime"));
            end = Integer.parseInt(str(body, "endTime"));
            duration = Integer.parseInt(str(body, "duration"));
        } catch (RuntimeException ex) {
            return Reply.json(EssStartHandler.status(-1, "The request is incomplete."));
        }
        if (day.isBefore(LocalDate.now())) {
            return Reply.json(EssStartHandler.status(-1, "The day is past."));
        }
        if (duration <= 0 || end <= start || duration > end - start) {
            return Reply.json(EssStartHandler.status(-1, "The duration does not fit between start and end."));
        }
        for (JsonElement e : shiftsOn(str(emp, "personId"), day)) {
            int from = e.getAsJsonObject().get("startTime").getAsInt();
            if (start < from + e.getAsJsonObject().get("duration").getAsInt() && from < end) {
                return Reply.json(EssStartHandler.status(-1, "You already work at that time."));
            }
        }
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            JsonObject unit = state.find("ess", "units", "unitId", str(emp, "homeUnitId"));
            JsonObject q = newRequest(all, "EW", emp, str(body, "requestorNotes"));
            q.addProperty("unitId", str(emp, "homeUnitId"));
            q.addProperty("unitSkey", unit == null ? 0 : unit.get("unitSkey").getAsInt());
            q.addProperty("genShiftId", day.toEpochDay());
            q.addProperty("shiftSeqNo", 0);
            q.addProperty("startTime", start);
            q.addProperty("duration", duration);
            q.addProperty("staffGroupId", str(emp, "primaryStaffGroupId"));
            q.addProperty("shiftDate", day.format(DAY));
            all.add(q);
        }
        return Reply.json(EssStartHandler.status(1, "Your extra work request is submitted."));
    }

    /** "Schedule of NAME, week of yyyyMMdd", then one "yyyyMMdd HH:mm-HH:mm" line a shift of the week (Sunday to Saturday) holding day. */
    private List<String> weekLines(JsonObject emp, LocalDate day) {
        LocalDate start = day.minusDays(day.getDayOfWeek().getValue() % 7);
        List<String> lines = new ArrayList<>();
        lines.add("Schedule of " + str(emp, "displayName") + ", week of " + start.format(DAY));
        for (int i = 0; i < 7; i++) {
            for (JsonElement e : shiftsOn(str(emp, "personId"), start.plusDays(i))) {
                int from = e.getAsJsonObject().get("startTime").getAsInt();
                int until = from + e.getAsJsonObject().get("duration").getAsInt();
                lines.add(String.format("%s %02d:%02d-%02d:%02d", start.plusDays(i).format(DAY), from / 60, from % 60, until / 60, until % 60));
            }
        }
        return lines;
    }

    /**
     * download_schedule_pdf (person, yyyyMMdd, detailed Y/N), signed in by the authToken parameter or
     * the session cookie: the week's schedule as a one-page PDF.
     */
    private Reply schedulePdf(Call c) {
        State.Session session = state.session(EssStartHandler.SIDE, c.param("authToken"));
        JsonObject emp = session != null ? session.user : EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate[] r = range(c.arg(1), c.arg(1));
        if (r == null || !str(emp, "personId").equals(c.arg(0))) {
            return Reply.json(EssStartHandler.status(-1, "Unknown schedule"));
        }
        StringBuilder page = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : weekLines(emp, r[0])) {
            page.append(" (").append(line.replace("(", "[").replace(")", "]")).append(") Tj T*");
        }
        page.append(" ET");
        return Reply.pdf(842, page.toString());
    }
}
