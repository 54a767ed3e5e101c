/*
 * Binds the add-task form rows for the from date, to date, priority, assignee and responsible
 * user. configure picks one bind method by view type. That method sets the label and visibility,
 * fills the row from the shared AddTaskConfig and its AddTaskForm, and writes default dates or
 * spinner choices back into that form. Taps on the date, assignee and responsible rows start
 * activities with startActivityForResult on the context cast to an Activity, so the host activity
 * gets the choice by request code. The to-date picker reads the from date stored in the form, so
 * that value must already be set before it can open.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.activities.RSPDptProfSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.AddTaskForm;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.adapter.PriorityAdapter2;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holder for one add-task row; the viewType set in the constructor decides both the binding done
 * in configure and the activity started in onViewClick.
 */
public class AddTaskFieldViewHolder extends BaseViewHolder {

    private static final String TAG = "AddTaskFieldViewHolder";

    /**
     * Row container; only the responsible-user row changes its alpha.
     */
    private View itemLayout;
    /**
     * Required-field marker; each bind method sets its visibility itself because holders are bound
     * again when rows scroll back into view.
     */
    public View mandatoryView;
    private TextView titleView;
    private TextView selectionView;
    private View selectionLayout;

    private ImageView arrowView;

    /**
     * Made visible only by the priority row, which hides selectionLayout in its place.
     */
    private Spinner prioritySpinner;

    public AddTaskFieldViewHolder(View itemView,int viewType) {
        super(itemView);
        this.viewType=viewType;

        itemLayout = itemView.findViewById(R.id.itemLayout);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);

      titleView = itemView.findViewById(R.id.mTvTitle);
        selectionView = itemView.findViewById(R.id.mSelection);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        arrowView = itemView.findViewById(R.id.arrowView);
        prioritySpinner = itemView.findViewById(R.id.prioritySpinner);

    }

    @Override
    public void configure(int position, final AddTaskConfig config) {

        // 103/104: from/to date, 105: priority, 106: assign-to, 107: responsible user
        switch (viewType) {
            case 103:
                bindDateField(true, config);
                break;
            case 104:
                bindDateField(false, config);
                break;
            case 106:
                bindAssignee(config);
                break;
            case 105:
                bindPriority(config);
                break;
            case 107: {
                bindResponsible(config);
                break;
            }
        }
    }

    /**
     * The default date is the config start date read as epoch milliseconds, or now when that is
     * empty, formatted with the config date pattern. Text already stored in the form takes
     * priority over the default. The from date is kept in the form remarks and the to date in the
     * form start date.
     */
    private void bindDateField(final boolean fromDate, final AddTaskConfig config) {

        arrowView.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.VISIBLE);

        final Calendar startCal = Calendar.getInstance();

        if (StorePulseUtils.isEmptyString(config.getStartDate())) {
            startCal.setTime(new Date());
        } else {
            // Throws NumberFormatException if the config start date is not a plain millisecond
            // count.
            startCal.setTimeInMillis(Long.parseLong(config.getStartDate()));
        }

        final Date date = new Date(startCal.getTimeInMillis());

        final SimpleDateFormat sdf = new SimpleDateFormat(config.getDateFormat(), Locale.getDefault());
        final String dateString = sdf.format(date);

        if (fromDate) {

            ViewUtils.setTextFromResource(titleView, R.string.FROM);

            if (!StorePulseUtils.isEmptyString(config.getFormData().getRemarks())) {
                selectionView.setText(config.getFormData().getRemarks());
            } else {
                selectionView.setText(dateString);
                // Writing the default back means openDatePicker can still parse a from date from
                // remarks, as the to-date minimum, even if the from picker was never opened.
                config.getFormData().setRemarks(selectionView.getText().toString());
            }
        } else {
            ViewUtils.setTextFromResource(titleView, R.string.TO_DT);

            if (!StorePulseUtils.isEmptyString(config.getFormData().getStartDate())) {
                selectionView.setText(config.getFormData().getStartDate());
            } else {
                selectionView.setText(dateString);
                config.getFormData().setStartDate(selectionView.getText().toString());
            }
        }

        // Each bind sets a new listener, so a reused holder always acts on the config and date
        // kind of its latest binding.
        selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker(selectionView, config, fromDate);
            }
        });

    }

    /**
     * Shows a summary of the chosen assignees: empty text when none, the single name when there is
     * one, or the first name, the count of the rest and the MORE string. For example, three
     * options starting with Ann give "Ann 2 - " followed by that string.
     */
    private void bindAssignee(final AddTaskConfig config) {

        final AddTaskForm form = config.getFormData();

        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        // When the responsible-user row is in use, the assignee is not marked as required.
        if (config.isShowRspUsr()) {
            mandatoryView.setVisibility(View.INVISIBLE);
        } else {
            mandatoryView.setVisibility(View.VISIBLE);
        }

        ViewUtils.setTextFromResource(titleView, R.string.SEL_ASSIGN_TO);

        selectionView.setMaxLines(2);
        if (StorePulseUtils.isEmptyList(form.options)) {
            selectionView.setText("");
        } else if (form.options.size() > 1) {
            selectionView.setText(String.format("%s %s - %s", form.options.get(0).getName(),
                    (form.options.size() - 1), context.getString(R.string.MORE)));
        } else {
            selectionView.setText(form.options.get(0).getName());
        }

        selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The tap does nothing until a profile/department map exists to choose from.
                if (!StorePulseUtils.isEmptyList(config.getProfileDeptMap())) {
                    onViewClick(config);
                }

            }
        });


    }

    private void bindResponsible(final AddTaskConfig config) {

        final AddTaskForm form = config.getFormData();

        // Alpha is set only when the responsible-user row is in use: full when it can be viewed,
        // dimmed to 0.2 when it cannot. Otherwise alpha keeps its previous value.
        if (config.isShowRspUsr()) {
            if (config.isViewRespUser()) {
                itemLayout.setAlpha(1f);
            } else {
                itemLayout.setAlpha(0.2f);
            }
        }

        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);

        // The required marker shows only when there is no profile/department map.
        if (StorePulseUtils.isEmptyList(config.getProfileDeptMap())) {
            mandatoryView.setVisibility(View.VISIBLE);
        } else {
            mandatoryView.setVisibility(View.INVISIBLE);
        }
        ViewUtils.setTextFromResource(titleView, R.string.RESP_USER);

        // A stored selection always wins. The later branches clear the text only in the cases they
        // test.
        if (form.getSelectedOption() != null) {
            selectionView.setText(form.getSelectedOption().getName());
        } else if (StorePulseUtils.isEmptyList(form.options)) {
            if (config.isShowRspUsr() && !StorePulseUtils.isEmptyList(config.getResponseUsers())) {
                selectionView.setText(null);
            }
        } else if (form.options.size() > 1) {
            selectionView.setText(null);
        } else {
            if (config.isShowRspUsr()) {
                selectionView.setText(null);
            }
        }

        selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // onViewClick checks these flags again and may show an error message instead of
                // opening a picker.
                if (!StorePulseUtils.isEmptyList(config.getResponseUsers()) || config.isViewRespUser()) {
                    onViewClick(config);
                }
            }
        });


    }

    /**
     * Fills a spinner with the config priorities through PriorityAdapter2 and keeps the chosen
     * index and item in the form, so binding again restores the choice.
     */
    private void bindPriority(final AddTaskConfig config) {
        arrowView.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.GONE);
        prioritySpinner.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.VISIBLE);
        titleView.setText(context.getString(R.string.PRIORITY));

        final ArrayList<PriorityItem> priorities = config.getPriorities();
        final AddTaskForm form = config.getFormData();
        int selectedPosition = 0;

        final PriorityAdapter2 adapter = new PriorityAdapter2(priorities, context);

        // An index of -1 means nothing has been chosen yet, so the first priority flagged as
        // selected is used, or 0 if none is flagged. For example, flags false, true, false give
        // position 1. A stored index past the end leaves position 0 and does not set the adapter
        // marker.
        if (form.selectedIndex == -1) {
            for (int i = 0; i < priorities.size(); i++) {
                if (priorities.get(i).getSelected()) {
                    selectedPosition = i;
                    break;
                }
            }
            adapter.setSelectedPosition(selectedPosition);
        } else if (form.selectedIndex < priorities.size()) {
            selectedPosition = form.selectedIndex;
            adapter.setSelectedPosition(form.selectedIndex);
        }


        prioritySpinner.setAdapter(adapter);
        prioritySpinner.setSelection(selectedPosition);


        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index and the PriorityItem are both kept in the form; the adapter is then
                // refreshed so it redraws its selection marker.
                form.selectedIndex = i;
                form.priority = (PriorityItem) adapter.getItem(i);
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Opens DatePickerActivity for a result, with request code 1888 for the from date and 1999 for
     * the to date. Returns at once when config is null.
     */
    private void openDatePicker(TextView tvDate, AddTaskConfig config, boolean isFromDate) {

        if (config == null) {
            return;
        }
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(config.getDateFormat(), Locale.getDefault());

        Date todayDt = new Date();
        Date currentDt = null;

        if (tvDate.getText().length() > 0) {
            try {
                currentDt = sdf.parse(tvDate.getText().toString());
            } catch (Exception ex) {
                currentDt = new Date();
            }
        } else {
            currentDt = new Date();
        }

        cal.setTime(currentDt);

        try {
            // The from date's minimum is the config minimum valid date, formatted and parsed again
            // to drop anything finer than the pattern. The to date's minimum is the stored from
            // date, so a to date earlier than it cannot be picked. If remarks is empty, the parse
            // throws and no picker opens.
            Date minDt = isFromDate ? sdf.parse(sdf.format(new Date(config.getMinValidDate()))) :
                    sdf.parse(config.getFormData().getRemarks());

            // The maximum valid date goes through the same format-and-parse step.
            Date maxDt = sdf.parse(sdf.format(new Date(config.getMaxValidDate())));

            todayDt = null;
            final String dateStr = isFromDate ?
                    config.getFormData().getRemarks() :
                    config.getFormData().getStartDate();

            // The picker's initial date is the value stored in the form for this field, and the
            // picker opens only when that value is present.
            if (!StorePulseUtils.isEmptyString(dateStr)) {
                todayDt = sdf.parse(dateStr);
            }

            if (todayDt != null) {
                final Intent intent = DatePickerActivity.createIntent(context, todayDt,
                        new Date(), minDt, maxDt, true, true);
                ((Activity) context).startActivityForResult(intent,
                        isFromDate ? 1888 : 1999);

            }

        } catch (Exception e) {
            // Parse failures, or a context that is not an Activity, are only logged; the user sees
            // no message.
            AppLogger.logError(TAG, e);
        }


    }




    /**
     * Starts the selection activity that matches the holder's view type. Other view types start
     * nothing.
     */
    private void onViewClick(AddTaskConfig config) {

        Intent intent = new Intent();
        final AddTaskForm form = config.getFormData();
        switch (viewType) {
            case 106: {

                intent.setClass(context, RSPDptProfSelectionActivity.class);
                intent.putExtra("INTENT_DATA", config.getProfileDeptMap());
                intent.putExtra("TITLE", context.getString(R.string.SEL_ASSIGN_TO));
                intent.putExtra("MULTI_ASSIGN", config.isMultiAssign());

                if (!StorePulseUtils.isEmptyList(form.options)) {
                    // Passes the current assignees along, so the picking activity receives the
                    // existing choice.
                    intent.putExtra("SEL_ASSIGN_PAIR", form.options);
                }

                ((Activity) context).startActivityForResult(intent, 1444);

                break;
            }
            case 107: {

                final ArrayList<SelectItem> listDataRsp = config.getResponseUsers();

                // The picker opens only when responsible users exist and viewing is allowed. The
                // error message appears only when viewing is allowed but the list is empty.
                if (StorePulseUtils.isEmptyList(config.getResponseUsers()) || !config.isViewRespUser()) {
                    if (config.isViewRespUser() && StorePulseUtils.isEmptyList(listDataRsp)) {
                        StorePulseUtils.showMessage(context, context.getString(R.string.ERR_RETRIVE_USER_RESP));
                    }
                } else {

                    intent.setClass(context, RSPDptProfSelectionActivity.class);

                    final ArrayList<SelectItem> selectItems = new ArrayList<>();

                    // Users with an empty value are dropped before sending. For example, three
                    // users where one value is empty leave two in USER_RSP_DATA.
                    for (int i = 0; i < listDataRsp.size(); i++) {
                        SelectItem items = listDataRsp.get(i);
                        if (!TextUtils.isEmpty(items.getValue())) {
                            selectItems.add(items);
                        }
                    }

                    intent.putExtra("USER_RSP_DATA", selectItems);
                    intent.putExtra("TITLE", context.getString(R.string.RESP_USER));
                    ((Activity) context).startActivityForResult(intent, 1777);

                }

                break;
            }
        }

    }

}
