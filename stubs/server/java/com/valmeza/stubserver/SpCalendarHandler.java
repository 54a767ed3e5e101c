// Part of the server stand-in (stubs/server): the StorePulse calendar (fiscal calendar, calendar feeds, leadership calendar and its filter lists).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.valmeza.stubserver.SpStartHandler.ok;
import static com.valmeza.stubserver.SpStartHandler.sessionExpired;
import static com.valmeza.stubserver.SpStartHandler.user;
import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.PULSE;

/**
 * Fiscal calendar: a retail year that starts on the Sunday nearest 1 February and is cut into
 * periods of the weeks in data/sp_calendar.json (a 53rd week goes to the last period).
 * getCalLimits lists the periods of last, this and next year; getFiscalData the weeks of one period
 * (selYear/selMonth, or the period of today). getCalendarData serves the calendar feeds of a store
 * and date range; the leadership calendar (RTM base URL) serves its projects, legends and notes of a
 * date range, filtered as the client asks, plus its filter lists. Seed dates are day offsets from today
 * (startOffset) or a day of next month (nextMonthDay).
 */
public class SpCalendarHandler {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer server;
    private final State state;

    SpCalendarHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(PULSE, "POST", "/service/execute/getCalLimits", this::calLimits);
        server.route(PULSE, "POST", "/service/execute/getFiscalData", this::fiscalData);
        server.route(PULSE, "POST", "/service/rtm/getCalendarData", this::calendarData);
        server.route(PULSE, "POST", "/restAPI/usercontact/isUserPermAllowed", this::permAllowed);
        server.route(PULSE, "POST", "/restAPI/LeadershipService/getData", this::leadershipData);
        server.route(PULSE, "POST", "/restAPI/LeadershipService/getLegends", this::legends);
        server.route(PULSE, "POST", "/restAPI/FilterServiceData/getCategoryProjectTypeList", this::projectTypes);
        server.route(PULSE, "POST", "/restAPI/prioritylist", this::priorities);
        server.route(PULSE, "POST", "/restAPI/OrgSetupDetails/getOrganizationDetails", this::orgLevels);
        server.route(PULSE, "POST", "/pulse/OrgSetupDetails/DeptList", this::departments);
        server.route(PULSE, "POST", "/pulse/OrgSetupDetails/ProfileList", this::profiles);
        server.route(PULSE, "POST", "/pulse/unitInformation", this::units);
        server.route(PULSE, "POST", "/service/execute/getUnitDetails", this::unitsAtLevel);
        server.route(PULSE, "POST", "/service/execute/getMenuHierarchyDetails", this::menus);
    }

    private JsonObject data() {
        return state.data("sp_calendar");
    }

    private static JsonObject meta(String status) {
        JsonObject o = new JsonObject();
        JsonObject m = new JsonObject();
        m.addProperty("status", status);
        o.add("META", m);
        return o;
    }

    // ---- fiscal calendar ----

    /** The first day of fiscal year y: the Sunday nearest 1 February. */
    static LocalDate yearStart(int y) {
        LocalDate feb1 = LocalDate.of(y, 2, 1);
        int back = feb1.getDayOfWeek().getValue() % 7; // days since Sunday
        return back <= 3 ? feb1.minusDays(back) : feb1.plusDays(7 - back);
    }

    /** Weeks of each period of year y; the last period takes the 53rd week when there is one. */
    private int[] periodWeeks(int y) {
        JsonArray pattern = data().getAsJsonObject("fiscal").getAsJsonArray("weeksPerPeriod");
        int[] weeks = new int[pattern.size()];
        int total = 0;
        for (int i = 0; i < weeks.length; i++) {
            weeks[i] = pattern.get(i).getAsInt();
            total += weeks[i];
        }
        weeks[weeks.length - 1] += (int) (ChronoUnit.DAYS.between(yearStart(y), yearStart(y + 1)) / 7) - total;
        return weeks;
    }

    /** The fiscal year holding day. */
    static int fiscalYear(LocalDate day) {
        int y = day.getYear();
        return day.isBefore(yearStart(y)) ? y - 1 : y;
    }

    /** {year, period} (period 1-based) of day. */
    private int[] periodOf(LocalDate day) {
        int y = fiscalYear(day);
        long week = ChronoUnit.DAYS.between(yearStart(y), day) / 7;
        int[] weeks = periodWeeks(y);
        int p = 0;
        while (week >= weeks[p]) {
            week -= weeks[p++];
        }
        return new int[] {y, p + 1};
    }

    private DateTimeFormatter fiscalFormat() {
        return DateTimeFormatter.ofPattern(str(data().getAsJsonObject("fiscal"), "dateFormat"));
    }

    /** getCalLimits: {DATA:{year:["period:name"...]}} for last, this and next fiscal year. */
    private Reply calLimits(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonArray names = data().getAsJsonObject("fiscal").getAsJsonArray("periodNames");
        int thisYear = fiscalYear(LocalDate.now());
        JsonObject years = new JsonObject();
        for (int y = thisYear - 1; y <= thisYear + 1; y++) {
            JsonArray periods = new JsonArray();
            for (int p = 1; p <= names.size(); p++) {
                periods.add(p + ":" + names.get(p - 1).getAsString() + " " + y);
            }
            years.add(String.valueOf(y), periods);
        }
        JsonObject r = meta("OK");
        r.add("DATA", years);
        return Reply.json(r);
    }

    /** getFiscalData: {DATA:[{stDate, endDate, monthNo, year, weekNo}]}, the weeks of one period. */
    private Reply fiscalData(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        int year;
        int period;
        if (c.param("selYear") != null && c.param("selMonth") != null) {
            year = Integer.parseInt(c.param("selYear").trim());
            period = Integer.parseInt(c.param("selMonth").trim());
        } else {
            int[] now = periodOf(LocalDate.now());
            year = now[0];
            period = now[1];
        }
        JsonArray weeks = new JsonArray();
        int thisYear = fiscalYear(LocalDate.now());
        int[] perPeriod = periodWeeks(year);
        if (year >= thisYear - 1 && year <= thisYear + 1 && period >= 1 && period <= perPeriod.length) {
            int weekNo = 0;
            for (int p = 1; p < period; p++) {
                weekNo += perPeriod[p - 1];
            }
            DateTimeFormatter f = fiscalFormat();
            for (int w = 0; w < perPeriod[period - 1]; w++) {
                LocalDate start = yearStart(year).plusWeeks(weekNo);
                JsonObject week = new JsonObject();
                week.addProperty("stDate", f.format(start));
                week.addProperty("endDate", f.format(start.plusDays(6)));
                week.addProperty("monthNo", period);
                week.addProperty("year", year);
                week.addProperty("weekNo", ++weekNo);
                weeks.add(week);
            }
        }
        JsonObject r = meta(weeks.size() == 0 ? "ER" : "OK");
        r.add("DATA", weeks);
        return Reply.json(r);
    }

    // ---- dated seed entries ----

    private static LocalDate start(JsonObject o) {
        if (o.has("nextMonthDay")) {
            return LocalDate.now().plusMonths(1).withDayOfMonth(o.get("nextMonthDay").getAsInt());
        }
        return LocalDate.now().plusDays(o.get("startOffset").getAsInt());
    }

    private static LocalDate end(JsonObject o) {
        return start(o).plusDays(Math.max(0, o.get("days").getAsInt() - 1));
    }

    private static boolean overlaps(JsonObject o, LocalDate from, LocalDate to) {
        return !start(o).isAfter(to) && !end(o).isBefore(from);
    }

    /**
     * getCalendarData: the store's calendar feeds between fromDate and toDate (yyyyMMdd), filtered by priority, status and title;
     * each a feed of its own (clusterId its feedKey, last updated on its first day at 8 AM, as the Incoming feeds' lastUpdatedTime), its description a text ref as the details screen reads it.
     */
    private Reply calendarData(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        LocalDate from = LocalDate.parse(c.param("fromDate"), DAY);
        LocalDate to = LocalDate.parse(c.param("toDate"), DAY);
        List<String> priorities = listParam(c, "priority");
        List<String> statuses = listParam(c, "status");
        String title = c.param("feedTitle", "").toLowerCase();
        JsonArray feeds = new JsonArray();
        for (JsonElement e : state.list("sp_calendar", "calendarFeeds")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "unitId").equals(c.param("storeId", "")) && overlaps(f, from, to)
                    && (priorities.isEmpty() || priorities.contains(str(f, "priority")))
                    && (statuses.isEmpty() || statuses.contains(str(f, "status")))
                    && str(f, "feedTitle").toLowerCase().contains(title)) {
                feeds.add(view(f));
            }
        }
        JsonObject page = new JsonObject();
        page.add("feedDetails", feeds);
        page.addProperty("lastFetchTime", System.currentTimeMillis());
        return ok(page);
    }

    /** A calendar feed (seed entry) as the app reads it. */
    static JsonObject view(JsonObject f) {
        JsonObject feed = f.deepCopy();
        feed.remove("startOffset");
        feed.remove("nextMonthDay");
        feed.remove("days");
        feed.addProperty("clusterId", str(f, "feedKey"));
        feed.addProperty("feedDescription", SpFeedsHandler.textRef(str(f, "feedDescription")));
        feed.addProperty("lastUpdatedTime", DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US).format(start(f).atTime(8, 0)));
        feed.addProperty("startDateTime", DATE_TIME.format(start(f).atStartOfDay()));
        feed.addProperty("endDateTime", DATE_TIME.format(end(f).atTime(23, 59, 59)));
        return feed;
    }

    // ---- leadership calendar (RTM) ----

    /** getMenuHierarchyDetails: the seed's menus of a module (moduleId, e.g. RTM: the leadership calendar and its types). */
    private Reply menus(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonArray menus = new JsonArray();
        for (JsonElement e : state.list("sp_calendar", "menus")) {
            if (str(e.getAsJsonObject(), "moduleId").equals(c.param("moduleId", ""))) {
                menus.add(e.deepCopy());
            }
        }
        return ok(menus);
    }

    /** isUserPermAllowed: {DATA:{permissionText, isPermAllowed Y|N}} from the user's RTM permissions. */
    private Reply permAllowed(Call c) {
        JsonObject user = user(server, c);
        if (user == null) {
            return sessionExpired();
        }
        JsonObject perms = data().getAsJsonObject("rtmPermissions");
        String permId = c.param("permId", "");
        boolean allowed = false;
        if (perms.has(str(user, "userId"))) {
            for (JsonElement p : perms.getAsJsonArray(str(user, "userId"))) {
                allowed |= p.getAsString().equals(permId);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("permissionText", permId);
        entry.addProperty("isPermAllowed", allowed ? "Y" : "N");
        JsonObject r = meta("OK");
        r.add("DATA", entry);
        return Reply.json(r);
    }

    /** A comma list parameter as a list (empty when absent). */
    private static List<String> listParam(Call c, String name) {
        String v = c.param(name, "");
        return v.isEmpty() ? new ArrayList<>() : Arrays.asList(v.replace(" ", "").split(","));
    }

    /** Leadership getData: projects, legends and week entries of fromDate..toDate; calType B gives the notes. */
    private Reply leadershipData(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        DateTimeFormatter f = fiscalFormat();
        LocalDate from = LocalDate.parse(c.param("fromDate"), f);
        LocalDate to = LocalDate.parse(c.param("toDate"), f);
        String calType = c.param("calType", "M");
        List<String> types = listParam(c, "projTypes");
        List<String> priorities = listParam(c, "priority");
        List<String> legends = listParam(c, "selLegends");
        String title = c.param("projTitle", "").toLowerCase();
        JsonObject out = new JsonObject();
        if ("B".equals(calType)) {
            StringBuilder notes = new StringBuilder();
            for (JsonElement e : state.list("sp_calendar", "notes")) {
                if (overlaps(e.getAsJsonObject(), from, to)) {
                    notes.append(str(e.getAsJsonObject(), "html"));
                }
            }
            out.addProperty("bigIdeasNotes", notes.toString());
        } else {
            JsonArray projects = new JsonArray();
            for (JsonElement e : state.list("sp_calendar", "leaderProjects")) {
                JsonObject p = e.getAsJsonObject();
                if (overlaps(p, from, to) && str(p, "calTypes").contains(calType)
                        && (types.isEmpty() || types.contains(str(p, "projectType")))
                        && (priorities.isEmpty() || priorities.contains(str(p, "priority")))
                        && (legends.isEmpty() || legends.contains(str(p, "legendId")))
                        && str(p, "projectTitle").toLowerCase().contains(title)) {
                    JsonObject project = p.deepCopy();
                    for (String k : new String[] {"startOffset", "days", "calTypes"}) {
                        project.remove(k);
                    }
                    project.addProperty("startDate", DATE_TIME.format(start(p).atStartOfDay()));
                    project.addProperty("dueDate", DATE_TIME.format(end(p).atStartOfDay()));
                    projects.add(project);
                }
            }
            out.add("projectData", projects);
            out.add("legendData", state.list("sp_calendar", "legends").deepCopy());
            out.addProperty("wwHdrData", str(data(), "primaryTitle"));
            out.add("wwData", entries("primaryEntries", from, to, f));
            out.addProperty("wgHdrData", str(data(), "secondaryTitle"));
            out.add("wgData", entries("secondaryEntries", from, to, f));
        }
        JsonObject r = meta("OK");
        r.add("DATA", out);
        return Reply.json(r);
    }

    private JsonArray entries(String key, LocalDate from, LocalDate to, DateTimeFormatter f) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("sp_calendar", key)) {
            JsonObject o = e.getAsJsonObject();
            if (overlaps(o, from, to)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("fromDate", f.format(start(o)));
                entry.addProperty("toDate", f.format(end(o)));
                entry.addProperty("description", str(o, "description"));
                list.add(entry);
            }
        }
        return list;
    }

    private Reply listReply(Call c, String key) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonObject r = meta("OK");
        r.add("DATA", state.list("sp_calendar", key).deepCopy());
        return Reply.json(r);
    }

    private Reply legends(Call c) {
        return listReply(c, "legends");
    }

    private Reply projectTypes(Call c) {
        return listReply(c, "projectTypes");
    }

    private Reply priorities(Call c) {
        return listReply(c, "priorities");
    }

    private Reply orgLevels(Call c) {
        return listReply(c, "orgLevels");
    }

    /** DeptList: [{deptId, description}] of the departments of every unit, once each. */
    private Reply departments(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement u : state.list("pulse", "units")) {
            for (JsonElement d : u.getAsJsonObject().getAsJsonArray("departments")) {
                String id = str(d.getAsJsonObject(), "deptId");
                if (!seen.contains(id)) {
                    seen.add(id);
                    JsonObject dept = new JsonObject();
                    dept.addProperty("deptId", id);
                    dept.addProperty("description", str(d.getAsJsonObject(), "deptName"));
                    list.add(dept);
                }
            }
        }
        return Reply.json(list);
    }

    /** ProfileList: [{profileId, description}] of the profiles the domain's users hold, once each. */
    private Reply profiles(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : state.list("pulse", "users")) {
            JsonObject u = e.getAsJsonObject();
            if (!seen.contains(str(u, "profileId"))) {
                seen.add(str(u, "profileId"));
                JsonObject profile = new JsonObject();
                profile.addProperty("profileId", str(u, "profileId"));
                profile.addProperty("description", str(u, "profileName"));
                list.add(profile);
            }
        }
        return Reply.json(list);
    }

    /** unitInformation: {DATA:{"All Units":[{unitId, unitName}]}}. */
    private Reply units(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : state.list("pulse", "units")) {
            JsonObject unit = new JsonObject();
            unit.addProperty("unitId", str(e.getAsJsonObject(), "unitId"));
            unit.addProperty("unitName", str(e.getAsJsonObject(), "unitName"));
            all.add(unit);
        }
        JsonObject data = new JsonObject();
        data.add("All Units", all);
        JsonObject r = meta("OK");
        r.add("DATA", data);
        return Reply.json(r);
    }

    private static void collect(JsonObject unit, String level, JsonArray out) {
        if (str(unit, "stLvl").equals(level)) {
            JsonObject store = new JsonObject();
            store.addProperty("unitSkey", str(unit, "dId"));
            store.addProperty("storeName", str(unit, "dTl"));
            out.add(store);
        }
        for (JsonElement child : unit.getAsJsonArray("cd")) {
            collect(child.getAsJsonObject(), level, out);
        }
    }

    /** getUnitDetails: {DATA:[{unitSkey, storeName}]} of the units at org level orgLvl (the store work hierarchy). */
    private Reply unitsAtLevel(Call c) {
        if (user(server, c) == null) {
            return sessionExpired();
        }
        JsonArray units = new JsonArray();
        collect(state.data("sp_storework").getAsJsonObject("hierarchy"), c.param("orgLvl", ""), units);
        JsonObject r = meta("OK");
        r.add("DATA", units);
        return Reply.json(r);
    }
}
