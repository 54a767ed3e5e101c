/*
 * Gson deserializer for the navigation response that stores the listed document files in the local
 * database as it parses. The whole object is first mapped to NavigationResponse with Gson. Each id
 * in its contents list is then looked up in the raw response.docMap object, and the resulting
 * DocumentFile rows are inserted in one batch. The returned response is null only when the status
 * is not OK or the text cannot be parsed.
 */
package com.valmeza.android.storepulse.project.document.deserializer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.NavigationIds;
import com.valmeza.android.storepulse.project.documents.model.NavigationResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class DocumentMapDeserializer implements JsonDeserializer
{
    private static final String TAG = "DocumentMapDeserializer";
    Context context;

    public DocumentMapDeserializer(Context context)
    {
        this.context = context;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        return parseResponse(json, typeOfT, context);
    }

    public NavigationResponse parseResponse(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context)
            throws JsonParseException
    {
        try
        {
            // Converting the Gson tree to text lets docMap be read as a keyed org.json object,
            // which the typed model does not expose.
            return parseDocuments(new JSONObject(json.toString()));
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }

        return null;
    }

    private NavigationResponse parseDocuments(JSONObject jsonObject)
    {
        NavigationResponse listResponse = null;
        try
        {
            if (jsonObject != null && "OK".equalsIgnoreCase(jsonObject.optString("status")))
            {
                Gson gson = StorePulseUtils.createGson();
                // The typed model supplies the id list, while docMap is read below from the raw
                // object because its keys are document ids.
                listResponse = gson.fromJson(jsonObject.toString(), NavigationResponse.class);
                if (listResponse != null && listResponse.getResponse() != null)
                {
                    JSONObject responseObject = jsonObject.optJSONObject("response");
                    if (responseObject != null)
                    {
                        JSONObject documentMap = responseObject.optJSONObject("docMap");
                        if (documentMap != null)
                        {
                            NavigationIds navigationIds = listResponse.getResponse();
                            // With no ids, nothing is inserted and the parsed response is still
                            // returned.
                            if (!StorePulseUtils.isEmptyList(navigationIds.getContents()))
                            {
                                ArrayList<DocumentFile> models =
                                        new ArrayList<DocumentFile>(0);
                                for (Integer id : navigationIds.getContents())
                                {
                                    // Ids are looked up as decimal string keys. For contents [12,
                                    // 40] and a docMap with only "12", key 40 yields an empty
                                    // string, Gson returns null and that id is skipped.
                                    String categoryListJson =
                                            documentMap.optString(String.valueOf(id.intValue()));
                                    DocumentFile documentModel = gson.fromJson(categoryListJson
                                            , DocumentFile.class);
                                    if (documentModel != null)
                                    {
                                        models.add(documentModel);
                                    }
                                }
                                // REPLACE overwrites files already stored under the same key.
                                DataFactory.getInstance().getDocumentDao().insertModels(models);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
        // Because listResponse is assigned before the insert, a failure while storing files still
        // returns the parsed response.
        return listResponse;
    }
}
