/*
 * Static helpers for a form flow that parse stored answers, build the submission payload and
 * upload map, show question errors, and keep a stack of pending link-form launches.
 * buildAnswersJson walks the questions, reads stored records from PulseStore and calls
 * parseResponse on each one, falling back to addUnansweredQuestion when no record exists.
 * collectFiles and buildAnswersJson both key files by attachment key, so upload entries line up
 * with the references in the answer array. Pending link forms are stored in AppPreferences under
 * "LinkFormBundle" as a list of maps, turned back into Bundles by mapToBundle, and openLinkForm
 * checks the stored count before launching.
 */
package com.valmeza.android.storepulse.project.formlaunch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.QuestionResponse;
import com.valmeza.android.storepulse.events.BundleHolder;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.form.question.TaggedQuestion;
import com.valmeza.android.storepulse.project.form.question.PlainQuestion;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.project.link.QuestionViewHolder;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LinkFormHelper {

    /**
     * Gson first reads the whole Answer, then org.json rereads "response" to rebuild it, because
     * that field may be a flat array of objects or an array holding nested arrays. If "response"
     * is absent, the Gson result is returned unchanged. Any exception, such as malformed JSON or a
     * non-object element inside a nested array, makes the method return null.
     */
    public static Answer parseResponse(String questionType, String answerJson) {
        try {
            final Gson gson = StorePulseUtils.createGson();
            final Answer answer = gson.fromJson(answerJson, Answer.class);

            final JSONObject json = new JSONObject(answerJson);
            if (json.has("response")) {
                final JSONArray responseArr = json.getJSONArray("response");
                // The list stays empty when the array is empty or its first element is neither an
                // object nor an array, so such values are dropped.
                ArrayList<Object> responseList = new ArrayList<>(0);
                ArrayList<AnswerItem> attachments = new ArrayList<>();

                if (responseArr.length() > 0) {
                    // The type of the first element alone picks the branch used for the whole
                    // array.
                    final Object firstObj = responseArr.get(0);
                    if (firstObj instanceof JSONObject) {
                        responseList = new ArrayList<>();
                        for (int i = 0; i < responseArr.length(); i++) {
                            final JSONObject item = responseArr.getJSONObject(i);
                            final AnswerItem attachment = gson.fromJson(item.toString(), AnswerItem.class);
                            // An item counts as an attachment when the question type is "F" or the
                            // item's own type is "U" or "F". Anything that is not a URL is then
                            // forced to "F". Example: question type "F" and item type "T" gives an
                            // item retyped "F" that goes to attachments, not to the response.
                            if ("F".equals(questionType) || "U".equals(attachment.getType()) || "F".equals(attachment.getType())) {
                                if(!"U".equals(attachment.getType()))
                                    attachment.setType("F");
                                attachments.add(attachment);
                            } else
                                responseList.add(attachment);
                        }
                    } else if (firstObj instanceof JSONArray) {
                        responseList = new ArrayList<>();
                        for (int i = 0; i < responseArr.length(); i++) {
                            // In this branch nested arrays are kept whole as lists in the
                            // response, with no attachment split applied to their items.
                            if (responseArr.get(i) instanceof JSONArray) {
                                final JSONArray innerResponse = responseArr.getJSONArray(i);
                                final List<AnswerItem> innerResponseList = new ArrayList<>();
                                for (int j = 0; j < innerResponse.length(); j++) {
                                    final JSONObject item = innerResponse.getJSONObject(j);
                                    final AnswerItem attachment = gson.fromJson(item.toString(), AnswerItem.class);
                                    innerResponseList.add(attachment);
                                }
                                responseList.add(innerResponseList);
                            } else {
                                final JSONObject item = responseArr.getJSONObject(i);
                                final AnswerItem attachment = gson.fromJson(item.toString(), AnswerItem.class);
                                // Unlike the flat branch, a plain object here that is not an
                                // attachment is dropped rather than added to the response.
                                if ("F".equals(questionType) || "U".equals(attachment.getType()) || "F".equals(attachment.getType())) {
                                    if(!"U".equals(attachment.getType()))
                                        attachment.setType("F");
                                    attachments.add(attachment);
                                }
                            }
                        }
                    }
                }

                // Both lists replace whatever Gson set, so attachments never stay inside the
                // response of a flat object array.
                answer.setAttachments(attachments);
                answer.setResponse(responseList);
            }

            return answer;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Prefixes each error with "-" and joins the errors with newlines. Example: ["Required", "Too
     * long"] shows "-Required\n-Too long". A null or empty list hides the error view.
     */
    public static void showErrors(final QuestionViewHolder qTView, BaseQuestion question) {
        final ArrayList<String> errors = question.getErrors();
        if (errors != null && errors.size() > 0) {
            qTView.getErrorText().setVisibility(View.VISIBLE);
            final StringBuilder builder = new StringBuilder();
            for (int index = 0; index < errors.size(); index++) {
                builder.append("-");
                builder.append(errors.get(index));
                builder.append("\n");
            }
            // With at least one error the text ends in "\n", so trimming one character removes
            // only that trailing newline.
            qTView.getErrorText().setText(builder.toString().substring(0, builder.length() - 1));
        } else {
            qTView.getErrorText().setVisibility(View.GONE);
        }
    }


    /**
     * Gathers the files to upload, keyed by attachment key, from every question that can hold files.
     * Returns null when no such question has pulses, and an empty map when pulses exist but all
     * are skipped.
     */
    public static HashMap<String, File> collectFiles(final ArrayList<BaseQuestion> questions) {
        final HashMap<String, File> files = new HashMap<>();
        int count = 0;
        for (int index = 0; index < questions.size(); index++) {
            final BaseQuestion question = questions.get(index);
            // Only questions that are neither PlainQuestion nor TaggedQuestion are searched for
            // files.
            if (!(question instanceof PlainQuestion) && !(question instanceof TaggedQuestion)) {
                final PulseStore responseRepository = new PulseStore();
                final ArrayList<Attachment> pulses = responseRepository.withQuestion(question).getPulses();
                if (pulses != null && pulses.size() > 0) {
                    // This counts questions that have pulses, not files. It alone decides between
                    // returning an empty map and returning null.
                    count++;
                    for (int pulseIndex = 0; pulseIndex < pulses.size(); pulseIndex++) {
                        final Attachment pulse = pulses.get(pulseIndex);
                        final String filePath = pulse.getFile();
                        // URL entries and remote paths need no upload
                        if ("U".equals(pulse.getType()) || filePath.startsWith("http")) {
                            continue;
                        } else {
                            // A later pulse with the same attachment key replaces the earlier one.
                            files.put(pulse.getAttachmentKey(), new File(filePath));
                        }
                    }
                }
            }
        }
        return count > 0 ? files : null;
    }

    /**
     * Builds the answer array in question order, leaving out display-only questions, and returns
     * it passed through StorePulseUtils.encode. Questions with no stored record are written from their
     * in-memory state.
     */
    public static String buildAnswersJson(final Context context, final ArrayList<BaseQuestion> questions) throws Exception {
        final PulseStore repository = new PulseStore();
        // Records are loaded once and matched to each question below, while pulses are fetched per
        // question.
        final List<QuestionResponse> records = repository.getAllRecords();
        final JSONArray answerJsonArr = new JSONArray();
        for (int index = 0; index < questions.size(); index++) {
            final BaseQuestion question = questions.get(index);
            // Tagged questions are left out of the payload entirely, whether or not they have a
            // record.
            if (question instanceof TaggedQuestion) {
                continue;
            }
            final QuestionResponse currRecord = new QuestionResponse(question.getQuestionId());
            // Matches by qnId through QuestionResponse equality, used by both contains and indexOf.
            if (records.contains(currRecord)) {
                JSONObject answerJson = new JSONObject();
                final QuestionResponse record = records.get(records.indexOf(currRecord));
                answerJson.put("qnId", record.getQnId());
                final JSONObject answerObj = new JSONObject();
                final Answer answer = LinkFormHelper.parseResponse(question.getEffectiveType(), record.getAnswer());
                final PulseStore responseRepository = new PulseStore();
                final ArrayList<Attachment> pulses = responseRepository.withQuestion(question).getPulses();
                // A response is written when the parsed answer has items or the question has
                // pulses. Otherwise the answer gets an empty "response" array.
                if ((answer != null && answer.getResponse() != null && answer.getResponse().size() > 0) || (pulses != null && pulses.size() > 0)) {
                    final JSONArray responseArray;
                    // For "F" questions the parsed response is discarded and rebuilt only from
                    // pulses. For other types the pulse items are appended after the parsed items.
                    // The attachments split out by parseResponse are not used here.
                    if ("F".equals(question.getEffectiveType()) || answer == null || answer.getResponse() == null || answer.getResponse().size() <= 0) {
                        responseArray = new JSONArray();
                    } else {
                        responseArray = new JSONArray(new Gson().toJson(answer.getResponse()));
                    }
                    if (pulses != null && pulses.size() > 0) {
                        for (int pulseIndex = 0; pulseIndex < pulses.size(); pulseIndex++) {
                            final Attachment pulse = pulses.get(pulseIndex);
                            final AnswerItem attachment = new AnswerItem();
                            // URL pulses use the path as both reference and label. File pulses use
                            // the attachment key (a picked file's ATTACH_ key, or the server's
                            // reference) as reference, the same key collectFiles uses for the
                            // upload map.
                            if ("U".equals(pulse.getType())) {
                                attachment.setValue(pulse.getFile());
                                attachment.setKey(pulse.getFile());
                                attachment.setType("U");
                            } else {
                                attachment.setValue(pulse.getAttachmentKey());
                                attachment.setKey(pulse.getName());
                                attachment.setType("F");
                            }
                            // Each item is serialized with the project Gson and turned into a
                            // JSONObject, so it sits in the array as an object, not as a string.
                            responseArray.put(new JSONObject(StorePulseUtils.createGson().toJson(attachment)));
                        }
                    }
                    answerObj.put("response", responseArray);
                } else {
                    answerObj.put("response", new JSONArray());
                }
                if (answer != null) {
                    final String comment = answer.getComment();
                    if (!TextUtils.isEmpty(comment)) {
                        answerObj.put("comment", comment);
                    }
                }
                answerJson.put("answer", answerObj);
                // Type and subtype are copied from the stored record, although parsing above used
                // the question's effective type.
                answerJson.put("questionType", record.getQuestionType());
                answerJson.put("questionSubType", record.getQuestionSubType());
                // Points come from the live question, with the context passed in, rather than from
                // the record.
                answerJson.put("totalPoint", question.getPoints(context));
                answerJson.put("targetPoints", question.getTargetPoints());
                answerJson.put("questionText", question.getQuestionText());

                answerJsonArr.put(answerJson);
            } else {
                addUnansweredQuestion(context, answerJsonArr, question);
            }
        }
        // The finished array is turned into a string and passed through StorePulseUtils.encode
        // before it is returned.
        return StorePulseUtils.encode(answerJsonArr.toString());
    }

    /**
     * Writes a question that has no stored record. It uses the in-memory answer's response when
     * present and otherwise the question's createAnswers output. Points are fixed at 0, the type
     * comes from getEffectiveType, and no comment is written.
     */
    private static void addUnansweredQuestion(final Context context, final JSONArray answers, final BaseQuestion question) throws Exception {
        JSONObject answerJson = new JSONObject();
        answerJson.put("qnId", question.getQuestionId());
        final JSONObject answerObj = new JSONObject();
        final Answer answer = question.getAnswerObject();
        if (answer != null && answer.getResponse() != null) {
            answerObj.put("response", new JSONArray(new Gson().toJson(answer.getResponse())));
        } else {
            answerObj.put("response", new JSONArray(new Gson().toJson(question.createAnswers(context))));
        }
        answerJson.put("answer", answerObj);
        answerJson.put("questionType", question.getEffectiveType());
        answerJson.put("questionSubType", question.getQuestionSubType());
        answerJson.put("totalPoint", 0);
        answerJson.put("targetPoints", 0);
        answerJson.put("questionText", question.getQuestionText());

        answers.put(answerJson);
    }


    /**
     * The file is opened only when UrlManager.handleUrl returns true for the URL.
     */
    public static void openAttachment(Context context, String fileName, String url) {
        UrlManager resourceHandler = new UrlManager(context);
        if (resourceHandler.handleUrl(url)) {
            new AttachmentOpener(context).openFile(fileName, url);
        }
    }

    /**
     * Reads the stored list, or starts a new one when the key is absent, then appends the entry
     * and writes the list back. The write happens even when nothing was added.
     */
    public static boolean addLinkFormEntry(Context context,final HashMap<String, Object> linkFormBundle) {
        ArrayList<HashMap<String, Object>> bundles;
        boolean addedSuccessfully = false;
        if (hasLinkFormEntries()) {
            bundles = (ArrayList<HashMap<String, Object>>) AppPreferences.getInstance().getObject("LinkFormBundle", new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());
        } else {
            bundles = new ArrayList<>(0);
        }
        // The append is allowed while the list holds 50 or fewer entries, so it can reach 51.
        // isLinkFormLimitReached already reports true at 50.
        if (bundles.size() <= 50) {
            bundles.add(linkFormBundle);
            addedSuccessfully = true;
        } else {
            StorePulseUtils.showToast(context, context.getString(R.string.LINK_FORM_MAX_ERR));
        }

        AppPreferences.getInstance().putObject("LinkFormBundle", bundles);
        return addedSuccessfully;
    }

    /**
     * Checks only that the key exists, not that the stored list is non-empty.
     */
    private static boolean hasLinkFormEntries() {
        return AppPreferences.getInstance().contains("LinkFormBundle");
    }

    /**
     * True only when the stored list holds two or more entries. A missing key or an empty list
     * gives false.
     */
    public static boolean hasMultipleLinkForms() {
        if (hasLinkFormEntries()) {
            final ArrayList<HashMap<String, Object>> bundles = (ArrayList<HashMap<String, Object>>) AppPreferences.getInstance().getObject("LinkFormBundle", new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());

            return !StorePulseUtils.isEmptyList(bundles) ? bundles.size() > 1 : false;
        }
        return false;
    }

    /**
     * True at 50 or more stored entries. A null list counts as zero, and openLinkForm uses this
     * check to refuse new launches.
     */
    private static boolean isLinkFormLimitReached() {
        if (hasLinkFormEntries()) {
            final ArrayList<HashMap<String, Object>> bundles = (ArrayList<HashMap<String, Object>>) AppPreferences.getInstance().getObject("LinkFormBundle", new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());

            final int size = bundles != null ? bundles.size() : 0;
            return size >= 50;
        }
        return false;
    }

    /**
     * Returns the first stored entry as a Bundle but deletes the whole key, so every other queued
     * entry is cleared as well. Returns null when nothing is stored.
     */
    public static Bundle popFirstLinkForm() {
        if (hasLinkFormEntries()) {
            final ArrayList<HashMap<String, Object>> bundles = (ArrayList<HashMap<String, Object>>) AppPreferences.getInstance().getObject("LinkFormBundle", new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());

            if (!StorePulseUtils.isEmptyList(bundles) && bundles.size() >= 1) {
                final HashMap<String, Object> firstLinkForm = bundles.get(0);
                final Bundle linkFormBundle = mapToBundle(firstLinkForm);

                AppPreferences.getInstance().remove("LinkFormBundle");
                return linkFormBundle;
            }
        }
        return null;
    }

    /**
     * Removes and returns the newest entry and saves the rest. When that was the last entry, an
     * empty list stays stored under the key. A stored list that is null or empty is deleted and
     * null is returned.
     */
    public static Bundle popLastLinkForm() {
        if (hasLinkFormEntries()) {
            final ArrayList<HashMap<String, Object>> bundles = (ArrayList<HashMap<String, Object>>) AppPreferences.getInstance().getObject("LinkFormBundle", new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType());

            if (!StorePulseUtils.isEmptyList(bundles) && bundles.size() >= 1) {
                final HashMap<String, Object> lastLinkForm = bundles.remove(bundles.size() - 1);
                AppPreferences.getInstance().putObject("LinkFormBundle", bundles);
                return mapToBundle(lastLinkForm);
            } else {
                AppPreferences.getInstance().remove("LinkFormBundle");
            }
        }
        return null;
    }

    /**
     * Copies every Bundle key with Bundle.get, whatever the value type, so the map can be saved by
     * addLinkFormEntry.
     */
    public static HashMap<String, Object> bundleToMap(final Bundle linkFormBundle) {
        final HashMap<String, Object> map = new HashMap<>(0);
        for (final String key : linkFormBundle.keySet()) {
            map.put(key, linkFormBundle.get(key));
        }
        return map;
    }

    /**
     * Only String and Boolean values are carried over. Values of any other type read back from
     * preferences, such as numbers, are silently dropped.
     */
    private static Bundle mapToBundle(final HashMap<String, Object> linkFormMap) {
        final Bundle bundle = new Bundle();
        for (final String key : linkFormMap.keySet()) {
            final Object val = linkFormMap.get(key);
            if (val instanceof String)
                bundle.putString(key, (String) val);
            else if (val instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) val);
            }
        }
        return bundle;
    }

    /**
     * Inside a ResponderActivity the extras are posted as a BundleHolder for the running
     * screen to handle; from any other context a new ResponderActivity is started with them.
     */
    public static void openLinkForm(final Context context, final boolean history, final String viewMode, final String clusterChildId, final boolean isForm, final String traceId, final String txnType, final String linkFormName) {
        // The limit is checked before any extras are built. At the limit the user only sees a
        // toast and nothing is launched.
        if (!isLinkFormLimitReached()) {
            final Bundle extras = FormLauncher.buildExtras(context, history, viewMode, clusterChildId, isForm, traceId, txnType);
            // These two keys are added on top of FormLauncher's extras, marking the launch as a
            // link form and carrying its display name.
            extras.putString("forLinkFromPreview", "");
            extras.putString("linkFormName", linkFormName);

            if (context instanceof ResponderActivity) {
                // When no subscriber for BundleHolder is registered, the event is not posted and
                // the launch does nothing.
                if (EventBus.getDefault().hasSubscriberForEvent(BundleHolder.class)) {
                    final BundleHolder linkFormLaunchEvent = new BundleHolder(extras);
                    EventBus.getDefault().post(linkFormLaunchEvent);
                }
            } else {
                final Intent linkFormIntent = new Intent(context, ResponderActivity.class);
                linkFormIntent.putExtras(extras);
                context.startActivity(linkFormIntent);
            }
        } else {
            StorePulseUtils.showToast(context, "MAX Limit Reached");
        }
    }
}
