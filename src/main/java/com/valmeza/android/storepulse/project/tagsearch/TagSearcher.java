package com.valmeza.android.storepulse.project.tagsearch;

import android.text.TextUtils;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.dataservices.SmartSearchService;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

public class TagSearcher {
    private static TagSearcher instance;
    private TagSearchCallback callback;
    private ParamsTask<String,Void,String[]> searchTask;

    public static TagSearcher getInstance() {
        if (instance == null)
            instance = new TagSearcher();
        return instance;
    }

    private TagSearcher() {
    }

    public void search(String query, TagSearchCallback callback) {
        try {
            if (searchTask != null)
                searchTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.callback = callback;
            this.searchTask = new ParamsTask<String, Void, String[]>() {
                @Override
                protected void onPostExecute(String[] strings) {
                    deliverResult(strings);
                }

                @Override
                protected String[] doInBackground(String... params) {
                    SmartSearchService searchService = ApiClient.createStringService(ValmezaApplication.getInstance(), SmartSearchService.class, StorePulseUtils.getServerUrl(ValmezaApplication.getInstance()));
                    HashMap<String, String> queryMap = new HashMap<>();
                    queryMap.put("domainId", StorePulseUtils.getDomainId(ValmezaApplication.getInstance()));
                    queryMap.put("moduleId", "MYWORK");
                    queryMap.put("matchTag", params[0]);
                    queryMap.put("authToken", StorePulseUtils.getAuthToken(ValmezaApplication.getInstance()));
                    String result;
                    try {
                        result = searchService.fetchAllMatchingTags(queryMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new String[0];
                    }
                    // Response has the form OK|<tags separated by the 0x06 control character>;
                    // "OK|" (no match) keeps its empty tag part
                    if (!TextUtils.isEmpty(result) && result.startsWith("OK")) {
                        String[] results = result.trim().split("\\|", -1);
                        return results[1].split("\\u0006");
                    }
                    return new String[0];
                }

                protected void deliverResult(String[] strings) {
                    super.onPostExecute(strings);
                    if (TagSearcher.this.callback != null)
                        TagSearcher.this.callback.onResults(strings);
                }
            };
            searchTask.executeOn(ParamsTask.DEFAULT_EXECUTOR, query);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface TagSearchCallback {
        void onResults(String[] response);
    }
}
