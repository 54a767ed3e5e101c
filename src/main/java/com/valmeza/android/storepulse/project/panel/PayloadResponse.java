/*
 * Holds a post action and a nested JSON string, which getPayload parses into PayloadData on first
 * use.
 */
package com.valmeza.android.storepulse.project.panel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class  PayloadResponse {
    @SerializedName("postAction")
    private String postAction;
    @SerializedName("serviceResponse")
    private String rawJson;

    private PayloadData payload;

    public PayloadData getPayload(){
        // The parsed result is cached. A parse exception returns null and leaves payload null, so
        // each later call parses again.
        if(payload == null){
            try {
                Type type =  new TypeToken<PayloadData>() {}.getType();
                Gson gson = new Gson();
                payload = gson.fromJson(rawJson,type);
            }catch (Exception ex){
                return  null;
            }
        }
        return payload;
    }

    public String getPostAction() {
        return postAction;
    }
}
