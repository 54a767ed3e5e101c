/*
 * Fetches a message's comment list from the server, replaces that message's locally stored
 * comments with the result, and reports progress through EventBus ChartData events. A loading
 * event goes out before the request and a finished event after it, carrying the re-read comments
 * and a count taken from the local store. The other calls send asynchronous string-returning
 * requests that update a message's status or close a comment thread, and show a yes/no dialog for
 * ending communication. The loader keeps no per-request state, so the shared instance and a fresh
 * one behave the same.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.comment;

import android.content.Context;
import android.content.DialogInterface;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.MessagingService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.ChartData;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.pulse.comment.CommentDataEnvelope;
import com.valmeza.android.storepulse.model.pulse.comment.CommentDataList;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;

public class CommentLoader {

    /**
     * Shared instance, created the first time getInstance is called.
     */
    private static CommentLoader instance;

    private CommentLoader() {
    }

    public static CommentLoader getInstance() {
        if (instance == null) {
            instance = new CommentLoader();
        }
        return instance;
    }

    /**
     * Returns a new loader on every call; it is interchangeable with the shared one because the
     * class has no instance fields.
     */
    public static CommentLoader newInstance() {
        return new CommentLoader();
    }

    // Posts a "loading" event, fetches comments into the local store and posts the result
    public void loadComments(HashMap<String, String> params, String requestUrl, String messageId, boolean isConfidential, boolean isFirst, PulseFeed pulseFeed) {
        // Events are posted only while some subscriber is registered for ChartData; this first one
        // has the loading flag set, no comments and a count of zero.
        if (EventBus.getDefault().hasSubscriberForEvent(ChartData.class)) {
            EventBus.getDefault().post(new ChartData(true, null, 0, isConfidential, isFirst, pulseFeed));
        }

        ValmezaApplication instance = ValmezaApplication.getInstance();
        // Stored comments for the message are removed before the request, so a failed or empty
        // fetch leaves none stored for it.
        DataFactory.getInstance().getCommentDao().deleteComments(String.valueOf(messageId));
        MessagingService service = ApiClient.createService(instance, MessagingService.class, CommentDataEnvelope.class, StorePulseUtils.getServerUrl(instance));

        // This is the caller's own map, not a copy, so the caller's params also gain the analytics
        // entries and viewType.
        HashMap<String, String> analyticsParams = params;
        analyticsParams.putAll(StorePulseUtils.getAnalyticsParams());
        analyticsParams.put("viewType", StorePulseUtils.getAccessMode());

        CommentDataEnvelope comments = null;
        // The call returns its result directly; any exception is logged and swallowed, leaving
        // comments null.
        try {
            comments = service.getCommentList(requestUrl, analyticsParams);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }

        // Stays null unless the status is OK, a response is present and its list is non-empty;
        // only then are comments inserted and read back, by message id on the first load and
        // through getFormMessages otherwise.
        List<Comment> cachedComments = null;
        if (comments != null) {
            if (Constants.STATUS_OK.equals(comments.getStatus())) {
                CommentDataList response = comments.getResponse();
                if (response != null) {
                    if (!StorePulseUtils.isEmptyList(response.getCommentDataList())) {
                        DataFactory.getInstance().getCommentDao().insertComments(response.getCommentDataList());
                        cachedComments = isFirst ? getCachedComments(messageId) : getFormMessages(requestUrl, messageId);
                    }
                }
            }
        }
        // Counted from the local store for the current user and this message with flag "N",
        // whether or not the fetch succeeded.
        int endedCommuCount = DataFactory.getInstance().getCommentDao()
                .countComments(StorePulseUtils.getUserId(), messageId, "N");

        // The finished event clears the loading flag; cachedComments may be null here.
        if (EventBus.getDefault().hasSubscriberForEvent(ChartData.class)) {
            EventBus.getDefault().post(new ChartData(false, cachedComments, endedCommuCount, isConfidential, isFirst, pulseFeed));
        }
    }

    private List<Comment> getCachedComments(String messageId) {
        return DataFactory.getInstance().getCommentDao().getAllComments(String.valueOf(messageId));
    }

    /**
     * A requestUrl of exactly "formMessage" parses messageId to a long and reads form comments;
     * any other value reads message comments by the id string.
     */
    private List<Comment> getFormMessages(String requestUrl, String messageId) {
        return "formMessage".equals(requestUrl) ?
                DataFactory.getInstance().getCommentDao().getFormComments(StorePulseUtils.parseLongOrDefault(messageId)) :
                DataFactory.getInstance().getCommentDao().getMessageComments(String.valueOf(messageId));
    }

    public void updateMsgStatus(HashMap<String, String> params, String service, Callback<String> callback) {
        // When the setup flag isCommentReadOnView is off, no request is sent and the callback is
        // never invoked.
        if ((SetupParser.getInstance().isCommentReadOnView())) {
            ValmezaApplication application = ValmezaApplication.getInstance();
            MessagingService instance = ApiClient.createStringService(application,
                    MessagingService.class, StorePulseUtils.getServerUrl(application));
            instance.updateMsgStatus(service, params, callback);
        }
    }

    public void closeComment(String service, String messageId, HashMap<String, String> params, Callback<String> callback) {
        ValmezaApplication application = ValmezaApplication.getInstance();
        MessagingService instance = ApiClient.createStringService(application,
                MessagingService.class, StorePulseUtils.getServerUrl(application));
        // Sends the cancel flag and the current language code along with the message id and
        // params; the outcome arrives on the callback.
        instance.closeComment(service, messageId, Constants.FLAG_CANCEL, StorePulseUtils.getLangCode(), params, callback);
    }

    public void confirmEndCommunication(Context context, DialogInterface.OnClickListener onClickListener) {
        // Only the positive listener is supplied, so choosing NO just dismisses the dialog without
        // a callback.
        StorePulseUtils.showConfirmDialog(context, null, context.getString(R.string.END_COMMUNICATION),
                context.getString(R.string.YES), context.getString(R.string.NO), onClickListener, null, true);
    }

    private static final String TAG = "CommentLoader";

}
