/*
 * Reads and writes the stored response record of one question, keyed by its question id through
 * the DataFactory response DAO. withQuestion must be called first, since the other methods but
 * getAllRecords read the question field. The restore and show methods load the record on a
 * background executor, apply it to a QuestionViewHolder in onPostExecute, and return this for
 * chaining. The save methods run on the calling thread and merge into an existing record or create
 * one stamped with the question's id, type and sub-type; some also update the question and notify
 * its answer-change listener. Answers and attachments are stored as Gson JSON strings.
 */
package com.valmeza.android.storepulse.project.pulse.repository;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.QuestionResponse;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.form.adapter.AttachmentAdapter;
import com.valmeza.android.storepulse.project.link.QuestionViewHolder;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class PulseStore {

    /**
     * Null until withQuestion sets it.
     */
    private BaseQuestion question;

    /**
     * Returns this so calls chain, e.g. withQuestion(q).restoreAnswers(h).restoreComment(h).
     */
    public PulseStore withQuestion(BaseQuestion question) {
        this.question = question;
        return this;
    }

    /**
     * Loads the record off the calling thread and, if it holds a parseable answer, hands the
     * answer's response list to the holder; with no record the holder is left as it is.
     */
    public PulseStore restoreAnswers(final QuestionViewHolder holder) {
        new ParamsTask<Void, Void, QuestionResponse>() {
            @Override
            protected QuestionResponse doInBackground(Void... params) {
                return DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
            }

            @Override
            protected void onPostExecute(QuestionResponse res) {
                super.onPostExecute(res);
                if (res != null) {
                    // The effective type tells parseResponse how to read the answer JSON; a null
                    // result leaves the holder unchanged.
                    Answer storedAnswer = LinkFormHelper.parseResponse(question.getEffectiveType(), res.getAnswer());
                    if (storedAnswer != null)
                        holder.setData(storedAnswer.getResponse());
                }
            }
        }.executeOnExecutor(BackgroundTask.EXECUTOR);
        return this;
    }

    /**
     * Synchronous form of the load in restoreAnswers: returns the parsed stored answer, or null
     * when no record exists.
     */
    public Answer getAnswer() {
        // load stored answer (if applicable)
        QuestionResponse res = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
        if (res != null) {
            return LinkFormHelper.parseResponse(question.getEffectiveType(), res.getAnswer());
        }
        return null;
    }

    /**
     * Returns the stored attachment list, or null when there is no record; Gson also gives null
     * for a null or empty attachments string.
     */
    public ArrayList<Attachment> getPulses() {
        // load stored attachments (if applicable)
        QuestionResponse res = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
        if (res != null) {
            return StorePulseUtils.createGson().fromJson(res.getAttachments(), new TypeToken<ArrayList<Attachment>>() {
            }.getType());
        }
        return null;
    }

    /**
     * Replaces the record's attachments, creating a record if needed, and leaves its answer
     * untouched. The list is also set on the question because saveAnswer rewrites the record's
     * attachments from the question, so this list survives later answer saves. The listener is
     * told with notify true.
     */
    public void savePulses(ArrayList<Attachment> attachments) {
        QuestionResponse res = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
        if(res != null) {
            res.setAttachments(StorePulseUtils.createGson().toJson(attachments));

        } else {
            res = new QuestionResponse();
            res.setQnId(question.getQuestionId());
            res.setQuestionType(question.getEffectiveType());
            res.setQuestionSubType(question.getQuestionSubType());
            res.setAttachments(StorePulseUtils.createGson().toJson(attachments));
        }
        question.setAttachments(attachments);
        DataFactory.getInstance().getQuestionResponseDao().saveResponse(res);
        FormLauncher.FormResultListener listener = question.getAnswerChangeListener();
        if(listener != null) {
            listener.onResult(true, question);
        }
    }

    /**
     * Shows stored attachments only for questions that allow attachments or links, or whose
     * effective type is "F"; for others nothing is loaded and the list view keeps its state.
     */
    public PulseStore showPulseList(final QuestionViewHolder holder,
                                    final FormLauncher.WalkListener walkListener) {
        if ("Y".equals(question.getAttachAllowed()) ||
                "Y".equals(question.getLinkAllowed()) ||
                "F".equals(question.getEffectiveType())) {
            new ParamsTask<Void, Void, QuestionResponse>() {
                @Override
                protected QuestionResponse doInBackground(Void... voids) {
                    return DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
                }

                @Override
                protected void onPostExecute(QuestionResponse questionResponse) {
                    super.onPostExecute(questionResponse);
                    // With no record the list view is left as it is; with a record but no
                    // attachments it is hidden.
                    if (questionResponse != null) {
                        ArrayList<Attachment>
                                pulses = StorePulseUtils.createGson().fromJson(questionResponse.getAttachments(),
                                new TypeToken<ArrayList<Attachment>>() {
                                }.getType());
                        // Gson gives null for a null or empty attachments string, so fall back to
                        // an empty list.
                        if (pulses == null)
                            pulses = new ArrayList<>();
                        if (!StorePulseUtils.isEmptyList(pulses)) {
                            holder.getUrlList().setVisibility(View.VISIBLE);
                            // Initiate the Adapter
                            AttachmentAdapter attachmentAdapter =
                                    new AttachmentAdapter(
                                            holder.itemView.getContext(),
                                            pulses,
                                            holder.getAdapterPosition(), holder.isReadOnly());
                            attachmentAdapter.setListener(walkListener);
                            holder.getUrlList().setAdapter(attachmentAdapter);
                        } else {
                            // INVISIBLE keeps the list's space in the layout, unlike GONE.
                            holder.getUrlList().setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }.executeOnExecutor(BackgroundTask.EXECUTOR);
        }
        return this;
    }

    public PulseStore restoreComment(final QuestionViewHolder holder) {
        // Comments are restored only when the question's comment flag is "Y".
        if ("Y".equals(question.getCommentFlag())) {
            new ParamsTask<Void, Void, QuestionResponse>() {
                @Override
                protected QuestionResponse doInBackground(Void... voids) {
                    return DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
                }

                @Override
                protected void onPostExecute(QuestionResponse questionResponse) {
                    super.onPostExecute(questionResponse);
                    if (questionResponse != null) {
                        Answer storedAnswer = LinkFormHelper.parseResponse(question.getEffectiveType(), questionResponse.getAnswer());
                        if (storedAnswer != null)
                            holder.setComment(storedAnswer.getComment());
                    } else {
                        // No record clears the comment, so text set on the holder before is not
                        // left showing.
                        holder.setComment("");
                    }
                }
            }.executeOnExecutor(BackgroundTask.EXECUTOR);
        }
        return this;
    }

    // Helper class for background comment save
    class PendingSave {
        String value ;
        boolean notify ;
        public PendingSave(String value, boolean notify) {
            this.value = value;
            this.notify = notify;
        }
    };

    /**
     * Queues saveComment on ParamsTask.EXECUTOR and returns at once. The lock on this covers only
     * submitting the task; the save itself is serialised by the class lock in saveComment.
     */
    public void saveCommentAsync(String comment, boolean notify) {
        synchronized (this) {
            new ParamsTask<PendingSave, Void, Void>() {
                @Override
                protected Void doInBackground(PendingSave... commentWrappers) {
                    PendingSave commentWrapper = commentWrappers[0];
                    saveComment(commentWrapper.value, commentWrapper.notify);
                    return null;
                }
            }.executeOnExecutor(ParamsTask.EXECUTOR, new PendingSave(comment, notify));
        }
    }

    /**
     * Sets the comment on the stored answer, keeping its response, or starts a new answer when
     * there is no record or it cannot be parsed. It then saves, puts the answer on the question
     * and passes notify on to the listener.
     */
    public void saveComment(String comment, boolean notify) {
        // Every caller makes its own PulseStore, so the lock is shared by the class.
        synchronized (PulseStore.class) {
            Answer answerToPersist;
            QuestionResponse res = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
            if(res != null) {
                answerToPersist = LinkFormHelper.parseResponse(question.getEffectiveType(), res.getAnswer());
                if (answerToPersist == null)
                    answerToPersist = new Answer();
                answerToPersist.setComment(comment);
                res.setAnswer(StorePulseUtils.createGson().toJson(answerToPersist));
            } else {
                answerToPersist = new Answer();
                answerToPersist.setComment(comment);
                res = new QuestionResponse();
                res.setQnId(question.getQuestionId());
                res.setQuestionType(question.getEffectiveType());
                res.setQuestionSubType(question.getQuestionSubType());
                res.setAnswer(StorePulseUtils.createGson().toJson(answerToPersist));
            }
            DataFactory.getInstance().getQuestionResponseDao().saveResponse(res);
            question.setAnswerObject(answerToPersist);
            FormLauncher.FormResultListener listener = question.getAnswerChangeListener();
            if(listener != null) {
                listener.onResult(notify, question);
            }
        }
    }

    /**
     * Stores the selections as the answer's response, keeping a stored comment and the stored
     * attachments. Unlike saveAnswer, it neither changes the question's answer object nor calls
     * the listener.
     */
    public void saveSelections(ArrayList<?> selections) {
        // Every caller makes its own PulseStore, so the lock is shared by the class.
        synchronized (PulseStore.class) {
            Answer answerToPersist;

            QuestionResponse res = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
            if(res != null) {
                answerToPersist = LinkFormHelper.parseResponse(question.getEffectiveType(), res.getAnswer());
                if(answerToPersist == null)
                    answerToPersist = new Answer();
                answerToPersist.setResponse(selections);
                res.setAnswer(StorePulseUtils.createGson().toJson(answerToPersist));

            } else {
                answerToPersist = new Answer();
                answerToPersist.setResponse(selections);
                res = new QuestionResponse();
                res.setQnId(question.getQuestionId());
                res.setQuestionType(question.getEffectiveType());
                res.setQuestionSubType(question.getQuestionSubType());
                res.setAnswer(StorePulseUtils.createGson().toJson(answerToPersist));
            }
            DataFactory.getInstance().getQuestionResponseDao().saveResponse(res);
        }
    }

    /**
     * True when a record exists for this question id, whatever it holds.
     */
    public boolean hasSavedAnswer() {
        return DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId()) != null;
    }

    /**
     * Writes the given answer whole, replacing the stored answer JSON rather than merging, so a
     * stored comment stays only if the answer carries it. No lock is taken, and the question and
     * listener are not updated.
     */
    public void saveAnswerData(Answer answer) {
        QuestionResponse res = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
        if(res != null) {
            res.setAnswer(StorePulseUtils.createGson().toJson(answer));

        } else {
            res = new QuestionResponse();
            res.setQnId(question.getQuestionId());
            res.setQuestionType(question.getEffectiveType());
            res.setQuestionSubType(question.getQuestionSubType());
            res.setAnswer(StorePulseUtils.createGson().toJson(answer));
        }

        DataFactory.getInstance().getQuestionResponseDao().saveResponse(res);
    }

    /**
     * Reads and writes on the calling thread, as the other saves here do, so the question's answer
     * object and the stored record are current as soon as a field or option stores its answer (the
     * responder validates and collects the answers in the same tap that stores a focused field).
     * value must be an ArrayList.
     */
    public <T> PulseStore saveAnswer(final T value, final boolean notify) {
        // Every caller makes its own PulseStore, so the lock is shared by the class.
        synchronized (PulseStore.class) {
            QuestionResponse questionResponse = DataFactory.getInstance().getQuestionResponseDao().getResponse(question.getQuestionId());
            Answer ans;
            if (questionResponse != null) {
                // Parsing the stored answer first keeps its comment when only the response is
                // replaced.
                ans = LinkFormHelper.parseResponse(question.getEffectiveType(), questionResponse.getAnswer());
                if (ans == null) {
                    ans = new Answer();
                }
                ans.setResponse((ArrayList) value);
                questionResponse.setAnswer(StorePulseUtils.createGson().toJson(ans));
            } else {
                ans = new Answer();
                ans.setResponse((ArrayList) value);
                questionResponse = new QuestionResponse();
                questionResponse.setQnId(question.getQuestionId());
                questionResponse.setQuestionType(question.getEffectiveType());
                questionResponse.setQuestionSubType(question.getQuestionSubType());
                questionResponse.setAnswer(StorePulseUtils.createGson().toJson(ans));
            }
            // Attachments are rewritten from the question on every call: its list when set,
            // otherwise an empty string, which replaces any attachments already in the record.
            if (question.getAttachments() != null)
                questionResponse.setAttachments(StorePulseUtils.createGson().toJson(question.getAttachments()));
            else questionResponse.setAttachments("");
            DataFactory.getInstance().getQuestionResponseDao().saveResponse(questionResponse);
            // The question takes the same answer object that was stored, so its validate sees the
            // new value without another load.
            question.setAnswerObject(ans);
            FormLauncher.FormResultListener listener = question.getAnswerChangeListener();
            if(listener != null) {
                listener.onResult(notify, question);
            }
            return this;
        }
    }

    /**
     * Returns every stored response record, not only this question's; it does not read the
     * question field, so it works before withQuestion.
     */
    public List<QuestionResponse> getAllRecords() {
        return DataFactory.getInstance().getQuestionResponseDao().getAllResponses();
    }
}
