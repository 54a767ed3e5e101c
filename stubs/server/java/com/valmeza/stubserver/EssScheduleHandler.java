// Part of the server stand-in (stubs/server): the ESS server's weekly schedule (summary, shifts, context).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.ESS_RWS;

/**
 * Schedules are computed from the weekly roster of data/ess.json ("roster": personId, dayOfWeek
 * 1 = Sunday ... 7 = Saturday, startTime and duration in minutes, staffGroupId, unitId) for any
 * requested date range, together with the recorded time off ("timeOffs": personId, date yyyyMMdd,
 * startTime, endTime, duration, reason). Dates travel as yyyyMMdd.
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
        server.routeString(ESS_RWS, "GET", "fetch_schedule_context_data_url", this::context);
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
            s.addProperty("genShiftId", (int) (day.toEpochDay() % 100000) * 100 + seq);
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
