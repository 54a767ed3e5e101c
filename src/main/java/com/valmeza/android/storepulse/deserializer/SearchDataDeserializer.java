/*
 * Parses a search reply into a SearchResponse and, as a side effect, stores the parsed search
 * records through the search DAO obtained from DataFactory. Gson's deserialize hands the element
 * to parseJson, which re-reads the text with org.json and delegates to parseSearchData.
 */
package com.valmeza.android.storepulse.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model.pulse.search.SearchPayload;
import com.valmeza.android.storepulse.model.pulse.search.SearchResponse;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchDataDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseJson(json, typeOfT, context);
    }

    public SearchResponse parseJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Only a failure to read the text as a JSON object reaches this catch, because
            // parseSearchData traps its own errors; that failure is logged and null is returned.
            return parseSearchData(new JSONObject(json.toString()));
        } catch (Exception e) {
            AppLogger.logError("SearchDataDeserializer", e);
            return null;
        }
    }

    public SearchResponse parseSearchData(JSONObject jsonObject) throws Exception {
        SearchResponse commonResponse = new SearchResponse();
        try {
            SearchPayload searchPayload = new SearchPayload();
            // The records must sit at response.searchData; if that path is missing, the exception
            // fires before anything is set and an empty SearchResponse is returned.
            String searchDataList = jsonObject.getJSONObject("response").getJSONArray("searchData").toString();
            // "searchReference" is read from the top level, not from inside "response".
            if (jsonObject.has("searchReference")) {
                commonResponse.setSearchReference(jsonObject.getString("searchReference"));
            }
            ArrayList<SearchDataEntity> searchDataEntityArrayList = (ArrayList) StorePulseUtils.createGson().fromJson(searchDataList, new TypeToken<ArrayList<SearchDataEntity>>() {
            }.getType());
            if (!StorePulseUtils.isEmptyList(searchDataEntityArrayList)) {
                // Records are written to storage before the payload is built; an empty or absent
                // list skips the insert.
                DataFactory.getInstance().getSearchDataDao().insertAll(searchDataEntityArrayList);
            }
            searchPayload.setSearchDataList(searchDataEntityArrayList);
            commonResponse.setPayload(searchPayload);
        } catch (Exception e) {
            // Errors are printed rather than rethrown, so the caller gets whatever fields were set
            // before the failure, such as a searchReference without a payload when the list fails
            // to parse.
            e.printStackTrace();
        }
        return commonResponse;
    }
}
