/*
 * Room database holding the app's local tables for sixteen entity types, encrypted through
 * SafeRoom's SafeHelperFactory. getInstance builds one shared instance lazily under the class
 * lock. Callers reach each table through the abstract DAO getters or through the alias getters
 * that forward to them. Main-thread queries are allowed, and an upgrade without a migration drops
 * and recreates the tables. prepareAll empties most tables in one pass.
 */
package com.valmeza.android.components.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.dao.BroadcastMessageDao;
import com.valmeza.android.storepulse.dao.CalendarFeedIndexDao;
import com.valmeza.android.storepulse.dao.CommentDao;
import com.valmeza.android.storepulse.dao.FormModelDao;
import com.valmeza.android.storepulse.dao.LeadShipProjectDao;
import com.valmeza.android.storepulse.dao.OrgLevelDao;
import com.valmeza.android.storepulse.dao.PulseFeedDao;
import com.valmeza.android.storepulse.dao.QuestionResponseDao;
import com.valmeza.android.storepulse.dao.SearchDao;
import com.valmeza.android.storepulse.dao.StoreDetailsDao;
import com.valmeza.android.storepulse.dao.WalkModelDao;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.model2.CalendarFeedIndex;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model2.QuestionResponse;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.project.dao.DocumentDao;
import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentNavigator;
import com.valmeza.android.storepulse.strings.data.ResourceStringData;
import com.valmeza.android.storepulse.strings.data.StringDao;

/**
 * With no migrations added, a version bump drops and recreates every table listed here,
 * StoreDetail and ResourceStringData included, through fallbackToDestructiveMigration.
 */
@Database(entities = {PulseFeed.class, CalendarFeedIndex.class,
        QuestionResponse.class, LeadShipProject.class, StoreDetail.class, SearchDataEntity.class, BroadcastMessage.class,
        UnreadCount.class, Comment.class, FormModel.class, WalkModel.class, OrgLevel.class,
        DocumentCategory.class, DocumentNavigator.class, DocumentFile.class, ResourceStringData.class}, version = 4)
public abstract class DataFactory extends RoomDatabase {
    // Written only inside the synchronized getInstance, so concurrent first calls build a single
    // database.
    private static DataFactory instance;

    // Encrypted database whose passphrase comes from the string resources.
    public static synchronized DataFactory getInstance() {
        if (instance == null) {
            // Built on the application context so the singleton holds no activity. The file name
            // and the passphrase both come from string resources, and the passphrase is passed as
            // a char array, so the existing file opens only with that same passphrase string.
            instance = Room.databaseBuilder(ValmezaApplication.getInstance().getApplicationContext(),
                    DataFactory.class, ValmezaApplication.getInstance().getString(R.string.mwconfig_db_name)).
                    openHelperFactory(new com.commonsware.cwac.saferoom.SafeHelperFactory(ValmezaApplication.getInstance()
                            .getString(R.string.mwconfig_db_cipher).toCharArray())).
                    allowMainThreadQueries().fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    // Room generates the bodies of these abstract DAO getters.
    public abstract PulseFeedDao getPulseDao();

    public abstract QuestionResponseDao getQuestionResponseDao();

    public abstract LeadShipProjectDao getLeadShipProjectDao();

    public abstract StoreDetailsDao getStoreDetailsDao();

    public abstract BroadcastMessageDao getBroadcastMessageDao();

    public abstract CalendarFeedIndexDao getCalendarFeedIndexDao();

    public abstract SearchDao getSearchDao();

    public abstract CommentDao getCommentDao();

    public abstract WalkModelDao getWalkModelDao();

    public abstract FormModelDao getFormModelDao();

    public abstract DocumentDao getDocumentDao();

    public abstract OrgLevelDao getOrgLevelDao();

    public abstract StringDao getStringDao();

    // This getter and the ones below are aliases that forward to the abstract getters, so they
    // return the same DAOs under other names.
    public LeadShipProjectDao getProjectDao() {
        return getLeadShipProjectDao();
    }

    /**
     * The stores of the signed-in user, cleared before another user's details are loaded.
     */
    public StoreDetailsDao getUserDao() {
        return getStoreDetailsDao();
    }

    public CalendarFeedIndexDao getCacheDao() {
        return getCalendarFeedIndexDao();
    }

    public SearchDao getSearchDataDao() {
        return getSearchDao();
    }

    public WalkModelDao getWalkDao() {
        return getWalkModelDao();
    }

    public FormModelDao getFormDao() {
        return getFormModelDao();
    }

    public StringDao getResourceDao() {
        return getStringDao();
    }

    // Clears the cached tables. StoreDetailsDao and StringDao are not called, so those tables
    // keep their rows.
    public void prepareAll() {
        // Runs on the calling thread as separate deletes with no enclosing transaction, so an
        // exception partway leaves the earlier tables already emptied.
        getPulseDao().deleteAllPulseFeeds();
        getQuestionResponseDao().deleteAll();
        getLeadShipProjectDao().deleteAll();
        getBroadcastMessageDao().deleteAll();
        getCalendarFeedIndexDao().deleteAll();
        getCommentDao().deleteAll();
        getSearchDao().deleteAllSearchData();
        getWalkModelDao().deleteAll();
        getFormModelDao().deleteAll();
        getOrgLevelDao().deleteAll();
        // The document tables are cleared by three DocumentDao calls in a row.
        getDocumentDao().deleteNavigators();
        getDocumentDao().deleteCategories();
        getDocumentDao().deleteModels();
    }
}
