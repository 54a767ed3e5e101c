/*
 * Wraps the store-details DAO to read, count and update store selection, and syncs the store list
 * from the server. Static and instance methods alike go straight to DataFactory's DAO. Each list
 * read replaces a null or empty result with a new empty list. syncUnits always clears the stored
 * stores first, and only with smart-search permission does it request unit data and save the
 * parsed StoreDetailsList. Because the request and the parsing run in the caller, syncUnits
 * returns only after the network call and the save have finished.
 */
package com.valmeza.android.storepulse.project.search2;

import android.content.Context;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.SmartSearchService;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.project.model.StoreDetailsList;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StoreRepository {

    private static final String LOG_TAG = "StoreRepository";

    /**
     * Never returns null; loadStoresByType and loadStoresByKey follow the same rule.
     */
    public static List<StoreDetail> loadStores(boolean isActive) {
        List<StoreDetail> results = DataFactory.getInstance().getStoreDetailsDao().getStores(isActive);
        if (StorePulseUtils.isEmptyList(results)) {
            results = new ArrayList<>();
        }
        return results;
    }

    public static void updateStore(String store, boolean selected) {
        DataFactory.getInstance().getStoreDetailsDao().updateStore(store, selected);
    }

    public static boolean isStoreActive(String store) {
        StoreDetail details = DataFactory.getInstance().getStoreDetailsDao().getStore(store);
        // Unknown stores count as inactive: a missing row gives false, just as an unselected one
        // does.
        return details != null && details.isSelected();
    }


    public void syncUnits(final Context context) {
        if (PermissionStore.getInstance().hasSmartSearch()) {
            // The clear happens before the request, so if the request or the parsing fails, the
            // table is left empty.
            clearStores();
            final SmartSearchService service = ApiClient.createStringService(context, SmartSearchService.class, StorePulseUtils.getServerUrl(context));
            // These five entries make up the whole request; the ids, token and language are read
            // from StorePulseUtils when syncUnits runs.
            final HashMap<String, String> params = new HashMap<>(0);
            params.put("domainId", StorePulseUtils.getDomainId(context));
            params.put("unitId", StorePulseUtils.getUnitId());
            params.put("type", "C");
            params.put("authToken", StorePulseUtils.getAuthToken(context));
            params.put("langCode", StorePulseUtils.getLangCode());
            
			// run() executes the work on the calling thread
			new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    try {
                        // A failed call is logged and leaves result null, which skips parsing.
                        result = service.getUnitIds(params);
                    } catch (Exception e) {
                    	 AppLogger.logError(LOG_TAG, e);
                    }

                    if (!StorePulseUtils.isEmptyString(result)) {
                        try {
                            JSONObject object=new JSONObject(result);
                            // Stores are saved only when status equals Constants.STATUS_OK and
                            // response holds unitData. unitData is read with getString and then
                            // parsed by Gson into a StoreDetailsList.
                            if(object.has("status")&& Constants.STATUS_OK.equals(object.getString("status"))&&object.has("response")
                            &&object.getJSONObject("response").has("unitData")){
                                String unitData=object.getJSONObject("response").getString("unitData");
                                StoreDetailsList list= StorePulseUtils.createGson().fromJson(unitData, StoreDetailsList.class);
                                // An absent or empty storeDetails list saves nothing, so the table
                                // stays empty after the earlier clear.
                                if(list!=null&&!StorePulseUtils.isEmptyList(list.getStoreDetails())){
                                    DataFactory.getInstance().getStoreDetailsDao().saveStores(list.getStoreDetails());
                                }
                            }
                        } catch (Exception e) {
                        	 // JSON and Gson errors are logged here and never reach the caller.
                        	 AppLogger.logError(LOG_TAG, e);
                        }
                    }

                }
            }).run();
        } else {
            // Without the permission, the stored stores are only cleared and nothing is fetched.
            clearStores();
        }
    }

    public List<StoreDetail> loadStoresByType(int type) {
        List<StoreDetail> results = DataFactory.getInstance().getStoreDetailsDao().getStoresByType(type);
        if (StorePulseUtils.isEmptyList(results)) {
            results = new ArrayList<>();
        }
        return results;
    }

    /**
     * Returns 0 when the DAO throws, so a failure looks the same as having no stores.
     */
    public static long countStores(boolean selectedOnly) {
        try {
            return DataFactory.getInstance().getStoreDetailsDao().countStores(selectedOnly);
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, e);
            return 0;
        }
    }

    public List<StoreDetail> loadStoresByKey(String storeKey, int type) {
        List<StoreDetail> results = DataFactory.getInstance().getStoreDetailsDao().getStoresByKey(storeKey, type);
        if (StorePulseUtils.isEmptyList(results)) {
            results = new ArrayList<>();
        }
        return results;
    }

    public void setAllSelected(boolean selected) {
        DataFactory.getInstance().getStoreDetailsDao().updateAllSelected(selected);
    }

    public void saveSelectedStores(boolean selected, List<String> selectedStores) {
        DataFactory.getInstance().getStoreDetailsDao().saveSelectedStores(selected, selectedStores);
    }


    private void clearStores() {
        DataFactory.getInstance().getStoreDetailsDao().clearStores();
    }

}
