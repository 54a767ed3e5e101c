/*
 * RecyclerView row holder that shows one Comment either as the logged-in user's own message or as
 * another user's message, and wires the row's actions. The constructor looks up every child view
 * once. bindComment then picks one of two layouts by comparing the comment's author with the
 * logged-in user. It fills the text, date and parent-comment preview, and shows attachment, link,
 * reply and close controls as the data allows. Last, it sends a read-status update when the
 * comment is open for this user. A non-null Walk puts every action into form mode, which changes
 * source labels, intent extras and the unread rule.
 */
package com.valmeza.android.storepulse.model.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.components.activities.MessageAttachmentActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.job.MessageRefreshJob;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.project.pulse.messaging.list.MessageItem;
import com.valmeza.android.storepulse.project.pulse.messaging.comment.CommentLoader;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private static final String LOG_TAG = "CommentViewHolder";

    /**
     * Icons for both layouts: the message* icons serve the user's own comment and the reply* icons
     * serve other authors, while replyButton and closeButton are shown or hidden on each bind.
     */
    private ImageView replyLinkIcon, replyAttachIcon, messageLinkIcon, messageAttachIcon, replyButton, closeButton;
    /**
     * Text views of both layouts, plus the reason line and the parent-comment previews; a bind
     * writes only the views of the layout it chooses.
     */
    private TextView messageText, originalId, messageDate, replyText, replyOriginalId, replyDate, reasonText, parentMessageFrom, parentMessageText, parentReplyFrom, parentReplyText;
    private RelativeLayout commentLayout, replyLayout;
    /**
     * unreadView is set only when the comment comes from another author; reasonView and the two
     * parent views switch between VISIBLE and GONE on each bind.
     */
    private View unreadView, reasonView, parentMessageView, parentReplyView;

    /**
     * Looks up all child views once so that each bind can reuse them as the holder is recycled; an
     * id missing from the layout leaves its field null.
     */
    public CommentViewHolder(View itemView) {
        super(itemView);

        replyLinkIcon = itemView.findViewById(R.id.rmsg_link_iv);
        replyAttachIcon = itemView.findViewById(R.id.rmsg_attach_iv);
        messageLinkIcon = itemView.findViewById(R.id.msg_link_iv);
        messageAttachIcon = itemView.findViewById(R.id.msg_attach_iv);
        messageText = itemView.findViewById(R.id.msgText);
        originalId = itemView.findViewById(R.id.origId);
        messageDate = itemView.findViewById(R.id.msgDate);
        replyText = itemView.findViewById(R.id.rmsgText);
        replyOriginalId = itemView.findViewById(R.id.rorigId);
        replyDate = itemView.findViewById(R.id.rmsgDate);
        commentLayout = itemView.findViewById(R.id.layoutComment);
        replyLayout = itemView.findViewById(R.id.layoutReply);
        replyButton = itemView.findViewById(R.id.msg_reply_btn);
        unreadView = itemView.findViewById(R.id.unreadView);

        reasonView = itemView.findViewById(R.id.reasonView);
        reasonText = itemView.findViewById(R.id.reasontv);
        closeButton = itemView.findViewById(R.id.closeMessage);
        parentMessageView = itemView.findViewById(R.id.msgParentView);
        parentReplyView = itemView.findViewById(R.id.replyParentView);
        parentMessageFrom = itemView.findViewById(R.id.msgParentFrom);
        parentMessageText = itemView.findViewById(R.id.msgParentText);
        parentReplyFrom = itemView.findViewById(R.id.replyParentFrom);
        parentReplyText = itemView.findViewById(R.id.replyParentText);

    }

    public TextView getMessageText() {
        return messageText;
    }

    public TextView getOriginalId() {
        return originalId;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public RelativeLayout getCommentLayout() {
        return commentLayout;
    }

    public RelativeLayout getReplyLayout() {
        return replyLayout;
    }

    /**
     * Binds one comment to this row. context is used for strings, toasts and starting screens.
     * walk is null in messaging mode and non-null when the comment belongs to a form. Visibility
     * is set again on most views each call, because holders are recycled across rows.
     */
    @SuppressWarnings("deprecation")
    public void bindComment(final Context context, final Comment comment, final Walk walk) {

        // Only comments of type "M" show the reason line and can get a close button.
        String commentType = comment.getMessageType();
        if ("M".equals(commentType)) {
            reasonView.setVisibility(View.VISIBLE);
            reasonText.setText(StorePulseUtils.htmlToText(comment.getReasonText()));
            // Close is offered only when the parent message id is 0, the status is neither C nor F
            // (case-insensitive), and the comment's user id matches the logged-in user.
            if (comment.getMsgParentId() == 0 &&
                    !"C".equalsIgnoreCase(comment.getMessageStatus()) &&
                    !"F".equalsIgnoreCase(comment.getMessageStatus()) && comment.getUserId().equalsIgnoreCase(StorePulseUtils.getUserId())) {
                closeButton.setVisibility(View.VISIBLE);

                // The listener captures context, comment and walk from this bind, so a later bind
                // replaces it with a new one.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // confirmEndCommunication receives the listener that does the close, and
                        // the close request is sent only when that listener is invoked.
                        CommentLoader.newInstance().confirmEndCommunication(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // from is "formMessage" when a Walk is bound and "messaging"
                                // otherwise, and is passed to closeComment.
                                String from = "";
                                if (walk != null) {
                                    from = "formMessage";
                                } else {
                                    from = "messaging";
                                }
                                // Copies the shared analytics parameters into a new HashMap, so
                                // adding formTraceId in form mode leaves the source map unchanged.
                                HashMap<String, String> params = new HashMap<>(StorePulseUtils.getAnalyticsParams());

                                if (walk != null) {
                                    params.put("formTraceId", walk.getFormTraceId());
                                }

                                // The message id is sent as a string, and the Callback reports
                                // success with the body or failure with a RetrofitError.
                                CommentLoader.newInstance().closeComment(from, String.valueOf(comment.getMsgId()), params, new Callback<String>() {
                                    @Override
                                    public void success(String response, Response response2) {
                                        handleResponse(response, response2);
                                    }

                                    public void handleResponse(String response, Response response2) {
                                        // A reply counts as success only when it is non-empty and
                                        // starts with STATUS_OK_OR_SUCCESS. On success a
                                        // MessageRefreshJob(false) is queued instead of this row
                                        // being changed in place. Any other body shows the
                                        // ART_ERROR toast.
                                        if (TextUtils.isEmpty(response) || !response.startsWith(Constants.STATUS_OK_OR_SUCCESS)) {
                                            StorePulseUtils.showToast(context, context.getString(R.string.ART_ERROR));
                                        } else {
                                            ValmezaApplication.getInstance().getJobManager().addJob(new MessageRefreshJob(false));
                                        }

                                    }

                                    @Override
                                    public void failure(RetrofitError retrofitError) {
                                        // Network failures are logged and show the error toast.
                                        AppLogger.error(LOG_TAG, retrofitError);
                                        StorePulseUtils.showToast(context, context.getString(R.string.ART_ERROR));
                                    }
                                });
                            }
                        });
                    }
                });

            } else {
                // INVISIBLE rather than GONE keeps the close button's space in the layout when
                // closing is not allowed.
                closeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            reasonView.setVisibility(View.GONE);
        }


        // origId and unitType start empty, so the header still formats when keyDescription lacks
        // From or To or fails to parse; a parse failure is only logged.
        String origId = "";
        String unitType = "";

        try {
            String key = comment.getKeyDescription();
            JSONObject jsonObject = new JSONObject(key);
            if (jsonObject.has("From"))
                origId = jsonObject.getString("From");
            if (jsonObject.has("To"))
                unitType = jsonObject.getString("To");
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, e);
        }


        // Prefer the creator id when it is present
        String userId = comment.getUserId();
        String name = comment.getCreatorId();

        if (!StorePulseUtils.isEmptyString(name)) {
            userId = comment.getCreatorId();
        }

        // The author id (creatorId when non-empty, else userId) picks the layout. A match with the
        // logged-in user shows the own-message layout. For example, an empty creatorId, userId
        // "u1" and login "u1" pick the own layout. This comparison is case-sensitive, unlike the
        // ignore-case user checks for close and reply.
        if (StorePulseUtils.getUserId().equals(userId)) {
            getReplyLayout().setVisibility(View.GONE);
            getCommentLayout().setVisibility(View.VISIBLE);

            // The parent preview shows only when the comment carries a parent comment, giving its
            // sender and HTML-rendered text.
            if (comment.getParentComment() != null) {
                parentMessageView.setVisibility(View.VISIBLE);
                parentMessageFrom.setText(comment.getParentComment().getFromUser());
                setHtml(comment.getParentComment(), parentMessageText);
            } else {
                parentMessageView.setVisibility(View.GONE);
            }

            setHtml(comment, getMessageText());

            // Stores the holder's adapter position, as it is at bind time, as the message text's
            // tag.
            getMessageText().setTag(getAdapterPosition());
            // The header joins origin, the localized TO string and destination: origId "A12" and
            // unitType "B3" give "A12 <TO text> B3".
            getOriginalId().setText(String.format("%s %s %s", origId, context.getString(R.string.TO), unitType));
            getMessageDate().setText(comment.getDisplayDate());

            // The attachment icon appears only for non-empty attachment names. Its tag carries
            // those names and the message id, and the click listener reads them from the clicked
            // view.
            if (!StorePulseUtils.isEmptyString(comment.getAttachmentNames())) {
                messageAttachIcon.setVisibility(View.VISIBLE);
                messageAttachIcon.setTag(new MessageItem(comment.getAttachmentNames(), comment.getMsgId()));
                messageAttachIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageItem item = (MessageItem) view.getTag();
                        AppLogger.debug("$$ MessagingCommentAdaptor $$", "Message id " + item.position);
                        openAttachment(context, item, true, walk != null);

                    }
                });
            } else {
                messageAttachIcon.setVisibility(View.GONE);
            }

            // Links use the same MessageItem tag with the link as its title. openAttachment then
            // gets isAttachment false and treats the title as a URL.
            if (!StorePulseUtils.isEmptyString(comment.getLink())) {
                messageLinkIcon.setVisibility(View.VISIBLE);
                messageLinkIcon.setTag(new MessageItem(comment.getLink(), comment.getMsgId()));
                messageLinkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageItem item = (MessageItem) view.getTag();
                        AppLogger.debug("$$ MessagingCommentAdaptor $$", "Message id " + item.position);
                        openAttachment(context, item, false, walk != null);
                    }
                });
            } else {
                messageLinkIcon.setVisibility(View.GONE);
            }


        } else {
            // Another author's comment: the reply views mirror the own-message branch, and this
            // branch also handles the unread marker and the reply button.
            getReplyLayout().setVisibility(View.VISIBLE);
            getCommentLayout().setVisibility(View.GONE);


            if (comment.getParentComment() != null) {
                parentReplyView.setVisibility(View.VISIBLE);
                parentReplyFrom.setText(comment.getParentComment().getFromUser());
                setHtml(comment.getParentComment(), parentReplyText);
            } else {
                parentReplyView.setVisibility(View.GONE);
            }

            setHtml(comment, replyText);
            // The unread marker follows different rules by mode: with a Walk, status "N" shows it,
            // and without one the comment's isShowUnread flag decides.
            if (walk != null) {
                if ("N".equals(comment.getMessageStatus())) {
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            } else {
                if (comment.isShowUnread()) {
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            }
            replyOriginalId.setText(String.format("%s %s %s", origId, context.getString(R.string.TO), unitType));
            replyDate.setText(comment.getDisplayDate());

            if (!StorePulseUtils.isEmptyString(comment.getAttachmentNames())) {
                replyAttachIcon.setVisibility(View.VISIBLE);
                replyAttachIcon.setTag(new MessageItem(comment.getAttachmentNames(), comment.getMsgId()));
                replyAttachIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageItem item = (MessageItem) view.getTag();
                        AppLogger.debug("$$ MessagingCommentAdaptor $$", "Message id " + item.position);
                        openAttachment(context, item, true, walk != null);
                    }
                });
            } else {
                replyAttachIcon.setVisibility(View.GONE);
            }

            if (!StorePulseUtils.isEmptyString(comment.getLink())) {
                replyLinkIcon.setVisibility(View.VISIBLE);
                replyLinkIcon.setTag(new MessageItem(comment.getLink(), comment.getMsgId()));
                replyLinkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageItem item = (MessageItem) view.getTag();
                        AppLogger.debug("$$ MessagingCommentAdaptor $$", "Message id " + item.position);
                        openAttachment(context, item, false, walk != null);
                    }
                });
            } else {
                replyLinkIcon.setVisibility(View.GONE);
            }

            // The reply button shows in messaging mode when isShowReply is true. In form mode it
            // shows when the status is neither FLAG_CANCEL nor "F" (ignoring case) and the
            // comment's user id differs from the logged-in user.
            if ((walk == null && comment.isShowReply()) ||
                    (walk != null &&
                            !comment.getMessageStatus().equalsIgnoreCase(Constants.FLAG_CANCEL) &&
                            !comment.getMessageStatus().equalsIgnoreCase("F") &&
                            !StorePulseUtils.getUserId().equalsIgnoreCase(comment.getUserId()))) {
                replyButton.setVisibility(View.VISIBLE);
                // In form mode the tag carries no feed, because the Walk is put on the intent
                // instead.
                if (walk != null) {
                    replyButton.setTag(new MessageItem(null, comment, true));
                } else {
                    // Messaging replies need a PulseFeed. Only the feed key and cluster id are
                    // set, taken from the comment's feed key number and cluster id.
                    final PulseFeed feedDetails = new PulseFeed();
                    feedDetails.setFeedKey(String.valueOf(comment.getFeedKeyNumber()));
                    feedDetails.setClusterId(comment.getClusterId());
                    replyButton.setTag(new MessageItem(feedDetails, comment, true));
                }

                replyButton.setClickable(true);
                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The comment and feed are read from the clicked view's tag at click time,
                        // so they match the latest bind of this holder.
                        final MessageItem holder = (MessageItem) view.getTag();
                        Comment comment = holder.message;

                        // AddMessageActivity gets isForm and the Walk as FormModel in form mode,
                        // or the PulseFeed under mwconfig_feed_details otherwise. Both modes add
                        // the comment and an is-reply flag of true.
                        final Intent intent = new Intent(context, AddMessageActivity.class);

                        if (walk != null) {
                            intent.putExtra("isForm", true);
                            intent.putExtra("FormModel", walk);
                        } else {
                            PulseFeed feedDetails = holder.feedDetails;
                            intent.putExtra(context.getString(R.string.mwconfig_feed_details), feedDetails);
                        }

                        intent.putExtra(context.getString(R.string.mwconfig_comment_data), comment);
                        intent.putExtra(context.getString(R.string.mwconfig_is_reply), true);

                        // startActivityForResult needs an Activity, so the call runs inside
                        // ViewUtils.withActivity with the activity it passes in; request code 222
                        // tags the result.
                        ViewUtils.withActivity(context, new ViewUtils.ActivityCallback() {
                            @Override
                            public void accept(Activity activity) {
                                activity.startActivityForResult(intent, 222);
                            }
                        });
                    }
                });
            } else {
                replyButton.setVisibility(View.GONE);
            }
        }

        //Update message status from (unread) to (read)
        if (comment.isOpenFor(StorePulseUtils.getUserId())) {

            // Headers for the status change: msgStatus "R", session values from StorePulseUtils,
            // the literal localCode value, and the message and parent ids as strings.
            HashMap<String, String> headerParams = new HashMap<>(0);
            headerParams.put("msgStatus", "R");
            headerParams.put("localCode", String.valueOf(100840));
            headerParams.put("userId", StorePulseUtils.getUserId());
            headerParams.put("timeZone", StorePulseUtils.getTimeZone());
            headerParams.put("domainId", StorePulseUtils.getDomainId(context));
            headerParams.put("loggedUnitId", StorePulseUtils.getUnitId());
            headerParams.put("authToken", StorePulseUtils.getAuthToken(context));
            headerParams.put("msgId", String.valueOf(comment.getMsgId()));
            headerParams.put("msgParentId", String.valueOf(comment.getMsgParentId()));

            String from = "messaging";
            if (walk != null) {
                from = "formMessage";
            }

            // This request is sent on each bind for which isOpenFor returns true for the logged-in
            // user, with from again telling form from messaging.
            CommentLoader.newInstance().updateMsgStatus(headerParams, from, new Callback<String>() {
                @Override
                public void success(String response, Response response2) {
                    handleResponse(response, response2);
                }

                public void handleResponse(String response, Response response2) {

                    // Only in form mode does a reply whose HTML-stripped text contains STATUS_OK
                    // make the Walk deselect the comment's main message id. Messaging mode ignores
                    // the body, and failures are only logged.
                    String responseMsg = StorePulseUtils.htmlToText(response);

                    if (walk != null
                            && !StorePulseUtils.isEmptyString(responseMsg)
                            && responseMsg.contains(Constants.STATUS_OK)) {
                        walk.deselect(String.valueOf(comment.getMsgMainId()));
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    AppLogger.error(LOG_TAG, retrofitError);
                }
            });
        }
    }

    /**
     * Renders the comment's HTML text into the given view as spannable text. On API 24 (N) and
     * later it uses FROM_HTML_MODE_LEGACY, and before that the deprecated one-argument fromHtml,
     * which the annotation covers.
     */
    @SuppressWarnings("deprecation")
    private void setHtml(Comment comment, TextView textView) {
        String text = comment.getCommentText();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        }
    }


    /**
     * Opens a tagged item. For attachments, item.title is parsed as a JSON array, and more than
     * one entry opens MessageAttachmentActivity with the whole array. When the title is not a JSON
     * array, the array is empty or its entry is not an object, the error is logged and the raw
     * title is used as both names. isForm picks the "FORM-COMMENT" or "COMMENT" source label.
     */
    private void openAttachment(Context context, MessageItem item, boolean isAttachment, boolean isForm) {

        if (isAttachment) {
            String name = "";
            String fileName = "";
            String fileSource = isForm ? "FORM-COMMENT" : "COMMENT";
            try {
                JSONArray jsonArray = new JSONArray(item.title);
                if (jsonArray.length() > 1) {
                    Intent intent = new Intent(context, MessageAttachmentActivity.class);
                    intent.putExtra("attachmentData", jsonArray.toString());
                    intent.putExtra("fileSource", fileSource);
                    // item.position holds the message id placed there by bindComment's tags, not a
                    // list position.
                    intent.putExtra("messageId", String.valueOf(item.position));
                    context.startActivity(intent);
                    return;
                } else {
                    // For [{"fileName":"a1.pdf","displayName":"Report.pdf"}], name becomes a1.pdf
                    // and fileName becomes Report.pdf; a missing key gives an empty string through
                    // optString.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    name = jsonObject.optString("fileName");
                    fileName = jsonObject.optString("displayName");
                }
            } catch (Exception ex) {
                name = item.title;
                fileName = item.title;
                AppLogger.error(LOG_TAG, ex);
            }

            AttachmentOpener.openAttachment(context, name, fileName, fileSource, String.valueOf(item.position));
        } else {
            String link = item.title;
            // The link is opened here only when UrlManager.handleUrl returns true.
            if (new UrlManager(context).handleUrl(link)) {
                new AttachmentOpener(context).openLink(link);
            }
        }
    }
}
