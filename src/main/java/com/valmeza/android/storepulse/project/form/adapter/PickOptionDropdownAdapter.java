/*
 * Shows a choice question's current answer as one tappable row and, on tap, opens a full-screen
 * popup that lists the options through PickOptionListAdapter. When the row is bound, its text is
 * built from the stored answer. If the question has no answer object, the text comes from options
 * whose default value is "true", and each of those defaults is stored through updateSelection.
 * showDropdownWindow publishes the popup, list, list adapter and owning question in static fields,
 * and onBindViewHolder reads them. A binding flag blocks taps while the row is being bound.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.components.views.imagepicker.util.ScreenSizeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.ChoiceQuestion;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PickOptionDropdownAdapter extends
        RecyclerView.Adapter<PickOptionDropdownAdapter.DropdownViewHolder> {
    /**
     * Options shown in the popup, also scanned for defaults when the question has no answer
     * object.
     */
    ArrayList<Option> options;
    Context context;
    /**
     * Question whose answer is read, toggled through updateSelection and stored; its effective
     * type "M" selects multiple choice, anything else single choice.
     */
    ChoiceQuestion controller;
    /**
     * True only during onBindViewHolder; the row's click listener checks it so a tap cannot open
     * the popup mid-bind.
     */
    private boolean binding;
    /**
     * The popup, its list and its list adapter are static, so every instance of this class shares
     * them. Dismissing the popup clears all three.
     */
    static PopupWindow dropdownWindow;
    public static RecyclerView optionList;
    public static PickOptionListAdapter optionAdapter;
    /**
     * The question the open popup belongs to, compared by reference in onBindViewHolder so only
     * that question's row refreshes the shared list.
     */
    static ChoiceQuestion dropdownController;
    /**
     * When true the row gets no click listener, and the flag is passed on to each
     * PickOptionListAdapter created here.
     */
    private boolean readOnly;

    public PickOptionDropdownAdapter(ArrayList<Option> options, Context context,
            ChoiceQuestion controller, boolean readOnly) {
        this.options = options;
        this.context = context;
        this.controller = controller;
        this.readOnly = readOnly;
    }

    @Override
    public PickOptionDropdownAdapter.DropdownViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return new PickOptionDropdownAdapter.DropdownViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_dropdown,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(PickOptionDropdownAdapter.DropdownViewHolder holder,
            int position) {
        binding = true;
        // Both fields are set only while a popup is open. When it is open for this question the
        // list gets a fresh adapter, so it redraws from the same answer this row is about to show.
        if(optionAdapter != null && optionList != null && dropdownController == controller){
            optionAdapter = new PickOptionListAdapter(options, context, controller, readOnly);
            optionList.setAdapter(optionAdapter);
        }
        // Read on every bind, so the text follows whatever updateSelection or the list adapter
        // last set on the question.
        Answer answerObject =  controller.getAnswerObject();
        if (answerObject != null) {
            ArrayList<AnswerItem> listOfAnswers = answerObject.getResponse();
            if (!StorePulseUtils.isEmptyList(listOfAnswers)) {
                String selectedOptions;
                StringBuilder stringBuilder = new StringBuilder();
                // Sorting before joining makes the text order follow AnswerItem's own ordering
                // rather than the order of taps.
                Collections.sort(listOfAnswers);
                for (int count = 0; count < listOfAnswers.size(); count++) {
                    AnswerItem answerItem = listOfAnswers.get(count);
                    // For ordinary options updateSelection sets the key to the option label, and
                    // for the OTHER option to "OTHER", so those are the words shown.
                    stringBuilder.append(answerItem.getKey()).append(",");
                }
                selectedOptions = stringBuilder.toString();
                if (!TextUtils.isEmpty(selectedOptions)) {
                    // Drops the trailing comma: keys Blue and Red give "Blue,Red," and then
                    // "Blue,Red".
                    selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                    holder.answerText.setText(selectedOptions);
                } else {
                    holder.answerText.setText("");
                }
            } else {
                holder.answerText.setText("");
            }
        } else {
            // No answer object yet, so the row shows the labels of options marked as default.
            boolean defaultAnswerPresent = false;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < options.size(); i++) {
                Option option = options.get(i);
                if ("true".equals(option.getDefaultValue())) {
                    // Labels are joined with commas. Single choice keeps only the last default,
                    // matching what updateSelection stores.
                    if (!"M".equals(controller.getEffectiveType())) {
                        stringBuilder.setLength(0);
                    } else if (defaultAnswerPresent) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(option.getLabel());
                    defaultAnswerPresent = true;
                    // Each default is also stored straight away, passing false so no popup is
                    // dismissed, which puts the answer in line with the text shown.
                    updateSelection(option, false);
                }
            }
            if(!defaultAnswerPresent){
                holder.answerText.setText("");
            }else {
                String selectedOptions = stringBuilder.toString();
                holder.answerText.setText(selectedOptions);
            }
        }
        binding = false;
    }

    @Override
    public int getItemCount() {
        // Always exactly one row: the answer summary.
        return 1;
    }

    /**
     * Holds the single summary row; the text view is made unfocusable so it does not take focus
     * for typing, leaving the popup to the row's click listener.
     */
    class DropdownViewHolder extends RecyclerView.ViewHolder {
        TextView answerText;

        public DropdownViewHolder(View itemView) {
            super(itemView);
            answerText = (TextView) itemView.findViewById(R.id.etAnswer);
            answerText.setFocusable(false);
            // Taps are wired only when the question's read-only flag is not "Y" and the adapter is
            // not read-only; otherwise the row is display only.
            if (!"Y".equals(controller.getReadOnlyFlag()) && !readOnly) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!binding) {
                            showDropdownWindow(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds and shows the popup, then publishes it in the static fields so onBindViewHolder can
     * refresh its list. Any exception is logged and swallowed, leaving the static fields in
     * whatever state they had reached.
     */
    private void showDropdownWindow(View anchor) {
        try {
            // Inflate a layout view
            LayoutInflater inflater = LayoutInflater.from(context);
            View dropdownView = inflater.inflate(R.layout.option_dropdown_window, null);

            // Create a new PopupWindow
            dropdownWindow = new PopupWindow(context);
            dropdownWindow.setContentView(dropdownView);
            // Dismissal by any route, including outside touches and the Done button, clears all
            // four static fields, so a later bind stops refreshing a closed list.
            dropdownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    optionAdapter = null;
                    optionList = null;
                    dropdownWindow = null;
                    dropdownController = null;
                }
            });
            dropdownWindow.setOutsideTouchable(true);
            // Sized to the whole screen and centred, with a translucent black background (alpha
            // 153 of 255, about 60%) dimming the form behind the list.
            dropdownWindow.setWidth(ScreenSizeUtils.getScreenWidth(context));
            dropdownWindow.setHeight(ScreenSizeUtils.getScreenHeight(context));
            dropdownWindow.setAnimationStyle(R.style.MWAppTheme_WindowStyle);
            // Focusable so the popup takes touch and key input, which also lets the back key
            // dismiss it.
            dropdownWindow.setFocusable(true);
            dropdownWindow.setOutsideTouchable(true);
            dropdownWindow.update();
            dropdownWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(153, 0, 0, 0)));
            dropdownWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            // The list gets a new PickOptionListAdapter over the same options and question; taps
            // on its rows are what change the answer.
            optionList = (RecyclerView) dropdownView.findViewById(R.id.optionList);
            optionList.setLayoutManager(new LinearLayoutManager(context));
            optionAdapter = new PickOptionListAdapter(options, context, controller, readOnly);
            optionList.setAdapter(optionAdapter);
            // Set last, after the adapter, because it is the marker onBindViewHolder checks before
            // touching the shared list.
            dropdownController = controller;
            CustomTextView btnDone = (CustomTextView) dropdownView.findViewById(R.id.btnDone);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dropdownWindow != null) {
                        // dismiss() also runs the dismiss listener above, which clears the same
                        // fields plus dropdownController.
                        dropdownWindow.dismiss();
                        optionAdapter = null;
                        optionList = null;
                        dropdownWindow = null;
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logError("PickOptionDropdownAdapt",e);
        }
    }

    /**
     * Toggles the option in the question's answer and passes the result to controller.store
     * together with dismissWindow; this adapter only calls it for defaults, with false. Single
     * choice keeps at most one item: [Red] then a tap on Blue gives [Blue], and a second tap on
     * Blue gives [].
     */
    private void updateSelection(Option option , boolean dismissWindow) {

        Answer ans = controller.getAnswerObject();
        // Starts from the existing response, or from an empty list when there is no answer or no
        // response.
        ArrayList<AnswerItem> answerItems = ans != null && ans.getResponse() != null ? ans
                .getResponse() : new ArrayList<AnswerItem>();

        String questionType = controller.getEffectiveType();
        if (!questionType.equals("M")) {
            boolean found = false;

            AnswerItem answerItem = new AnswerItem();
            // The OTHER option is stored under key "OTHER" with an empty value for typed text to
            // fill; other options store the label as key and the option key as value.
            if (option.getKey().equals("OTHER")) {
                answerItem.setValue("");
                answerItem.setKey(option.getKey());
            } else {
                answerItem.setKey(option.getLabel());
                answerItem.setValue(option.getKey());
            }
            answerItem.setOptionId(option.getId());

            // Looks for this option in the current answer, matching OTHER by item key and other
            // options by item value.
            for (int j = 0; j < answerItems.size(); j++) {
                AnswerItem item = answerItems.get(j);
                if (option.getKey().equals("OTHER")) {
                    if (option.getKey().equals(item.getKey())) {
                        found = true;
                        answerItems.remove(j);
                        break;
                    }
                } else {
                    if (option.getKey().equals(item.getValue())) {
                        found = true;
                        answerItems.remove(j);
                        break;
                    }
                }
            }
            // Either way the result is a fresh list, so any other selection is dropped.
            if (!found) {
                answerItems = new ArrayList<AnswerItem>();
                answerItems.add(answerItem);
            } else {
                answerItems = new ArrayList<AnswerItem>();
            }
        }
        // Multiple
        else {
            boolean founded = false;

            AnswerItem answerItem = new AnswerItem();
            answerItem.setKey(option.getLabel());
            answerItem.setValue(option.getKey());

            // NA is exclusive: if it was selected it is removed and the answer becomes empty,
            // otherwise the answer becomes NA alone.
            if ("NA".equals(option.getKey())) {
                for (int j = 0; j < answerItems.size(); j++) {
                    AnswerItem item = answerItems.get(j);
                    if ("NA".equals(item.getValue())) {
                        founded = true;
                        answerItems.remove(j);
                    }
                }
                if (!founded) {
                    answerItems = new ArrayList<AnswerItem>();
                    answerItem.setOptionId(option.getId());
                    answerItems.add(answerItem);
                } else {
                    answerItems = new ArrayList<AnswerItem>();
                }
            } else {
                // OTHER toggles by key: an existing OTHER item is removed, otherwise one with an
                // empty value is appended beside the other choices.
                if (option.getKey().equals("OTHER")) {
                    founded = false;
                    for (int j = 0; j < answerItems.size(); j++) {
                        AnswerItem item = answerItems.get(j);
                        if ("OTHER".equals(item.getKey())) {
                            founded = true;
                            answerItems.remove(j);
                            break;
                        }
                    }

                    if (!founded) {
                        answerItem.setOptionId(option.getId());
                        answerItem.setValue("");
                        answerItem.setKey(option.getKey());
                        answerItems.add(answerItem);
                    }
                } else {
                    // Ordinary options toggle by list membership, which relies on AnswerItem's
                    // equals; the option id is set only on an item being added.
                    if (answerItems.contains(answerItem)) {
                        answerItems.remove(answerItem);
                    } else {
                        answerItem.setOptionId(option.getId());
                        answerItems.add(answerItem);
                    }
                }

                // After a regular choice, NA items are stripped so NA does not stay alongside it.
                for (int j = 0; j < answerItems.size(); j++) {
                    AnswerItem item = answerItems.get(j);
                    if ("NA".equals(item.getValue())) {
                        answerItems.remove(j);
                    }
                }
            }

        }
        // With an answer object the new list is written back and set on the question; without one,
        // the list reaches the question only through store.
        if (ans != null) {
            ans.setResponse(answerItems);
            controller.setAnswerObject(ans);
        }
        controller.store(dismissWindow, answerItems);
    }
}
