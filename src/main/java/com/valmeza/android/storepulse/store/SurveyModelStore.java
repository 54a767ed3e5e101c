/*
 * Loads and caches the walk and form lists behind each tab, with one store per tab key, and
 * reports refreshes to an optional listener. refresh starts a ParamsTask that calls loadWalks when
 * TabItem.isConductScheduleOrAct accepts the key, and loadForms otherwise. Each load reads the
 * WalkDao or FormDao cache by tab code and falls back to FormService when the cache is empty or
 * skipped, saving what comes back under the same tab code. Paging rests on the static fetchTimes
 * map, which every store shares: each load records its last item's cut-off and the server's
 * lastFetchTime, and the param builders send them on the next request.
 */
package com.valmeza.android.storepulse.store;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.entity.WalkSummary;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles SurveyModels
 */

public class SurveyModelStore {
    /**
     * One store per key, created by getInstance and never removed, so a key keeps the same store
     * and listener across calls.
     */
    private static HashMap<String, SurveyModelStore> instances;
    /**
     * Fetch times of every store, keyed by the model key, an underscore and the time name. A
     * missing entry reads as 0.
     */
    private static HashMap<String, Long> fetchTimes;

    private String modelKey;
    private SurveyModelListener listener;

    /**
     * onRefreshStarted runs on the caller of refresh. The other two run after the background load,
     * always with onRefreshFinished before onDataLoaded.
     */
    @UiThread
    public interface SurveyModelListener {
        void onRefreshStarted(boolean loadMore);

        void onDataLoaded(boolean loadMore, List<? extends Walk> data);

        void onRefreshFinished(boolean loadMore);
    }

    private SurveyModelStore() {
        if (instances == null) {
            instances = new HashMap<>();
        }
    }

    /**
     * Synchronized, so two callers with the same new key cannot create two stores. For example,
     * two calls with "tab-a" return the same object, keeping the first call's modelKey.
     */
    public static synchronized SurveyModelStore getInstance(String key) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        SurveyModelStore instance = instances.get(key);
        if (instance == null) {
            instance = new SurveyModelStore();
            instance.modelKey = key;
            instances.put(key, instance);
        }
        return instance;
    }

    /**
     * A store holds one listener; setting another replaces it, and the old one receives no further
     * callbacks.
     */
    public SurveyModelStore setListener(SurveyModelListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The lock covers only the start notice and the task submission. It is not held while the load
     * runs on ParamsTask.executor.
     */
    public void refresh(boolean loadMore) {
        synchronized (this) {
            if (listener != null) {
                listener.onRefreshStarted(loadMore);
            }

            // params[0] carries loadMore into the background run and back to the callbacks.
            new ParamsTask<Boolean, Void, List<? extends Walk>>() {

                @Override
                protected List<? extends Walk> doInBackground(Boolean... params) {
                    if (TabItem.isConductScheduleOrAct(modelKey)) {
                        return loadWalks(params[0]);
                    } else {
                        return loadForms(params[0]);
                    }
                }

                @Override
                protected void onPostExecuteWithParams(List<? extends Walk> walks, Boolean... params) {
                    super.onPostExecuteWithParams(walks, params);
                    // The listener field is read when the load ends. A listener set in the
                    // meantime receives the result, and one cleared in the meantime gets nothing.
                    // walks is null when the request failed.
                    if (listener != null) {
                        listener.onRefreshFinished(params[0]);
                        listener.onDataLoaded(params[0], walks);
                    }
                }
            }.executeOnExecutor(ParamsTask.executor, loadMore);
        }
    }

    /**
     * loadMore becomes doNotLoadCache, so a load-more skips the cache and asks the server for 20
     * records from the stored cut-off.
     */
    private List<? extends Walk> loadWalks(boolean loadMore) {
        return fetchWalks(false, loadMore);
    }

    /**
     * fromServer true asks for changes since lastFetchTime, because buildWalkParams receives it as
     * loadMore. Those results are returned without saving and leave cutOffTime untouched. With
     * fromServer false, fetched walks are saved and the cut-off moves to the last one. The method
     * returns null when the request fails or the response has no summary.
     */
    @WorkerThread
    public List<? extends Walk> fetchWalks(boolean fromServer, boolean doNotLoadCache) {
        List<? extends Walk> walkModels = null;

        // Load from cache unless a server fetch is requested or the cache is skipped
        if (!fromServer) {
            if (!doNotLoadCache) {
                // The key "tab-sw-act-on-template" is read from FormDao; every other key reads
                // WalkDao.
                if ("tab-sw-act-on-template".equals(modelKey)) {
                    walkModels = DataFactory.getInstance().getFormDao().getByTabCode(modelKey);
                } else {
                    walkModels = DataFactory.getInstance().getWalkDao().getByTabCode(modelKey);
                }
            }
        } else {
            // Seed the refresh key's last fetch time from the key without the "REFRESH_" prefix
            long lastFetchTime = getFetchTime(modelKey, "lastFetchTime");
            if (lastFetchTime == 0) {
                // Requires a key at least as long as the prefix, whose 8 characters are cut
                // without being checked; for example, "REFRESH_tab-a" seeds from "tab-a". A seed
                // of 0 is stored as well, so this lookup repeats on later calls until a real time
                // arrives.
                lastFetchTime = getFetchTime(modelKey.substring("REFRESH_".length()), "lastFetchTime");
                putFetchTime(modelKey, "lastFetchTime", lastFetchTime);
            }
        }
        if (StorePulseUtils.isEmptyList(walkModels)) {
            FormService service = ApiClient.createService(ValmezaApplication.getInstance(),
                    FormService.class, WalkResponse.class, StorePulseUtils.getServerUrl(ValmezaApplication.getInstance()));
            WalkResponse response = null;
            try {
                // The non-short-circuit & evaluates getTemplateTabMode even when the first test
                // fails. "feedForm" requires both a key that isNotConductOrSchedule accepts and
                // template mode "C".
                String entityTye = TabItem.isNotConductOrSchedule(modelKey) & "C".equals(TabItem.getTemplateTabMode(modelKey)) ?
                        "feedForm" :
                        "walk";
                String actionType;
                if (TabItem.isNotConductOrSchedule(modelKey)) {
                    actionType = "R".equals(TabItem.getTemplateTabMode(modelKey)) ? "retrieveActOnWalk" : "retrieveActOnForm";
                } else {
                    actionType = TabItem.isScheduleTab(modelKey) ? "retrieveScheduleWalk" : "retrieveWalk";
                }
                // Building the params also sits inside the try, so any failure leaves response
                // null and the method returns null.
                response = service.retrieveWalks(entityTye, actionType, buildWalkParams(fromServer));
            } catch (Exception e) {
                AppLogger.logError("SurveyModelStore", e);
            }
            if (response != null && response.getWalkSummary() != null) {
                WalkSummary summary = response.getWalkSummary();
                if (summary != null) {
                    // lastFetchTime is stored on every response with a summary, including
                    // fromServer ones, so the next latest-changes request starts from this point.
                    putFetchTime(modelKey, "lastFetchTime", summary.getLastFetchTime());
                    ArrayList<Walk> walkSummary = summary.getWalks();
                    // A server refresh is returned without caching, and an empty page keeps the
                    // previous cut-off.
                    if (!fromServer && !StorePulseUtils.isEmptyList((List) walkSummary)) {
                        putFetchTime(modelKey, "cutOffTime", getCutOffTime(walkSummary.get(walkSummary.size() - 1)));
                        ArrayList<WalkModel> storeWalks = new ArrayList<>();
                        ArrayList<FormModel> storeForms = new ArrayList<>();
                        for (int i = 0; i < walkSummary.size(); i++) {
                            Walk walk = walkSummary.get(i);
                            walk.setTabCode(modelKey);
                            // Elements must be WalkModel or FormModel, since anything else fails
                            // the FormModel cast, outside the try. The tab code set above is what
                            // lets getByTabCode find these rows on the next cached load.
                            if (walk instanceof WalkModel) {
                                storeWalks.add((WalkModel) walk);
                            } else {
                                storeForms.add((FormModel) walk);
                            }
                        }
                        if (!StorePulseUtils.isEmptyList((List) storeWalks)) {
                            DataFactory.getInstance().getWalkDao().saveAll(storeWalks);
                        }
                        if (!StorePulseUtils.isEmptyList((List) storeForms)) {
                            DataFactory.getInstance().getFormDao().saveAll(storeForms);
                        }
                    }
                    // Returned as the server sent it, possibly empty.
                    return walkSummary;
                }
            }
        } else {
            // Apply Cut Off time
            putFetchTime(modelKey, "cutOffTime", getCutOffTime(walkModels.get(walkModels.size() - 1)));
            // A cached load also moves the cut-off to its last entry, so the next load-more
            // request sends that entry's cut-off.
            return walkModels;
        }
        return null;
    }

    /**
     * loadMore true skips the cache and requests the next 20 forms from the stored cut-off;
     * otherwise the tab's cached forms are returned when present. Fetched forms get comment marks,
     * the tab code and a new cut-off, and are saved. The method returns null when the request
     * fails or has no summary.
     */
    @WorkerThread
    private List<? extends Walk> loadForms(boolean loadMore) {
        List<? extends Walk> formModels = null;
        if (!loadMore) { // Load from cache if not refresh
            formModels = DataFactory.getInstance().getFormDao().getByTabCode(modelKey);
        }
        if (StorePulseUtils.isEmptyList(formModels)) {
            FormService service = ApiClient.createService(ValmezaApplication.getInstance(),
                    FormService.class, WalkResponse.class, StorePulseUtils.getServerUrl(ValmezaApplication.getInstance()));
            WalkResponse response = null;
            try {
                response = service.retrieveForm(TabItem.isActCreateOrSubmit(modelKey) ? "retrieveActOnForm" : "retrieveForm",
                        buildFormParams());
            } catch (Exception e) {
                AppLogger.logError("SurveyModelStore", e);
            }
            if (response != null && response.getWalkSummary() != null) {
                WalkSummary summary = response.getWalkSummary();
                if (summary != null) {
                    putFetchTime(modelKey, "lastFetchTime", summary.getLastFetchTime());

                    ArrayList<Walk> walkSummary = summary.getWalks();
                    List<Comment> comments = summary.getComments();
                    // Marks each form with the message id of every status-"N" comment another user
                    // wrote on it. A comment matches when its formTraceId equals the form's id
                    // parsed as a long, and a non-numeric form id throws here, outside the try.
                    // Example: form "42" with such a comment on trace 42 and message id 7 gets
                    // select("7"). Each form is checked against every comment.
                    if (!StorePulseUtils.isEmptyList((List) walkSummary) && !StorePulseUtils.isEmptyList(comments)) {
                        for (int i = 0; i < walkSummary.size(); i++) {
                            for (int j = 0; j < comments.size(); j++) {
                                if (Long.parseLong(walkSummary.get(i).getFormTraceId()) == comments.get(j).getFormTraceId()) {
                                    if (!StorePulseUtils.getUserId().equals(comments.get(j).getUserId())) {
                                        if ("N".equals(comments.get(j).getMessageStatus())) {
                                            walkSummary.get(i).select("" + comments.get(j).getMsgMainId());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!StorePulseUtils.isEmptyList((List) walkSummary)) {
                        // Apply Cut Off time
                        putFetchTime(modelKey, "cutOffTime", getCutOffTime(walkSummary.get(walkSummary.size() - 1)));
                        // Every element is cast to FormModel before the save.
                        ArrayList<FormModel> models = new ArrayList<>();
                        for (int i = 0; i < walkSummary.size(); i++) {
                            Walk walk = walkSummary.get(i);
                            walk.setTabCode(modelKey);
                            models.add((FormModel) walk);
                        }
                        DataFactory.getInstance().getFormDao().saveAll(models);
                    }
                    return walkSummary;
                }
            }
        } else {
            // Apply Cut Off time
            putFetchTime(modelKey, "cutOffTime", getCutOffTime(formModels.get(formModels.size() - 1)));
            return formModels;
        }
        return null;
    }

    /**
     * Build params for walks request
     */
    private HashMap<String, String> buildWalkParams(boolean loadMore) {
        // Its loadMore argument receives fetchWalks' fromServer, so true means a latest-changes
        // request. The query combines identity values, the stored fetch times and the tab's
        // FilterState.
        ValmezaApplication app = ValmezaApplication.getInstance();
        FilterState filterState = FilterState.getState(modelKey);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(app));
        params.put("userId", StorePulseUtils.getUserId());
        params.put("profileId", StorePulseUtils.getProfileId());
        params.put("departmentId", StorePulseUtils.getDeptId());
        params.put("storeId", StorePulseUtils.getUnitId());
        params.put("unitId", StorePulseUtils.getUnitId());
        params.put("cutOffTime", String.valueOf(SurveyModelStore.getFetchTime(modelKey, "cutOffTime")));
        params.put("noOfRecords", "20");

        // Example: with loadMore false and a stored cut-off of 500, the request carries cutOffTime
        // "500" and noOfRecords "20". With loadMore true both are "0", and latestFetch and
        // lastFetch are added at the end.
        if (loadMore) {
            params.put("noOfRecords", String.valueOf(0));
            params.put("cutOffTime", String.valueOf(0));
        } else {
            params.put("cutOffTime", String.valueOf(SurveyModelStore.getFetchTime(modelKey, "cutOffTime")));
            params.put("noOfRecords", "20");
        }
        // Sort by walk start date or by creation time, depending on the tab
        String sortByValue = "creationTime";
        // Example: a key that isScheduleTab accepts and isNotConductOrSchedule rejects sorts by
        // creationTime, while a key both reject sorts by walkStartDate.
        if ((TabItem.isNotConductOrSchedule(modelKey) && "R".equals(TabItem.getTemplateTabMode(modelKey))) ||
                !TabItem.isNotConductOrSchedule(modelKey) && !TabItem.isScheduleTab(modelKey)) {
            sortByValue = "walkStartDate";
        }
        params.put("sortBy", sortByValue);
        params.put("sortOrder", "D");
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("authToken", StorePulseUtils.getAuthToken(app));
        if (TabItem.isNotConductOrSchedule(modelKey)) {
            params.put("txnCategory", TabItem.getTemplateTabMode(modelKey));
            params.put("timeZone", StorePulseUtils.getTimeZone());
            params.put("modelType", "W");
        } else {
            params.put("claimFlag", "N");
            params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
        }
        // Filter values are sent only while the tab's FilterState is active, and each only when
        // set. For example, an active filter with just a type value adds description, plus
        // viewType for keys that isNotConductOrSchedule rejects.
        if (filterState.isActive()) {
            if (!TextUtils.isEmpty(filterState.statusValue)) {
                params.put("title", filterState.statusValue);
            }
            if (!TabItem.isNotConductOrSchedule(modelKey)) {
                params.put("viewType", filterState.label);
            }
            if (!TextUtils.isEmpty(filterState.typeValue)) {
                params.put("description", filterState.typeValue);
            }
            if (filterState.option != null) {
                params.put("walkType", filterState.option.getModelId());
            }
            if (filterState.fromDate != null) {
                // Dates are sent as yyyyMMdd in the US locale; if formatting throws, the Date's
                // toString() is sent instead.
                try {
                    params.put("startDate", dateFormat.format(filterState.fromDate));
                } catch (Exception e) {
                    AppLogger.logError("SurveyModelStore", e);
                    params.put("startDate", filterState.fromDate.toString());
                }
            }
            if (filterState.toDate != null) {
                try {
                    params.put("endDate", dateFormat.format(filterState.toDate));
                } catch (Exception e) {
                    AppLogger.logError("SurveyModelStore", e);
                    params.put("endDate", filterState.toDate.toString());
                }
            }
            if (filterState.items != null) {
                String values = StorePulseUtils.joinItemNames(filterState.items);
                if (!TextUtils.isEmpty(values)) {
                    params.put("status", values);
                }
            }
        }
        // A latest-changes request adds the stored lastFetchTime, which fetchWalks seeds for a
        // refresh key from its base key.
        if (loadMore) {
            params.put("latestFetch", Constants.FLAG_YES);
            params.put("lastFetch", String.valueOf(getFetchTime(modelKey, "lastFetchTime")));
        }
        return params;
    }

    /**
     * Build params for forms request
     */
    private HashMap<String, String> buildFormParams() {
        // Unlike buildWalkParams, this always sends the stored cut-off and a page size of 20. It
        // adds unitId only for keys that isActCreateOrSubmit accepts.
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(ValmezaApplication.getInstance()));
        params.put("authToken", StorePulseUtils.getAuthToken(ValmezaApplication.getInstance()));
        params.put("timeZone", StorePulseUtils.getTimeZone());
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("txnCategory", TabItem.getCreatedTabMode(modelKey));
        params.put("noOfRecord", "20");
        params.put("sortBy", "creationTime");
        params.put("sortOrder", "D");
        params.put("cutOffTime", String.valueOf(getFetchTime(modelKey, "cutOffTime")));
        params.put("userId", StorePulseUtils.getUserId());
        params.put("tabId", String.valueOf(TabItem.getTabSortOrder(modelKey)));
        params.put("storeId", StorePulseUtils.getUnitId());
        params.put("profileId", StorePulseUtils.getProfileId());
        params.put("departmentId", StorePulseUtils.getDeptId());
        if (TabItem.isActCreateOrSubmit(modelKey)) {
            params.put("unitId", StorePulseUtils.getUnitId());
        }

        // An active filter maps the status value to modelName, the type value to modelDescription
        // and the joined item names to status, each only when non-empty.
        FilterState filterState = FilterState.getState(modelKey);
        if (filterState.isActive()) {
            if (!TextUtils.isEmpty(filterState.statusValue)) {
                params.put("modelName", filterState.statusValue);
            }
            if (!TextUtils.isEmpty(filterState.typeValue)) {
                params.put("modelDescription", filterState.typeValue);
            }
            if (filterState.items != null) {
                String values = StorePulseUtils.joinItemNames(filterState.items);
                if (!TextUtils.isEmpty(values)) {
                    params.put("status", values);
                }
            }
        }
        return params;
    }

    /**
     * Static and synchronized on the class, so the loads of all stores share one lock. For
     * example, putFetchTime("tab-a", "cutOffTime", 500) stores 500 under "tab-a_cutOffTime",
     * replacing any earlier value.
     */
    public static synchronized void putFetchTime(String key, String time, long value) {
        if (fetchTimes == null) {
            fetchTimes = new HashMap<>();
        }
        fetchTimes.put(key + "_" + time, value);
    }

    /**
     * Returns 0 both when nothing was stored and when the map was never created, so a first
     * request sends cut-off 0.
     */
    public static synchronized long getFetchTime(String key, String time) {
        if (fetchTimes != null) {
            Long value = fetchTimes.get(key + "_" + time);
            if (value != null) {
                return value;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Get cut off time
     *
     * @param walk WalkModel or FormModel
     * @return cut off time
     */
    private long getCutOffTime(Walk walk) {
        // A FormModel supplies its lastFetchTime and a WalkModel its cut-off time; any other type,
        // or null, yields 0.
        long cutOffTime = 0;
        if (walk instanceof FormModel) {
            cutOffTime = ((FormModel) walk).getLastFetchTime();
        } else {
            if (walk instanceof WalkModel) {
                cutOffTime = ((WalkModel) walk).getCutOffTime();
            }
        }
        return cutOffTime;
    }
}
