/*
 * Gson deserializer for the category list response that also fills the local database as a side
 * effect. The Gson tree is turned back into text and re-read as an org.json object, then walked
 * two key levels deep. Each inner value becomes a DocumentCategory, and the whole batch goes to
 * DocumentDao in one REPLACE insert. Callers get a CategoryListResponse holding the status and the
 * raw response text, or null when the status is not OK or parsing fails.
 */
package com.valmeza.android.storepulse.project.document.deserializer;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.project.documents.model.CategoryListResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class CategoryDeserializer implements JsonDeserializer
{
    private static final String TAG = "CategoryDeserializer";
    Context context;

    public CategoryDeserializer(Context context)
    {
        this.context = context;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        // Both the public entry and the Gson callback lead into parseCategories, so registering
        // this deserializer is enough to trigger the database write.
        return parseResponse(json, typeOfT, context);
    }

    public CategoryListResponse parseResponse(JsonElement json, Type typeOfT,
                                              JsonDeserializationContext context)
            throws JsonParseException
    {

        try
        {
            // Rebuilding from json.toString() lets the org.json key iteration below work on the
            // same data Gson received.
            return parseCategories(new JSONObject(json.toString()));
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }

        // Reached only when the text cannot be parsed into a JSONObject; the exception is logged
        // and not rethrown.
        return null;
    }

    private CategoryListResponse parseCategories(JSONObject jsonObject)
    {
        CategoryListResponse categoryListResponse;
        try
        {
            // The status check ignores case, so "ok" also passes; any other status returns null
            // without touching the database.
            if (jsonObject != null && "OK".equalsIgnoreCase(jsonObject.optString("status")))
            {
                categoryListResponse = new CategoryListResponse();
                categoryListResponse.setStatus(jsonObject.optString("status"));
                // optString gives a nested object as its JSON text, so the value is re-parsed
                // below; a missing field yields an empty string and skips parsing.
                String data = jsonObject.optString("response");
                categoryListResponse.setResponse(data);
                if (!TextUtils.isEmpty(data))
                {
                    JSONObject categoriesJson = new JSONObject(data);
                    Iterator<String> iterator = categoriesJson.keys();
                    ArrayList<DocumentCategory> categoryArrayList = new ArrayList<>(0);
                    Gson gson = StorePulseUtils.createGson();
                    while (iterator.hasNext())
                    {
                        // The outer key names themselves are not used; values that are not objects
                        // are skipped.
                        JSONObject levelJson = categoriesJson.optJSONObject(iterator.next());
                        if (levelJson != null)
                        {
                            Iterator<String> lvlIterator = levelJson.keys();

                            while (lvlIterator.hasNext())
                            {
                                String categoryListJson = levelJson.optString(lvlIterator.next());
                                DocumentCategory documentCategory =
                                        gson.fromJson(categoryListJson, DocumentCategory.class);
                                if (documentCategory != null)
                                {
                                    // Surround the children list with commas for the LIKE lookup.
                                    if (!TextUtils.isEmpty(documentCategory.getChildrenIds()))
                                    {
                                        // An empty children value is left as is, so it never
                                        // matches a %,id,% pattern.
                                        documentCategory.setChildrenIds(
                                                "," + documentCategory.getChildrenIds() + ",");
                                    }
                                    categoryArrayList.add(documentCategory);
                                }
                            }
                        }
                    }

                    // Runs once after all levels are collected. If the insert throws, the catch
                    // below logs the error and the method returns null, even though the response
                    // was built.
                    DataFactory.getInstance().getDocumentDao().insertCategories(categoryArrayList);
                }

                return categoryListResponse;
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
        return null;
    }
}
