/*
 * Runs the screen for writing a message: a new message, a reply to one message, or a reply to
 * several selected messages, either in the regular messaging feed or for a form. onCreate reads
 * mode flags and data from the launching Intent, lays out the views for that mode and, unless
 * replying, loads the comment codes through Retrofit. The user then picks a recipient and a reason
 * through result-returning activities and adds image attachments or a link. Submitting validates
 * the input, builds a string parameter map whose keys depend on the mode, and posts it with the
 * files as a multipart request. The picks, file paths and link survive activity recreation through
 * the saved-instance-state bundle.
 */
package com.valmeza.android.components.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.dataservices.MessagingService;
import com.valmeza.android.components.views.AttachmentButton;
import com.valmeza.android.components.views.CustomAppCompatCheckBox;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.components.views.DialogManager;
import com.valmeza.android.components.views.imagepicker.model.ImageFile;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.job.MessageRefreshJob;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.pulse.comment.CommentCodes;
import com.valmeza.android.storepulse.model.pulse.comment.CommentCodesEnvelope;
import com.valmeza.android.storepulse.model.pulse.comment.ReasonCode;
import com.valmeza.android.storepulse.model.pulse.comment.SentTo;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.adapter.AttachmentAdapter;
import com.valmeza.android.storepulse.project.pulse.messaging.list.MessageSelectionAdapter;
import com.valmeza.android.storepulse.project.pulse.messaging.feed.FeedMessageFragment;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddMessageActivity extends LogoutActivity implements View.OnClickListener, AttachmentButton.OnAttachmentClickListener {
    private final static String TAG = AddMessageActivity.class.getSimpleName();

    /**
     * Feed supplying clusterId, feedKey and messageType in non-form mode; loadCommentCodes and
     * putCommentParams dereference it without a null check, so a non-form launch needs this extra.
     */
    private PulseFeed feedDetails;
    /**
     * Recipient, set only from the result of request 111 or from restored state; validateInput
     * requires it unless this is a reply.
     */
    private SentTo sendTo;
    /**
     * Reason, set from request 222; validateInput requires it only for a new regular (non-form)
     * message.
     */
    private ReasonCode reasonCode;

    private CustomTextView sendToTextView, reasonTextView;

    private EditText commentEdit , reasonEdit;

    private ImageView clearImageView;
    private LinearLayout surveyAttachmentLayout;

    private TextView attachmentFileName , attachmentFileSize;

    /**
     * True only after showUrlDialog accepts a parseable URL. It decides whether the "link"
     * parameter carries urlEdit's text or an empty string, and the clear icon resets it.
     */
    private boolean urlAdded;

    /**
     * Form being messaged about; its trace id, cycle number and category are sent whenever isForm
     * is true.
     */
    private FormModel formModel;
    /**
     * Replies hide the recipient and reason pickers and skip loading comment codes.
     */
    private boolean isReply = false ;

    /**
     * When true, the comment extra is read as a list and one reply covers every selected message.
     * The list of ids is only sent from the isReply branch of putCommentParams, so a reply-all
     * launch also sets isReply.
     */
    private boolean isReplyAll = false ;
    /**
     * Single message being answered in a plain reply. Both parameter builders read its ids, and
     * the form builder also reads its store, department, profile and reason.
     */
    private Comment commentData;

    /**
     * Gives the selected item view a 5dp left padding and a transparent background. The view is
     * checked for null because Android may pass a null view here.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            if (view != null){
                view.setPadding(StorePulseUtils.dpToPx(5), 0,0,0);
                view.setBackgroundColor(ContextCompat.getColor(AddMessageActivity.this, R.color.transparent));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AttachmentButton attachmentButton;
    /**
     * Comment codes, either fetched or restored; when non-null, loadCommentCodes skips the network
     * call.
     */
    private CommentCodes commentCodes;
    /**
     * Selects the form endpoints, a one-attachment limit and a free-text reason field in place of
     * the reason picker.
     */
    private boolean isForm = false;

    /**
     * Ordered attachment paths with no duplicates, kept so by handleAttachmentResult. The
     * attachment strip and the upload both read this list.
     */
    ArrayList<String> filePaths = new ArrayList<>(0);
    private RecyclerView messageRecyclerView ;
    private RecyclerView msgListRecyclerView ;
    /**
     * Defaults to 1 and is sent only in the form comment-code request.
     */
    private int tabId = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_add_message, StorePulseUtils.isTablet(this));
        // Must run before initViews, which reads isForm, isReply and isReplyAll to pick the
        // layout, the attachment limit and the adapters.
        readIntentExtras();
        initViews();
        // Runs after initViews because its callback writes into the recipient and reason text
        // views.
        if(!isReply)
            loadCommentCodes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here is read back in onRestoreInstanceState. The path list is stored
        // only when non-empty, so the restore side checks for null or empty.
        outState.putSerializable("commentCodes" , commentCodes);
        outState.putSerializable("selectedCommentDataList" , selectedComments);
        outState.putSerializable("selectedReasonCode" , reasonCode);
        outState.putSerializable("selectedSendTo" , sendTo);
        outState.putString("addUrl" , String.valueOf(urlEdit.getText()));
        outState.putBoolean("urlAdded" , urlAdded);
        if (!StorePulseUtils.isEmptyList(filePaths))
            outState.putStringArrayList("filePathList" , filePaths);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so the views from initViews already exist. The
        // comment-code request from onCreate has already been issued by this point, before
        // commentCodes was restored.
        super.onRestoreInstanceState(savedInstanceState);
        commentCodes = (CommentCodes) savedInstanceState.getSerializable("commentCodes");
        // This replaces the set object that the reply-all adapter got in initViews; onResume hands
        // the new set to the adapter.
        selectedComments = (HashSet<Comment>) savedInstanceState.getSerializable("selectedCommentDataList");
        reasonCode = (ReasonCode) savedInstanceState.getSerializable("selectedReasonCode");
        sendTo = (SentTo) savedInstanceState.getSerializable("selectedSendTo");
        urlEdit.setText(savedInstanceState.getString("addUrl", ""));
        urlAdded = savedInstanceState.getBoolean("urlAdded", false);
        urlView.setVisibility(urlAdded ? View.VISIBLE : View.GONE);
        if (!StorePulseUtils.isEmptyList(savedInstanceState.getStringArrayList("filePathList"))){
            // filePaths is still empty in the new instance, so this restores the saved paths
            // exactly.
            filePaths.addAll(savedInstanceState.getStringArrayList("filePathList"));
        }
        // Rebuilds the attachment strip so the restored paths show up.
        refreshAttachmentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only in reply-all mode. This re-points it at the current set, which
        // restore may have replaced.
        if (commentSelectionAdapter != null){
            commentSelectionAdapter.setSelectedItems(selectedComments);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Every extra is optional; when one is missing the field keeps its default. Most keys come
        // from string resources.
        if (intent.hasExtra(getString(R.string.mwconfig_feed_details))) {
            feedDetails = (PulseFeed) intent.getSerializableExtra(getString(R.string.mwconfig_feed_details));
        }
        if (intent.hasExtra(getString(R.string.mwconfig_is_reply))) {
            this.isReply = intent.getBooleanExtra(getString(R.string.mwconfig_is_reply), false);
        }
        if (intent.hasExtra(getString(R.string.mwconfig_is_reply_all))) {
            this.isReplyAll = intent.getBooleanExtra(getString(R.string.mwconfig_is_reply_all), false);
        }
        if (intent.hasExtra(getString(R.string.mwconfig_comment_data))) {
            // isReplyAll is read before this block, so the comment extra is cast to a list in
            // reply-all mode and to a single Comment otherwise. selectedComments is created only
            // here, so it stays null outside reply-all unless state is restored.
            if (isReplyAll){
                this.commentDataList = (ArrayList<Comment>) intent.getSerializableExtra(getString(R.string.mwconfig_comment_data));
                this.selectedComments = new HashSet<Comment>();
            }else{
                this.commentData = (Comment) intent.getSerializableExtra(getString(R.string.mwconfig_comment_data));
            }

        }
        if (intent.hasExtra("isForm")) {
            this.isForm = intent.getBooleanExtra("isForm", false);
        }

        if(intent.hasExtra("FormModel")){
            this.formModel = (FormModel) intent.getSerializableExtra("FormModel");
        }
        if(intent.hasExtra("tabId")){
            // The extra is read as a Serializable and unboxed, so it has to have been stored as an
            // int or Integer.
            this.tabId = (Integer) intent.getSerializableExtra("tabId");
        }
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        sendToTextView = (CustomTextView) findViewById(R.id.sendTo_tv);
        reasonTextView = (CustomTextView) findViewById(R.id.reason_tv);
        LinearLayout sendToLayout = (LinearLayout) findViewById(R.id.sendTo_ll);
        LinearLayout reasonLayout = (LinearLayout) findViewById(R.id.reason_ll);
        attachmentButton = (AttachmentButton) findViewById(R.id.attachmentBtn);
        LinearLayout reasonFormLayout = (LinearLayout) findViewById(R.id.reason_ll_1);
        LinearLayout msgListLayout = (LinearLayout) findViewById(R.id.msgListRV_ll);
        replyAllCheckBox = (CustomAppCompatCheckBox) findViewById(R.id.reply_all_cb);

        commentEdit = (EditText) findViewById(R.id.edt_comment);
        urlView = findViewById(R.id.urlView);
        reasonEdit = (EditText) findViewById(R.id.edt_reason);
        urlEdit = (TextView) findViewById(R.id.edt_url);
        commentEdit.setSelected(false);

        clearImageView = (ImageView) findViewById(R.id.clear_imageView);
        surveyAttachmentLayout = (LinearLayout) findViewById(R.id.survey_attachment_layout);
        attachmentFileName = (TextView) findViewById(R.id.attachment_file_name_tv);
        attachmentFileSize = (TextView) findViewById(R.id.attachment_file_size_tv);
        messageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        msgListRecyclerView = (RecyclerView) findViewById(R.id.msgListRV);

        // Horizontal strip for attachment thumbnails, and a vertical list for the messages offered
        // in reply-all.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        messageRecyclerView.setLayoutManager(layoutManager);
        msgListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        messageRecyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));

        // "93" / "92": gallery attachment settings for form and regular messaging
        attachmentButton.setGalleryVisible(isForm ? !AppPreferences.getInstance().getBoolean("93") :
                !AppPreferences.getInstance().getBoolean("92"));

        attachmentButton.setClickListener(this);
        clearImageView.setOnClickListener(this);
        sendToLayout.setOnClickListener(this);
        reasonLayout.setOnClickListener(this);
        // Form mode allows 1 attachment and shows the free-text reason layout. Regular mode allows
        // up to 10 and shows the reason picker.
        if (this.isForm){
            maxAttachCount = 1;
            reasonLayout.setVisibility(View.GONE);
            reasonFormLayout.setVisibility(View.VISIBLE);
        } else {
            maxAttachCount = 10;
            reasonFormLayout.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.VISIBLE);
        }
        // Replies then hide all three picker layouts, overriding the visibility set just above.
        if (isReply) {
            sendToLayout.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.GONE);
            reasonFormLayout.setVisibility(View.GONE);
        }

        if (isReplyAll){
            msgListLayout.setVisibility(View.VISIBLE);
            commentSelectionAdapter = new MessageSelectionAdapter(commentDataList, selectedComments);
            commentSelectionAdapter.setListener(new MessageSelectionAdapter.OnMessageClickListener() {
                @Override
                public void onMessageClick(Comment comment, int position) {
                    // Tapping a row toggles its comment in the set. Removing one always unticks
                    // "reply all". When the set size reaches the list size the box is ticked, so
                    // with 3 messages, selecting the third ticks it and deselecting any one
                    // unticks it.
                    if (selectedComments.contains(comment)){
                        selectedComments.remove(comment);
                        replyAllCheckBox.setChecked(false);
                    }else{
                        selectedComments.add(comment);
                    }
                    // Redraws only the tapped row to show its new selection state.
                    commentSelectionAdapter.notifyItemChanged(position);
                    if (selectedComments.size() == commentDataList.size()){
                        replyAllCheckBox.setChecked(true);
                    }
                }
            });
            msgListRecyclerView.setAdapter(commentSelectionAdapter);

            replyAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already changed state when this runs: checked selects every
                    // message, unchecked clears the set, then every row is redrawn.
                    if (replyAllCheckBox.isChecked()){
                        selectedComments.addAll(commentDataList);
                    }else{
                        selectedComments.clear();
                    }
                    commentSelectionAdapter.notifyDataSetChanged();
                }
            });
        }else{
            msgListLayout.setVisibility(View.GONE);
        }

        initToolbar();
    }

    @Nullable
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and toggles the soft keyboard using the
        // hide-implicit-only flag.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void initToolbar() {
        setTitleText(getString(R.string.ADD_MESSAGE));
        ImageButton rightBtn3 = (ImageButton) findViewById(R.id.ibUtilityBtn3);
        // Turns the third utility button into the send button, but only when the toolbar layout
        // contains it.
        if (rightBtn3 != null) {
            rightBtn3.setVisibility(View.VISIBLE);
            rightBtn3.setImageResource(R.drawable.send_white);
            rightBtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitComment();
                }
            });
        }
    }

    private void loadCommentCodes() {
        // When codes are already held, the request is skipped and the loaded path runs straight
        // away.
        if (commentCodes == null) {
            MessagingService service = ApiClient.createService(this, MessagingService.class, CommentCodesEnvelope.class, StorePulseUtils.getBaseUrl(this));
            // The progress shown here is hidden in onCommentCodesLoaded on every outcome: success,
            // empty response or failure.
            showProgress("");
            HashMap<String, String> payload = new HashMap<>();
            // The endpoint segment is "messaging" by default and "formMessage" in form mode. Form
            // requests are keyed by form trace and cycle, regular ones by unit, login token and
            // cluster, and the shared identity fields are added afterwards.
            String api = "messaging";
            if (isForm){
                payload.put("formTraceId", String.valueOf(formModel.getFormTraceId()));
                payload.put("cycleNo", String.valueOf(formModel.getCycleNo()));
                payload.put("txnCategory", formModel.getTxnCategory());
                payload.put("tabId",  String.valueOf(tabId));
                api = "formMessage";
            } else {
                payload.put("unitId", StorePulseUtils.getUnitId());
                payload.put("loginAuthToken", StorePulseUtils.getLoginAuthToken());
                payload.put("clusterId" , feedDetails.getClusterId());
            }
            payload.put("domainId" , StorePulseUtils.getDomainId(this));
            payload.put("userId" , StorePulseUtils.getUserId());
            payload.put("langCode" , StorePulseUtils.getLangCode());
            payload.put("authToken" , StorePulseUtils.getAuthToken(this));
            // The status filter from the feed fragment is passed with the payload; the callback
            // takes the result on success or failure.
            service.getCommentCodes(api,
                    FeedMessageFragment.STATUS_FILTER,payload,  new retrofit.Callback<CommentCodesEnvelope>() {
                @Override
                public void success(CommentCodesEnvelope commentCodesEnvelope, Response response) {
                    handleResponse(commentCodesEnvelope, response);
                }

                public void handleResponse(CommentCodesEnvelope commentCodesEnvelope, Response response) {
                    AppLogger.debug(TAG, commentCodesEnvelope.toString());
                    // A response with a missing body or null codes counts as a failed load. The
                    // result is cached before the null check, so a null value is stored too.
                    if (commentCodesEnvelope.getResponse() != null) {
                        commentCodes = commentCodesEnvelope.getResponse().getCommentCodes();
                        // "113": cached comment codes, removed again in onDestroy
                        AppPreferences.getInstance().putObject("113", commentCodes);
                        if (commentCodes != null) {
                            onCommentCodesLoaded(true);
                        } else {
                            onCommentCodesLoaded(false);
                        }
                    } else {
                        onCommentCodesLoaded(false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network and conversion errors are logged and end in the same failure screen
                    // as an empty response.
                    AppLogger.error(TAG, error.toString());
                    onCommentCodesLoaded(false);
                }
            });

        } else {
            onCommentCodesLoaded(true);
        }
    }

    private void onCommentCodesLoaded(boolean loaded) {
        // The labels are first reset to their defaults and then overwritten with any held choice,
        // so picks restored after recreation show again once the codes are ready.
        hideProgress();

        sendToTextView.setText(getString(R.string.SEND_TO));
        reasonTextView.setText(getString(R.string.REASON));
        if (loaded) {
            if (sendTo != null) {
                sendToTextView.setText(sendTo.getDisplayName());
            }

            if (reasonCode != null) {
                reasonTextView.setText(reasonCode.getLabel());
            }
        } else {
            // On failure the user sees a message and an indefinite snackbar whose Back action
            // closes the screen, since nothing can be picked without codes.
            StorePulseUtils.showMessage(this, getString(R.string.ART_ERROR), -1);
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.ART_ERROR), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.BACK),  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AddMessageActivity.this.finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Routes clicks by view id. Request codes 111 and 222 are matched in onActivityResult, and
        // IS_SEND_TO tells the shared selection activity which list to show.
        switch (v.getId()) {
            case R.id.sendTo_ll:
                intent = new Intent(this, CommentDataSelectionActivity.class);
                intent.putExtra("IS_SEND_TO", true);
                intent.putExtra("TITLE", getString(R.string.SEND_TO));
                startActivityForResult(intent, 111);
                break;
            case R.id.reason_ll:
                intent = new Intent(this, CommentDataSelectionActivity.class);
                intent.putExtra("TITLE", getString(R.string.REASON));
                startActivityForResult(intent, 222);
                break;

            case R.id.survey_attachment_image_cancel:
                clearAttachment();
                break;

            // Clearing the link resets urlAdded, so the next submit sends an empty "link".
            case R.id.clear_imageView:
                urlAdded = false;
                urlEdit.setText("");
                urlView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only resets the single-attachment views; INVISIBLE keeps their space in the layout, and
     * filePaths is left as it is.
     */
    private void clearAttachment() {
        attachmentFileName.setText("");
        attachmentFileSize.setText("");
        surveyAttachmentLayout.setVisibility(View.INVISIBLE);
        clearImageView.setVisibility(View.INVISIBLE);
    }

    private void submitComment() {
        // Nothing is sent and no progress is shown unless every check in validateInput passes.
        if (validateInput()) {
            showProgress("");
            HashMap<String, String> params = StorePulseUtils.getDefaultParams();
            String url = null;
            HashMap<String, String> apiParams = null;
            // The form branch starts from a copy of the default parameters and adds the form
            // fields. The regular branch builds a fresh map with four identity fields plus the
            // comment fields.
            if (isForm) {
                url = StorePulseUtils.getBaseUrl(this) + "/service/formMessage/addComment";
                apiParams = new HashMap<>(params);
                putFormParams(apiParams);
                // unitName is URL-encoded only when the defaults or putFormParams supplied it; a
                // form reply has set it to an empty string.
                if (apiParams.containsKey("unitName")){
                    apiParams.put("unitName", StorePulseUtils.encode(apiParams.get("unitName")));
                }
            } else {
                url = StorePulseUtils.getBaseUrl(this) + "/service/messaging/addComment";
                apiParams = new HashMap<>(0);

                apiParams.put("userId", StorePulseUtils.getUserId());
                apiParams.put("authToken", StorePulseUtils.getAuthToken(this));
                apiParams.put("domainId", StorePulseUtils.getDomainId(this));
                apiParams.put("timeZone", StorePulseUtils.getTimeZone());

                putCommentParams(apiParams);
            }
            // The text is sent twice: raw as plainText, and with newlines turned into <br/> as
            // comment, so "a\nb" becomes "a<br/>b" before encoding.
            apiParams.put("plainText", StorePulseUtils.encode(commentEdit.getText().toString()));
            apiParams.put("comment", StorePulseUtils.encode(toHtmlBreaks(commentEdit.getText().toString())));
            apiParams.put("localCode", StorePulseUtils.getLangCode());
            // Every message sent from this screen uses status "N" and multiPart "Y", whatever the
            // mode.
            apiParams.put("messageStatus" , "N");
            if (urlAdded) {
                apiParams.put("link", urlEdit.getText().toString());
            } else {
                apiParams.put("link", "");
            }

                apiParams.put("multiPart" , "Y");

            if (!StorePulseUtils.isEmptyText(url)) {
                // Hands the map to the multipart upload, then logs the parameters sent.
                uploadComment(url, apiParams);
                AppLogger.debug(TAG, apiParams.toString());
            }
        }
    }

    /**
     * The checks run in order and the first failure returns with its own message. Reply-all needs
     * at least one selected message, a non-reply needs a recipient, and only a new regular message
     * needs a picked reason. For example, a new form message with a recipient, empty reason text
     * and comment "hi" passes.
     */
    private boolean validateInput() {

        if (isReplyAll && selectedComments.size() <=0){
            StorePulseUtils.showResourceMessage(this, R.string.SELECT_MSG_TO_REPLY);
            return false;
        }

        if (!isReply && sendTo == null) {
            StorePulseUtils.showToast(this, String.format("%s : %s", getString(R.string.FIELD_MANDATORY), getString(R.string.SEND_TO)));
            return false;
        }

        if (!isReply && !isForm && reasonCode == null) {
            StorePulseUtils.showToast(this, String.format("%s : %s", getString(R.string.FIELD_MANDATORY), getString(R.string.REASON)));
            return false;
        }

        // A missing comment puts an error on the field itself instead of showing a toast.
        if (StorePulseUtils.isEmptyText(commentEdit.getText().toString())) {
            commentEdit.setError(getString(R.string.FIELD_MANDATORY));
            return false;
        }

        return true;
    }

    private void putCommentParams(HashMap<String, String> apiParams) {
        // A reply is type "R" and carries the parent and main ids. For reply-all both id lists are
        // built in the same pass over the set, so their positions match: ids 7 and 9 give "7,9,"
        // or "9,7," with a trailing comma, because HashSet order is unspecified.
        if (isReply) {
            apiParams.put("messageType", "R");
            if (isReplyAll){
                StringBuilder msgParentIds = new StringBuilder();
                StringBuilder msgMainIds = new StringBuilder();
                for (Comment comment : selectedComments){
                    msgParentIds.append(comment.getMsgId()).append(",");
                    msgMainIds.append(comment.getMsgMainId()).append(",");
                }
                apiParams.put("msgParentId", msgParentIds.toString());
                apiParams.put("msgMainId", msgMainIds.toString());
            }else{
                apiParams.put("msgParentId", String.valueOf(commentData.getMsgId()));
                apiParams.put("msgMainId", String.valueOf(commentData.getMsgMainId()));
            }
            apiParams.put("internal","");
        } else {
            // A new message is type "M", and parent and main ids of 0 mark it as a new thread. The
            // recipient and reason come from the picker choices.
            apiParams.put("storeId", StorePulseUtils.getUnitId());
            apiParams.put("assignDetails", sendTo.getValue());
            apiParams.put("assignText", sendTo.getDisplayName());
            apiParams.put("msgParentId", String.valueOf(0));
            apiParams.put("msgMainId", String.valueOf(0));
            apiParams.put("reasonCode", reasonCode.getKey());
            apiParams.put("reasonText", StorePulseUtils.encode(reasonCode.getLabel()));
            if (!StorePulseUtils.isEmptyText(feedDetails.getMessageType())){
                apiParams.put("projectMsgType", feedDetails.getMessageType());
            }
            // The internal flag is "I" only when the recipient's display name is "Internal",
            // ignoring case, and empty otherwise.
            apiParams.put("internal",  "Internal".equalsIgnoreCase(sendTo.getDisplayName()) ? "I" : "");
            apiParams.put("messageType", "M");
            apiParams.put("deptId" , StorePulseUtils.getDeptId());
            apiParams.put("profileId" , StorePulseUtils.getProfileId());
        }
        // These three fields are added in both branches, which is why feedDetails must be set for
        // any regular send.
        apiParams.put("unitCategory", StorePulseUtils.getUnitCategory());
        apiParams.put("feedKey", String.valueOf(feedDetails.getFeedKey()));
        apiParams.put("clusterId" , feedDetails.getClusterId());
    }

    private void putFormParams(HashMap<String, String> apiParams) {

        // A form reply takes the store, department, profile and reason text from the original
        // comment. It sets the assign profile, department and user to -1 and unitName to an empty
        // string, replacing the value from the defaults.
        if (isReply) {
            apiParams.put("assignStore", commentData.getStoreId());
            apiParams.put("messageType", "R");
            apiParams.put("msgParentId", String.valueOf(commentData.getMsgId()));
            apiParams.put("msgMainId", String.valueOf(commentData.getMsgMainId()));
            apiParams.put("keyDescription", buildKeyDescription(StorePulseUtils.getUnitName(), commentData.getFromUser()));
            apiParams.put("reasonText" , StorePulseUtils.encode(commentData.getReasonText()));
            apiParams.put("assignProfile", String.valueOf(-1));
            apiParams.put("assignDept", String.valueOf(-1));
            apiParams.put("assignUser", String.valueOf(-1));
            apiParams.put("internal", "");
            apiParams.put("unitName" , "");
            apiParams.put("deptId" , commentData.getAssignDept());
            apiParams.put("profileId" , commentData.getAssignProfile());
        } else {
            // A new form message takes every assignment from the recipient. An empty recipient
            // user becomes -1, and the reason is the free text typed in reasonEdit.
            apiParams.put("assignStore", sendTo.getUnit());
            apiParams.put("assignUser", StorePulseUtils.isEmptyText(sendTo.getUser()) ? String.valueOf(-1) : sendTo.getUser()) ;
            apiParams.put("reasonText", StorePulseUtils.encode(reasonEdit.getText().toString()));
            apiParams.put("assignProfile", sendTo.getProfile());
            apiParams.put("assignDept", sendTo.getDept());
            apiParams.put("keyDescription", buildKeyDescription(StorePulseUtils.getUnitName(), sendTo.getDisplayName()));
            apiParams.put("internal",  "Internal".equalsIgnoreCase(sendTo.getDisplayName()) ? "I" : "");
            apiParams.put("messageType", "M");
            apiParams.put("msgParentId", String.valueOf(0));
            apiParams.put("msgMainId", String.valueOf(0));
        }
        // Every form send carries the form trace id.
        apiParams.put("formTraceId", String.valueOf(formModel.getFormTraceId()));
    }


    private String toHtmlBreaks(String comment) {
        // The pattern matches only the newline character, so "a\r\nb" becomes "a\r<br/>b".
        return comment.replaceAll("\\n", "<br/>");
    }

    private void uploadComment(String url, HashMap<String, String> apiParams) {
        // files stays null when there are no attachments.
        HashMap<String, File> files = null;
        if (!StorePulseUtils.isEmptyList(filePaths)) {
            files = new HashMap<>();
            for (String path : filePaths) {
                File file = new File(path);
                // In form mode every file goes under the same "attachment" key, so the map holds
                // only the last one; form mode limits picking to one file. In regular mode each
                // file is keyed by its name, and the name is also sent as a parameter that maps to
                // itself.
                if (isForm) {
                    files.put("attachment", file);
                    apiParams.put("attachmentName", file.getName());
                } else {
                    files.put(file.getName(), file);
                    apiParams.put(file.getName(), file.getName());
                }
            }
        }


        ApiClient.postMultipartWithFilesAsync(this, url, files, apiParams, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLogger.error(TAG, e.toString());
                // A failed request sets the negative result, hides the progress and shows an error
                // but keeps the screen open, so the user can send again.
                setResult(FeedMessageFragment.NEGATIVE_FLAG);
                hideProgress();
                StorePulseUtils.showToast(AddMessageActivity.this, getString(R.string.ART_ERROR));
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // The body is read as a string once and then parsed.
                String jsonResponse = response.body().string();
                hideProgress();
                if (!StorePulseUtils.isEmptyText(jsonResponse)) {
                    AppLogger.debug(TAG, jsonResponse);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonResponse);
                        String status = json.getString("status");
                        // Only status OK records the send time, queues a message refresh job for
                        // regular messages and sets the positive result. Any other status, or
                        // unparseable JSON, leaves the result unchanged.
                        if (Constants.STATUS_OK.equals(status)) {
                            StorePulseUtils.saveLastMessageSentTime(AddMessageActivity.this, StorePulseUtils.getMessageSentTime(AddMessageActivity.this));
                            if (!isForm) {
                                ValmezaApplication.getInstance().getJobManager().addJob(new MessageRefreshJob(false));
                            }
                            setResult(FeedMessageFragment.POSITIVE_FLAG);
                        }
                    } catch (JSONException e) {
                        AppLogger.logException(TAG, e);
                    }
                }
                // Any response that arrives closes the screen, whether or not it reported success.
                finish();
            }
        });
    }

    /**
     * Builds {"From":"<unit> - <user name>","To":<recipient>} and URL-encodes its text; for unit
     * "U1", user "user1" and recipient "R" that is From "U1 - user1", To "R". If put throws, the
     * error is logged and whatever was filled so far is still returned.
     */
    private String buildKeyDescription(String fromUnit, String sendTo) {
        JSONObject keyDescriptionJson = new JSONObject();
        try {
            keyDescriptionJson.put("From", String.format("%s - %s", fromUnit, StorePulseUtils.getUserName()));
            keyDescriptionJson.put("To", sendTo);
        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
        return StorePulseUtils.encode(keyDescriptionJson.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Request 66 is the image picker from onClick(View, int). Requests 111 and 222 come from
        // the pickers opened in onClick(View).
        switch (requestCode) {
            // attachment picker
            case 66:
                handleAttachmentResult(resultCode, resultIntent);
                break;

            // send-to selection
            case 111:
                // Only RESULT_OK updates the choice, so cancelling the picker keeps the previous
                // selection. The pick arrives in the "item" extra.
                if (resultCode == Activity.RESULT_OK) {
                    this.sendTo = (SentTo) resultIntent.getSerializableExtra("item");
                    sendToTextView.setText(sendTo.getDisplayName());
                }
                break;

            // reason selection
            case 222:
                if (resultCode == Activity.RESULT_OK) {
                    this.reasonCode = (ReasonCode) resultIntent.getSerializableExtra("item");
                    reasonTextView.setText(reasonCode.getLabel());
                }
                break;
        }
    }

    private void handleAttachmentResult(int resultCode, Intent resultIntent) {
        // Returned paths are merged into filePaths, skipping ones already there: [a] plus a result
        // of [a, b] gives [a, b]. The strip is rebuilt only when at least one path came back.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = (ArrayList<String>) resultIntent.getSerializableExtra("outputList");
            if (paths != null && paths.size() > 0) {
                for (String path : paths) {
                    if (!filePaths.contains(path)) {
                        filePaths.add(path);
                    }
                }
                refreshAttachmentList();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission request 11111 is granted, the system camera is started with request code
        // 1555; when it is refused, an alert explains that camera access is needed.
        switch (requestCode) {
            case 11111:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1555);
                }else{
                    StorePulseUtils.showAlertDialog(this, getString(R.string.ERROR), getString(R.string.CAMERA_PERMISSION),
                            getString(R.string.OK), "", null, null, false);
                }
                break;
        }
    }

    /**
     * Picker limit used when filePaths is null.
     */
    private int defaultAttachCount = 5;
    /**
     * initViews overwrites this with 1 for forms and 10 otherwise.
     */
    private int maxAttachCount = 10;
    CustomAppCompatCheckBox replyAllCheckBox;
    private View urlView;
    private TextView urlEdit;
    private MessageSelectionAdapter commentSelectionAdapter;
    private ArrayList<Comment> commentDataList;
    /**
     * Selected messages for reply-all; it is null in other modes unless restored.
     */
    private HashSet<Comment> selectedComments;

    /**
     * Each call builds a fresh adapter from filePaths, wrapping each path in an Attachment, so the
     * strip always matches the list.
     */
    private void refreshAttachmentList() {
        final ArrayList<Attachment> attachments = new ArrayList<>(0);

        for (String f : filePaths){
            attachments.add(new Attachment(f));
        }

        AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachments) {
            @Override
            public void onImageClick(int position, Attachment attachment) {
                // Opens a preview of all attached images, starting at the tapped position.
                if (!StorePulseUtils.isEmptyList(attachments)){
                    ArrayList<ImageFile> selectedImages = new ArrayList<ImageFile>(0);
                    for (Attachment attachment1 : attachments){
                        selectedImages.add(new ImageFile(attachment1.getFile()));
                    }
                    Intent intent = ImagePreviewActivity.createPreviewIntent(AddMessageActivity.this ,selectedImages, selectedImages,
                            selectedImages.size() , position , true);
                    startActivity(intent);
                }
            }

            @Override
            public void onRemoveClick(int position, Attachment attachment) {
                // Removes the item from both the adapter's list and filePaths, then animates only
                // that row without rebuilding the adapter.
                attachment = attachments.remove(position);
                filePaths.remove(attachment.getFile());
                notifyItemRemoved(position);
            }
        };
        messageRecyclerView.setAdapter(attachmentAdapter);
    }

    private void showUrlDialog() {
        DialogManager.newInstance().setListener(new DialogManager.UrlDialogListener() {
            @Override
            public void onUrlEntered(String url) {
                // Empty input is ignored. Otherwise building a URL and converting it with toURI
                // checks the syntax: on success the link row is shown and urlAdded is set, and any
                // exception leaves the state unchanged and shows a toast.
                if (!StorePulseUtils.isEmptyText(url)) {
                    try {
                        new URL(url).toURI();
                        urlEdit.setText(url);
                        urlView.setVisibility(View.VISIBLE);
                        urlAdded = true;
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                        StorePulseUtils.showToast(AddMessageActivity.this, getString(R.string.VALID_URL));
                    }
                }
            }
        }).show(getSupportFragmentManager(), "AddUrlDialog");
    }

    @Override
    public void onClick(View view, int code) {
        if (code == R.id.linkView){
            showUrlDialog();
        }else{
            int attachmentCount =  defaultAttachCount;
            if (filePaths != null) {
                if (filePaths.size() >= maxAttachCount) {
                    StorePulseUtils.showResourceMessage(this, R.string.MAX_ATTACH_MSG);
                    return;
                }
                attachmentCount = maxAttachCount - filePaths.size();
                if (attachmentCount <= 0)
                    attachmentCount = 1;
            }
            // The picker's result returns as request 66 and is merged by handleAttachmentResult.
            startActivityForResult(ImageSelectorActivity.createSelectorIntent(this, attachmentCount, 1,
                    (code == R.id.cameraView ? true : false), true, false, (code == R.id.cameraView ? true : false)), 66);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the comment codes cached under "113" by loadCommentCodes.
        AppPreferences.getInstance().remove("113");
    }
}
