/*
 * Keeps the currently opened form's parsed content in a process-wide singleton. Outside preview
 * mode, it also mirrors the raw question JSON and the form model into AppPreferences.
 * initFromResponse or populate fill it from a freshly parsed FormEnvelope, while load rebuilds it
 * from the persisted copy. Getters that read formData need one of these to have succeeded first.
 * Because getInstance clears previewMode on every call, setPreviewMode(true) must come after the
 * last getInstance call and before populating.
 */
package com.valmeza.android.storepulse.project.formlaunch;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.deserializer.QuestionDeserializer;
import com.valmeza.android.storepulse.project.entity.PointScore;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.form.data.Category;
import com.valmeza.android.storepulse.project.form.data.FormContent;
import com.valmeza.android.storepulse.project.form.data.FormEnvelope;
import com.valmeza.android.storepulse.project.form.data.ResponseSectionInfo;
import com.valmeza.android.storepulse.project.form.data.Section;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FormManager {

    private static FormManager instance = null;
    private FormModel formModel;
    private ArrayList<BaseQuestion> questions;
    private ArrayList<ResponseSectionInfo> questionGroups;
    private HashMap<String, Section> sectionData;
    private Category formCategory;
    private ArrayList<ResponseSectionInfo> navigateGroup;
    private boolean previewMode;
    private FormContent formData;
    private ArrayList<Walk> walkRecords;

    /**
     * Every call resets previewMode to false, so a preview ends as soon as any caller fetches the
     * instance again.
     */
    public static FormManager getInstance() {
        if (instance == null) {
            instance = new FormManager();
        }
        instance.setPreviewMode(false);
        return instance;
    }

    private FormManager() {
        // Empty constructor
    }

    /**
     * Rebuilds state from the stored FormQuestionResponse JSON and the stored FORM_MODEL. Any
     * exception, such as a missing or malformed entry, yields false rather than propagating.
     */
    public boolean load(Context context) {
        try {
            FormEnvelope envelope = new QuestionDeserializer(context).parseQuestionObject(
                new JSONObject(AppPreferences.getInstance().getString("FormQuestionResponse")),
                true,
                false);
            // formModel is restored here because populate never sets it.
            formModel = (FormModel) AppPreferences.getInstance().getObject("FORM_MODEL", new TypeToken<FormModel>() {}.getType());
            return populate(this, envelope);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the first model in the envelope as the current form; with no models, the previous
     * formModel stays. A null envelope returns false and changes nothing.
     */
    public static boolean initFromResponse(FormManager instance, FormEnvelope envelope) {
        if (envelope != null) {
            ArrayList<FormModel> models = envelope.getFormContent().getModelData();
            if (models != null && models.size() > 0) {
                instance.formModel = models.get(0);
                if (!instance.previewMode) {
                    // Persists the model of the shared instance
                    AppPreferences.getInstance().putObject("FORM_MODEL", FormManager.instance.formModel);
                }
            }
            return populate(instance, envelope);
        }
        return false;
    }

    /**
     * In preview mode nothing is persisted, so a later load() restores the last non-preview form.
     * A null question-group list, null section data or empty category list keeps the previous
     * value, while questions, navigateGroup and formData are always replaced.
     */
    public static boolean populate(FormManager mgr, FormEnvelope envelope) {
        if (envelope != null) {
            if (!mgr.previewMode) {
                AppPreferences.getInstance().putString("FormQuestionResponse", envelope.getRaw());
            }
            FormContent content = envelope.getFormContent();
            mgr.questions = content.getQuestionList();
            ArrayList<ResponseSectionInfo> info = content.getQuestionGroups();
            if (info != null) {
                mgr.questionGroups = info;
            }
            HashMap<String, Section> data = content.getSectionData();
            if (data != null) {
                mgr.sectionData = data;
            }
            ArrayList<Category> cats = content.getFormCategory();
            if (cats != null && cats.size() > 0) {
                mgr.formCategory = cats.get(0);
            }
            mgr.navigateGroup = content.getNavigateGroup();
            mgr.formData = content;
            return true;
        }
        return false;
    }

    /**
     * Removes the persisted question JSON and the "33" entry and deletes all stored question
     * responses. In-memory fields are left as they are, so isLoaded can still return true
     * afterwards.
     */
    public static void clearSaved() {
        AppPreferences.getInstance().remove("FormQuestionResponse");
        AppPreferences.getInstance().remove("33");
        DataFactory.getInstance().getQuestionResponseDao().deleteAll();
    }

    public boolean isReviewing() {
        // Preview mode counts as reviewing regardless of the stored isReview flag.
        return previewMode || AppPreferences.getInstance().getBoolean("isReview");
    }

    public boolean isReadOnly() {
        // Only an exact "Y" counts, so "y" or any other value is not read-only. Needs formData to
        // be set.
        return !TextUtils.isEmpty(formData.getReadOnly()) && "Y".equals(formData.getReadOnly());
    }

    public void setReview(boolean review) {
        // In preview mode the stored flag is left unchanged, so previews never alter the persisted
        // review state.
        if (previewMode) {
            return;
        }
        AppPreferences.getInstance().putBoolean("isReview", review);
    }

    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    public FormModel getFormModel() {
        return formModel;
    }

    public ArrayList<BaseQuestion> getQuestions() {
        return questions;
    }

    public ArrayList<ResponseSectionInfo> getQuestionGroups() {
        return questionGroups;
    }

    public HashMap<String, Section> getSectionData() {
        return sectionData;
    }

    public Category getFormCategory() {
        return formCategory;
    }

    public ArrayList<ResponseSectionInfo> getNavigateGroup() {
        return navigateGroup;
    }

    public long getFormTraceId() {
        return formData.getFormTraceId();
    }

    public String getToken() {
        return formData.getToken();
    }

    public String getInfoMessage() {
        return formData.getInfoMsg();
    }

    public int getQuestionStartIndex() {
        return formData.getQuestionStartIndex();
    }

    /**
     * walkRecords and questions are not checked.
     */
    public boolean isLoaded() {
        return formData != null && formModel != null;
    }

    public ArrayList<ProjectTaskData> getViolationData() {
        return formData.getViolationData();
    }

    public ArrayList<Walk> getWalkRecords() {
        return walkRecords;
    }

    public float getModelPercent() {
        return formData.getModelPercent();
    }

    public boolean isFlagSet(boolean showSummary) {
        // true selects the summary-percentage flag and false the model-percentage flag. Matching
        // ignores case, so "y" also enables it. Needs formModel to be set.
        return "Y".equalsIgnoreCase(showSummary ? formModel.getShowSummaryPercentage() : formModel.getShowModelPercentage());
    }

    /**
     * walkRecords is set only here; load and populate never change it.
     */
    public void setWalkRecords(ArrayList<Walk> records) {
        walkRecords = records;
    }

    /**
     * Falls back to the form-wide group percent when the key or the per-group map is missing; for
     * example, map {"A"=40.0} with key "B" returns formData.getGroupPercent().
     */
    public float getGroupPercent(String key) {
        HashMap<String, Float> groupMap = formData.getGroupPercentList();
        if (groupMap != null && groupMap.containsKey(key)) {
            return groupMap.get(key);
        }
        return formData.getGroupPercent();
    }

    public PointScore getPointScore(String key) {
        HashMap<String, PointScore> scoreData = formData.getScoreData();
        if (scoreData != null && scoreData.containsKey(key)) {
            return scoreData.get(key);
        }
        // A missing key or a missing score map gives null, so callers must check the result.
        return null;
    }
}
