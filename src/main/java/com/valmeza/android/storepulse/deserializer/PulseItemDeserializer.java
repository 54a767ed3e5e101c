/*
 * Turns one pulse feed JSON object into a PulseFeed, then fills in derived display fields:
 * attachment count, child cluster id, date title, assigned-to text, action flag, title style,
 * priority fallback and icon URL. The constructor loads shared lookups into static fields, so
 * every instance reads whatever the most recent constructor loaded; showDetails alone is per
 * instance. The envelope deserializers build a new instance for each response, which refreshes
 * these caches. Failures while loading or filling are logged, and the item keeps any fields set
 * before the failure.
 */
package com.valmeza.android.storepulse.deserializer;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.project.pulse.feed.FeedUtils;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class PulseItemDeserializer implements JsonDeserializer<PulseFeed> {
    private static final String TAG = "PulseItemDeserializer";
    /**
     * The static caches are shared by all instances and overwritten by each constructor call.
     */
    private static HashMap<String, ProjectType> projectTypeMap;
    private static HashMap<String, String> statusMap;
    private static HashMap<String, String> labelMap;
    private static String userId;
    private static String domainId;
    private static ArrayList<Notice> categoryList;
    /**
     * Decides whether an F-type feed title includes its end date. It is read from SetupParser when
     * the caches load.
     */
    private boolean showDetails;
    private Context context;

    /**
     * If loadCaches throws part way, fields assigned before the throw hold new values. The rest
     * keep what an earlier instance loaded, or their defaults, and the instance is still returned
     * and used.
     */
    public PulseItemDeserializer(Context context) {
        try {
            this.context = context;
            this.loadCaches();
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    @Override
    public PulseFeed deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final Gson gson = StorePulseUtils.createGson();
        // A JSON null gives a null feed, which fillPulse returns unchanged.
        final PulseFeed feed = gson.fromJson(json, PulseFeed.class);
        return this.fillPulse(feed);
    }

    //initialize commonly used values
    private void loadCaches() {
        // Each value is read fresh from AppPreferences under its key. Only categoryList gets a
        // non-null fallback here.
        final AppPreferences instance = AppPreferences.getInstance();
        TypeToken<HashMap<String, ProjectType>> projectTypeListType = new TypeToken<HashMap<String, ProjectType>>() {
        };
        projectTypeMap = instance.getObject("PROJECT_TYPE_LIST_MAP_INC", projectTypeListType.getType());

        final UserSession userSession = UserSession.getInstance();
        // Throws if the session has no user data, which the constructor's catch absorbs before
        // domainId and the later caches are refreshed.
        userId = userSession.getUserData().getUserId();
        domainId = StorePulseUtils.getUserId();

        TypeToken<HashMap<String, String>> dataType = new TypeToken<HashMap<String, String>>() {
        };
        labelMap = instance.getObject("37", dataType.getType());
        statusMap = instance.getObject("36", dataType.getType());

        TypeToken<ArrayList<Notice>> listType = new TypeToken<ArrayList<Notice>>() {
        };
        categoryList = instance.getObject("14", listType.getType());
        // Replaced with an empty list when reported empty, so assignPriority can call contains on
        // it.
        if (StorePulseUtils.isEmptyList(categoryList)) {
            categoryList = new ArrayList<>(0);
        }
        showDetails = SetupParser.getInstance().isShowFeedDueBy();
    }

    private PulseFeed fillPulse(PulseFeed item) {
        if (item == null) {
            return item;
        }
        try {
            // Cluster fields, title, assigned-to, action flag and style are derived only for items
            // with a cluster id. Priority and icon are applied to every item.
            if (!TextUtils.isEmpty(item.getClusterId())) {
                final ArrayList<String> attachments = StorePulseUtils.splitToArrayList(item.getFeedAttachments());
                item.setAttachmentCount(attachments.size());

                if (StorePulseUtils.isEmptyString(item.getClusterChildId())) {
                    // With no child id of its own, the item takes its parent cluster id as its
                    // child id.
                    item.setClusterChildId(item.getParentClusterId());
                }

                //proper display title
                item.setPulseDisplayDate(buildTitle(item));

                //set assigned to
                item.setAssignedTo(FeedUtils.resolveFeedTitle(item, domainId, userId, statusMap, labelMap));
                item.setEnableAction(FeedUtils.isActionable(item));
                parseStyle(item);
            }
            // If assignPriority throws, for example while categoryList was never loaded, the catch
            // skips setImageUrl and the image URL stays unset.
            assignPriority(item);
            // The server URL is concatenated with the icon path. When resolveIcon finds nothing it
            // returns "", and the image URL is then just the server URL.
            item.setImageUrl(StorePulseUtils.getServerUrl(context) + this.resolveIcon(item));
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        return item;

    }

    /**
     * Reads colour, font weight and font style out of the item's inline title CSS. Any failure
     * leaves the fields set so far in place.
     */
    private void parseStyle(final PulseFeed item) {
        if (item != null) {
            try {
                if (TextUtils.isEmpty(item.getTitleCss())) {
                    item.setHasTitleCss(false);
                } else {
                    item.setHasTitleCss(true);
                    // Keys are compared case-sensitive after trimming surrounding whitespace. A matched
                    // key with no ':' value throws, the catch drops the remaining declarations,
                    // and hasTitleCss stays true.
                    String[] styles = item.getTitleCss().split(";");
                    // Example: "color: red; font-weight:bold;x" gives colour "red" and weight
                    // "bold", while "x" matches no key and is skipped. A value containing a colon
                    // keeps only the part before its second colon.
                    for (String style : styles) {
                        String[] pair = style.split(":");
                        String key = pair[0].trim();
                        if ("color".equals(key)) {
                            item.setTitleColor(pair[1].trim());
                        } else if ("font-weight".equals(key)) {
                            item.setTitleFontWeight(pair[1].trim());
                        } else if ("font-style".equals(key)) {
                            item.setTitleFontStyle(pair[1].trim());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }


    // applies the default priority when the priority matches no configured category
    public void assignPriority(PulseFeed pulse) {
        // The probe Notice carries only the parsed priority, and contains compares it with each
        // configured category through Notice.equals. Any exception here propagates to fillPulse's
        // catch.
        Notice notice = new Notice();
        notice.setPriority(StorePulseUtils.parseIntOrDefault(pulse.getPriority()));
        if (!categoryList.contains(notice)) {
            final int defaultPriority = SetupParser.getInstance().getDefaultPriority();
            // When getDefaultPriority returns ERROR_CODE the priority is left as received.
            if (defaultPriority != Constants.ERROR_CODE) {
                pulse.setPriority(String.valueOf(defaultPriority));
            }
        }
    }

    /**
     * Picks the icon path by precedence. A non-empty feedType wins: type F uses the message-type
     * image for feedTypeId, otherwise the project-type image for feedTypeId when projectTypeMap is
     * loaded, else the message-type image for the message type. Without a feedType, the checks run
     * in order: a projectType present in the map, then a form-model image when there is no
     * assigned role, then a project-type image for a non-empty projectType, then a status image
     * for a non-empty message type. If none applies, "" is returned.
     */
    private String resolveIcon(PulseFeed item) {
        String imageUrl = "";
        String projectType = item.getProjectType();
        String type = item.getMessageType();
        String feedType = item.getFeedType();

        if (!StorePulseUtils.isEmptyString(feedType)) {

            if ("F".equalsIgnoreCase(feedType)) {
                imageUrl = StorePulseUtils.buildMessageTypeImageUrl(context, item.getFeedTypeId());
            } else if (projectTypeMap != null) {
                imageUrl = StorePulseUtils.buildProjectTypeImageUrl(context, item.getFeedTypeId());
            } else {
                imageUrl = StorePulseUtils.buildMessageTypeImageUrl(context, item.getMessageType());
            }

        } else if (projectTypeMap != null && projectTypeMap.containsKey(projectType)) {
            imageUrl = StorePulseUtils.buildProjectTypeImageUrl(context, projectType);
        } else if (TextUtils.isEmpty(item.getProjectAssignedRole())) {
            imageUrl = StorePulseUtils.buildFormModelImageUrl(context, projectType);
        } else if (!TextUtils.isEmpty(projectType)) {
            imageUrl = StorePulseUtils.buildProjectTypeImageUrl(context, projectType);
        } else if (!TextUtils.isEmpty(type)) {
            imageUrl = StorePulseUtils.getImageUrlForStatus(context, type);
        }
        return imageUrl;
    }

    /**
     * With displayDate "A" and eventEndDate "B", non-F feeds get "A - B". F feeds get "A - B" only
     * when showDetails is true and "A" otherwise. An empty end date gives "A" for every feed type.
     */
    private String buildTitle(PulseFeed item) {
        String title;
        String feedType = item.getFeedType();
        String eventEndDate = item.getEventEndDate();
        if (!StorePulseUtils.isEmptyString(eventEndDate)) {
            if ("F".equalsIgnoreCase(feedType)) {
                if (showDetails) {
                    title = String.format("%s - %s", item.getDisplayDate(), eventEndDate);
                } else {
                    title = item.getDisplayDate();
                }
            } else {
                title = String.format("%s - %s", item.getDisplayDate(), eventEndDate);
            }
        } else {
            title = item.getDisplayDate();
        }
        return title;
    }
}
