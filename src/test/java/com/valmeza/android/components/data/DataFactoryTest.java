package com.valmeza.android.components.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.valmeza.android.storepulse.dao.CommentDao;
import com.valmeza.android.storepulse.dao.PulseFeedDao;
import com.valmeza.android.storepulse.dao.StoreDetailsDao;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.model2.CalendarFeedIndex;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model2.QuestionResponse;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.strings.data.ResourceStringData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Room database (DataFactory over its hand-written DAOs) on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataFactoryTest {
    /**
     * Taken from DataFactory.getInstance() before each test; tables that neither prepareAll nor
     * the deletes below empty keep earlier rows.
     */
    private DataFactory db;

    @Before
    public void empty() {
        db = DataFactory.getInstance();
        // prepareAll runs before the deletes; storeSelectionIsUpdatedByIdsAndCounted shows it
        // empties pulse feeds but keeps store details, so the store table is cleared by hand here.
        db.prepareAll();
        db.getStoreDetailsDao().deleteAll();
        db.getStringDao().deleteAll();
        db.getPulseDao().deleteAllCountData();
    }

    /** Every column of each table comes back with the value stored (a wrong bind or cursor index shows). */
    @Test
    public void eachTableGivesBackEveryColumnStored() throws Exception {
        // Seed 1 numbers the feed's fields 101, 102, … in field order, so a String field becomes
        // e.g. "feedTitle-1xx" and ints, longs and doubles get values no other column shares.
        PulseFeed feed = fill(new PulseFeed(), 1);
        feed.setPanelConfig("[]");
        db.getPulseDao().insertPulseFeed(feed);
        // The lookup uses key and source, so if either column were bound wrongly the row is not
        // found and assertColumns fails on its null check.
        assertColumns("pulseFeeds", feed, db.getPulseDao().findPulseFeedByKeyAndSource(feed.getFeedKey(), feed.getFeedSource()));

        Comment comment = fill(new Comment(), 2);
        db.getCommentDao().insert(comment);
        assertColumns("rspComment", comment, db.getCommentDao().find(comment.getClusterId(), comment.getMsgId(), comment.getFeedKey()));

        QuestionResponse answer = fill(new QuestionResponse(), 3);
        db.getQuestionResponseDao().insert(answer);
        assertColumns("questionResponse", answer, db.getQuestionResponseDao().findByQnId(answer.getQnId()));

        StoreDetail store = fill(new StoreDetail(), 4);
        db.getStoreDetailsDao().insert(Arrays.asList(store));
        assertColumns("storeDetails", store, db.getStoreDetailsDao().findByUnitId(store.getUnitId()));

        BroadcastMessage message = fill(new BroadcastMessage(), 5);
        db.getBroadcastMessageDao().insertAll(new ArrayList<>(Arrays.asList(message)));
        // Takes the first row, which is this message only while the table holds no other broadcast
        // message.
        assertColumns("broadcastMessage", message, db.getBroadcastMessageDao().getAll().get(0));

        LeadShipProject project = fill(new LeadShipProject(), 6);
        db.getLeadShipProjectDao().insertAll(Arrays.asList(project));
        assertColumns("leadShipProject", project, db.getLeadShipProjectDao().getByStartTime(project.startDateTime, "%").get(0));

        OrgLevel level = fill(new OrgLevel(), 7);
        db.getOrgLevelDao().insert(Arrays.asList(level));
        assertColumns("rspOrgLevel", level, db.getOrgLevelDao().findByDistributionAndProjectType(level.getDistributionId(), level.getProjectType()));

        FormModel form = fill(new FormModel(), 8);
        db.getFormModelDao().insert(form);
        assertColumns("formModels", form, db.getFormModelDao().findByTabModelAndTrace(form.getTabCode(), form.getModelId(), form.getFormTraceId()));

        WalkModel walk = fill(new WalkModel(), 9);
        db.getWalkModelDao().insert(walk);
        assertColumns("walkModels", walk, db.getWalkModelDao().findByKey(walk.getTabCode(), walk.getModelId(), walk.getFormTraceId()));

        SearchDataEntity found = fill(new SearchDataEntity(), 10);
        db.getSearchDao().insertSearchData(Arrays.asList(found));
        // Like the broadcast check, this relies on the inserted row being the first one returned.
        assertColumns("searchData", found, db.getSearchDao().getAllSearchData().get(0));

        UnreadCount count = fill(new UnreadCount(), 11);
        db.getPulseDao().insertCountData(Arrays.asList(count));
        assertColumns("countData", count, db.getPulseDao().getAllCountData().get(0));

        ResourceStringData text = fill(new ResourceStringData(), 12);
        db.getStringDao().insertAll(Arrays.asList(text));
        // String rows are checked by looking the value up under its key, not by assertColumns.
        assertEquals(text.getResourceValue(), db.getStringDao().getValue(text.getResourceKey()));
    }

    @Test
    public void feedsReplaceByKeyPageInTimeOrderAndListByCalendarDate() {
        PulseFeedDao dao = db.getPulseDao();
        List<PulseFeed> feeds = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Keys 100 to 104 get times 50 down to 46, so a higher key is an older feed.
            feeds.add(feed(String.valueOf(100 + i), 1, 50 - i));
        }
        // Key "-1" has the smallest time, making it the oldest row; the "valid" query below passes
        // over it.
        feeds.add(feed("-1", 1, 1));
        dao.insertPulseFeeds(feeds);
        PulseFeed retitled = feed("100", 1, 50);
        retitled.setFeedTitle("new title");
        // Reinserting key "100" with source 1 replaces the stored row, which is why the count
        // below stays at 6 and the new title is found.
        dao.insertPulseFeed(retitled);

        assertEquals(6, dao.getPulseFeedsBySource(1).size());
        assertEquals("new title", dao.findPulseFeedByKeyAndSource("100", 1).getFeedTitle());
        // In ascending time order the rows are -1 (1), 104 (46), 103 (47), 102 (48), 101 (49), 100
        // (50); skipping two and taking two gives 103, 102.
        assertEquals(Arrays.asList("103", "102"), keys(dao.getPulseFeedPageBySource(1, 2, 2)));
        // The oldest row is "-1", but the valid query skips it and returns the next oldest, 104.
        assertEquals("104", dao.getOldestValidPulseFeedBySource(1).getFeedKey());
        assertEquals("-1", dao.getOldestPulseFeedBySource(1).getFeedKey());

        db.getCalendarFeedIndexDao().insert(new CalendarFeedIndex("2026-12-15", 0, "101"));
        db.getCalendarFeedIndexDao().insert(new CalendarFeedIndex("2026-12-16", 0, "102"));
        // Only feed 101 is indexed under the first date with tab 0; 102 sits under another date,
        // so it is left out.
        assertEquals(Arrays.asList("101"), keys(dao.getPulseFeedsByDateAndTab("2026-12-15", 1, 0)));

        dao.deletePulseFeedByKey("101");
        // Every feed here has source 1, so deleting source 2 removes nothing and only the loss of
        // 101 changes the count to 5.
        dao.deletePulseFeedsBySource(2);
        assertNull(dao.findPulseFeedByKeyAndSource("101", 1));
        assertEquals(5, dao.getPulseFeedsBySource(1).size());
    }

    @Test
    public void storeSelectionIsUpdatedByIdsAndCounted() {
        StoreDetailsDao dao = db.getStoreDetailsDao();
        List<StoreDetail> stores = new ArrayList<>();
        for (String id : new String[]{"101", "102", "103"}) {
            StoreDetail s = new StoreDetail();
            s.setUnitId(id);
            s.setParentUnitId("10");
            s.setOrgLevel(3);
            stores.add(s);
        }
        dao.insert(stores);
        // Marks 101 and 103, leaving 102 as the only unselected store, which the next two asserts
        // check.
        dao.updateSelectedByUnitIds(true, Arrays.asList("101", "103"));
        assertEquals(2, dao.countSelected(true));
        assertEquals("102", dao.findBySelected(false).get(0).getUnitId());
        dao.updateSelected("101", false);
        // After 101 is cleared alone and then all are cleared, all three stores still exist under
        // parent 10 at level 3, with none selected.
        dao.updateAllSelected(false);
        assertEquals(3, dao.findByParentUnitIdAndOrgLevel("10", 3).size());
        assertEquals(0, dao.countSelected(true));

        db.getPulseDao().insertPulseFeed(feed("1", 1, 1));
        // A second prepareAll empties the feed just stored but leaves the three stores in place.
        db.prepareAll();
        assertTrue(db.getPulseDao().getPulseFeedsBySource(1).isEmpty());
        assertEquals(3, dao.findByOrgLevel(3).size());
    }

    @Test
    public void commentsThreadByParentAndCountOthersMessagesOfAStatus() {
        CommentDao dao = db.getCommentDao();
        dao.insertAll(Arrays.asList(comment(1, 0, "me", "U"), comment(2, 0, "other", "U"), comment(3, 1, "other", "U"),
                comment(4, 0, "other", "R")));
        // Messages 1, 2 and 4 have parent 0 and so are roots; 3 hangs under 1.
        assertEquals(Arrays.asList(1, 2, 4), msgIds(dao.findRootsByClusterId("c1")));
        assertEquals(Arrays.asList(3), msgIds(dao.findByClusterAndParentId("c1", 1)));
        // Of the status "U" messages, 1 is by "me" and 4 has status "R", so only 2 and 3 count.
        assertEquals(2, dao.countMessages("c1", "U", "me"));
        assertEquals(4, dao.countByClusterId("c1"));
        // Feed key 9 is the one every helper-built comment gets, so this finds and deletes message
        // 2.
        dao.delete(dao.find("c1", 2, 9));
        assertNull(dao.find("c1", 2, 9));
        dao.deleteByClusterId("c1");
        assertEquals(0, dao.countByClusterId("c1"));
    }

    private static PulseFeed feed(String key, int source, long txnTime) {
        PulseFeed f = new PulseFeed();
        f.setFeedKey(key);
        f.setFeedSource(source);
        f.setTxnTime(txnTime);
        return f;
    }

    /**
     * Every comment is put in cluster "c1" with feed key 9, its user also set as creator, and
     * insertion time equal to its id, so time order matches id order.
     */
    private static Comment comment(int msgId, int parent, String user, String status) {
        Comment c = new Comment();
        c.setClusterId("c1");
        c.setFeedKey(9);
        c.setMsgId(msgId);
        c.setMsgParentId(parent);
        c.setUserId(user);
        c.setCreatorId(user);
        c.setMessageStatus(status);
        c.setInsertionTime(msgId);
        return c;
    }

    private static List<String> keys(List<PulseFeed> feeds) {
        List<String> keys = new ArrayList<>();
        for (PulseFeed f : feeds) {
            keys.add(f.getFeedKey());
        }
        return keys;
    }

    private static List<Integer> msgIds(List<Comment> comments) {
        List<Integer> ids = new ArrayList<>();
        for (Comment c : comments) {
            ids.add(c.getMsgId());
        }
        return ids;
    }

    /** Gives every String, number and boolean field its own value (seeded so rows differ). */
    private static <T> T fill(T entity, int seed) throws IllegalAccessException {
        // n starts at seed × 100 and rises by one before each field, so seed 3 gives 301, 302, …;
        // longs become n × 1000 and doubles and floats n + 0.5.
        int n = seed * 100;
        for (Field f : fields(entity.getClass())) {
            Class<?> t = f.getType();
            n++;
            // Fields of other types, such as objects or lists, keep the values the constructor
            // gave them.
            if (t == String.class) {
                f.set(entity, f.getName() + "-" + n);
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, n);
            } else if (t == long.class || t == Long.class) {
                f.set(entity, n * 1000L);
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, true);
            } else if (t == double.class || t == Double.class) {
                f.set(entity, n + 0.5);
            } else if (t == float.class || t == Float.class) {
                f.set(entity, n + 0.5f);
            }
        }
        return entity;
    }

    /** Each field of the entity that has a column of its name holds the same value in both. */
    private void assertColumns(String table, Object expected, Object actual) throws IllegalAccessException {
        // A null row means the DAO lookup did not find what was inserted.
        assertNotNull(table + ": row not found", actual);
        Set<String> columns = new HashSet<>();
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query("PRAGMA table_info(`" + table + "`)")) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        }
        assertTrue(table + " has no columns", columns.size() > 1);
        for (Field f : fields(expected.getClass())) {
            if (columns.contains(f.getName())) {
                // Boxed values are compared with equals, so an int field read back as a different
                // number or a null fails here with the table and field named.
                assertEquals(table + "." + f.getName(), f.get(expected), f.get(actual));
            }
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> all = new ArrayList<>();
        // Walks up through superclasses short of Object, so columns declared on a base entity
        // class are filled and compared too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are skipped because they belong to no row, and synthetic fields
                // are skipped because they are not entity data.
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    // Opens private fields so that both fill and assertColumns can read and set
                    // them.
                    f.setAccessible(true);
                    all.add(f);
                }
            }
        }
        return all;
    }
}
