// Part of the server stand-in (stubs/server): StorePulse smart search (search pages, applications, tags, saved filters).
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.PULSE;

/**
 * Smart search over the records of data/sp_search.json: getSearchData matches the search text in
 * the chosen fields (category) of the chosen application, the tags and the date range, and hands
 * back the first page with a searchReference; getMoreSearchData hands back the next page of that
 * reference. The applications come through getSystemCodes (attrType APPLICATIONS), tag suggestions
 * through fetchAllMatchingTags, saved filters through /service/filter/*. Text replies use the
 * server's "OK|..." form with \u0005 between fields and \u0006 between entries.
 */
public class SpSearchHandler {
    private static final String DATA = "sp_search";

    private final StubServer server;
    private final State state;
    /** searchReference -> results not yet handed out. */
    private final Map<String, List<JsonObject>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger filterIds = new AtomicInteger(1000);

    SpSearchHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        // The application list is one of the system codes: {key:"APPLICATIONS", value:"<JSON of the applications>"}.
        JsonObject code = new JsonObject();
        code.addProperty("key", "APPLICATIONS");
        code.addProperty("value", state.data(DATA).getAsJsonArray("applications").toString());
        JsonArray codes = new JsonArray();
        codes.add(code);
        state.data("pulse").getAsJsonObject("systemCodes").add("APPLICATIONS", codes);

        server.route(PULSE, "POST", "/service/search/getSearchData", this::search);
        server.route(PULSE, "POST", "/service/search/getMoreSearchData", this::more);
        server.route(PULSE, "POST", "/service/tags/fetchAllMatchingTags", this::tags);
        server.route(PULSE, "POST", "/service/filter/getFilter", this::filters);
        server.route(PULSE, "POST", "/service/filter/saveFilter", this::saveFilter);
        server.route(PULSE, "POST", "/service/filter/deleteFilter", this::deleteFilter);
        server.route(PULSE, "POST", "/service/search/getUnitIds", this::unitIds);
        server.route(PULSE, "POST", "/service/search/getFeedRecord", this::feedRecord);
    }

    private Reply search(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        String text = c.param("searchData", "");
        boolean ignoreCase = !"N".equals(c.param("ignoreCase"));
        List<String> tags = split(c.param("tags", ""));
        List<String> fields = split(c.param("category", ""));
        String application = c.param("applicationId", "");
        String from = c.param("startDate", "");
        String to = c.param("endDate", "");
        if (from.compareTo(to) > 0) {
            String t = from;
            from = to;
            to = t;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.list(DATA, "records")) {
            JsonObject r = e.getAsJsonObject();
            if (!application.isEmpty() && !application.equals(str(r, "application"))) {
                continue;
            }
            Calendar when = Calendar.getInstance();
            when.add(Calendar.DATE, -r.get("daysAgo").getAsInt());
            String date = day.format(when.getTime());
            if (!from.isEmpty() && (date.compareTo(from) < 0 || date.compareTo(to) > 0)) {
                continue;
            }
            if (!split(str(r, "tagList")).containsAll(tags)) {
                continue;
            }
            List<String> matched = new ArrayList<>();
            for (String field : fields.isEmpty() ? Arrays.asList("feedTitle", "feedDescription", "entityName") : fields) {
                String value = str(r, field);
                if (!text.isEmpty() && (ignoreCase ? value.toLowerCase().contains(text.toLowerCase()) : value.contains(text))) {
                    matched.add(field);
                }
            }
            if (!text.isEmpty() && matched.isEmpty()) {
                continue;
            }
            JsonObject result = r.deepCopy();
            result.remove("application");
            result.remove("daysAgo");
            result.addProperty("searchParam", String.join(",", matched));
            found.add(result);
        }
        String reference = UUID.randomUUID().toString();
        pending.put(reference, found);
        return page(reference);
    }

    private Reply more(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        String reference = c.param("searchReference", "");
        if (!pending.containsKey(reference)) {
            return SpStartHandler.error("Unknown search reference " + reference);
        }
        return page(reference);
    }

    /** {status:"OK", response:{searchData:[next page]}, searchReference: reference, or "" once all are out}. */
    private Reply page(String reference) {
        List<JsonObject> rest = pending.get(reference);
        int size = state.data(DATA).get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        synchronized (rest) {
            while (!rest.isEmpty() && list.size() < size) {
                list.add(rest.remove(0));
            }
        }
        if (rest.isEmpty()) {
            pending.remove(reference);
        }
        JsonObject response = new JsonObject();
        response.add("searchData", list);
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("response", response);
        o.addProperty("searchReference", rest.isEmpty() ? "" : reference);
        return Reply.json(o);
    }

    /** The known tags (seed list and the records' tags) containing matchTag, ignoring case: "OK|a\u0006b". */
    private Reply tags(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return Reply.text(200, "ER|Session expired");
        }
        String match = c.param("matchTag", "").toLowerCase();
        List<String> all = new ArrayList<>();
        for (JsonElement t : state.list(DATA, "tags")) {
            all.add(t.getAsString());
        }
        for (JsonElement e : state.list(DATA, "records")) {
            all.addAll(split(str(e.getAsJsonObject(), "tagList")));
        }
        List<String> found = new ArrayList<>();
        for (String t : all) {
            if (t.toLowerCase().contains(match) && !found.contains(t)) {
                found.add(t);
            }
        }
        return Reply.text(200, "OK|" + String.join("\u0006", found));
    }

    /** The filters of a category that the user owns or the system offers: "OK|name\u0005criteria\u0005id\u0005owner\u0006...". */
    private Reply filters(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return Reply.text(200, "ER|Session expired");
        }
        List<String> entries = new ArrayList<>();
        JsonArray all = state.list(DATA, "filters");
        synchronized (all) {
            for (JsonElement e : all) {
                JsonObject f = e.getAsJsonObject();
                String owner = str(f, "owner");
                if (str(f, "category").equals(c.param("category", "")) && (owner.equals("SYSTEM") || owner.equals(str(user, "userId")))) {
                    entries.add(String.join("\u0005", str(f, "name"), str(f, "criteria"), str(f, "filterId"), owner));
                }
            }
        }
        return Reply.text(200, "OK|" + String.join("\u0006", entries));
    }

    private Reply saveFilter(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return Reply.text(200, "ER|Session expired");
        }
        String name = c.param("filterName", "").trim();
        String criteria = c.param("filterCriteria", "");
        if (name.isEmpty() || criteria.isEmpty()) {
            return Reply.text(200, "ER|Filter name and criteria are required");
        }
        JsonArray all = state.list(DATA, "filters");
        synchronized (all) {
            for (JsonElement e : all) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "name").equalsIgnoreCase(name) && str(f, "owner").equals(str(user, "userId"))
                        && str(f, "category").equals(c.param("category", ""))) {
                    return Reply.text(200, "ER|A filter named " + name + " already exists");
                }
            }
            JsonObject f = new JsonObject();
            f.addProperty("filterId", String.valueOf(filterIds.incrementAndGet()));
            f.addProperty("name", name);
            f.addProperty("category", c.param("category", ""));
            f.addProperty("owner", str(user, "userId"));
            f.addProperty("criteria", criteria);
            all.add(f);
        }
        return Reply.text(200, "OK|Success");
    }

    /** Deletes one of the user's own filters (system filters stay). */
    private Reply deleteFilter(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return Reply.text(200, "ER|Session expired");
        }
        JsonArray all = state.list(DATA, "filters");
        synchronized (all) {
            for (int i = 0; i < all.size(); i++) {
                JsonObject f = all.get(i).getAsJsonObject();
                if (str(f, "filterId").equals(c.param("filterId")) && str(f, "owner").equals(str(user, "userId"))) {
                    all.remove(i);
                    return Reply.text(200, "OK|Deleted");
                }
            }
        }
        return Reply.text(200, "ER|No such filter");
    }

    /** getFeedRecord (txnKey, clusterId): the feed behind a search result (its description as a text ref, last updated on its day), as a one-feed page {feedDetails:[...]}. */
    private Reply feedRecord(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject r = state.find(DATA, "records", "txnKey", c.param("txnKey"));
        if (r == null || !str(r, "clusterId").equals(c.param("clusterId", ""))) {
            return SpStartHandler.error("No feed record " + c.param("txnKey"));
        }
        JsonObject feed = new JsonObject();
        for (String f : new String[] {"feedKey", "feedTitle", "clusterId", "txnKey"}) {
            feed.add(f, r.get(f));
        }
        feed.addProperty("feedDescription", SpFeedsHandler.textRef(str(r, "feedDescription")));
        feed.addProperty("unitId", str(SpStartHandler.user(server, c), "unitId"));
        feed.addProperty("status", "N");
        feed.addProperty("priority", "2");
        feed.addProperty("feedType", "T");
        feed.addProperty("lastUpdatedTime", SpFeedsHandler.shown(java.time.ZonedDateTime.now().minusDays(r.get("daysAgo").getAsLong()).toInstant().toEpochMilli()));
        JsonArray list = new JsonArray();
        list.add(feed);
        JsonObject page = new JsonObject();
        page.add("feedDetails", list);
        return SpStartHandler.ok(page);
    }

    /**
     * The units for the store picker of data/pulse.json: type C, the unit and the units under it;
     * otherwise the units whose id or name holds the text sent as unitId. {response:{unitData:"<JSON of {storeDetails:[...]}>"}}.
     */
    private Reply unitIds(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        String unitId = c.param("unitId", "");
        boolean children = "C".equals(c.param("type"));
        JsonArray stores = new JsonArray();
        for (JsonElement e : state.list("pulse", "units")) {
            JsonObject u = e.getAsJsonObject();
            boolean match = children ? unitId.equals(str(u, "unitId")) || unitId.equals(str(u, "parentUnitId"))
                    : !unitId.isEmpty() && (str(u, "unitId").contains(unitId) || str(u, "unitName").toLowerCase().contains(unitId.toLowerCase()));
            if (match) {
                JsonObject s = new JsonObject();
                s.addProperty("entityId", Integer.parseInt(str(u, "unitId")));
                s.addProperty("unitId", str(u, "unitId"));
                s.addProperty("unitName", str(u, "unitName"));
                s.addProperty("parentUnitId", str(u, "parentUnitId"));
                s.addProperty("unitskey", str(u, "unitSKey"));
                s.addProperty("unitCategory", str(u, "unitCategory"));
                s.addProperty("orgLevel", 5);
                s.addProperty("isSelected", false);
                stores.add(s);
            }
        }
        JsonObject list = new JsonObject();
        list.add("storeDetails", stores);
        JsonObject r = new JsonObject();
        r.addProperty("unitData", list.toString());
        return SpStartHandler.ok(r);
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
