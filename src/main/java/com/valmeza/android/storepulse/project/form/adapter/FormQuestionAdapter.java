/*
 * Renders a form's questions in a RecyclerView and routes edits back through listeners.
 * getItemViewType turns each item's effective type code into a view type, and onCreateViewHolder
 * builds the matching holder, falling back to a generic QuestionViewHolder. onBindViewHolder binds
 * score rows and task rows directly. For every other question it sets the text, the mandatory
 * markers, the comment editor, the attachment and link buttons, the picture, audio and info icons
 * and the violation icon, then restores saved answers through PulseStore. Comment edits go to
 * textListener, attachment and link requests go to attachmentListener (through this adapter acting
 * as the AttachmentButton click listener), and refreshListener is called before any question file
 * is opened.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.activities.AddViolationTaskActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.views.AttachmentButton;
import com.valmeza.android.components.views.DialogManager;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.link.DateViewHolder;
import com.valmeza.android.storepulse.project.link.GaugeViewHolder;
import com.valmeza.android.storepulse.project.link.NumericViewHolder;
import com.valmeza.android.storepulse.project.link.OptionListViewHolder;
import com.valmeza.android.storepulse.project.link.ProjectViewHolder;
import com.valmeza.android.storepulse.project.link.QuestionViewHolder;
import com.valmeza.android.storepulse.project.link.ScoreViewHolder;
import com.valmeza.android.storepulse.project.link.TextQuestionViewHolder;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.TaggedQuestion;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.project.history.model.AttachmentData;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter is registered as the click listener of every bound AttachmentButton. The button's
 * tag carries the adapter position, which onClick reads back.
 */
public class FormQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AttachmentButton.OnAttachmentClickListener {

    /**
     * It is notified before a question picture, audio file or info file is opened.
     */
    public interface RefreshListener {
        void refresh();
    }

    private ArrayList<BaseQuestion> items;
    Context context;
    private FormLauncher.WalkListener attachmentListener;
    private FormLauncher.InputListener requestListener;
    private FormLauncher.ItemActionListener textListener;
    private RefreshListener refreshListener;
    private boolean readOnly;
    private boolean alternateMode;
    private String formId;
    private FormModel formModel;
    private boolean allowViolations;
    /**
     * This map holds the comment watcher attached to each comment EditText. Rebinding a recycled
     * holder removes the old watcher first, so edits are never reported for the question the view
     * showed before.
     */
    private Map<TextView, TextWatcher> commentWatchers = new HashMap<>();

    /**
     * Nothing is copied: data is the live list that getItems returns and that binding reads from.
     */
    public FormQuestionAdapter(Context context, ArrayList<BaseQuestion> data, String formId, boolean alternate,
                               boolean readOnly, FormModel model, boolean allowViolations){
        items = data;
        this.context = context;
        this.readOnly = readOnly;
        this.alternateMode = alternate;
        this.formId = formId;
        this.formModel = model;
        this.allowViolations = allowViolations;
    }

    /**
     * This returns the adapter's own list, not a copy. A caller that changes it must notify the
     * adapter.
     */
    public ArrayList<BaseQuestion> getItems() {
        return items;
    }

    public void setTextListener(FormLauncher.ItemActionListener textListener) {
        this.textListener = textListener;
    }

    public void setAttachmentListener(FormLauncher.WalkListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    public void setRequestListener(FormLauncher.InputListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type with no case here, such as -1 or 6, leaves this null, and the generic holder
        // is created below.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType){

            case 1:

                // In editable mode, text questions need requestListener to exist when the holder
                // is built. setRequestListener must therefore be called before setAdapter, or the
                // first text row throws.
                if(requestListener == null && !readOnly)
                    throw new IllegalStateException("Set externalInputRequest request before RecyclerView.setAdapter()");

                viewHolder = new TextQuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_question, parent, false),
                        requestListener, attachmentListener, readOnly);

                break;

            case 2:

                viewHolder = new NumericViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_question, parent, false),
                        requestListener, attachmentListener, readOnly);

                break;

            case 4:

                viewHolder = new OptionListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_question, parent, false),
                        requestListener, attachmentListener, readOnly);

                break;

            case 3:

                viewHolder = new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_question, parent, false),
                        attachmentListener, readOnly);

                break;

            case 6:

                // View type 6 only checks for the attachment listener. It builds no holder of its
                // own and falls through to the generic QuestionViewHolder.
                if(attachmentListener == null && !readOnly)
                    throw new IllegalStateException("Set attachment request before RecyclerView.setAdapter()");

                break;

            case 5:

                viewHolder = new GaugeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_question, parent, false),
                        attachmentListener, readOnly);

                break;

            case 7:
                viewHolder = new ScoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_view, parent, false));

                break;

            case 10:
                viewHolder = new ProjectViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.item_violation_list, parent, false));

                break;
        }

        // This fallback covers view type -1 (the "L" type code and unknown codes) and type 6, so
        // every item gets a holder.
        if(viewHolder == null)
            viewHolder = new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_question, parent, false),
                    attachmentListener, readOnly);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The question is read by the holder's adapter position, not by the position argument.
        final BaseQuestion question = items.get(holder.getAdapterPosition());

        // Score rows and task rows return straight after their own bind. The casts assume the
        // holder built for this item is a ScoreViewHolder or a ProjectViewHolder.
        if (question instanceof TaggedQuestion) {
            TaggedQuestion taggedQuestion = (TaggedQuestion) question;
            ((ScoreViewHolder) holder).bind(context, taggedQuestion);
        } else if(question instanceof ProjectTaskData) {
            ((ProjectViewHolder) holder).bind((ProjectTaskData) question, formId, formModel.isManualTaskAllowed(), true);
        } else {
            // Every other item is bound through the common QuestionViewHolder views. Each
            // visibility below is set in both branches, because recycled holders keep the state
            // from their last bind.
            final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;

            // Type "L" rows are drawn in blue with no sequence number and no answer area. Every
            // other row is drawn in black and shows its number.
            if (!question.getEffectiveType().equals("L")) {
                questionHolder.getQuestionText().setTextColor(Color.BLACK);
                questionHolder.getSequenceText().setTextColor(Color.BLACK);
                questionHolder.getAnswerLayout().setVisibility(View.VISIBLE);
                questionHolder.getSequenceText().setVisibility(View.VISIBLE);

                questionHolder.getSequenceText().setText(
                        String.format(context.getString(R.string.mwconfig_questionNumber), question.getSequenceNo()));

            } else {
                questionHolder.getQuestionText().setTextColor(Color.BLUE);
                questionHolder.getSequenceText().setTextColor(Color.BLUE);
                questionHolder.getAnswerLayout().setVisibility(View.GONE);
                questionHolder.getSequenceText().setVisibility(View.GONE);
                if(question.getEffectiveType().equals("L")) {
                    // For an "L" row, every bind stores false with an empty list as the question's
                    // answer.
                    question.store(false, new ArrayList<>(0));
                }
            }

            Spanned html;
            // The two-argument fromHtml only exists from API 24 (N). Older devices use the
            // deprecated one-argument form.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                html = Html.fromHtml(question.getQuestionText());
            } else {
                html = Html.fromHtml(question.getQuestionText(), Html.FROM_HTML_MODE_LEGACY);
            }
            questionHolder.getQuestionText().setText(html, TextView.BufferType.SPANNABLE);

            // INVISIBLE is used rather than GONE, so the marker keeps its space and text stays
            // aligned whether or not the question is mandatory.
            questionHolder.getMandatoryView().setVisibility(("Y".equals(question.getMandatoryFlag()) || "Y".equals(question.getAttachMandatory())) ?
                    View.VISIBLE : View.INVISIBLE);

            // The watcher is removed before the comment branch runs. That way read-only and
            // comment-less rows also lose the watcher left by an earlier bind.
            TextWatcher oldWatcher = commentWatchers.remove(questionHolder.getCommentEdit());
            if (oldWatcher != null) {
                questionHolder.getCommentEdit().removeTextChangedListener(oldWatcher);
            }

            // The comment area is shown when the question allows comments and either the form is
            // editable or an answer value already exists to display.
            if ("Y".equals(question.getCommentFlag()) && (!readOnly || !TextUtils.isEmpty(question.getAnswerValue()))) {

                questionHolder.getCommentLayout().setVisibility(View.VISIBLE);

                // Editing handlers are installed only when neither the question's own flag nor the
                // adapter marks it read-only. Otherwise the else branch clears them.
                if (!"Y".equals(question.getReadOnlyFlag()) && !readOnly) {

                    questionHolder.getCommentText().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (questionHolder.getCommentContainer().getVisibility() == View.VISIBLE) {
                                questionHolder.getCommentContainer().setVisibility(View.GONE);
                                questionHolder.getCommentEdit().clearFocus();
                                ((LogoutActivity) context).hideKeyboard();
                            } else {
                                questionHolder.getCommentContainer().setVisibility(View.VISIBLE);
                                questionHolder.getCommentEdit().requestFocus();
                                // This setText runs after the watcher below has been attached, so
                                // opening the editor reports the stored value once with false.
                                questionHolder.getCommentEdit().setText(question.getAnswerValue());
                                questionHolder.getCommentEdit().setSelection(questionHolder.getCommentEdit().getText().length());
                                ((LogoutActivity) context).showKeyboard();
                            }
                        }
                    });

                    questionHolder.getAddCommentIcon().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textListener != null && !readOnly) {
                                ((LogoutActivity) context).hideKeyboard();
                                // The add icon and the keyboard action both report with true,
                                // which separates a confirmed comment from the false sent on every
                                // keystroke.
                                textListener.onAnswerChanged(holder.getAdapterPosition(), questionHolder.getCommentEdit().getText().toString(), true);
                            }
                        }
                    });

                    questionHolder.getCommentEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (textListener != null && !readOnly) {
                                ((LogoutActivity) context).hideKeyboard();
                                textListener.onAnswerChanged(holder.getAdapterPosition(), questionHolder.getCommentEdit().getText().toString(), true);
                            }
                            return true;
                        }
                    });

                    // Each keystroke reports the whole current text with false, under the row's
                    // position at the time of the edit.
                    TextWatcher commentWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            //do nothing
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            //do nothing
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (textListener != null && !readOnly) {
                                textListener.onAnswerChanged(holder.getAdapterPosition(),
                                        questionHolder.getCommentEdit().getText().toString(), false);
                            }
                        }
                    };
                    questionHolder.getCommentEdit().addTextChangedListener(commentWatcher);
                    // The watcher is stored by view so the next bind of this holder can detach it.
                    commentWatchers.put(questionHolder.getCommentEdit(), commentWatcher);

                    questionHolder.getDeleteCommentIcon().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textListener != null && !readOnly) {
                                textListener.onItemRemoved(holder.getAdapterPosition());
                            }
                        }
                    });
                } else {
                    // The listeners are cleared so a row that was editable before it was recycled
                    // stops reacting to taps and key actions.
                    questionHolder.getCommentText().setOnClickListener(null);
                    questionHolder.getAddCommentIcon().setOnClickListener(null);
                    questionHolder.getCommentEdit().setOnEditorActionListener(null);
                    questionHolder.getDeleteCommentIcon().setOnClickListener(null);
                }

            } else {
                questionHolder.getCommentLayout().setVisibility(View.GONE);
            }

            // Attachment options appear when attachments are allowed or the type is "F", and only
            // when the form is editable.
            if(("Y".equals(question.getAttachAllowed()) || "F".equalsIgnoreCase(question.getEffectiveType())) && !readOnly) {

                questionHolder.getAttachmentButton().setVisibility(View.VISIBLE);

                // Gallery picking is shown unless the boolean preference is set. The key is "91"
                // in alternate mode and "90" otherwise.
                questionHolder.getAttachmentButton().setGalleryVisible(alternateMode ?
                        !AppPreferences.getInstance().getBoolean("91") :
                        !AppPreferences.getInstance().getBoolean("90"));

                if ("Y".equals(question.getAttachMandatory())) {
                    questionHolder.getMandatoryAttachView().setVisibility(View.VISIBLE);
                } else {
                    questionHolder.getMandatoryAttachView().setVisibility(View.GONE);
                }

                // The tag is set together with the click listener, because onClick casts the tag
                // to int and needs it to be present.
                questionHolder.getAttachmentButton().setClickListener(this);
                questionHolder.getAttachmentButton().setTag(holder.getAdapterPosition());
            } else {
                questionHolder.getAttachmentButton().setGalleryVisible(false);
                questionHolder.getAttachmentButton().setCameraVisible(false);
            }

            // Link entry sets the same tag and listener, so link taps also reach onClick with this
            // row's position.
            if("Y".equals(question.getLinkAllowed()) && !readOnly) {
                questionHolder.getAttachmentButton().setTag(holder.getAdapterPosition());
                questionHolder.getAttachmentButton().setLinkVisible(true);
                questionHolder.getAttachmentButton().setClickListener(this);
            } else {
                questionHolder.getAttachmentButton().setLinkVisible(false);
            }

            // Type "F" rows hide the URL list. Other rows show it when links or attachments are
            // allowed.
            if("F".equals(question.getEffectiveType())){
                questionHolder.getUrlList().setVisibility(View.GONE);
            } else if("Y".equals(question.getLinkAllowed()) || "Y".equals(question.getAttachAllowed())) {
                questionHolder.getUrlList().setVisibility(View.VISIBLE);
            } else {
                questionHolder.getUrlList().setVisibility(View.GONE);
            }

            // The visibility test uses the logo text, but the image URL is built from the question
            // picture's file key.
            if (!TextUtils.isEmpty(question.getQuestionLogo())) {
                questionHolder.getPictureView().setVisibility(View.VISIBLE);
                // The URL is filled from the server URL, domain id, the fixed file source
                // QUESTION_FILE, the URL-encoded file key and the auth token, in that order.
                String url = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                        StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), "QUESTION_FILE", StorePulseUtils.urlEncode(question.getQuestionPicture().getFileKey()),
                        StorePulseUtils.getAuthToken(context));
                Glide.with(context).load(url).into(questionHolder.getPictureView());
                questionHolder.getPictureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImageAttachment(question.getQuestionPicture());
                    }
                });
            } else {
                questionHolder.getPictureView().setVisibility(View.GONE);
            }

            // The audio icon is shown whenever there is an audio path, but taps only open it in
            // editable mode.
            if (!TextUtils.isEmpty(question.getAudioPath())) {
                questionHolder.getAudioView().setVisibility(View.VISIBLE);
                questionHolder.getAudioView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!readOnly)
                            openDocumentAttachment(question.getAudioObject());
                    }
                });
            } else {
                questionHolder.getAudioView().setVisibility(View.GONE);
            }

            // The info icon is hidden in read-only mode, and its tap handler is guarded by the
            // same flag.
            if(!TextUtils.isEmpty(question.getQuestionInfoText())){
                if(!readOnly) {
                    questionHolder.getInfoIcon().setVisibility(View.VISIBLE);
                } else {
                    questionHolder.getInfoIcon().setVisibility(View.GONE);
                }
                questionHolder.getInfoIcon().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                questionHolder.getInfoIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!readOnly)
                            openFileAttachment(question.getQuestionInfoObject());
                    }
                });
            } else {
                questionHolder.getInfoIcon().setVisibility(View.GONE);
            }

            // The violation icon needs both the question's flag and the adapter-wide
            // allowViolations setting.
            if(question.getViolationAllowed() && allowViolations ) {
                questionHolder.getViolationIcon().setVisibility(View.VISIBLE);
                questionHolder.getViolationIcon().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                questionHolder.getViolationIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The violation screen receives the form model and the question's type,
                        // id, text and option list as extras.
                        Intent intent = new Intent(context, AddViolationTaskActivity.class);
                        intent.putExtra("newTask", "");
                        intent.putExtra("fromResponder", true);
                        intent.putExtra("formModel", formModel);
                        intent.putExtra("QuestionType", question.getEffectiveType());
                        intent.putExtra("QuestionId", question.getQuestionId());
                        intent.putExtra("QuestionText", question.getQuestionText());
                        intent.putExtra("option", question.getOptionList(context));
                        context.startActivity(intent);
                    }
                });
            } else {
                questionHolder.getViolationIcon().setVisibility(View.GONE);
            }

            // Errors are shown and the question is attached to the holder after the views are set
            // up. PulseStore then restores answers, the comment and the attachment list on top of
            // them.
            LinkFormHelper.showErrors(questionHolder, question);

            questionHolder.setQuestion(question);

            new PulseStore().withQuestion(question).restoreAnswers(questionHolder).restoreComment(questionHolder).showPulseList(questionHolder, attachmentListener);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Task rows are picked out by class before the type code is read, and always get view type
        // 10.
        BaseQuestion item = items.get(position);
        if(item instanceof ProjectTaskData)
            return 10;

        // -1 stays for unknown codes and falls through to default, which returns -1.
        int type = -1;

        // Question type code to an intermediate index, then the index to a view type
        switch (item.getEffectiveType()){
            case "T":
                type = 0;
                break;
            case "N":
                type = 1;
                break;
            case "D":
                type = 2;
                break;
            case "G":
                type = 3;
                break;
            case "O":
                type = 4;
                break;
            case "M":
                type = 5;
                break;
            case "Y":
                type = 6;
                break;
            case "R":
                type = 7;
                break;
            case "A":
                type = 8;
                break;
            case "X":
                type = 9;
                break;
            case "V":
                type = 10;
                break;
            case "F":
                type = 11;
                break;
            case "SEC":
                type = 12;
                break;
            case "L":
                type = 13;
                break;
        }

        switch (type) {

            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 5;

            // For example, "M" maps to 5 and then to view type 4, so all seven of these codes
            // share OptionListViewHolder.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:

                return 4;

            case 11:

                return 6;

            case 12:

                return 7;

            // "L" gets -1, the same as unknown codes, so it is drawn with the generic
            // QuestionViewHolder.
            case 13:

                return -1;

            default:

                return -1;

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BaseQuestion getItem(int position){
        return items.get(position);
    }

    /**
     * This uses List.indexOf, so it matches by equals and returns -1 when the question is not in
     * the list.
     */
    public int indexOfItem(BaseQuestion item) {
        return items.indexOf(item);
    }

    /**
     * Question pictures are opened through the same image URL that the list binds with Glide.
     */
    private void openImageAttachment(AttachmentData image){
        notifyRefresh();
        String url = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), "QUESTION_FILE",
                StorePulseUtils.urlEncode(image.getFileKey()), StorePulseUtils.getAuthToken(context));
        LinkFormHelper.openAttachment(context, image.getData(), url);
    }

    private void openDocumentAttachment(AttachmentData doc){
        notifyRefresh();
        // Documents use openAttachment.jsp and also pass the URL-encoded file name taken from
        // getData.
        String url = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s",
                StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), "QUESTION_FILE",
                StorePulseUtils.urlEncode(doc.getFileKey()), StorePulseUtils.getAuthToken(context),
                StorePulseUtils.urlEncode(doc.getData()));
        LinkFormHelper.openAttachment(context, doc.getData(), url);
    }

    private void openFileAttachment(AttachmentData doc) {
        notifyRefresh();
        // Types "U" and "L" carry their target in getData, which is opened directly as the URL.
        // Other types get a server URL built from the file key.
        if("U".equals(doc.getType()) || "L".equals(doc.getType())) {
            LinkFormHelper.openAttachment(context, doc.getData(), doc.getData());
        } else {
            String url = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s",
                    StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), "QUESTION_FILE",
                    StorePulseUtils.urlEncode(doc.getFileKey()), StorePulseUtils.getAuthToken(context),
                    StorePulseUtils.urlEncode(doc.getData()));
            LinkFormHelper.openAttachment(context, doc.getData(), url);
        }
    }

    /**
     * refreshListener is optional, so opening files works without one.
     */
    private void notifyRefresh() {
        if(refreshListener != null)
            refreshListener.refresh();
    }

    private boolean addUrl(int position, String url, int qnId) {
        if(!TextUtils.isEmpty(url)) {
            if (url.length() > 250) {
                StorePulseUtils.showToast(context, context.getString(R.string.URL_LENGTH_ERR));
                return false;
            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                StorePulseUtils.showToast(context, context.getString(R.string.VALID_URL));
                return false;
            } else {
                ArrayList<Attachment> attachments = new ArrayList<>();
                Attachment attachment = new Attachment(url);
                attachment.setQnId(qnId);
                attachment.setType("U");
                attachments.add(attachment);
                // A valid URL becomes one type "U" attachment tied to the question id and is
                // passed through onItemsRefreshed.
                attachmentListener.onItemsRefreshed(position, attachments);
                return true;
            }
        } else {
            StorePulseUtils.showToast(context, context.getString(R.string.VALID_URL));
            return false;
        }
    }

    @Override
    public void onClick(View view, int id) {
        // The position comes from the tag set during bind, not from the current adapter position.
        final int position = (int) view.getTag();

        // The link button opens a URL dialog, and the entered text goes through addUrl for that
        // row's question.
        if(id == R.id.linkView){
            if(attachmentListener != null && !readOnly){
                final BaseQuestion question = items.get(position);
                DialogManager.newInstance().setListener(new DialogManager.UrlDialogListener() {
                    @Override
                    public void onUrlEntered(String url) {
                        addUrl(position, url, question.getQuestionId());
                    }
                }).show(((AppCompatActivity)context).getSupportFragmentManager(), "AddUrlDialog");
            }
        } else {
            if (attachmentListener != null && !readOnly) {
                // The second argument is true only for the camera button. Every other attachment
                // button id reports false.
                attachmentListener.onItemToggled(position, id == R.id.cameraView);
            }
        }
    }
}
