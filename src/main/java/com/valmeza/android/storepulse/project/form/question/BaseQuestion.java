/*
 * Holds one form question as Gson reads it from the server's question JSON, and is the base that
 * choice, scale and tagged questions extend. Several fields arrive as JSON text and are parsed on
 * the first getter call, then cached in a companion field: answerText into answerObject,
 * questionLogo into questionPicture, questionInfoText into questionInfoObject, audioPath into
 * audioObject, and optionsJson into optionList. Answers are saved through PulseStore in store, and
 * validate reads the stored attachments back from PulseStore and leaves its messages in errors.
 * Subclasses override validate, getPoints, createAnswers and getOptionList, and equality and
 * hashing rest on questionId alone.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.history.model.AttachmentData;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher.FormResultListener;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseQuestion implements Serializable {

    /**
     * Identity of the question: equals and hashCode compare only this value, and the info redirect
     * URL carries it as the questionId parameter.
     */
    @SerializedName(value = "questionId")
    protected int questionId;

    /**
     * Question Group Id
     */
    @SerializedName(value = "groupId")
    protected String groupId;

    /**
     * project model id
     */
    @SerializedName(value = "modelId")
    protected String modelId;

    /**
     * question type
     */
    @SerializedName(value = "questionType")
    protected String questionType = "";

    /**
     * Used in place of questionType whenever questionType is "E"; see getEffectiveType.
     */
    @SerializedName(value = "questionSubType")
    protected String questionSubType;

    /**
     * json serialized question picture
     */
    @SerializedName(value = "questionLogo")
    protected String questionLogo;

    /**
     * json serialized question info
     */
    @SerializedName(value = "questionInfo")
    protected String questionInfoText;
    /**
     * | string (Y, N)
     * flag to enable attachment for question
     */
    @SerializedName(value = "attachAllowed", alternate = "allowAttachment")
    protected String attachAllowed = "N";
    /**
     * | string (Y,N)
     * flag if attachment mandatory for the question
     */
    @SerializedName(value = "attachMandatory")
    protected String attachMandatory = "N";
    /**
     * Mandatory flag | string (Y, N)
     */
    @SerializedName(value = "isMandatory")
    protected String mandatoryFlag;
    /**
     * Readonly | string (Y, N)
     */
    @SerializedName(value = "isReadOnly")
    protected String readOnlyFlag;
    /**
     * comment | string (Y, N)  show comment field for question
     */
    @SerializedName(value = "commentFlag")
    protected String commentFlag;
    /**
     * comment | string (Y, N)  show Link option for question
     */
    @SerializedName(value = "linkAllowed")
    protected String linkAllowed = "N";
    @SerializedName(value = "externalFlag")
    protected String externalFlag;
    /**
     * JSON text that getAudioObject parses into audioObject on first use.
     */
    @SerializedName(value = "questionAudio")
    protected String audioPath;
    /**
     * Cache for the parsed audioPath; once set, later changes to audioPath are not re-read.
     */
    @SerializedName(value = "queAudio")
    private AttachmentData audioObject;
    /**
     * ScaleQuestion parses this text as a JSON array of NumericStep, one entry per answer column.
     */
    @SerializedName(value = "subQuestion")
    protected String subQuestion;
    @SerializedName(value = "defaultValue")
    protected String defaultValue;
    /**
     * json serialized Option objects array as string
     */
    @SerializedName(value = "options")
    protected String optionsJson;
    /**
     * question full text
     */
    @SerializedName(value = "questionText")
    protected String questionText;
    /**
     * Cache built by getQuestionInfoObject from questionInfoText.
     */
    @SerializedName(value = "queInfo")
    private AttachmentData questionInfoObject;
    /**
     * Cache built by getQuestionPicture from questionLogo.
     */
    @SerializedName(value = "quePic")
    private AttachmentData questionPicture;
    /**
     * json serialized Answer object as string
     */
    @SerializedName(value = "answer")
    protected String answerText;
    @SerializedName(value = "attachments")
    private ArrayList<Attachment> attachments;
    /**
     * contains error message (null if no error)
     */
    @SerializedName(value = "errorList")
    protected ArrayList<String> errors;
    @SerializedName(value = "violationAllowed")
    private boolean violationAllowed;
    @SerializedName(value = "allowedFileTypes")
    protected String allowedFileTypes;
    @SerializedName(value = "sequenceNo")
    protected int sequenceNo;
    @SerializedName(value = "totalPoints")
    protected float totalPoints;
    @SerializedName(value = "optionList")
    protected ArrayList<Option> optionList;
    /**
     * Cache for answerText, filled by getAnswerObject or set directly; while it is non-null,
     * answerText is not parsed again.
     */
    @SerializedName(value = "answerObject")
    private Answer answerObject;
    /**
     * used if attachment added by user
     */
    @SerializedName(value = "attachmentAdded")
    private String attachmentAdded;
    @SerializedName(value = "answerChangeListener")
    private FormResultListener answerChangeListener;
    @SerializedName(value = "targetPoints")
    protected double targetPoints;
    @SerializedName(value = "attachCount")
    protected int attachCount;

    public BaseQuestion() {
    }

    public FormResultListener getAnswerChangeListener() {
        return answerChangeListener;
    }

    public void setAnswerChangeListener(FormResultListener answerChangeListener) {
        this.answerChangeListener = answerChangeListener;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Keeps attachmentAdded in step with the list: a non-empty list marks it, anything else clears
     * it, so adding attachments makes the question required.
     */
    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
        if (!StorePulseUtils.isEmptyList(this.attachments)) {
            markAttachmentAdded();
        } else
            clearAttachmentAdded();
    }

    /**
     * Parses answerText with LinkFormHelper according to the effective type. If parsing throws,
     * the error is logged and null is returned, and the cache stays empty, so the next call tries
     * again.
     */
    public Answer getAnswerObject() {
        if (answerObject == null
                && !TextUtils.isEmpty(answerText)) {
            try {
                answerObject = LinkFormHelper.parseResponse(getEffectiveType(), answerText);
            } catch (Exception e) {
                AppLogger.logError("Question", e);
            }
        }
        return answerObject;
    }

    /**
     * Does not reset answerObject, so a previously parsed or set answer object still wins over the
     * new text.
     */
    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public void setAnswerObject(Answer answerObject) {
        this.answerObject = answerObject;
    }

    /**
     * Parses questionLogo as AttachmentData on first call; unlike the info and answer getters,
     * parse errors are not caught here.
     */
    public AttachmentData getQuestionPicture() {
        if (questionPicture == null && !TextUtils.isEmpty(questionLogo)) {
            TypeToken<AttachmentData> token = new TypeToken<AttachmentData>() {
            };
            questionPicture = new Gson().fromJson(questionLogo, token.getType());
        }
        return questionPicture;
    }

    /**
     * Reads questionInfoText in one of three shapes. With type "L", the data object's link becomes
     * the data. With type "U", the data fields become query parameters of a server redirect URL.
     * Any other type, or no type at all, is read straight into AttachmentData by Gson. Errors are
     * logged, and the result is cached.
     */
    public AttachmentData getQuestionInfoObject() {
        if (questionInfoObject == null && !TextUtils.isEmpty(questionInfoText)) {
            try {
                JSONObject jo = new JSONObject(questionInfoText);
                if (jo.has("type")) {
                    // The object is created before "data" is read, so if that read throws, the
                    // partly filled object stays cached after the error is logged.
                    questionInfoObject = new AttachmentData();
                    if ("L".equalsIgnoreCase(jo.getString("type"))) {
                        questionInfoObject.setType("L");
                        JSONObject jd = jo.getJSONObject("data");
                        questionInfoObject.setData(jd.getString("link"));
                    } else if ("U".equalsIgnoreCase(jo.getString("type"))) {
                        questionInfoObject.setType("U");
                        JSONObject jd = jo.getJSONObject("data");
                        HashMap<String, String> map = new Gson().fromJson(jd.toString(), new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        // Falls back to an empty map so the puts below cannot fail on a null parse
                        // result.
                        map = map == null ? new HashMap<String, String>() : map;
                        // These puts run after the data fields are copied, so they replace any
                        // data entries with the same keys.
                        map.put("domainId", StorePulseUtils.getDomainId(ValmezaApplication.getInstance()));
                        map.put("authToken", StorePulseUtils.getAuthToken(ValmezaApplication.getInstance()));
                        map.put("type", "FORM_QUESTION_INFO");
                        map.put("modelId", getModelId());
                        map.put("questionId", String.valueOf(getQuestionId()));
                        // The URL is the server URL plus "/service/redirect/redirectUrl?" and the
                        // map as a query string built by StorePulseUtils.toQueryString.
                        String url = StorePulseUtils.getServerUrl(ValmezaApplication.getInstance()) + "/service/redirect/redirectUrl?"
                                + StorePulseUtils.toQueryString(map);
                        questionInfoObject.setData(url);
                    } else
                        questionInfoObject = new Gson().fromJson(questionInfoText, AttachmentData.class);
                } else
                    questionInfoObject = new Gson().fromJson(questionInfoText, AttachmentData.class);
            } catch (Exception e) {
                AppLogger.logError("getQueInfo", e);
            }
        }
        return questionInfoObject;
    }

    public AttachmentData getAudioObject() {
        if (audioObject == null && !TextUtils.isEmpty(audioPath)) {
            TypeToken<AttachmentData> token = new TypeToken<AttachmentData>() {
            };
            audioObject = new Gson().fromJson(audioPath, token.getType());
        }
        return audioObject;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * Example: questionType "E" with questionSubType "S" gives "S"; questionType "T" gives "T". An
     * "E" question with no subtype gives null.
     */
    public String getEffectiveType() {
        return "E".equals(questionType) ? questionSubType : questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionSubType() {
        return questionSubType;
    }

    public String getQuestionLogo() {
        return questionLogo;
    }

    public String getQuestionInfoText() {
        return questionInfoText;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getOptionsJson() {
        return optionsJson;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getReadOnlyFlag() {
        return readOnlyFlag;
    }

    public String getMandatoryFlag() {
        return mandatoryFlag;
    }

    public String getCommentFlag() {
        return commentFlag;
    }

    /**
     * Returns the answer's comment, or "" when no answer can be parsed.
     */
    public String getAnswerValue() {
        final Answer answerObject = getAnswerObject();
        if (answerObject != null) {
            return answerObject.getComment();
        }

        return "";
    }

    public String getAttachAllowed() {
        return attachAllowed;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getSubQuestion() {
        return subQuestion;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getExternalFlag() {
        return externalFlag;
    }

    public String getAttachMandatory() {
        return attachMandatory;
    }

    public String getLinkAllowed() {
        return linkAllowed;
    }

    public double getTargetPoints() {
        return targetPoints;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public String getAllowedFileTypes() {
        return allowedFileTypes;
    }

    public void clearAttachmentAdded() {
        attachmentAdded = "";
    }

    public void markAttachmentAdded() {
        attachmentAdded = "Y";
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getViolationAllowed() {
        return violationAllowed;
    }

    /**
     * Serialized per question by the monitor on this object. A null answer is ignored; otherwise
     * PulseStore saves it for this question with the dirty flag passed through.
     */
    public synchronized <T> void store(boolean dirty, T answer) {
        if (answer != null) {
            new PulseStore()
                    .withQuestion(this)
                    .saveAnswer(answer, dirty);
        }
    }

    /**
     * Checks only the mandatory-attachment rule: at least one stored pulse for this question must
     * have type "F". For example, pulses of types "P" and "F" give count 1 and pass, while two "P"
     * pulses fail. On failure, errors becomes a new one-message list; on success, errors is set to
     * null. Subclasses call this first and then add their own messages.
     */
    public boolean validate(Context ctx) {
        if ("Y".equals(attachMandatory)) {
            ArrayList<Attachment> pulses = new PulseStore()
                    .withQuestion(this)
                    .getPulses();
            if (pulses == null || pulses.size() < 1) {
                this.errors = new ArrayList<>();
                this.errors.add(ctx.getString(R.string.ATTACH_MANDATORY));
                return false;
            } else {
                int count = 0;
                for (int i = 0; i < pulses.size(); i++) {
                    final Attachment pulse = pulses.get(i);
                    if (pulse.getType().equals("F")) {
                        count += 1;
                    }
                }
                if (count < 1) {
                    this.errors = new ArrayList<>();
                    this.errors.add(ctx.getString(R.string.ATTACH_MANDATORY));
                    return false;
                } else {
                    this.errors = null;
                    return true;
                }
            }
        } else {
            this.errors = null;
            return true;
        }
    }

    /**
     * All or nothing: the full totalPoints when the first response item has both a key and a
     * value, otherwise 0. Other response items are not looked at.
     */
    public float getPoints(Context ctx) {
        final Answer answerObject = getAnswerObject();
        if (answerObject != null
                && answerObject.getResponse() != null
                && answerObject.getResponse().size() > 0) {
            final AnswerItem answerItem = (AnswerItem) answerObject.getResponse().get(0);
            if (!TextUtils.isEmpty(answerItem.getValue())
                    && !TextUtils.isEmpty(answerItem.getKey())) {
                return totalPoints;
            }
        }
        return 0;
    }

    /**
     * Gives a single blank AnswerItem; subclasses return their own starting lists.
     */
    public ArrayList createAnswers(Context ctx) {
        final ArrayList<AnswerItem> items = new ArrayList<>(1);
        items.add(new AnswerItem());
        return items;
    }

    /**
     * Parses optionsJson once with the app's Gson and caches the list; ctx is not used here but is
     * needed by the ChoiceQuestion override.
     */
    public ArrayList<Option> getOptionList(Context ctx) {
        if (optionList == null
                && !TextUtils.isEmpty(this.optionsJson)) {

            Gson gson = StorePulseUtils.createGson();
            Type type = new TypeToken<ArrayList<Option>>() {
            }.getType();

            this.optionList = gson.fromJson(optionsJson, type);

        }
        return this.optionList;
    }

    /**
     * Required when the question itself is mandatory, when an attachment is mandatory, or once the
     * user has added an attachment.
     */
    public boolean isRequired() {
        return "Y".equals(mandatoryFlag)
                || "Y".equals(attachMandatory)
                || "Y".equals(attachmentAdded);
    }

    /**
     * Only the id is compared, so two questions of different subclasses with the same questionId
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof BaseQuestion)) return false;

        BaseQuestion baseQuestion = (BaseQuestion) obj;

        if (questionId != baseQuestion.questionId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return questionId;
    }
}
