/*
 * Base holder for a question row in a form walk. It finds the parts every question row shares
 * (header, sequence and question text, comment area, attachment controls, answer area) and exposes
 * them through getters for subclasses and adapters to fill. Subclasses put their own input widget
 * into the answer area through addAnswerView and override setQuestion and setData, which do
 * nothing here. readOnly is fixed at construction and decides whether a comment can be deleted and
 * how the add-comment prompt is coloured. While the row is attached, PulseList events from the
 * default EventBus are passed to the WalkListener together with the holder's adapter position.
 */
package com.valmeza.android.storepulse.project.link;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.views.AttachmentButton;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.events.PulseList;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Protected so subclasses can check it when they wire up input; isReadOnly exposes it to other
     * callers.
     */
    protected boolean readOnly;
    private final View mandatoryView;
    private final View mandatoryAttachView;
    private final View commentContainer;
    private final TextView sequenceText;
    private final TextView questionText;
    private final TextView nameText;
    private final ViewGroup header;
    private final TextView errorText;
    private final TextView commentText;
    private final ImageView pictureView;
    private final ImageView audioView;
    private final ImageView addCommentView;
    private final ImageView commentIcon;
    private final ImageView infoView;
    private final ImageView violationView;
    private final ImageView deleteCommentView;
    private final ViewGroup answerLayout;
    private final ViewGroup commentLayout;
    private final RecyclerView urlList;
    private final EditText commentEdit;
    private final AttachmentButton attachmentButton;

    /**
     * Can be null; refreshAttachments checks it before each use.
     */
    FormLauncher.WalkListener listener;

    public QuestionViewHolder(View itemView, FormLauncher.WalkListener listener, boolean readOnly) {
        super(itemView);
        this.readOnly = readOnly;
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
        mandatoryAttachView = itemView.findViewById(R.id.mandatoryAttachView);
        commentContainer = itemView.findViewById(R.id.etCommentContainer);
        sequenceText = (TextView) itemView.findViewById(R.id.tvSequenceNo);
        questionText = (TextView) itemView.findViewById(R.id.tvQuestionText);
        nameText = (TextView) itemView.findViewById(R.id.tvName);

        header = (ViewGroup) itemView.findViewById(R.id.header);
        errorText = (TextView) itemView.findViewById(R.id.tvError);
        commentText = (TextView) itemView.findViewById(R.id.tvComment);
        pictureView = (ImageView) itemView.findViewById(R.id.ivQuestionPicture);
        audioView = (ImageView) itemView.findViewById(R.id.ivQuestionAudio);
        addCommentView = (ImageView) itemView.findViewById(R.id.ivAddComment);
        commentIcon = (ImageView) itemView.findViewById(R.id.commentIcon);
        infoView = (ImageView) itemView.findViewById(R.id.ivQuestionInfo);
        violationView = (ImageView) itemView.findViewById(R.id.addQuestionViolation);
        deleteCommentView = (ImageView) itemView.findViewById(R.id.ivDeleteComment);
        answerLayout = (ViewGroup) itemView.findViewById(R.id.answerLayout);
        commentLayout = (ViewGroup) itemView.findViewById(R.id.commentView);
        urlList = (RecyclerView) itemView.findViewById(R.id.urlList);
        // Each holder gives its URL list its own vertical layout manager, which a RecyclerView
        // needs before it can lay out any items.
        urlList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        commentEdit = (EditText) itemView.findViewById(R.id.etComment);
        attachmentButton = (AttachmentButton) itemView.findViewById(R.id.attachmentBtn);

        this.listener = listener;
        // Every holder subscribes while its view is attached to a window, so each attached holder
        // receives every PulseList posted on the default bus. The bus needs at least one @Subscribe method, and
        // refreshAttachments provides it.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The isRegistered check stops a second attach from registering the same holder
                // twice, which EventBus rejects by throwing.
                if (!EventBus.getDefault().isRegistered(QuestionViewHolder.this))
                    EventBus.getDefault().register(QuestionViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Unregistering on detach stops rows that are off screen from getting events and
                // lets the bus drop its reference to the holder.
                EventBus.getDefault().unregister(QuestionViewHolder.this);
            }
        });
    }

    /**
     * Does nothing here; each question type overrides it to set up its own input.
     */
    public void setQuestion(BaseQuestion question) {
    }

    /**
     * The comment edit container is hidden on every call, so this method only ever shows the
     * comment as text.
     */
    public void setComment(String comment) {
        commentContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(comment)) {
            // Newlines become spaces, so "a\nb" is shown as "a b" on the comment line.
            commentText.setText(comment.replaceAll("\\n", " "));
            commentText.setTextColor(ContextCompat.getColor(commentIcon.getContext(), R.color.gray_text));
            commentIcon.setVisibility(View.VISIBLE);
            commentIcon.setColorFilter(ContextCompat.getColor(commentIcon.getContext(), R.color.gray_text), PorterDuff.Mode.SRC_IN);
            // A comment can be deleted only when the holder is editable; the delete icon is then
            // tinted with the accent colour.
            if (readOnly)
                deleteCommentView.setVisibility(View.GONE);
            else {
                deleteCommentView.setVisibility(View.VISIBLE);
                deleteCommentView.setColorFilter(ContextCompat.getColor(commentIcon.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // With no comment, the text view shows the add-comment prompt instead. The prompt is
            // accent-coloured when editable and grey when read-only, and the comment icon and
            // delete control are both hidden.
            commentText.setText(commentText.getContext().getString(R.string.ADD_COMMENT));
            if (readOnly)
                commentText.setTextColor(ContextCompat.getColor(commentIcon.getContext(), R.color.gray_text));
            else
                commentText.setTextColor(ContextCompat.getColor(commentIcon.getContext(), R.color.colorAccent));

            deleteCommentView.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
        }
    }

    /****
     * Passes the attachments of the event on to the listener for this item's position.
     *
     * @param pulseList
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAttachments(PulseList pulseList) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is pending layout
        // or has been removed, and the listener receives it unchanged.
        if (listener != null)
            listener.onItemsLoaded(getAdapterPosition(), pulseList.getPulses());
    }

    /**
     * Does nothing here; subclasses override it to show stored answers.
     */
    public <T> void setData(T data) {
    }

    public TextView getErrorText() {
        return errorText;
    }

    /**
     * Subclasses call this from their constructors to place their input widget in the answer
     * layout.
     */
    protected void addAnswerView(View view) {
        answerLayout.addView(view);
    }

    public View getMandatoryView() {
        return mandatoryView;
    }

    public TextView getSequenceText() {
        return sequenceText;
    }

    public TextView getQuestionText() {
        return questionText;
    }

    public ImageView getInfoIcon() {
        return infoView;
    }

    public ImageView getViolationIcon() {
        return violationView;
    }

    public ImageView getPictureView() {
        return pictureView;
    }

    public ViewGroup getAnswerLayout() {
        return answerLayout;
    }

    public ViewGroup getCommentLayout() {
        return commentLayout;
    }

    public ImageView getAudioView() {
        return audioView;
    }

    public TextView getCommentText() {
        return commentText;
    }

    public ImageView getDeleteCommentIcon() {
        return deleteCommentView;
    }

    public RecyclerView getUrlList() {
        return urlList;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public View getMandatoryAttachView() {
        return mandatoryAttachView;
    }

    public EditText getCommentEdit() {
        return commentEdit;
    }

    public View getCommentContainer() {
        return commentContainer;
    }

    public ImageView getAddCommentIcon() {
        return addCommentView;
    }

    public AttachmentButton getAttachmentButton() {
        return attachmentButton;
    }
}
