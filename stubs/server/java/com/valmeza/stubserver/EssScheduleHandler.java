// Part of the server stand-in (stubs/server): the ESS server's schedules (week and month summaries, shifts, context) and advertised shifts.
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.ESS_RWS;

/**
 * Schedules are computed from the weekly roster of data/ess.json ("roster": personId, dayOfWeek
 * 1 = Sunday ... 7 = Saturday, startTime and duration in minutes, staffGroupId, unitId) for any
 * requested date range, together with the recorded time off ("timeOffs": personId, date yyyyMMdd,
 * startTime, endTime, duration, reason). Dates travel as yyyyMMdd. A shift's genShiftId is its
 * day (epoch day) * 100 + its roster line. Advertised shifts are kept in "shiftRequests".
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
            s.addProperty("genShiftId", (int) day.toEpochDay() * 100 + seq);
            s.addProperty("shiftSeqNo", seq);
            s.addProperty("weekInd", 0);
            s.addProperty("iterationType", 0);
            s.addProperty("alertCount", 0);
            s.addProperty("noteCount", 0);
            s.addProperty("numOfResponses", 0);
            s.addProperty("preassignmentShift", false);
            s.addProperty("wtasks", "");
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
                for (String f : new String[] {"startTime", "endTime", "duration", "reason"}) {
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
            day.addProperty("genShiftId", shifts.size());
            day.addProperty("dayOff", shifts.size() == 0);
            day.add("timeOff", timeOff);
            day.addProperty("schedule", shifts.size() > 0);
            day.addProperty("isSchedulePublished", true);
            day.addProperty("unitId", str(emp, "homeUnitId"));
            day.addProperty("unitName", str(unit, "unitName"));
            JsonArray advertised = new JsonArray();
            for (JsonObject q : requests(d, d)) {
                if (str(q, "requestorId").equals(personId)) {
                    JsonObject a = new JsonObject();
                    a.add("requestNo", q.get("requestNo"));
                    a.add("shiftSequenceNo", q.get("shiftSeqNo"));
                    a.add("requestType", q.get("requestType"));
                    a.addProperty("numResponses", 0);
                    a.add("requestorNotes", q.get("notes"));
                    advertised.add(a);
                }
            }
            day.add("advertisedShiftRequests", advertised);
            days.add(day);
        }
        return Reply.json(days);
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
        JsonObject shift = null;
        try {
            int gen = Integer.parseInt(c.arg(1));
            for (JsonElement e : shiftsOn(str(emp, "personId"), LocalDate.ofEpochDay(gen / 100))) {
                if (e.getAsJsonObject().get("genShiftId").getAsInt() == gen && str(e.getAsJsonObject(), "unitId").equals(c.arg(0))) {
                    shift = e.getAsJsonObject();
                }
            }
        } catch (RuntimeException ex) {
            shift = null;
        }
        if (shift == null) {
            return Reply.json(EssStartHandler.status(-1, "This is not one of your shifts."));
        }
        JsonArray all = state.list("ess", "shiftRequests");
        synchronized (all) {
            int next = 1;
            for (JsonElement e : all) {
                JsonObject q = e.getAsJsonObject();
                if (q.get("genShiftId").getAsInt() == shift.get("genShiftId").getAsInt()) {
                    return Reply.json(EssStartHandler.status(-1, "This shift is already advertised."));
                }
                next = Math.max(next, q.get("requestNo").getAsInt() + 1);
            }
            JsonObject q = new JsonObject();
            q.addProperty("requestNo", next);
            q.addProperty("requestType", "AD");
            q.addProperty("requestorId", str(emp, "personId"));
            q.addProperty("requestorName", str(emp, "displayName"));
            q.addProperty("notes", str(c.json(), "notes"));
            q.addProperty("requestDate", System.currentTimeMillis());
            for (String f : new String[] {"unitId", "unitSkey", "genShiftId", "shiftSeqNo", "startTime", "duration", "staffGroupId"}) {
                q.add(f, shift.get(f));
            }
            q.addProperty("shiftDate", shift.get("startDate").getAsString());
            all.add(q);
        }
        return Reply.json(EssStartHandler.status(1, "Your shift is advertised."));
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
        JsonObject lists = new JsonObject();
        for (String type : new String[] {"AD", "AV", "EW", "SW"}) {
            lists.add(type, new JsonArray());
        }
        for (JsonObject q : requests(r[0], r[1])) {
            if (str(q, "requestorId").equals(str(emp, "personId")) || !str(q, "unitId").equals(str(emp, "homeUnitId"))) {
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
            o.addProperty("numResponses", 0);
            o.addProperty("actionFlag", "");
            o.addProperty("isDerived", "N");
            o.add("staffGrpId", q.get("staffGroupId"));
            o.addProperty("loggedInUserResponseObj", "");
            o.addProperty("requestDetails", "");
            lists.getAsJsonArray(str(q, "requestType")).add(o);
        }
        return Reply.json(lists);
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
            day.addProperty("dayOff", !works);
            day.addProperty("timeOff", timeOffOn(personId, d).size() > 0);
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

    /** fetch_schedule_context_data_url (unit, person, start, end): blackout and special dates (none kept), as slot lists. */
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
        return Reply.json(o);
    }
}
