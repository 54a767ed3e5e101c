/*
 * Reads a form response into FormEnvelope when its status is OK or SUCCESS in any case. The
 * "response" object becomes FormContent, and each "questionList" entry becomes a question subclass
 * chosen by its questionType code. Answers are attached in one of three ways: loaded back from
 * PulseStore for a regenerated form, parsed from answerText, or built from a default value for
 * text types; the last two are saved to PulseStore unless canParseStoredQuestion is set.
 * Exceptions are logged, not rethrown: a failure before the status check gives null, and a later
 * one returns the envelope as filled so far.
 */
package com.valmeza.android.storepulse.deserializer;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.form.data.FormContent;
import com.valmeza.android.storepulse.project.form.data.FormEnvelope;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.ChoiceQuestion;
import com.valmeza.android.storepulse.project.form.question.DateQuestion;
import com.valmeza.android.storepulse.project.form.question.FileQuestion;
import com.valmeza.android.storepulse.project.form.question.FormatRule;
import com.valmeza.android.storepulse.project.form.question.MatrixQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericQuestion;
import com.valmeza.android.storepulse.project.form.question.PlainQuestion;
import com.valmeza.android.storepulse.project.form.question.RangeQuestion;
import com.valmeza.android.storepulse.project.form.question.ScaleQuestion;
import com.valmeza.android.storepulse.project.form.question.TotalRule;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDeserializer implements JsonDeserializer<FormEnvelope> {

    Context context;

    public QuestionDeserializer(Context context) {
        this.context = context;
    }

    @Override
    public FormEnvelope deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // deserialize always passes false for both flags. Answers therefore come from answerText
        // or defaults and are saved to PulseStore.
        FormEnvelope message = null;
        try {
            JSONObject jObj = new JSONObject(json.toString());
            message = parseQuestionObject(jObj, false, false);
        } catch (Exception e) {
            AppLogger.logError("QuestionDeserializer", e);
        }
        return message;
    }

    /**
     * Returns null for a missing status or one other than OK or SUCCESS. Although it declares
     * Exception, its own catch logs any exception and returns the envelope built so far.
     */
    public FormEnvelope parseQuestionObject(JSONObject jObj, boolean isFormRegenerated, boolean canParseStoredQuestion) throws Exception {
        FormEnvelope message = null;
        try {

            if (jObj.has("status")
                    && (jObj.getString("status").equalsIgnoreCase("OK")
                    || jObj.getString("status").equalsIgnoreCase("SUCCESS"))) {
                message = new FormEnvelope();
                message.setStatus(jObj.getString("status"));

                // getJSONObject throws when "response" is missing or not an object. The envelope
                // then keeps only its status.
                JSONObject responseObj = jObj.getJSONObject("response");

                final Gson gson = StorePulseUtils.createGson();

                // Without a "questionList" key, content keeps only what Gson mapped from the
                // response.
                final FormContent content = gson.fromJson(responseObj.toString(), FormContent.class);
                if (responseObj.has("questionList")) {
                    final ArrayList<BaseQuestion> questionList = new ArrayList<>();
                    JSONArray questionListObj = responseObj.getJSONArray("questionList");
                    for (int i = 0; i < questionListObj.length(); i++) {
                        JSONObject questionObj = questionListObj.getJSONObject(i);
                        // A question lacking "questionType" makes getString throw. That ends the
                        // loop, and formContent and raw stay unset on the returned envelope.
                        final BaseQuestion question = this.createQuestion(questionObj.getString("questionType"), questionObj.toString());
                        Answer answer = null;
                        // A new PulseStore is created per question, and withQuestion binds it to
                        // this question before each read or save.
                        final PulseStore pulseStore = new PulseStore();
                        // For a regenerated form, the stored answer replaces whatever answerText
                        // was sent. Stored attachments are loaded only for effective type F or
                        // when attachments are allowed ("Y").
                        if (isFormRegenerated && !canParseStoredQuestion) {
                            answer = pulseStore.withQuestion(question).getAnswer();
                            question.setAnswerObject(answer);
                            if ("F".equals(question.getEffectiveType()) || "Y".equals(question.getAttachAllowed())) {
                                final ArrayList<Attachment> attachments = pulseStore.withQuestion(question).getPulses();
                                question.setAttachments(attachments);
                            }
                        } else {
                            // Otherwise a non-empty answerText takes priority over any default
                            // value.
                            if (!TextUtils.isEmpty(question.getAnswerText())) {
                                answer = LinkFormHelper.parseResponse(question.getEffectiveType(), question.getAnswerText());
                                if (answer != null && answer.getAttachments() != null) {
                                    ArrayList<Attachment> attachments = new ArrayList<>();
                                    for (AnswerItem item : answer.getAttachments()) {
                                        // Only answer items of type U or F become attachments, and
                                        // other types are dropped. An F item becomes a server
                                        // openAttachment link built from the domain, source
                                        // QUESTION_RESPONSE, the URL-encoded value as fileKey, the
                                        // auth token and the URL-encoded key as fileName. A U item
                                        // uses its key directly as both file and name. Both keep
                                        // the value as attachmentKey.
                                        if ("U".equals(item.getType()) || "F".equals(item.getType())) {
                                            final Attachment attachment = new Attachment();
                                            if ("F".equals(item.getType())) {
                                                attachment.setFile(
                                                        String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s"
                                                                , StorePulseUtils.getServerUrl(context)
                                                                , StorePulseUtils.getDomainId(context)
                                                                , "QUESTION_RESPONSE"
                                                                , StorePulseUtils.urlEncode(item.getValue())
                                                                , StorePulseUtils.getAuthToken(context)
                                                                , StorePulseUtils.urlEncode(item.getKey())));
                                                attachment.setName(item.getKey());
                                            } else {
                                                attachment.setFile(item.getKey());
                                                attachment.setName(item.getKey());
                                            }
                                            attachment.setAttachmentKey(item.getValue());
                                            attachment.setQnId(question.getQuestionId());
                                            attachment.setType(item.getType());
                                            attachments.add(attachment);
                                        }
                                    }
                                    // The question's attachment list is replaced even when no item
                                    // matched, leaving it empty.
                                    question.setAttachments(attachments);
                                    if (!canParseStoredQuestion) {
                                        pulseStore.withQuestion(question).savePulses(attachments);
                                    }
                                }
                                if (answer != null) {
                                question.setAnswerObject(answer);
                                // answerText is rewritten as Gson JSON of the parsed answer; text
                                // that cannot be parsed is kept as it stands.
                                question.setAnswerText(StorePulseUtils.createGson().toJson(answer));
                                if (!canParseStoredQuestion) {
                                    pulseStore.withQuestion(question).saveAnswerData(answer);
                                }
                                }
                            } else if (!TextUtils.isEmpty(question.getDefaultValue()) && isTextType(question.getEffectiveType())) {
                                answer = new Answer();
                                ArrayList<AnswerItem> responseList = new ArrayList<>();
                                AnswerItem item = new AnswerItem();
                                item.setKey(question.getDefaultValue());
                                item.setValue(question.getDefaultValue());
                                responseList.add(item);
                                answer.setResponse(responseList);
                                question.setAnswerObject(answer);
                                if(!canParseStoredQuestion) {
                                    pulseStore.withQuestion(question).saveAnswerData(answer);
                                }
                            }
                        }
                        questionList.add(question);
                    }
                    content.setQuestionList(questionList);
                }
                message.setFormContent(content);
                message.setRaw(jObj.toString());
            }
        } catch (Exception e) {
            AppLogger.logError("QuestionDeserializer", e);
        }
        return message;
    }

    /**
     * Maps each questionType code to the class Gson fills. O, M, Y and E share ChoiceQuestion, and
     * X and V share MatrixQuestion. Any code not listed falls back to BaseQuestion.
     */
    private BaseQuestion createQuestion(String questionType, String json) {
        BaseQuestion question = null;

        final Gson gson = StorePulseUtils.createGson();

        switch (questionType) {

            case "T":
                question = gson.fromJson(json, FormatRule.class);
                break;

            case "L":
                question = gson.fromJson(json, PlainQuestion.class);
                break;

            case "D":
                question = gson.fromJson(json, DateQuestion.class);
                break;

            case "N":
                question = gson.fromJson(json, NumericQuestion.class);
                break;

            case "O":
            case "M":
            case "Y":
            case "E":
                question = gson.fromJson(json, ChoiceQuestion.class);
                break;

            case "R":
                question = gson.fromJson(json, ScaleQuestion.class);
                break;

            case "G":
                question = gson.fromJson(json, RangeQuestion.class);
                break;

            case "A":
                question = gson.fromJson(json, TotalRule.class);
                break;

            case "F":
                question = gson.fromJson(json, FileQuestion.class);
                break;

            case "X":
            case "V":
                question = gson.fromJson(json, MatrixQuestion.class);
                break;

            default:
                question = gson.fromJson(json, BaseQuestion.class);
                break;
        }
        return question;
    }


    /**
     * Only T, D, N and G qualify, and these are the types that receive default-value answers
     * above.
     */
    private boolean isTextType(String questionType) {
        return (questionType.equals("T")
                || questionType.equals("D")
                || questionType.equals("N")
                || questionType.equals("G"));
    }
}
