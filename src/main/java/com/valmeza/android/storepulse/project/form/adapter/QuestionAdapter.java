/*
 * Binds a list of form items to a RecyclerView. getItemViewType turns each item's class or
 * effective type code into a view-type number, and onCreateViewHolder inflates the holder that
 * number selects. onBindViewHolder fills it in. Section, linked-form and project-task items use
 * their own holders and return early. Every other item is treated as a QuestionViewHolder and
 * configured from the question's "Y" flags: mandatory marker, comment box, attachment and link
 * buttons, logo, audio and info icons. Taps on the logo, audio or info icon build a server URL
 * from the stored server address, domain id, auth token and the encoded file key, then pass it to
 * LinkFormHelper.openAttachment.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.entity.LinkedForm;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher.WalkListener;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.link.DateViewHolder;
import com.valmeza.android.storepulse.project.link.GaugeViewHolder;
import com.valmeza.android.storepulse.project.link.LinkViewHolder;
import com.valmeza.android.storepulse.project.link.NumericViewHolder;
import com.valmeza.android.storepulse.project.link.OptionListViewHolder;
import com.valmeza.android.storepulse.project.link.ProjectViewHolder;
import com.valmeza.android.storepulse.project.link.QuestionViewHolder;
import com.valmeza.android.storepulse.project.link.ScoreViewHolder;
import com.valmeza.android.storepulse.project.link.TaskViewHolder;
import com.valmeza.android.storepulse.project.link.TextQuestionViewHolder;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.FileQuestion;
import com.valmeza.android.storepulse.project.form.question.PlainQuestion;
import com.valmeza.android.storepulse.project.form.question.TaggedQuestion;
import com.valmeza.android.storepulse.project.history.model.AttachmentData;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;

    private ArrayList<BaseQuestion> items;
    /**
     * Only handed to the AttachmentAdapter built for each question during binding, so setListener
     * must be called before the rows bind for those adapters to receive it.
     */
    private WalkListener listener;
    private boolean readOnly;
    private boolean showAnswers;
    com.google.gson.Gson gson = new com.google.gson.Gson();

    public QuestionAdapter(Context context, ArrayList<BaseQuestion> items, boolean readOnly, boolean showAnswers) {
        this.items = items;
        this.context = context;
        this.readOnly = readOnly;
        this.showAnswers = showAnswers;
    }

    public void setListener(WalkListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The numbers must match getItemViewType: 1 text, 2 numeric, 3 date, 4 option list, 5
        // gauge, 7 section score, 9 task, 10 project task, 11 linked form. Any other number,
        // including 6 for "F" and -1 for "L" or unknown codes, gets the plain QuestionViewHolder.
        // The answer holders receive null for their extra arguments plus this adapter's readOnly
        // flag.
        switch (viewType){
            case 1:
                return new TextQuestionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_form_question, parent, false),
                        null, null, readOnly);
            case 2:
                return new NumericViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_form_question, parent, false),
                        null, null, readOnly);
            case 3:
                return new DateViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_form_question, parent, false), null, readOnly);
            case 4:
                return new OptionListViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_form_question, parent, false),
                        null, null, readOnly);
            case 5:
                return new GaugeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_form_question, parent, false), null, readOnly);
            case 7:
                return new ScoreViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_section_view, parent, false));
            case 9:
                return new TaskViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_task_list, parent, false));
            case 10:
                return new ProjectViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_violation_list, parent, false));
            case 11:
                return new LinkViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_link_form, parent, false));
            default:
                return new QuestionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_form_question, parent, false), null, readOnly);
        }
    }

    public BaseQuestion getItem(int position){
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The early branches cast the holder to the class created for the item's view type. A
        // TaggedQuestion must therefore report type "SEC" (view type 7). Likewise, a LinkedForm
        // must report "FORM" (11) and a ProjectTaskData always gets 10. Otherwise the casts fail.
        final BaseQuestion question = items.get(holder.getAdapterPosition());
        if(question instanceof TaggedQuestion){
            final TaggedQuestion tagged = (TaggedQuestion)question;
            ((ScoreViewHolder)holder).bind(context, tagged);
            return;
        }

        if(question instanceof LinkedForm){
            LinkedForm form = (LinkedForm)question;
            ((LinkViewHolder)holder).bind(form,false);
            return;
        }
        if(question instanceof ProjectTaskData){
            ((ProjectViewHolder)holder).bind((ProjectTaskData)question,null,false,false);
            return;
        }

        QuestionViewHolder questionHolder = (QuestionViewHolder)holder;
        // Type "L" items are shown as a colored heading with no answer area or sequence number.
        // The else branch restores color and visibility because "L" and unknown codes share view
        // type -1, so a recycled holder may come from a heading.
        if(question.getEffectiveType().equals("L")){
            questionHolder.getQuestionText().setTextColor(0xff0000ff);
            questionHolder.getSequenceText().setTextColor(0xff0000ff);
            questionHolder.getAnswerLayout().setVisibility(View.GONE);
            questionHolder.getSequenceText().setVisibility(View.GONE);
        }
        else{
            questionHolder.getQuestionText().setTextColor(0xff000000);
            questionHolder.getSequenceText().setTextColor(0xff000000);
            questionHolder.getAnswerLayout().setVisibility(View.VISIBLE);
            questionHolder.getSequenceText().setVisibility(View.VISIBLE);
            // The sequence number is inserted into a localized format string, so the wording comes
            // from resources.
            questionHolder.getSequenceText().setText(String.format(context.getString(R.string.mwconfig_questionNumber), question.getSequenceNo()));
        }

        // The question text is HTML. API 24 and later use the flags overload with 0, which is
        // legacy mode. Older devices use the one-argument form.
        Spanned spanned =
                Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(question.getQuestionText(), 0 ) : Html.fromHtml(question.getQuestionText());
        questionHolder.getQuestionText().setText(spanned, TextView.BufferType.SPANNABLE);
        // INVISIBLE, not GONE, so the mandatory marker keeps its space in the layout whether shown
        // or not.
        questionHolder.getMandatoryView().setVisibility("Y".equals(question.getMandatoryFlag()) ? View.VISIBLE : View.INVISIBLE);
        if("Y".equals(question.getCommentFlag())){
            questionHolder.getCommentLayout().setVisibility(View.VISIBLE);
        }
        else {
            questionHolder.getCommentLayout().setVisibility(View.GONE);
        }
        // When attachments are allowed the camera is always offered. The gallery button depends on
        // a stored boolean preference, read under a different key in answer-display mode than in
        // entry mode, and is shown when that preference is false.
        if("Y".equals(question.getAttachAllowed())){
            questionHolder.getAttachmentButton().setCameraVisible(true);
            if(showAnswers)
                questionHolder.getAttachmentButton().setGalleryVisible(!AppPreferences.getInstance().getBoolean("91"));
            else
                questionHolder.getAttachmentButton().setGalleryVisible(!AppPreferences.getInstance().getBoolean("90"));
            if("Y".equals(question.getAttachMandatory())){
                questionHolder.getMandatoryAttachView().setVisibility(View.VISIBLE);
            }
            else {
                questionHolder.getMandatoryAttachView().setVisibility(View.GONE);
            }
        }
        else {
            questionHolder.getAttachmentButton().setCameraVisible(false);
            questionHolder.getAttachmentButton().setGalleryVisible(false);
        }
        // Links are never offered in read-only mode, even if the question allows them.
        if("Y".equals(question.getLinkAllowed()) && !readOnly)
            questionHolder.getAttachmentButton().setLinkVisible(true);
        else questionHolder.getAttachmentButton().setLinkVisible(false);

        // Provisional: the attachment check below sets this list's visibility again based on
        // whether the question already has attachments.
        if(!"F".equals(question.getEffectiveType())
                && ("Y".equals(question.getLinkAllowed()) || "Y".equals(question.getAttachAllowed())))
            questionHolder.getUrlList().setVisibility(View.VISIBLE);
        else questionHolder.getUrlList().setVisibility(View.GONE);

        // The test uses getQuestionLogo, but the image URL is built from getQuestionPicture's file
        // key. That key is URL-encoded into the fileKey slot with the fixed source
        // "QUESTION_FILE". Glide loads the result into the picture view, and a tap opens the same
        // picture through openImage.
        if(!TextUtils.isEmpty(question.getQuestionLogo())){
            questionHolder.getPictureView().setVisibility(View.VISIBLE);
            String url = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                    StorePulseUtils.getServerUrl(context),
                    StorePulseUtils.getDomainId(context),
                    "QUESTION_FILE",
                    StorePulseUtils.urlEncode(question.getQuestionPicture().getFileKey()),
                    StorePulseUtils.getAuthToken(context));
            Glide.with(context).load(url).into(questionHolder.getPictureView());
            questionHolder.getPictureView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImage(question.getQuestionPicture());
                }
            });
        }
        else questionHolder.getPictureView().setVisibility(View.GONE);

        // An audio icon appears only when an audio path is set. A tap passes the question's audio
        // object to openAttachment.
        if(!TextUtils.isEmpty(question.getAudioPath())){
            questionHolder.getAudioView().setVisibility(View.VISIBLE);
            questionHolder.getAudioView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAttachment(question.getAudioObject());
                }
            });
        }
        else questionHolder.getAudioView().setVisibility(View.GONE);

        // The info icon is tinted with the accent color. A tap sends the info object to openLink,
        // which chooses between a direct link and a server file.
        if(!TextUtils.isEmpty(question.getQuestionInfoText())){
            questionHolder.getInfoIcon().setVisibility(View.VISIBLE);
            questionHolder.getInfoIcon().setColorFilter(ContextCompat.getColor(context,R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            questionHolder.getInfoIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(question.getQuestionInfoObject());
                }
            });
        }
        else  questionHolder.getInfoIcon().setVisibility(View.GONE);
        // The comment and response are passed to the holder only when an answer object exists.
        questionHolder.setQuestion(question);
        Answer answer = question.getAnswerObject();
        if(answer != null){
            questionHolder.setComment(answer.getComment());
            questionHolder.setData(answer.getResponse());
        }
        // Each bind builds a new AttachmentAdapter with this adapter position and the readOnly
        // flag. It forwards the walk listener so taps on attachments reach it.
        ArrayList<Attachment> attachments = question.getAttachments();
        if(!StorePulseUtils.isEmptyList((List) attachments)){
            questionHolder.getUrlList().setVisibility(View.VISIBLE);
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(holder.itemView.getContext(),
                    attachments, holder.getAdapterPosition(), readOnly);
            attachmentAdapter.setListener(listener);
            questionHolder.getUrlList().setAdapter(attachmentAdapter);
        }
        else questionHolder.getUrlList().setVisibility(View.GONE);
        // This runs last, so it decides the answer area's final visibility for every question,
        // including those handled in the "L" branch above. File and plain questions always hide
        // it.
        if(question instanceof FileQuestion || question instanceof PlainQuestion)
            questionHolder.getAnswerLayout().setVisibility(View.GONE);
        else questionHolder.getAnswerLayout().setVisibility(View.VISIBLE);
    }

    /**
     * ProjectTaskData is checked before the type code. For example, code "R" gives 4 and an
     * OptionListViewHolder, while "F" gives 6, which has no case of its own and so uses the
     * default holder.
     */
    @Override
    public int getItemViewType(int position) {
        BaseQuestion question = items.get(position);
        if(question instanceof ProjectTaskData)
            return 10;
        // maps the question type code to the view type used in onCreateViewHolder
        switch (question.getEffectiveType()){
            case "T":
                return 1;
            case "N":
                return 2;
            case "D":
                return 3;
            case "G":
                return 5;
            case "A":
            case "M":
            case "O":
            case "R":
            case "V":
            case "X":
            case "Y":
                return 4;
            case "F":
                return 6;
            case "SEC":
                return 7;
            case "FORM":
                return 11;
            case "L":
                return -1;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Builds the same image-provider URL as the logo in onBindViewHolder and passes the
     * attachment's data as the first argument.
     */
    private void openImage(AttachmentData data){
        String url = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                StorePulseUtils.getServerUrl(context),
                StorePulseUtils.getDomainId(context),
                "QUESTION_FILE",
                StorePulseUtils.urlEncode(data.getFileKey()),
                StorePulseUtils.getAuthToken(context));
        LinkFormHelper.openAttachment(context, data.getData(), url);
    }

    /**
     * Uses the attachment endpoint instead of the image provider and adds the URL-encoded data
     * value as the sixth placeholder, fileName.
     */
    private void openAttachment(AttachmentData data){
        String url = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s",
                StorePulseUtils.getServerUrl(context),
                StorePulseUtils.getDomainId(context),
                "QUESTION_FILE",
                StorePulseUtils.urlEncode(data.getFileKey()),
                StorePulseUtils.getAuthToken(context),
                StorePulseUtils.urlEncode(data.getData()));
        LinkFormHelper.openAttachment(context, data.getData(), url);
    }

    /**
     * Data typed "U" or "L" is used as-is for both arguments. Any other type is fetched as a
     * server file through the same URL shape as openAttachment.
     */
    private void openLink(AttachmentData data){
        if("U".equals(data.getType())
                || "L".equals(data.getType())){
            LinkFormHelper.openAttachment(context, data.getData(), data.getData());
            return;
        }
        String url = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s",
                StorePulseUtils.getServerUrl(context),
                StorePulseUtils.getDomainId(context),
                "QUESTION_FILE",
                StorePulseUtils.urlEncode(data.getFileKey()),
                StorePulseUtils.getAuthToken(context),
                StorePulseUtils.urlEncode(data.getData()));
        LinkFormHelper.openAttachment(context, data.getData(), url);
    }
}
