// Part of the server stand-in (stubs/server): the ESS server's timecards (week, punches, notes, sign-off) and time clock.
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.ESS_RWS;

/**
 * Timecards are kept per person and week in data/ess_timecard.json "weeks" (key "personId/yyyyMMdd"
 * of the week's first day). A week read for the first time gets the punches of its past days from
 * the roster of ess.json (clock in and out, a meal break in shifts of six hours or more) and the
 * seeded special pays. Punches carry their time as yyyyMMddHHmmss; transaction types are 1 clock in,
 * 2 clock out, 3 meal start, 4 meal end, 5 break start, 6 break end, 9 labor transfer. Edits are
 * refused when the timecard changed since the client loaded it, and each change is audited; an edit
 * of a signed timecard marks it "ES" (signed, then edited). Notes are kept per person and day.
 * The time clock finds the store by distance from "storeLocations", and records punches by badge
 * (the employee id) into the same weeks, with or without a session (the login's clock runs before
 * sign-in); a manager override needs a manager's check ("V") first.
 */
public class EssTimecardHandler {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String FS = String.valueOf((char) 5);
    private static final long OVERRIDE_MILLIS = 5L * 60 * 1000;

    private final StubServer server;
    private final State state;
    /** Devices (machine id) whose manager check passed, with the time of the check. */
    private final Map<String, Long> verifiedDevices = new ConcurrentHashMap<>();
    private long lastChange;

    EssTimecardHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.routeString(ESS_RWS, "GET", "advanced_weekly_timecard_data_url_V4", this::week);
        server.routeString(ESS_RWS, "POST", "unitid_nameMap_url", this::unitNames);
        server.routeString(ESS_RWS, "GET", "timecard_agreement_url", this::agreement);
        server.routeString(ESS_RWS, "POST", "timecard_sign_accept_url", this::sign);
        server.routeString(ESS_RWS, "POST", "timecard_add_notes", this::saveNote);
        server.route(ESS_RWS, "POST", strings("timecard_add_punch") + "/$$/$$", c -> changePunch(c, "A"));
        server.route(ESS_RWS, "POST", strings("timecard_edit_punch") + "/$$/$$", c -> changePunch(c, "E"));
        server.route(ESS_RWS, "POST", strings("timecard_delete_punch") + "/$$/$$", c -> changePunch(c, "D"));
        server.route(ESS_RWS, "GET", strings("department_list") + "$$", this::departments);
        server.route(ESS_RWS, "GET", strings("location_dropdown") + "$$", this::locations);
        server.routeString(ESS_RWS, "GET", "fetch_location", this::locations);
        server.routeString(ESS_RWS, "POST", "store_search", this::storeSearch);
        server.routeString(ESS_RWS, "GET", "fetch_timeclock_context", this::clockContext);
        server.routeString(ESS_RWS, "GET", "validate_token_url", this::validateToken);
        server.routeString(ESS_RWS, "POST", "record_punch", this::recordPunch);
    }

    private String strings(String name) {
        String v = server.strings().get(name);
        return v == null ? "/" + name : v.trim();
    }

    private JsonObject data() {
        return state.data("ess_timecard");
    }

    private synchronized long stamp() {
        lastChange = Math.max(lastChange + 1, System.currentTimeMillis());
        return lastChange;
    }

    // ---- weeks ----

    private static long time(LocalDate day, int minutes) {
        return Long.parseLong(day.atStartOfDay().plusMinutes(minutes).format(STAMP));
    }

    private static LocalDateTime dateTime(long stamp) {
        return LocalDateTime.parse(String.valueOf(stamp), STAMP);
    }

    private synchronized int nextId(String counter) {
        JsonObject d = data();
        int next = d.has(counter) ? d.get(counter).getAsInt() + 1 : 1;
        d.addProperty(counter, next);
        return next;
    }

    private JsonObject punch(int type, long stamp, String unitId, String deptId) {
        JsonObject p = new JsonObject();
        p.addProperty("adjPunchId", nextId("lastPunchId"));
        p.addProperty("transactionType", type);
        p.addProperty("actualTime", stamp);
        p.addProperty("unitId", unitId);
        p.addProperty("deptId", deptId);
        p.addProperty("activityCode", "");
        p.addProperty("reasonCode", "");
        return p;
    }

    /** The roster lines of a person on a day. */
    private List<JsonObject> rosterOn(String personId, LocalDate day) {
        List<JsonObject> out = new ArrayList<>();
        int dayOfWeek = day.getDayOfWeek().getValue() % 7 + 1;
        for (JsonElement e : state.list("ess", "roster")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "personId").equals(personId) && r.get("dayOfWeek").getAsInt() == dayOfWeek) {
                out.add(r);
            }
        }
        return out;
    }

    /** The week of a person beginning on start, made from the roster on first use. */
    private synchronized JsonObject week(JsonObject emp, LocalDate start) {
        JsonObject weeks = data().getAsJsonObject("weeks");
        String personId = str(emp, "personId");
        String key = personId + "/" + start.format(DAY);
        if (weeks.has(key)) {
            return weeks.getAsJsonObject(key);
        }
        JsonObject w = new JsonObject();
        w.addProperty("timecardId", nextId("lastTimecardId"));
        w.addProperty("start", start.format(DAY));
        w.addProperty("signed", "U");
        w.addProperty("otherSigned", "U");
        w.addProperty("lastUpdateTime", stamp());
        JsonArray punches = new JsonArray();
        JsonArray pays = new JsonArray();
        LocalDate today = LocalDate.now();
        for (LocalDate d = start; d.isBefore(start.plusDays(7)) && d.isBefore(today); d = d.plusDays(1)) {
            for (JsonObject r : rosterOn(personId, d)) {
                int begin = r.get("startTime").getAsInt();
                int length = r.get("duration").getAsInt();
                String unit = str(r, "unitId");
                String dept = str(emp, "homeDeptId");
                punches.add(punch(1, time(d, begin), unit, dept));
                if (length >= 360) {
                    punches.add(punch(3, time(d, begin + 240), unit, dept));
                    punches.add(punch(4, time(d, begin + 270), unit, dept));
                }
                punches.add(punch(2, time(d, begin + length), unit, dept));
            }
            int dayOfWeek = d.getDayOfWeek().getValue() % 7 + 1;
            for (JsonElement e : data().getAsJsonArray("specialPays")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "personId").equals(personId) && s.get("dayOfWeek").getAsInt() == dayOfWeek) {
                    JsonObject pay = s.deepCopy();
                    pay.remove("dayOfWeek");
                    pay.addProperty("timeSegmentId", nextId("lastSegmentId"));
                    pay.addProperty("segmentDate", Integer.parseInt(d.format(DAY)));
                    pay.addProperty("unitId", str(emp, "homeUnitId"));
                    pay.addProperty("deptId", str(emp, "homeDeptId"));
                    pays.add(pay);
                }
            }
        }
        w.add("punches", punches);
        w.add("specialPays", pays);
        w.add("audit", new JsonArray());
        weeks.add(key, w);
        return w;
    }

    /** The stored week of a person holding day, or the one beginning on the configured week start. */
    private JsonObject weekOf(JsonObject emp, LocalDate day) {
        JsonObject weeks = data().getAsJsonObject("weeks");
        for (Map.Entry<String, JsonElement> e : weeks.entrySet()) {
            if (e.getKey().startsWith(str(emp, "personId") + "/")) {
                LocalDate s = LocalDate.parse(str(e.getValue().getAsJsonObject(), "start"), DAY);
                if (!day.isBefore(s) && day.isBefore(s.plusDays(7))) {
                    return e.getValue().getAsJsonObject();
                }
            }
        }
        int weekStart = state.data("ess").getAsJsonObject("config").get("weekStart").getAsInt();
        DayOfWeek first = DayOfWeek.of((weekStart + 5) % 7 + 1);
        return week(emp, day.with(TemporalAdjusters.previousOrSame(first)));
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** advanced_weekly_timecard_data_url_V4 (person, week start, ...): the week's shifts, pay, audits, warnings and notes. */
    private Reply week(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate start = date(c.arg(1));
        if (!c.arg(0).equals(str(emp, "personId")) || start == null) {
            return Reply.json(EssStartHandler.status(-1, "No timecard for this person and week."));
        }
        JsonObject w = week(emp, start);
        JsonObject o = new JsonObject();
        synchronized (this) {
            o.add("timecardId", w.get("timecardId"));
            o.addProperty("periodStartDate", Integer.parseInt(start.format(DAY)));
            o.add("signed", w.get("signed"));
            o.add("otherSigned", w.get("otherSigned"));
            o.addProperty("released", false);
            o.addProperty("editable", true);
            o.add("lastUpdateTime", w.get("lastUpdateTime"));
            JsonArray shifts = new JsonArray();
            JsonArray payDetails = new JsonArray();
            JsonArray warnings = new JsonArray();
            for (LocalDate d = start; d.isBefore(start.plusDays(7)); d = d.plusDays(1)) {
                JsonObject shift = shiftOf(emp, w, d, warnings);
                if (shift != null) {
                    shifts.add(shift);
                    if (shift.get("actualDuration").getAsInt() > 0) {
                        JsonObject pay = new JsonObject();
                        JsonObject first = shift.getAsJsonArray("punches").get(0).getAsJsonObject();
                        int minutes = shift.get("actualDuration").getAsInt();
                        pay.addProperty("segmentDate", shift.get("shiftDate").getAsInt());
                        pay.addProperty("payCode", "REG");
                        pay.add("unitId", first.get("unitId"));
                        pay.add("deptId", first.get("deptId"));
                        pay.addProperty("unitUsage", "H");
                        pay.addProperty("jobCode", jobCode(emp));
                        pay.addProperty("workDuration", minutes);
                        pay.addProperty("payDuration", minutes);
                        pay.addProperty("workDurationDec", minutes / 60.0);
                        pay.addProperty("payDurationDec", minutes / 60.0);
                        payDetails.add(pay);
                    }
                }
            }
            o.add("shifts", shifts);
            o.add("payDetails", payDetails);
            o.add("warnings", warnings);
            o.add("specialPays", w.getAsJsonArray("specialPays").deepCopy());
            o.add("audit", w.getAsJsonArray("audit").deepCopy());
            JsonArray notes = new JsonArray();
            for (JsonElement e : state.list("ess_timecard", "notes")) {
                JsonObject n = e.getAsJsonObject();
                LocalDate d = date(str(n, "dateSkey"));
                if (str(n, "personId").equals(str(emp, "personId")) && d != null && !d.isBefore(start) && d.isBefore(start.plusDays(7))) {
                    notes.add(n.deepCopy());
                }
            }
            o.add("notes", notes);
        }
        return Reply.json(o);
    }

    /** The code of the employee's primary staff group (the job worked). */
    private String jobCode(JsonObject emp) {
        for (JsonElement g : state.data("ess").getAsJsonObject("config").getAsJsonArray("staffGroups")) {
            if (str(g.getAsJsonObject(), "staffGroupId").equals(str(emp, "primaryStaffGroupId"))) {
                return str(g.getAsJsonObject(), "staffGroupCode");
            }
        }
        return "";
    }

    /** One day's punches as a shift (null without punches): scheduled and worked minutes, late clock-in warnings. */
    private JsonObject shiftOf(JsonObject emp, JsonObject w, LocalDate d, JsonArray warnings) {
        List<JsonObject> punches = new ArrayList<>();
        for (JsonElement e : w.getAsJsonArray("punches")) {
            JsonObject p = e.getAsJsonObject();
            if (dateTime(p.get("actualTime").getAsLong()).toLocalDate().equals(d)) {
                punches.add(p);
            }
        }
        if (punches.isEmpty()) {
            return null;
        }
        punches.sort((a, b) -> Long.compare(a.get("actualTime").getAsLong(), b.get("actualTime").getAsLong()));
        List<JsonObject> roster = rosterOn(str(emp, "personId"), d);
        int scheduled = 0;
        Long scheduleStart = null;
        Long scheduleEnd = null;
        for (JsonObject r : roster) {
            scheduled += r.get("duration").getAsInt();
            scheduleStart = time(d, r.get("startTime").getAsInt());
            scheduleEnd = time(d, r.get("startTime").getAsInt() + r.get("duration").getAsInt());
        }
        int worked = 0;
        LocalDateTime open = null;
        LocalDateTime breakStart = null;
        JsonArray out = new JsonArray();
        int date = Integer.parseInt(d.format(DAY));
        for (JsonObject p : punches) {
            LocalDateTime t = dateTime(p.get("actualTime").getAsLong());
            int type = p.get("transactionType").getAsInt();
            if (type == 1) {
                open = t;
            } else if (type == 2 && open != null) {
                worked += (int) java.time.Duration.between(open, t).toMinutes();
                open = null;
            } else if (type == 3 || type == 5) {
                breakStart = t;
            } else if ((type == 4 || type == 6) && breakStart != null) {
                if (type == 4) {
                    worked -= (int) java.time.Duration.between(breakStart, t).toMinutes();
                }
                breakStart = null;
            }
            JsonObject q = p.deepCopy();
            q.addProperty("punchDate", date);
            Long schedule = type == 1 ? scheduleStart : type == 2 ? scheduleEnd : null;
            if (schedule != null) {
                q.addProperty("scheduleTime", schedule);
            }
            JsonArray ids = new JsonArray();
            if (type == 1 && schedule != null && t.isAfter(dateTime(schedule).plusMinutes(5))) {
                JsonObject warn = new JsonObject();
                warn.addProperty("errorType", "W");
                warn.addProperty("errorCode", "1");
                warn.addProperty("category", "Late clock in");
                warn.addProperty("errorDate", date);
                warn.add("errorTime", p.get("actualTime"));
                warn.add("adjPunchId", p.get("adjPunchId"));
                warn.addProperty("reviewStatus", "N");
                warn.add("timecardId", w.get("timecardId"));
                warn.addProperty("personId", emp.get("personId").getAsInt());
                warn.add("unitId", p.get("unitId"));
                warn.add("deptId", p.get("deptId"));
                warn.addProperty("txnTypeId", 1);
                warnings.add(warn);
                ids.add(1); // the punch lists its warnings by their error code
            }
            q.add("warnings", ids);
            out.add(q);
        }
        JsonObject shift = new JsonObject();
        shift.addProperty("shiftDate", date);
        shift.addProperty("scheduleDuration", scheduled);
        shift.addProperty("actualDuration", Math.max(worked, 0));
        boolean notes = false;
        for (JsonElement e : state.list("ess_timecard", "notes")) {
            notes |= str(e.getAsJsonObject(), "personId").equals(str(emp, "personId"))
                    && str(e.getAsJsonObject(), "dateSkey").equals(String.valueOf(date));
        }
        shift.addProperty("hasNotes", notes);
        shift.addProperty("locked", false);
        shift.addProperty("shiftStatus", "");
        shift.add("punches", out);
        return shift;
    }

    /** unitid_nameMap_url: body a JSON array of unit ids; {unitId: unitName} for the known ones. */
    private Reply unitNames(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        JsonObject names = new JsonObject();
        try {
            for (JsonElement e : new JsonParser().parse(c.body).getAsJsonArray()) {
                JsonObject unit = state.find("ess", "units", "unitId", e.getAsString());
                if (unit != null) {
                    names.addProperty(str(unit, "unitId"), str(unit, "unitName"));
                }
            }
        } catch (RuntimeException ex) {
            return Reply.json(EssStartHandler.status(-1, "A list of unit ids is expected."));
        }
        return Reply.json(names);
    }

    private Reply agreement(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        return Reply.html(200, "<html><body><p>" + str(data(), "agreement") + "</p></body></html>");
    }

    private void audit(JsonObject emp, JsonObject w, String changeType, JsonObject before, JsonObject after) {
        JsonObject a = new JsonObject();
        int id = nextId("lastAuditId");
        a.add("timeCardId", w.get("timecardId"));
        a.addProperty("personId", emp.get("personId").getAsInt());
        a.addProperty("auditTime", Long.parseLong(LocalDateTime.now().format(STAMP)));
        a.addProperty("auditUser", str(emp, "employeeId"));
        a.addProperty("auditUserName", str(emp, "displayName"));
        a.addProperty("auditId", id);
        a.addProperty("auditSource", "E");
        a.addProperty("approvalStatus", str(w, "signed"));
        a.addProperty("tcStartDate", Integer.parseInt(str(w, "start")));
        JsonArray details = new JsonArray();
        if (before != null || after != null) {
            JsonObject d = new JsonObject();
            d.addProperty("auditId", id);
            d.addProperty("seqNo", 1);
            d.addProperty("changeType", changeType);
            d.addProperty("actionType", "P");
            d.addProperty("tcStartDate", Integer.parseInt(str(w, "start")));
            d.add("adjStartPunchId", (after != null ? after : before).get("adjPunchId"));
            for (String side : new String[] {"P", "N"}) {
                JsonObject p = "P".equals(side) ? before : after;
                if (p != null) {
                    d.addProperty("segmentDate" + side, Integer.parseInt(str(p, "actualTime").substring(0, 8)));
                    d.add("adjStartTime" + side, p.get("actualTime"));
                    d.add("unitId" + side, p.get("unitId"));
                    d.add("deptId" + side, p.get("deptId"));
                    d.add("reasonCode" + side, p.get("reasonCode"));
                    d.add("activityCode" + side, p.get("activityCode"));
                }
            }
            details.add(d);
        }
        a.add("auditDetails", details);
        w.getAsJsonArray("audit").add(a);
        if (after != null) {
            // the changed punch names its audits, as the punch details screen reads them
            JsonObject ref = new JsonObject();
            ref.addProperty("auditId", id);
            ref.addProperty("seqNo", 1);
            if (!after.has("audits")) {
                after.add("audits", new JsonArray());
            }
            after.getAsJsonArray("audits").add(ref);
        }
    }

    /** timecard_sign_accept_url (person, timecard id, week start, week end): the employee signs the week. */
    private Reply sign(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate start = date(c.arg(2));
        if (!c.arg(0).equals(str(emp, "personId")) || start == null) {
            return Reply.json(EssStartHandler.status(-1, "No timecard for this person and week."));
        }
        synchronized (this) {
            JsonObject w = week(emp, start);
            if (!str(w, "timecardId").equals(c.arg(1))) {
                return Reply.json(EssStartHandler.status(-1, "This is not the timecard of that week."));
            }
            if ("S".equals(str(w, "signed"))) {
                return Reply.json(EssStartHandler.status(-1, "This timecard is already signed."));
            }
            w.addProperty("signed", "S");
            w.addProperty("lastUpdateTime", stamp());
            audit(emp, w, "S", null, null);
        }
        return Reply.json(EssStartHandler.status(1, "Your timecard is signed."));
    }

    /** timecard_add_notes (person, day, type D or W), body {notes}: adds, changes or (empty text) deletes the note. */
    private Reply saveNote(Call c) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate day = date(c.arg(1));
        String type = c.arg(2);
        if (!c.arg(0).equals(str(emp, "personId")) || day == null || !(type.equals("D") || type.equals("W"))) {
            return Reply.json(EssStartHandler.status(-1, "Invalid note."));
        }
        String text = str(c.json(), "notes");
        JsonArray notes = state.list("ess_timecard", "notes");
        synchronized (this) {
            JsonObject note = null;
            for (JsonElement e : notes) {
                JsonObject n = e.getAsJsonObject();
                if (str(n, "personId").equals(c.arg(0)) && str(n, "dateSkey").equals(c.arg(1)) && str(n, "noteType").equals(type)) {
                    note = n;
                }
            }
            if (note == null && text.isEmpty()) {
                return Reply.json(EssStartHandler.status(-1, "There is no note to delete."));
            }
            if (note == null) {
                note = new JsonObject();
                note.addProperty("personId", emp.get("personId").getAsInt());
                note.addProperty("dateSkey", Integer.parseInt(c.arg(1)));
                note.addProperty("noteType", type);
                note.add("auditDetails", new JsonArray());
                notes.add(note);
            }
            JsonObject a = new JsonObject();
            a.addProperty("actionType", text.isEmpty() ? "D" : note.has("noteValue") ? "E" : "A");
            a.addProperty("noteNewValue", text);
            a.addProperty("notePrevValue", str(note, "noteValue"));
            a.addProperty("auditUserId", str(emp, "employeeId"));
            a.addProperty("auditTime", System.currentTimeMillis());
            note.getAsJsonArray("auditDetails").add(a);
            if (text.isEmpty()) {
                notes.remove(note);
                return Reply.json(EssStartHandler.status(1, "The note is deleted."));
            }
            note.addProperty("noteValue", text);
            note.addProperty("lastEditUserId", str(emp, "employeeId"));
            note.addProperty("lastEditTime", Long.parseLong(LocalDateTime.now().format(STAMP)));
        }
        return Reply.json(EssStartHandler.status(1, "The note is saved."));
    }

    /** A punch time (yyyyMMddHHmmss) of the week beginning on start, or null. */
    private static LocalDateTime timeIn(JsonObject punch, LocalDate start) {
        try {
            LocalDateTime t = dateTime(punch.get("actualTime").getAsLong());
            return t.toLocalDate().isBefore(start) || !t.toLocalDate().isBefore(start.plusDays(7)) ? null : t;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * timecard_add_punch / _edit_punch / _delete_punch (person, week start), body {actuals, specialPays,
     * lastUpdateTimeLoaded}: an add takes new punches and special pays, an edit or delete one punch by adjPunchId.
     */
    private Reply changePunch(Call c, String change) {
        JsonObject emp = EssStartHandler.employee(server, c);
        if (emp == null) {
            return EssStartHandler.unauthorized();
        }
        LocalDate start = date(c.arg(1));
        JsonObject body = c.json();
        JsonArray actuals = body.has("actuals") && body.get("actuals").isJsonArray() ? body.getAsJsonArray("actuals") : new JsonArray();
        JsonArray pays = body.has("specialPays") && body.get("specialPays").isJsonArray() ? body.getAsJsonArray("specialPays") : new JsonArray();
        if (!c.arg(0).equals(str(emp, "personId")) || start == null
                || ("A".equals(change) ? actuals.size() + pays.size() == 0 : actuals.size() != 1 || pays.size() != 0)) {
            return Reply.json(EssStartHandler.status(-1, "Invalid punch request."));
        }
        synchronized (this) {
            JsonObject w = week(emp, start);
            if (!str(body, "lastUpdateTimeLoaded").equals(str(w, "lastUpdateTime"))) {
                return Reply.json(EssStartHandler.status(-1, "The timecard was changed meanwhile. Please reload it and try again."));
            }
            for (JsonElement e : actuals) {
                if (!"D".equals(change) && timeIn(e.getAsJsonObject(), start) == null) {
                    return Reply.json(EssStartHandler.status(-1, "The punch is not in this week."));
                }
            }
            for (JsonElement e : pays) {
                LocalDate d = date(str(e.getAsJsonObject(), "segmentDate"));
                if (d == null || d.isBefore(start) || !d.isBefore(start.plusDays(7)) || str(e.getAsJsonObject(), "payCode").isEmpty()) {
                    return Reply.json(EssStartHandler.status(-1, "The special pay needs a pay code and a day of this week."));
                }
            }
            JsonArray punches = w.getAsJsonArray("punches");
            for (JsonElement e : actuals) {
                JsonObject in = e.getAsJsonObject();
                JsonObject old = null;
                for (JsonElement p : punches) {
                    if (!"A".equals(change) && str(p.getAsJsonObject(), "adjPunchId").equals(str(in, "adjPunchId"))) {
                        old = p.getAsJsonObject();
                    }
                }
                if (!"A".equals(change) && old == null) {
                    return Reply.json(EssStartHandler.status(-1, "The punch no longer exists."));
                }
                JsonObject now = null;
                if (!"D".equals(change)) {
                    now = old == null ? punch(0, 0, str(emp, "homeUnitId"), str(emp, "homeDeptId")) : old.deepCopy();
                    now.add("transactionType", in.get("transactionType"));
                    now.add("actualTime", in.get("actualTime"));
                    for (String f : new String[] {"unitId", "deptId", "reasonCode", "activityCode"}) {
                        if (!str(in, f).isEmpty()) {
                            now.addProperty(f, str(in, f));
                        }
                    }
                    punches.add(now);
                }
                if (old != null) {
                    punches.remove(old);
                }
                audit(emp, w, change, old, now);
            }
            for (JsonElement e : pays) {
                JsonObject pay = e.getAsJsonObject().deepCopy();
                pay.addProperty("timeSegmentId", nextId("lastSegmentId"));
                pay.addProperty("unitId", str(pay, "unitId").isEmpty() ? str(emp, "homeUnitId") : str(pay, "unitId"));
                pay.addProperty("deptId", str(emp, "homeDeptId"));
                pay.addProperty("unitUsage", "");
                for (JsonElement code : state.data("ess").getAsJsonObject("config").getAsJsonArray("payCodes")) {
                    if (str(code.getAsJsonObject(), "payCode").equals(str(pay, "payCode"))) {
                        pay.addProperty("unitUsage", str(code.getAsJsonObject(), "unitUsage"));
                    }
                }
                w.getAsJsonArray("specialPays").add(pay);
                audit(emp, w, "A", null, null);
            }
            if ("S".equals(str(w, "signed"))) {
                w.addProperty("signed", "ES");
            }
            w.addProperty("lastUpdateTime", stamp());
        }
        return Reply.json(EssStartHandler.status(1, "D".equals(change) ? "The punch is deleted." : "The punch is saved."));
    }

    /** department_list (unit id): the unit's departments (all of them without a unit). */
    private Reply departments(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("departments")) {
            if (c.arg(0).isEmpty() || str(e.getAsJsonObject(), "unitId").equals(c.arg(0))) {
                out.add(e);
            }
        }
        return Reply.json(out);
    }

    /** location_dropdown / fetch_location (search text): the units whose id or name holds the text. */
    private Reply locations(Call c) {
        if (EssStartHandler.employee(server, c) == null) {
            return EssStartHandler.unauthorized();
        }
        String text = c.arg(0).toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : state.list("ess", "units")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "unitId").toLowerCase(Locale.ROOT).contains(text) || str(u, "unitName").toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject o = new JsonObject();
                o.add("unitId", u.get("unitId"));
                o.add("unitName", u.get("unitName"));
                out.add(o);
            }
        }
        return Reply.json(out);
    }

    // ---- time clock ----

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The store whose geofence holds the point, or null. */
    private JsonObject storeAt(double lat, double lng) {
        for (JsonElement e : data().getAsJsonArray("storeLocations")) {
            JsonObject s = e.getAsJsonObject();
            if (distance(lat, lng, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble()) <= s.get("radiusMeters").getAsDouble()) {
                return s;
            }
        }
        return null;
    }

    /** store_search, body {latitude, longitude}: the store the device stands in. */
    private Reply storeSearch(Call c) {
        JsonObject s;
        try {
            s = storeAt(Double.parseDouble(str(c.json(), "latitude")), Double.parseDouble(str(c.json(), "longitude")));
        } catch (RuntimeException ex) {
            return Reply.json(EssStartHandler.status(-1, "A location is expected."));
        }
        if (s == null) {
            return Reply.json(EssStartHandler.status(0, "You are not at a store."));
        }
        JsonObject unit = state.find("ess", "units", "unitId", str(s, "unitId"));
        JsonObject o = EssStartHandler.status(1, "");
        o.addProperty("storeId", str(unit, "unitId"));
        o.addProperty("storeName", str(unit, "unitName"));
        o.addProperty("timeZone", str(unit, "timeZone"));
        return Reply.json(o);
    }

    /** fetch_timeclock_context (store): the punches offered, the store's departments and activities, clock options. */
    private Reply clockContext(Call c) {
        if (state.find("ess", "units", "unitId", c.arg(0)) == null) {
            return Reply.json(new JsonObject());
        }
        JsonObject clock = data().getAsJsonObject("timeclock");
        JsonObject o = new JsonObject();
        o.add("txnIds", clock.get("txnIds"));
        JsonArray depts = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("departments")) {
            if (str(e.getAsJsonObject(), "unitId").equals(c.arg(0))) {
                depts.add(e);
            }
        }
        o.add("departments", depts);
        o.add("productFeatures", clock.get("productFeatures"));
        o.add("activityCodes", data().get("activityCodes"));
        JsonObject uic = new JsonObject();
        uic.add("clockUIOptions", clock.get("clockUIOptions"));
        o.add("uicMap", uic);
        return Reply.json(o);
    }

    /** validate_token_url (token): "true" while the session lives. */
    private Reply validateToken(Call c) {
        return Reply.text(200, String.valueOf(state.session(EssStartHandler.SIDE, c.arg(0)) != null));
    }

    private static Reply clockReply(int status, String message) {
        return Reply.text(200, "1001=" + status + "&1002=" + message);
    }

    /**
     * record_punch (query: device, type, time, job, override, lat, lng, data). Type V checks a
     * manager (data: 1|managerId|password); type T records a punch (data: 3|badge|transaction type|A|
     * local time|...|device|store|department||utc time|original time when overridden|activity), with
     * fields separated by char 5; the URL drops the trailing empty fields. Answers "1001=status&1002=message", status 0 when done.
     */
    private Reply recordPunch(Call c) {
        String[] f = c.param("data", "").split(FS, -1);
        String device = c.param("device", "");
        if ("V".equals(c.param("type"))) {
            JsonObject mgr = f.length < 3 ? null : state.find("ess", "employees", "userId", f[1]);
            if (mgr == null && f.length >= 3) {
                mgr = state.find("ess", "employees", "employeeId", f[1]);
            }
            if (mgr == null || !str(mgr, "password").equals(f[2]) || !"manager".equals(str(mgr, "role"))) {
                return clockReply(1, "The manager id or password is not valid.");
            }
            verifiedDevices.put(device, System.currentTimeMillis());
            return clockReply(0, "Manager " + str(mgr, "displayName") + " verified.");
        }
        if (!"T".equals(c.param("type")) || f.length < 14) {
            return clockReply(1, "Invalid punch.");
        }
        JsonObject emp = state.find("ess", "employees", "employeeId", f[1]);
        if (emp == null) {
            return clockReply(1, "Unknown badge " + f[1] + ".");
        }
        JsonObject store;
        int type;
        LocalDateTime t;
        try {
            store = storeAt(Double.parseDouble(c.param("lat")), Double.parseDouble(c.param("lng")));
            type = Integer.parseInt(f[2]);
            t = LocalDateTime.parse(f[4], STAMP);
        } catch (RuntimeException ex) {
            return clockReply(1, "Invalid punch.");
        }
        if (store == null) {
            return clockReply(1, "You are not at a store.");
        }
        boolean overridden = f.length > 14 && !f[14].isEmpty();
        if (overridden) {
            Long at = verifiedDevices.remove(device);
            if (at == null || System.currentTimeMillis() - at > OVERRIDE_MILLIS) {
                return clockReply(1, "A manager must approve the changed punch time.");
            }
        }
        String unit = f[10].isEmpty() ? str(store, "unitId") : f[10];
        String dept = f[11].isEmpty() ? str(emp, "homeDeptId") : f[11];
        synchronized (this) {
            JsonObject w = weekOf(emp, t.toLocalDate());
            JsonObject p = punch(type, Long.parseLong(f[4]), unit, dept);
            p.addProperty("activityCode", f.length > 15 ? f[15] : "");
            w.getAsJsonArray("punches").add(p);
            if ("S".equals(str(w, "signed"))) {
                w.addProperty("signed", "ES");
            }
            w.addProperty("lastUpdateTime", stamp());
        }
        return clockReply(0, "Punch recorded for " + str(emp, "displayName") + " at "
                + t.format(DateTimeFormatter.ofPattern("HH:mm")) + (overridden ? " (manager override)." : "."));
    }
}
