// Part of the server stand-in (stubs/server): the StorePulse feeds, their messages and the broadcast messages.
package com.valmeza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.valmeza.stubserver.State.str;
import static com.valmeza.stubserver.StubServer.Side.PULSE;

/**
 * StorePulse feeds (data/sp_feeds.json): the incoming list of a store (retrieveRangeFeeds, paged by
 * skipRecords or cutOffTime, narrowed by the filter), a cluster's tasks (retrieveClusterFeeds), the Act Now list
 * (retrieveHowFeeds), one feed (getFeed), its details, history of actions (retrieveFeedThread) and acknowledge/status changes (updateFeed); the
 * messages kept on each feed (messaging list with unread counts, a feed's thread, addComment as a
 * multipart form with its attachments, whose files openAttachment serves back, status and close, latest comments, comment codes); the domain's broadcast
 * messages (getBM) and their files (dvcImgProvider); the action box of a feed (getActionBox, getPanelList, getButtons,
 * getNextButtons, getForm, takeAction as a multipart form, the web survey page); the "how do I" entries (getConfigs), what one
 * of them opens (initiateConfig) and the report config of an analytics entry. Replies use the server's envelope through {@link SpStartHandler#ok}.
 */
public class SpFeedsHandler {
    /** retrieveLatestComment: when each session (authToken) was last sent the latest messages. */
    private final Map<String, Long> latestSent = new java.util.concurrent.ConcurrentHashMap<>();
    /** The files sent with messages, by msgId + "/" + file name. */
    private final Map<String, byte[]> messageFiles = new java.util.concurrent.ConcurrentHashMap<>();
    /** openAttachment's file sources served by other parts (fileSource to its handler), e.g. the forms' QUESTION_RESPONSE. */
    final Map<String, StubServer.Handler> fileSources = new java.util.concurrent.ConcurrentHashMap<>();

    private final StubServer server;
    private final State state;

    SpFeedsHandler(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    void register() {
        server.route(PULSE, "POST", "/service/feed/retrieveRangeFeeds", this::rangeFeeds);
        server.route(PULSE, "POST", "/service/feed/getFeed", this::feed);
        server.route(PULSE, "POST", "/service/feed/retrieveClusterFeeds", this::clusterFeeds);
        server.route(PULSE, "POST", "/service/feed/retrieveHowFeeds", this::actNowFeeds);
        server.route(PULSE, "POST", "/service/feed/getUpdatedFeed", this::feed);
        server.route(PULSE, "POST", "/service/feed/retrieveFeedMsgDetails", this::feedDetails);
        server.route(PULSE, "POST", "/service/feed/updateFeed", this::updateFeed);
        server.route(PULSE, "POST", "/service/feed/retrieveFeedThread", this::feedThread);
        server.route(PULSE, "POST", "/service/messaging/getCommentList", this::commentList);
        server.route(PULSE, "POST", "/service/messaging/getCommentCodes", this::commentCodes);
        server.route(PULSE, "POST", "/service/messaging/addComment", this::addComment);
        server.route(PULSE, "POST", "/service/messaging/updateStatus", this::updateStatus);
        server.route(PULSE, "POST", "/service/messaging/closeComment", this::closeComment);
        server.route(PULSE, "POST", "/service/messaging/retrieveLatestComment", this::latestComments);
        // a form response's messages: the same store and shapes, the response (formTraceId) in place of the feed
        server.route(PULSE, "POST", "/service/formMessage/getCommentList", this::commentList);
        server.route(PULSE, "POST", "/service/formMessage/getCommentCodes", this::commentCodes);
        server.route(PULSE, "POST", "/service/formMessage/addComment", this::addComment);
        server.route(PULSE, "POST", "/service/formMessage/updateStatus", this::updateStatus);
        server.route(PULSE, "POST", "/service/formMessage/closeComment", this::closeComment);
        server.route(PULSE, "POST", "/service/broadcast/getBM", this::broadcasts);
        server.route(PULSE, null, "/appView/dvcImgProvider.jsp", this::broadcastFile);
        server.route(PULSE, null, "/appView/openAttachment.jsp", c -> fileSources.getOrDefault(c.param("fileSource", ""), this::messageFile).handle(c));
        server.route(PULSE, "POST", "/service/execute/getButtons", this::actionButtons);
        server.route(PULSE, "POST", "/service/actionBox/getButtons", this::actionButtons);
        server.route(PULSE, "POST", "/service/actionBox/takeAction", this::takeAction);
        server.route(PULSE, "POST", "/service/actionBox/getActionBox", this::actionBox);
        server.route(PULSE, "POST", "/service/eventPanel/getPanelList", this::panelList);
        server.route(PULSE, "POST", "/service/actionBox/getNextButtons", this::nextButtons);
        server.route(PULSE, "POST", "/service/actionBox/getForm", this::actionForm);
        server.route(PULSE, "GET", "/service/redirect/redirectUrl", this::surveyPage);
        server.route(PULSE, "POST", "/service/execute/getConfigs", this::helpConfigs);
        server.route(PULSE, "POST", "/service/empHelp/initiateConfig", this::initiateConfig);
        server.route(PULSE, "POST", "/rar/ras/bi/report", this::reportConfig);
    }

    /** A time as the app shows it (its default date-time form, Constants.DATE_TIME_12H_FORMAT). */
    static String shown(long millis) {
        return new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a", java.util.Locale.US).format(new java.util.Date(millis));
    }

    private JsonArray feeds() {
        return state.list("sp_feeds", "feeds");
    }

    /**
     * A feed as the app reads it (PulseFeed): the record without the server's own fields; threadFlag tells it has a history;
     * its description as a text ref {"type": "TEXT", "value": the text} (a "FILE" ref names a file on the server instead).
     */
    private static JsonObject view(JsonObject feed) {
        JsonObject o = feed.deepCopy();
        if (feed.has("feedDescription")) {
            o.addProperty("feedDescription", textRef(str(feed, "feedDescription")));
        }
        o.addProperty("threadFlag", feed.has("actions") && feed.getAsJsonArray("actions").size() > 0 ? 1 : 0);
        o.remove("comments");
        o.remove("actions");
        o.remove("actionToken");
        o.remove("panelIds");
        o.remove("actNow");
        o.remove("topBox");
        return o;
    }

    /** A feed's description as the app reads it: a text ref {"type": "TEXT", "value": text}. */
    static String textRef(String text) {
        JsonObject ref = new JsonObject();
        ref.addProperty("type", "TEXT");
        ref.addProperty("value", text);
        return ref.toString();
    }

    private JsonObject page(JsonArray list, long fetchTime) {
        JsonObject r = new JsonObject();
        r.add("feedDetails", list);
        r.addProperty("skipRecords", list.size());
        r.addProperty("lastFetchTime", fetchTime);
        return r;
    }

    /**
     * The top-level feeds of the store (storeId; a cluster's tasks come with retrieveClusterFeeds), newest
     * (txnDtm) first, pageSize at a time: after skipRecords when sent, else older than cutOffTime (the last
     * row's txnDtm) when not 0. The filter's status, priority, messageType and feedTypeId (project types)
     * (comma lists) and feedTitle (a part of the title) narrow the list.
     */
    private Reply rangeFeeds(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        String store = c.param("storeId", "");
        int skip = Integer.parseInt(c.param("skipRecords", "0"));
        long cutOff = c.param("skipRecords") == null ? Long.parseLong(c.param("cutOffTime", "0")) : 0;
        int pageSize = state.data("sp_feeds").get("pageSize").getAsInt();
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        synchronized (feeds()) {
            for (JsonElement e : feeds()) {
                JsonObject f = e.getAsJsonObject();
                if (store.equals(str(f, "unitId")) && "-1".equals(str(f, "clusterChildId")) && matches(c, f)
                        && (cutOff == 0 || f.get("txnDtm").getAsLong() < cutOff)) {
                    rows.add(f);
                }
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("txnDtm").getAsLong(), a.get("txnDtm").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject f : rows.subList(Math.min(skip, rows.size()), Math.min(skip + pageSize, rows.size()))) {
            list.add(view(f));
        }
        return SpStartHandler.ok(page(list, System.currentTimeMillis()));
    }

    /** Whether a feed passes the incoming filter's fields that the request carries. */
    private static boolean matches(Call c, JsonObject f) {
        for (String field : new String[] {"status", "priority", "messageType", "feedTypeId"}) {
            if (c.param(field, null) != null && !java.util.Arrays.asList(c.param(field).split(",")).contains(str(f, field))) {
                return false;
            }
        }
        return c.param("feedTitle", null) == null || str(f, "feedTitle").toLowerCase().contains(c.param("feedTitle").toLowerCase());
    }

    /** retrieveClusterFeeds: the tasks of a cluster (the feeds of clusterId other than its top row), or the calendar feed of that clusterId, in the filter's statuses. */
    private Reply clusterFeeds(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray list = views(f -> str(f, "clusterId").equals(c.param("clusterId", "")) && !"-1".equals(str(f, "clusterChildId")) && matches(c, f));
        JsonObject calendarFeed = state.find("sp_calendar", "calendarFeeds", "feedKey", c.param("clusterId"));
        if (calendarFeed != null && str(calendarFeed, "unitId").equals(c.param("storeId", "")) && matches(c, calendarFeed)) {
            list.add(SpCalendarHandler.view(calendarFeed)); // a calendar feed is a cluster of its own: clusterId its feedKey
        }
        return SpStartHandler.ok(page(list, System.currentTimeMillis()));
    }

    /** The views of the feeds that pass the test, in the seed's order. */
    private JsonArray views(java.util.function.Predicate<JsonObject> test) {
        JsonArray list = new JsonArray();
        synchronized (feeds()) {
            for (JsonElement e : feeds()) {
                JsonObject f = e.getAsJsonObject();
                if (test.test(f)) {
                    list.add(view(f));
                }
            }
        }
        return list;
    }

    /** retrieveHowFeeds: the Act Now list of the store (storeId): its feeds marked actNow, as howDetails. */
    private Reply actNowFeeds(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject r = new JsonObject();
        r.add("howDetails", views(f -> str(f, "unitId").equals(c.param("storeId", "")) && f.has("actNow") && f.get("actNow").getAsBoolean()));
        return SpStartHandler.ok(r);
    }

    private JsonObject find(String feedKey) {
        return state.find("sp_feeds", "feeds", "feedKey", feedKey);
    }

    /** getFeed, getUpdatedFeed: one feed by feedKey, as a one-row page. */
    private Reply feed(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        if (f == null) {
            return SpStartHandler.error("No feed " + c.param("feedKey"));
        }
        JsonArray list = new JsonArray();
        list.add(view(f));
        return SpStartHandler.ok(page(list, System.currentTimeMillis()));
    }

    /** retrieveFeedMsgDetails: the feed's how/why/info links and form trace. */
    private Reply feedDetails(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        if (f == null) {
            return SpStartHandler.error("No feed " + c.param("feedKey"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("attr_howUrl", str(f, "howUrl"));
        r.addProperty("attr_whyUrl", str(f, "whyUrl"));
        r.addProperty("attr_infoUrl", str(f, "infoUrl"));
        r.addProperty("formTraceId", str(f, "formTraceId"));
        return SpStartHandler.ok(r);
    }

    /** retrieveFeedThread: the actions taken on a feed, oldest first (who, which button, when). */
    private Reply feedThread(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        if (f == null) {
            return SpStartHandler.error("No feed " + c.param("feedKey"));
        }
        JsonArray threads = new JsonArray();
        synchronized (f) {
            int seq = 1;
            for (JsonElement e : f.has("actions") ? f.getAsJsonArray("actions") : new JsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject by = state.find("pulse", "users", "userId", str(a, "userId"));
                JsonObject button = state.find("sp_feeds", "actionButtons", "btnId", str(a, "btnId"));
                JsonObject t = new JsonObject();
                t.addProperty("userName", by == null ? str(a, "userId") : str(by, "firstName") + " " + str(by, "userName"));
                t.addProperty("actionSeq", String.valueOf(seq++));
                t.addProperty("result", button == null ? str(a, "btnId") : str(button, "btnName"));
                t.addProperty("creationTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(a.get("time").getAsLong())));
                threads.add(t);
            }
        }
        JsonObject r = new JsonObject();
        r.add("feedThreads", threads);
        r.addProperty("infoMsg", "");
        return SpStartHandler.ok(r);
    }

    /** updateFeed: sets the acknowledge flag or the status (read by the user) of a feed. */
    private Reply updateFeed(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return Reply.text(200, "ER");
        }
        JsonObject f = find(c.param("feedKey"));
        if (f == null) {
            return Reply.text(200, "ER");
        }
        synchronized (f) {
            if (c.param("acknowledgeFlag") != null) {
                f.addProperty("acknowledgeFlag", Integer.parseInt(c.param("acknowledgeFlag")));
            }
            if (c.param("status") != null) {
                f.addProperty("status", c.param("status"));
            }
            f.addProperty("lastUpdatedTime", shown(System.currentTimeMillis()));
        }
        return Reply.text(200, "OK");
    }

    // ---- messages ----

    /** The comments of a feed, made when missing. */
    private static JsonArray comments(JsonObject feed) {
        if (!feed.has("comments")) {
            feed.add("comments", new JsonArray());
        }
        return feed.getAsJsonArray("comments");
    }

    /** Whether a call is on a form response's messages (the formMessage routes). */
    private static boolean onForm(Call c) {
        return c.path.contains("/formMessage/");
    }

    /** The feed (feedKey) whose messages a call is about, or on the formMessage routes the form response (formTraceId). */
    private JsonObject holder(Call c, String feedKey, String formTraceId) {
        return onForm(c) ? state.find("sp_forms", "instances", "formTraceId", formTraceId) : find(feedKey);
    }

    /** Whether one of the feed's messages is addressed to this user (its assignUser). */
    private static boolean addressedTo(JsonObject feed, String userId) {
        for (JsonElement m : comments(feed)) {
            if (userId.equals(str(m.getAsJsonObject(), "assignUser"))) {
                return true;
            }
        }
        return false;
    }

    /** Unread: a comment of another user that this user has not read. */
    private static boolean unread(JsonObject comment, String userId) {
        if (userId.equals(str(comment, "userId"))) {
            return false;
        }
        for (JsonElement r : comment.has("readBy") ? comment.getAsJsonArray("readBy") : new JsonArray()) {
            if (r.getAsString().equals(userId)) {
                return false;
            }
        }
        return true;
    }

    /** A comment as the app reads it (Comment), for userId: other users' open messages may be replied to (showReply). */
    private static JsonObject commentView(JsonObject comment, String userId) {
        JsonObject o = comment.deepCopy();
        o.remove("readBy");
        o.remove("changedTime");
        String status = str(comment, "messageStatus");
        o.addProperty("showUnread", unread(comment, userId));
        o.addProperty("showReply", !userId.equals(str(comment, "userId")) && !"C".equalsIgnoreCase(status) && !"F".equalsIgnoreCase(status));
        return o;
    }

    /** When a comment was made or last changed (closed), in milliseconds. */
    private static long changed(JsonObject comment) {
        String t = comment.has("changedTime") ? str(comment, "changedTime") : str(comment, "creationTime");
        return t.isEmpty() ? 0 : Long.parseLong(t);
    }

    /**
     * getCommentList: with a feedKey, that feed's thread (commentDataList of comments); without, the
     * messaging list: the store's feeds that have messages (projectCriteria "A": only those holding a
     * message addressed to this user, its assignUser), with their unread counts (countData).
     */
    private Reply commentList(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        String userId = str(user, "userId");
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        if (c.param("feedKey") != null || onForm(c)) {
            JsonObject f = holder(c, c.param("feedKey"), c.param("formTraceId"));
            if (f == null) {
                return SpStartHandler.error("No feed or response " + c.param("feedKey", c.param("formTraceId")));
            }
            synchronized (f) {
                for (JsonElement e : comments(f)) {
                    list.add(commentView(e.getAsJsonObject(), userId));
                }
            }
            r.add("commentDataList", list);
            return SpStartHandler.ok(r);
        }
        JsonArray counts = new JsonArray();
        boolean addressed = "A".equals(c.param("projectCriteria"));
        synchronized (feeds()) {
            for (JsonElement e : feeds()) {
                JsonObject f = e.getAsJsonObject();
                if (!str(user, "unitId").equals(str(f, "unitId")) || comments(f).size() == 0
                        || addressed && !addressedTo(f, userId)) {
                    continue;
                }
                list.add(view(f));
                int n = 0;
                for (JsonElement m : comments(f)) {
                    n += unread(m.getAsJsonObject(), userId) ? 1 : 0;
                }
                JsonObject count = new JsonObject();
                count.addProperty("feedKey", str(f, "feedKey"));
                count.addProperty("clusterId", str(f, "clusterId"));
                count.addProperty("count", n);
                count.addProperty("unread", n > 0);
                counts.add(count);
            }
        }
        r.add("commentDataList", list);
        r.add("countData", counts);
        return SpStartHandler.ok(r);
    }

    /** getCommentCodes: the reasons and the recipients (the store, its departments) a message may have. */
    private Reply commentCodes(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject codes = new JsonObject();
        codes.add("Reason Code", state.data("sp_feeds").getAsJsonArray("reasonCodes").deepCopy());
        JsonArray sentTo = new JsonArray();
        JsonObject unit = state.find("pulse", "units", "unitId", str(user, "unitId"));
        if (unit != null) {
            for (JsonElement d : unit.getAsJsonArray("departments")) {
                JsonObject to = new JsonObject();
                to.addProperty("displayName", str(d.getAsJsonObject(), "deptName"));
                to.addProperty("value", str(unit, "unitId") + "|" + str(d.getAsJsonObject(), "deptId"));
                to.addProperty("UNIT", str(unit, "unitId"));
                to.addProperty("DEPT", str(d.getAsJsonObject(), "deptId"));
                to.addProperty("PROFILE", "-1");
                to.addProperty("USER", "");
                sentTo.add(to);
            }
        }
        codes.add("Sent To", sentTo);
        JsonObject r = new JsonObject();
        r.add("commentCodes", codes);
        return SpStartHandler.ok(r);
    }

    /**
     * The fields of a multipart/form-data body; a file part is kept as "file:" + its name, with its file name, and
     * "data:" + its name, with its bytes (one char a byte).
     */
    static Map<String, String> multipartFields(Call c) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = c.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : new String(c.bytes, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = utf8(part.substring(0, headEnd));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fields.put("file:" + m.group(1), file.group(1));
                fields.put("data:" + m.group(1), value);
                continue;
            }
            fields.put(m.group(1), utf8(value));
        }
        return fields;
    }

    /** Text read one char a byte, decoded as the UTF-8 it was sent in. */
    private static String utf8(String bytes) {
        return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String decode(String s) throws Exception {
        return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8.name());
    }

    /** addComment (multipart): a new message (or a reply, messageType R) on the feed. */
    private Reply addComment(Call c) throws Exception {
        Map<String, String> p = multipartFields(c);
        JsonObject user = null;
        State.Session s = state.session(SpStartHandler.SIDE, p.get("authToken"));
        if (s != null) {
            user = s.user;
        }
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = holder(c, p.get("feedKey"), p.get("formTraceId"));
        if (f == null) {
            return SpStartHandler.error("No feed or response " + p.getOrDefault("feedKey", p.get("formTraceId")));
        }
        if (decode(p.get("plainText")).trim().isEmpty()) {
            return SpStartHandler.error("The message is empty.");
        }
        String key = decode(p.get("keyDescription"));
        if (key.isEmpty()) { // a feed's message comes without it: From the sender's store and name, To the picked recipient or the sender replied to
            JsonObject names = new JsonObject(), unit = state.find("pulse", "units", "unitId", str(user, "unitId"));
            JsonObject parent = findComment(p.getOrDefault("msgParentId", "0").split(",")[0], false);
            names.addProperty("From", (unit == null ? "" : str(unit, "unitName")) + " - " + str(user, "userName"));
            names.addProperty("To", parent == null ? p.getOrDefault("assignText", "") : str(new JsonParser().parse(str(parent, "keyDescription")).getAsJsonObject(), "From"));
            key = names.toString();
        }
        JsonObject m = new JsonObject();
        synchronized (f) {
            JsonArray list = comments(f);
            int id = Integer.parseInt(str(f, onForm(c) ? "formTraceId" : "feedKey")) * 100 + list.size() + 1;
            m.addProperty("msgId", String.valueOf(id));
            String main = p.getOrDefault("msgMainId", "0");
            m.addProperty("msgMainId", "0".equals(main) ? String.valueOf(id) : main);
            m.addProperty("msgParentId", p.getOrDefault("msgParentId", "0"));
            m.addProperty("feedKey", onForm(c) ? "0" : str(f, "feedKey"));
            m.addProperty("clusterId", p.getOrDefault("clusterId", str(f, "clusterId")));
            m.addProperty("formTraceId", onForm(c) ? Long.parseLong(str(f, "formTraceId")) : 0);
            m.addProperty("userId", str(user, "userId"));
            m.addProperty("creatorId", str(user, "userId"));
            m.addProperty("profileId", str(user, "profileId"));
            m.addProperty("storeId", str(f, "unitId"));
            m.addProperty("domainId", p.getOrDefault("domainId", ""));
            m.addProperty("comment", decode(p.get("comment")));
            m.addProperty("plainComment", decode(p.get("plainText")));
            m.addProperty("link", p.getOrDefault("link", ""));
            m.addProperty("messageType", p.getOrDefault("messageType", "M"));
            m.addProperty("messageStatus", p.getOrDefault("messageStatus", "N"));
            m.addProperty("reasonCode", p.getOrDefault("reasonCode", ""));
            m.addProperty("reasonText", decode(p.get("reasonText")));
            m.addProperty("assignStore", p.getOrDefault("assignStore", ""));
            m.addProperty("assignDept", p.getOrDefault("assignDept", ""));
            m.addProperty("assignProfile", p.getOrDefault("assignProfile", ""));
            m.addProperty("assignUser", p.getOrDefault("assignUser", ""));
            m.addProperty("internal", p.getOrDefault("internal", ""));
            m.addProperty("keyDescription", key);
            m.addProperty("enableComment", true);
            JsonArray files = new JsonArray();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("file:")) {
                    messageFiles.put(id + "/" + e.getValue(), p.get("data:" + e.getKey().substring(5)).getBytes(StandardCharsets.ISO_8859_1));
                    JsonObject file = new JsonObject();
                    file.addProperty("fileName", e.getValue());
                    file.addProperty("displayName", e.getValue());
                    files.add(file);
                }
            }
            // the names of the attached files, as the thread reads them (a JSON array of fileName, displayName)
            m.addProperty("attachmentNames", files.size() == 0 ? "" : files.toString());
            m.addProperty("creationTime", String.valueOf(System.currentTimeMillis()));
            m.addProperty("displayDate", shown(System.currentTimeMillis()));
            m.add("readBy", new JsonArray());
            list.add(m);
            f.addProperty("lastUpdatedTime", shown(System.currentTimeMillis()));
        }
        return SpStartHandler.ok(new JsonPrimitive("Success"));
    }

    /** The message msgId of the feeds, or of the form responses (form). */
    private JsonObject findComment(String msgId, boolean form) {
        JsonArray holders = form ? state.list("sp_forms", "instances") : feeds();
        synchronized (holders) {
            for (JsonElement e : holders) {
                for (JsonElement m : comments(e.getAsJsonObject())) {
                    if (str(m.getAsJsonObject(), "msgId").equals(msgId)) {
                        return m.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /**
     * openAttachment.jsp: a file of the message fileKey (its msgId), as it was sent: fileSource COMMENT by its fileName,
     * FORM-COMMENT (a form response's message, which holds one file) by the message alone.
     */
    private Reply messageFile(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return Reply.text(401, "Your session has expired. Please log in again.");
        }
        JsonObject formMessage = "FORM-COMMENT".equals(c.param("fileSource")) ? findComment(c.param("fileKey", ""), true) : null;
        String name = formMessage == null || str(formMessage, "attachmentNames").isEmpty() ? c.param("fileName", "")
                : new com.google.gson.JsonParser().parse(str(formMessage, "attachmentNames")).getAsJsonArray().get(0).getAsJsonObject().get("fileName").getAsString();
        byte[] file = messageFiles.get(c.param("fileKey", "") + "/" + name);
        if (!"COMMENT".equals(c.param("fileSource")) && formMessage == null || file == null) {
            return Reply.text(404, "No file " + name);
        }
        return namedFile(name, file);
    }

    /** A file's bytes, typed by its name. */
    static Reply namedFile(String name, byte[] file) {
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        return Reply.file(type == null ? "application/octet-stream" : type, file);
    }

    /** updateStatus: the user has read the message msgId. */
    private Reply updateStatus(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        JsonObject m = findComment(c.param("msgId", ""), onForm(c));
        if (user == null || m == null) {
            return Reply.text(200, "ER");
        }
        synchronized (m) {
            if (unread(m, str(user, "userId"))) {
                m.getAsJsonArray("readBy").add(str(user, "userId"));
                // a form response's message is read as a whole: its status (N, new), which the app's unread mark follows
                if (onForm(c) && "N".equals(str(m, "messageStatus"))) {
                    m.addProperty("messageStatus", c.param("msgStatus", "R"));
                }
            }
        }
        return Reply.text(200, "OK");
    }

    /** closeComment: closes the conversation (status C) of msgId. */
    private Reply closeComment(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        JsonObject m = findComment(c.param("msgId", ""), onForm(c));
        if (user == null || m == null) {
            return Reply.text(200, "ER");
        }
        synchronized (m) {
            m.addProperty("messageStatus", c.param("status", "C"));
            m.addProperty("changedTime", String.valueOf(System.currentTimeMillis()));
        }
        return Reply.text(200, "OK|Success");
    }

    /** retrieveLatestComment: the store's messages created after fromTime, the feeds they are on, with the unread counts. */
    private Reply latestComments(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        // Messages made or changed since the client's fromTime, but never after what this session was last sent:
        // a first call (the app then sends its own current time) also brings what the session has not had yet.
        long now = System.currentTimeMillis();
        Long sent = latestSent.put(c.param("authToken", ""), now);
        long from = Math.min(Long.parseLong(c.param("fromTime", "0")), sent == null ? 0 : sent);
        JsonArray list = new JsonArray();
        JsonArray counts = new JsonArray();
        JsonArray projects = new JsonArray();
        synchronized (feeds()) {
            for (JsonElement e : feeds()) {
                JsonObject f = e.getAsJsonObject();
                if (!str(user, "unitId").equals(str(f, "unitId"))) {
                    continue;
                }
                int n = 0;
                boolean fresh = false;
                for (JsonElement m : comments(f)) {
                    JsonObject o = m.getAsJsonObject();
                    n += unread(o, str(user, "userId")) ? 1 : 0;
                    if (changed(o) >= from) {
                        list.add(commentView(o, str(user, "userId")));
                        fresh = true;
                    }
                }
                if (fresh) { // the feed these messages are on, as the messaging list shows it
                    projects.add(view(f));
                }
                if (n > 0) {
                    JsonObject count = new JsonObject();
                    count.addProperty("feedKey", str(f, "feedKey"));
                    count.addProperty("clusterId", str(f, "clusterId"));
                    count.addProperty("count", n);
                    count.addProperty("unread", true);
                    counts.add(count);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("commentDataList", list);
        r.add("countData", counts);
        r.add("projDataList", projects);
        r.addProperty("lastFetchTime", now);
        return SpStartHandler.ok(r);
    }

    // ---- broadcasts ----

    /** getBM: every broadcast message of the user's domain (public or not). */
    private Reply broadcasts(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("pulse", "broadcasts")) {
            if (str(e.getAsJsonObject(), "domainKey").equalsIgnoreCase(str(user, "domainKey"))) {
                list.add(e.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("broadcastMsgList", list);
        return SpStartHandler.ok(r);
    }

    /**
     * dvcImgProvider.jsp (fileSource BROADCAST): the file (fileKey) of a broadcast message of the user's domain, as a
     * download: a one-page PDF of its text (data/sp_feeds.json broadcastFiles).
     */
    private Reply broadcastFile(Call c) {
        JsonObject user = SpStartHandler.user(server, c);
        if (user == null) {
            return Reply.text(401, "Your session has expired. Please log in again.");
        }
        String key = c.param("fileKey", "");
        JsonObject file = state.find("sp_feeds", "broadcastFiles", "fileKey", key);
        boolean ofDomain = false;
        for (JsonElement e : state.list("pulse", "broadcasts")) {
            ofDomain |= str(e.getAsJsonObject(), "domainKey").equalsIgnoreCase(str(user, "domainKey"))
                    && str(e.getAsJsonObject(), "broadcastMsgDesc").contains("\"fileKey\":\"" + key + "\"");
        }
        if (!"BROADCAST".equals(c.param("fileSource")) || file == null || !ofDomain) {
            return Reply.text(404, "No file " + key);
        }
        String text = str(file, "text").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        return Reply.pdf(792, "BT /F1 14 Tf 72 720 Td (" + text + ") Tj ET")
                .header("Content-Disposition", "attachment; filename=\"" + str(file, "fileName") + "\"");
    }

    // ---- how do I ----

    /** getConfigs: the help entries of the product (productId), without their targets. */
    private Reply helpConfigs(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.list("sp_feeds", "helpConfigs")) {
            if (str(e.getAsJsonObject(), "productId").equals(c.param("productId", ""))) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.remove("url");
                list.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("empHelpConfigs", list);
        return SpStartHandler.ok(r);
    }

    /** initiateConfig: the URL-encoded target of a help entry, absolute ("OK|Success" when it only runs on the server). */
    private Reply initiateConfig(Call c) throws Exception {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject config = state.find("sp_feeds", "helpConfigs", "configId", c.param("configId"));
        if (config == null) {
            return SpStartHandler.error("No help entry " + c.param("configId"));
        }
        // A relative target gets this server's base address: the port changes each run, and native targets go to Retrofit as they are.
        String url = str(config, "url").startsWith("/") ? server.baseUrl() + str(config, "url") : str(config, "url");
        return SpStartHandler.ok(new JsonPrimitive(java.net.URLEncoder.encode(url, "UTF-8")));
    }

    /**
     * rar/ras/bi/report (a JSON body: authToken, module): the report folders of the module (RTM, SWA, Forms) as the
     * report screen reads them (ReportConfig, without the envelope); runUrl gets this server's base address.
     */
    private Reply reportConfig(Call c) {
        JsonObject body = c.json();
        if (state.session(SpStartHandler.SIDE, body.has("authToken") ? body.get("authToken").getAsString() : null) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject config = state.find("sp_feeds", "reportConfigs", "module", body.has("module") ? body.get("module").getAsString() : "");
        if (config == null) {
            return SpStartHandler.error("No reports");
        }
        JsonObject o = config.deepCopy();
        o.remove("module");
        o.addProperty("runUrl", server.baseUrl() + str(config, "runUrl"));
        return Reply.json(o);
    }

    // ---- action box ----

    /** getButtons: the action box of a feed (its topBox, else B1), under a fresh action token that takeAction must bring back. */
    private Reply actionButtons(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        if (f == null) {
            return SpStartHandler.error("No feed " + c.param("feedKey"));
        }
        String token = java.util.UUID.randomUUID().toString();
        synchronized (f) {
            f.addProperty("actionToken", token);
        }
        return SpStartHandler.ok(buttonBox(f.has("topBox") ? str(f, "topBox") : TOP_BOX, token));
    }

    private static final String TOP_BOX = "B1";

    /** The buttons of one box (boxId) as the app reads them (buttonArray, actionToken), without the server's own fields. */
    private JsonObject buttonBox(String boxId, String token) {
        JsonArray buttons = new JsonArray();
        for (JsonElement b : state.list("sp_feeds", "actionButtons")) {
            if (boxId.equals(str(b.getAsJsonObject(), "boxId"))) {
                JsonObject o = b.getAsJsonObject().deepCopy();
                for (String own : new String[] {"setsStatus", "nextBox", "form", "survey"}) {
                    o.remove(own);
                }
                buttons.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("buttonArray", buttons);
        r.addProperty("actionToken", token);
        return r;
    }

    /** getActionBox: the action box of a feed that allows actions, with its quick-action panel ids (paramSet). */
    private Reply actionBox(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        if (f == null || !f.has("enableAction") || !f.get("enableAction").getAsBoolean()) {
            return SpStartHandler.error("No action box for feed " + c.param("feedKey"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("paramSet", str(f, "panelIds"));
        return SpStartHandler.ok(r);
    }

    /** getPanelList: the quick-action panels named in boxPanelIds (comma list), for the feed. */
    private Reply panelList(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonArray panels = new JsonArray();
        for (String id : c.param("boxPanelIds", "").split(",")) {
            JsonObject panel = state.find("sp_feeds", "eventPanels", "panelId", id);
            if (panel != null) {
                panels.add(panel.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("feedKey", Integer.parseInt(c.param("feedKey", "0")));
        r.add("eventPanelList", panels);
        return SpStartHandler.ok(r);
    }

    /** The button btnId of a feed's open action box (actionToken), or null when the box is not the one opened last. */
    private JsonObject openButton(JsonObject feed, Call c) {
        synchronized (feed) {
            if (!str(feed, "actionToken").equals(c.param("actionToken", ""))) {
                return null;
            }
        }
        return state.find("sp_feeds", "actionButtons", "btnId", c.param("btnId"));
    }

    /** getNextButtons: the box a non-final button leads to (nextBox), under the same action token. */
    private Reply nextButtons(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        JsonObject button = f == null ? null : openButton(f, c);
        JsonObject r = new JsonObject();
        r.addProperty("status", "OK");
        if (button == null) {
            r.addProperty("responseString", "ER|The action box has changed; open it again.");
        } else {
            r.add("response", buttonBox(str(button, "nextBox"), c.param("actionToken")));
        }
        return Reply.json(r);
    }

    /** getForm: the input form (formArray) of a final button with input. */
    private Reply actionForm(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(c.param("feedKey"));
        JsonObject button = f == null ? null : openButton(f, c);
        if (button == null) {
            JsonObject r = new JsonObject();
            r.addProperty("status", "ER");
            r.addProperty("errorMsg", "The action box has changed; open it again.");
            return Reply.json(r);
        }
        JsonObject form = new JsonObject();
        form.add("formArray", button.has("form") ? button.getAsJsonArray("form").deepCopy() : new JsonArray());
        return SpStartHandler.ok(form);
    }

    /** redirectUrl (type AB_SURVEY; the session in the page's csrf header): the web survey (surveyId) an action box button sent the user to, as a page. */
    private Reply surveyPage(Call c) {
        if (SpStartHandler.user(server, c) == null) {
            return Reply.html(401, "<html><body>Your session has expired. Please log in again.</body></html>");
        }
        JsonObject survey = state.find("sp_feeds", "surveys", "surveyId", c.param("surveyId"));
        if (!"AB_SURVEY".equals(c.param("type")) || survey == null || find(c.param("feedKey")) == null) {
            return Reply.html(404, "<html><body>No such page.</body></html>");
        }
        StringBuilder page = new StringBuilder("<html><body><h3>").append(str(survey, "title")).append("</h3><form>");
        for (JsonElement q : survey.getAsJsonArray("questions")) {
            page.append("<p>").append(q.getAsString()).append("</p><input type=\"text\"/>");
        }
        return Reply.html(200, page.append("</form></body></html>").toString());
    }

    /** takeAction (multipart): the button's action on the feed: its status changes and the action is recorded. */
    private Reply takeAction(Call c) {
        Map<String, String> p = multipartFields(c);
        State.Session s = state.session(SpStartHandler.SIDE, p.get("authToken"));
        if (s == null) {
            return SpStartHandler.sessionExpired();
        }
        JsonObject f = find(p.get("feedKey"));
        JsonObject button = state.find("sp_feeds", "actionButtons", "btnId", p.get("btnId"));
        if (f == null || button == null) {
            return Reply.text(200, "ER|Unknown feed or action.");
        }
        synchronized (f) {
            if (!str(f, "actionToken").equals(p.get("actionToken"))) {
                return Reply.text(200, "ER|The action box has changed; open it again.");
            }
            f.remove("actionToken");
            if (!str(button, "setsStatus").isEmpty()) {
                f.addProperty("status", str(button, "setsStatus"));
            }
            JsonObject action = new JsonObject();
            action.addProperty("btnId", str(button, "btnId"));
            action.addProperty("userId", str(s.user, "userId"));
            action.addProperty("time", System.currentTimeMillis());
            JsonObject values = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("Form_")) {
                    values.addProperty(e.getKey().substring(5), e.getValue());
                }
            }
            action.add("values", values);
            if (!f.has("actions")) {
                f.add("actions", new JsonArray());
            }
            f.getAsJsonArray("actions").add(action);
            f.addProperty("lastUpdatedTime", shown(System.currentTimeMillis()));
        }
        // A survey button sends the user on to the web survey (the server's redirect page).
        if (button.has("survey")) {
            return SpStartHandler.ok(new JsonPrimitive("SURVEY|" + str(button, "survey") + "&feedKey=" + str(f, "feedKey")));
        }
        return SpStartHandler.ok(new JsonPrimitive("OK"));
    }
}
