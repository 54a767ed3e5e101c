/*
 * Turns a server reply object into whichever response model Gson asked for, choosing the path
 * first by the reply's "status" field and then by the requested class. When status equals "OK" in
 * any case, four model types are assembled by hand from the nested "response" object, and every
 * other type goes through a full Gson parse of the decoded text. Otherwise each known type gets a
 * small object holding only its status and message fields. Branch order matters: each check asks
 * whether a fresh instance of a model fits the requested class, so a requested supertype is
 * claimed by the first model that extends it.
 */
package com.valmeza.android.storepulse.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.model.session.GenericResponse;
import com.valmeza.android.storepulse.model.session.UserSessionResponse;
import com.valmeza.android.storepulse.model.access.DepartmentEntry;
import com.valmeza.android.storepulse.model.help.HelpConfigResponse;
import com.valmeza.android.storepulse.model.help.HelpDetailsResponse;
import com.valmeza.android.storepulse.model.help.HelpTextResponse;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.pulse.comment.CommentCodesEnvelope;
import com.valmeza.android.storepulse.model.pulse.comment.CommentDataEnvelope;
import com.valmeza.android.storepulse.model.pulse.event.EventFeed;
import com.valmeza.android.storepulse.model.pulse.event.EventPanel;
import com.valmeza.android.storepulse.model.pulse.event.EventPanelResponse;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonResponse;
import com.valmeza.android.storepulse.model.pulse.panel.PanelRefResponse;
import com.valmeza.android.storepulse.model.pulse.items.ProjectTypeResponse;
import com.valmeza.android.storepulse.model.pulse.thread.ThreadEnvelope;
import com.valmeza.android.storepulse.project.documents.model.DocumentSetupResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentVersionResponse;
import com.valmeza.android.storepulse.project.entity.Cluster;
import com.valmeza.android.storepulse.project.entity.ClusterListResponse;
import com.valmeza.android.storepulse.project.walk.TaskItem;
import com.valmeza.android.storepulse.project.walk.TaskListResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Generic Gson adapter; every branch casts the requested type to Class, so it has to be a plain
 * class and not a parameterized type.
 */
public class PulseResponseDeserializer<T> implements JsonDeserializer<T> {
    /**
     * Returns null in two cases: the generic parse on the OK path throws, or the requested class
     * matches none of the listed models off that path.
     */
    @Override
    public T deserialize(JsonElement json, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
        // The cast throws ClassCastException for an array or primitive reply, before any branch
        // runs.
        JsonObject responseJson = (JsonObject) json;
        // Successful responses: a few types are built by hand, the rest are mapped by Gson
        if (responseJson.has("status") && "OK".equalsIgnoreCase(responseJson.get("status").getAsString())) {
            // isInstance on a new instance is true when the requested class is ButtonResponse
            // itself or one of its supertypes; every model check below uses the same test.
            if (((Class) type).isInstance(new ButtonResponse())) {
                ButtonResponse formResponse = new ButtonResponse();
                formResponse.setStatus(responseJson.get("status").getAsString());
                // Only a "response" object carrying "errorMsg" is handled here; for any other
                // shape the built object is dropped and control falls through to the generic parse
                // after the if-chain. Example: {"status":"ok","response":{"errorMsg":"Locked"}}
                // yields responseString "Locked".
                if (!responseJson.get("response").isJsonNull() && responseJson.get("response").isJsonObject()
                        && responseJson.getAsJsonObject("response").has("errorMsg")) {
                    formResponse.setResponseString(responseJson.getAsJsonObject("response").get("errorMsg").getAsString());
                    return (T) formResponse;
                }
            } else if (((Class) type).isInstance(new ClusterListResponse())) {
                // Every cluster field is optional: an absent key leaves its setter uncalled, and a
                // missing or null "response" returns an object with only the status set.
                ClusterListResponse clusterListResponse = new ClusterListResponse();
                clusterListResponse.setStatus(responseJson.get("status").getAsString());
                if (responseJson.has("response") && responseJson.get("response").isJsonObject()) {
                    JsonObject clusterJson = responseJson.getAsJsonObject("response");
                    if (clusterJson.has("clusterList")) {
                        // The list is parsed with a plain new Gson instead of the
                        // StorePulseUtils.createGson instance used elsewhere in this method.
                        clusterListResponse.setClusters((ArrayList) new Gson().fromJson(clusterJson.getAsJsonArray("clusterList"), new TypeToken<ArrayList<Cluster>>() {
                        }.getType()));
                    }
                    if (clusterJson.has("reviewSubmitFlag")) {
                        clusterListResponse.setReviewSubmitFlag(clusterJson.get("reviewSubmitFlag").getAsBoolean());
                    }
                    if (clusterJson.has("infoMessage")) {
                        clusterListResponse.setInfoMessage(clusterJson.get("infoMessage").getAsString());
                    }
                    if (clusterJson.has("enableReviewSubmit")) {
                        clusterListResponse.setEnableReviewSubmit(Boolean.valueOf(clusterJson.get("enableReviewSubmit").getAsBoolean()));
                    }
                } else if (responseJson.has("response") && responseJson.get("response").isJsonPrimitive()) {
                    // A string or number "response" is kept as the task message instead of a
                    // cluster list.
                    clusterListResponse.setTaskResponse(responseJson.get("response").getAsString());
                }
                return (T) clusterListResponse;
            } else if (((Class) type).isInstance(new TaskListResponse())) {
                TaskListResponse taskList = new TaskListResponse();
                taskList.setStatus(responseJson.get("status").getAsString());
                // Tasks are read only from response.taskList; without it, the else branch expects
                // response to be an object holding a string "taskResponse". Example:
                // {"status":"OK","response":{"taskResponse":"No tasks"}} sets taskResponse to "No
                // tasks".
                if (responseJson.has("response") && responseJson.get("response").isJsonObject() && responseJson.getAsJsonObject("response").has("taskList")) {
                    taskList.setTasks((ArrayList) new Gson().fromJson(responseJson.getAsJsonObject("response").getAsJsonArray("taskList"), new TypeToken<ArrayList<TaskItem>>() {
                    }.getType()));
                } else {
                    taskList.setTaskResponse(responseJson.get("response").getAsJsonObject().get("taskResponse").getAsString());
                }
                return (T) taskList;
            } else if (((Class) type).isInstance(new com.valmeza.android.storepulse.project.entity.FormResponse())) {
                com.valmeza.android.storepulse.project.entity.FormResponse projectFormResponse = new com.valmeza.android.storepulse.project.entity.FormResponse();
                projectFormResponse.setStatus(responseJson.get("status").getAsString());
                // Unless response is an object with "errorMsg", the whole reply is parsed by Gson
                // the same way the generic path does; with "errorMsg", only the status and the
                // message are kept.
                if (!responseJson.has("response") || !responseJson.get("response").isJsonObject() || !responseJson.getAsJsonObject("response").has("errorMsg")) {
                    return (T) StorePulseUtils.createGson().fromJson(StorePulseUtils.decodeText(json.toString(), false), type);
                } else {
                    projectFormResponse.setErrorMsg(responseJson.getAsJsonObject("response").get("errorMsg").getAsString());
                    return (T) projectFormResponse;
                }
            }
            // Generic OK path: the serialized reply is passed through StorePulseUtils.decodeText
            // before Gson maps it onto the requested type. Any failure is logged and yields null
            // instead of a JsonParseException.
            try {
                return StorePulseUtils.createGson().fromJson(StorePulseUtils.decodeText(json.toString(), false), type);
            } catch (Exception e) {
                AppLogger.logError("RSPGsonDeserializer", e);
                return null;
            }
        } else if (((Class) type).isInstance(new EventPanelResponse())) {
            // Reached whenever status is missing or not "OK". The event feed is filled only if the
            // URL-decoded reply text contains "eventPanelList" anywhere; otherwise an empty
            // response is returned.
            EventPanelResponse eventPanelResponse = new EventPanelResponse();
            try {
                if (URLDecoder.decode(json.toString(), "UTF-8").contains("eventPanelList")) {
                    EventFeed eventFeed = new EventFeed();
                    // The check above uses the decoded text, but the list is read from the
                    // undecoded reply and only from its top-level "eventPanelList" key. A failure
                    // here is logged and the response is returned without a feed.
                    JSONObject jsonObject = new JSONObject(json.toString());
                    eventFeed.setEventPanels((ArrayList) StorePulseUtils.createGson().fromJson(jsonObject.getString("eventPanelList"), new TypeToken<ArrayList<EventPanel>>() {
                    }.getType()));
                    eventPanelResponse.setFeed(eventFeed);
                }
            } catch (Exception e2) {
                AppLogger.logError("RSPGsonDeserializer", e2);
            }
            return (T) eventPanelResponse;
        } else if (((Class) type).isInstance(new UserSessionResponse())) {
            // This branch and the similar ones below expect both "status" and "response" as
            // primitive values; getAsString throws on a missing key or on an object.
            UserSessionResponse userSessionResponse = new UserSessionResponse();
            userSessionResponse.setStatus(responseJson.get("status").getAsString());
            userSessionResponse.setResponse(responseJson.get("response").getAsString());
            return (T) userSessionResponse;
        } else if (((Class) type).isInstance(new FeedResponse())) {
            FeedResponse feedResponse = new FeedResponse();
            // Only this branch tolerates a missing status, filling in "ER" so callers still see a
            // non-OK status.
            feedResponse.setStatus(responseJson.has("status") ? responseJson.get("status").getAsString() : "ER");
            feedResponse.setResponse(responseJson.get("response").getAsString());
            return (T) feedResponse;
        } else if (((Class) type).isInstance(new com.valmeza.android.storepulse.model.pulse.FormResponse())) {
            com.valmeza.android.storepulse.model.pulse.FormResponse formResponse = new com.valmeza.android.storepulse.model.pulse.FormResponse();
            formResponse.setStatus(responseJson.get("status").getAsString());
            formResponse.setResponse(responseJson.get("response").getAsString());
            return (T) formResponse;
        } else if (((Class) type).isInstance(new ThreadEnvelope())) {
            ThreadEnvelope envelope = new ThreadEnvelope();
            envelope.setStatus(responseJson.get("status").getAsString());
            envelope.setResponse(responseJson.get("response").getAsString());
            return (T) envelope;
        } else if (((Class) type).isInstance(new HelpDetailsResponse())) {
            HelpDetailsResponse helpDetailsResponse = new HelpDetailsResponse();
            helpDetailsResponse.setStatus(responseJson.get("status").getAsString());
            helpDetailsResponse.setResponse(responseJson.get("response").getAsString());
            return (T) helpDetailsResponse;
        } else if (((Class) type).isInstance(new HelpConfigResponse())) {
            HelpConfigResponse helpConfigResponse = new HelpConfigResponse();
            helpConfigResponse.setStatus(responseJson.get("status").getAsString());
            helpConfigResponse.setResponse(responseJson.get("response").getAsString());
            return (T) helpConfigResponse;
        } else if (((Class) type).isInstance(new ProjectTypeResponse())) {
            // The raw element is mapped by Gson first, so the fields it carries survive, and
            // status and message are then overwritten; a null Gson result is replaced by an empty
            // instance.
            ProjectTypeResponse response = (ProjectTypeResponse) StorePulseUtils.createGson().fromJson(json, type);
            if (response == null) {
                response = new ProjectTypeResponse();
            }
            // Status and message come either at the top level or inside "META"
            if (responseJson.has("status")) {
                response.setStatus(responseJson.get("status").getAsString());
                response.setResponse(responseJson.get("response").getAsString());
            } else if (responseJson.has("META")) {
                // Under "META" the message key is "message", not "response":
                // {"META":{"status":"ER","message":"Denied"}} gives status "ER" and response
                // "Denied". When neither key exists, the Gson result is returned unchanged.
                response.setStatus(responseJson.getAsJsonObject("META").get("status").getAsString());
                response.setResponse(responseJson.getAsJsonObject("META").get("message").getAsString());
            }
            return (T) response;
        } else if (((Class) type).isInstance(new PanelRefResponse())) {
            PanelRefResponse prResponse = new PanelRefResponse();
            prResponse.setStatus(responseJson.get("status").getAsString());
            prResponse.setResponse(responseJson.get("response").getAsString());
            return (T) prResponse;
        } else if (((Class) type).isInstance(new ButtonResponse())) {
            ButtonResponse buttonResponse = new ButtonResponse();
            buttonResponse.setStatus(responseJson.get("status").getAsString());
            buttonResponse.setResponse(responseJson.get("response").getAsString());
            return (T) buttonResponse;
        } else if (((Class) type).isInstance(new com.valmeza.android.storepulse.model.pulse.panel.FormResponse())) {
            com.valmeza.android.storepulse.model.pulse.panel.FormResponse formResponse2 = new com.valmeza.android.storepulse.model.pulse.panel.FormResponse();
            formResponse2.setStatus(responseJson.get("status").getAsString());
            formResponse2.setResponse(responseJson.get("response").getAsString());
            // A top-level "errorMsg" replaces the response text set just above; "response" must
            // still be present because it is read first.
            if (!responseJson.has("errorMsg")) {
                return (T) formResponse2;
            }
            formResponse2.setResponse(responseJson.get("errorMsg").getAsString());
            return (T) formResponse2;
        } else if (((Class) type).isInstance(new HelpTextResponse())) {
            HelpTextResponse helpTextResponse = new HelpTextResponse();
            helpTextResponse.setStatus(responseJson.get("status").getAsString());
            helpTextResponse.setResponse(responseJson.get("response").getAsString());
            return (T) helpTextResponse;
        } else if (((Class) type).isInstance(new DepartmentEntry())) {
            // This type and the next two keep only the status; any "response" payload is ignored.
            DepartmentEntry entry = new DepartmentEntry();
            entry.setStatus(responseJson.get("status").getAsString());
            return (T) entry;
        } else if (((Class) type).isInstance(new CommentDataEnvelope())) {
            CommentDataEnvelope commentData = new CommentDataEnvelope();
            commentData.setStatus(responseJson.get("status").getAsString());
            return (T) commentData;
        } else if (((Class) type).isInstance(new CommentCodesEnvelope())) {
            CommentCodesEnvelope codesEnvelope = new CommentCodesEnvelope();
            codesEnvelope.setStatus(responseJson.get("status").getAsString());
            return (T) codesEnvelope;
        } else if (((Class) type).isInstance(new GenericResponse())) {
            GenericResponse response = new GenericResponse();
            response.setStatus(responseJson.get("status").getAsString());
            // The response text is copied only when it is neither JSON null nor an object, so an
            // object payload leaves responseString unset; the "response" key itself must be
            // present.
            if (!responseJson.get("response").isJsonNull() && !responseJson.get("response").isJsonObject()) {
                response.setResponseString(responseJson.get("response").getAsString());
            }
            return (T) response;
        } else if (((Class) type).isInstance(new com.valmeza.android.storepulse.project.entity.FormResponse())) {
            // Non-OK counterpart of the OK-path branch for this type: plain response text goes
            // into errorMsg.
            com.valmeza.android.storepulse.project.entity.FormResponse projectFormResponse = new com.valmeza.android.storepulse.project.entity.FormResponse();
            projectFormResponse.setStatus(responseJson.get("status").getAsString());
            if (!responseJson.get("response").isJsonNull() && !responseJson.get("response").isJsonObject()) {
                projectFormResponse.setErrorMsg(responseJson.get("response").getAsString());
            }
            return (T) projectFormResponse;
        } else if (((Class) type).isInstance(new DocumentSetupResponse())) {
            // The two document models follow the same rule: a plain-text response becomes
            // errorMsg, and an object or null one is dropped.
            DocumentSetupResponse documentSetupResponse = new DocumentSetupResponse();
            documentSetupResponse.setStatus(responseJson.get("status").getAsString());
            if (!responseJson.get("response").isJsonNull() && !responseJson.get("response").isJsonObject()) {
                documentSetupResponse.setErrorMsg(responseJson.get("response").getAsString());
            }
            return (T) documentSetupResponse;
        } else if (((Class) type).isInstance(new DocumentVersionResponse())) {
            DocumentVersionResponse documentVersionResponse = new DocumentVersionResponse();
            documentVersionResponse.setStatus(responseJson.get("status").getAsString());
            if (!responseJson.get("response").isJsonNull() && !responseJson.get("response").isJsonObject()) {
                documentVersionResponse.setErrorMsg(responseJson.get("response").getAsString());
            }
            return (T) documentVersionResponse;
        }
        // Any other requested class gets null on the non-OK path, whereas the OK path parses any
        // type.
        return null;
    }
}
