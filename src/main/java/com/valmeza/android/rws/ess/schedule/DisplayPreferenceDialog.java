/*
 * Shows a popup at the top right where the user picks a schedule layout and ticks two options,
 * store hours and special events. The layout codes are "S" for the week summary row, "D" for the
 * week details row and "M" for the monthly row. The starting state comes from the fragment
 * arguments, and the layout falls back to an integer resource when none is given. Clicks change
 * the shared fields and the check icons. Choosing a layout row or Apply runs applySelection, which
 * either returns an Intent to the target fragment or swaps a new schedule fragment into the
 * content frame, and Reset swaps in a summary week view; each then dismisses the dialog.
 */
package com.valmeza.android.rws.ess.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

/**
 * The Class DisplayPreferenceDialog.
 */
public class DisplayPreferenceDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The Constant LOG_TAG.
     */
    private static final String LOG_TAG = "$" + DisplayPreferenceDialog.class.getSimpleName() + "$";
    /**
     * The root view.
     */
    private View rootView;
    /**
     * The schedule view.
     */
    private String scheduleView;
    /**
     * The selected date.
     */
    private String selectedDate;
    /**
     * The store hours visible.
     */
    private boolean storeHoursVisible = true;
    /**
     * The week schedule.
     */
    private boolean weeklySchedule = false;
    /**
     * The store hours icon.
     */
    private ImageView storeHoursIcon;
    /**
     * The special events icon.
     */
    private ImageView specialEventsIcon;
    /**
     * The week summary icon.
     */
    private ImageView weekSummaryIcon;
    /**
     * The week details icon.
     */
    private ImageView weekDetailsIcon;
    /**
     * The monthly view icon.
     */
    private ImageView monthlyViewIcon;
    /**
     * The special events visible.
     */
    private boolean specialEventsVisible = true;

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is not used; only the inflated popup layout is returned. A failure
        // while setting up the views is logged, and the view is still returned so the dialog can
        // open.
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView must be assigned before setupViews runs, because setupViews finds every child
        // view through it.
        rootView = inflater.inflate(R.layout.ess_sch_display_preference_popup, container, false);
        try {
            setupViews();

        } catch (final Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
        return rootView;
    }

    /**
     * Positions the dialog window, binds its views from the arguments and sets their listeners.
     */
    private void setupViews() {
        try {
            // A detached fragment has no host for getResources or getDialog, so this returns early
            // and the views get no state and no listeners.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // The dialog window is pinned to the top right corner. verticalMargin is a fraction of
            // the available height, so a phone pushes the popup down by 8% and a tablet (is_tablet
            // resource true) by 5%.
            if (getDialog() != null && getDialog().getWindow() != null) {
                WindowManager.LayoutParams windowParam = getDialog().getWindow().getAttributes();
                windowParam.gravity = Gravity.TOP | Gravity.RIGHT;
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    windowParam.verticalMargin = 0.05f;
                } else {
                    windowParam.verticalMargin = 0.08f;
                }
                getDialog().getWindow().setAttributes(windowParam);
            }
            // Rows, buttons and icons are looked up by id. Only the five icons are kept in fields,
            // because onClick and applySelection's callers change their visibility later.
            ImageButton closeImg = (ImageButton) rootView.findViewById(R.id.BTN_close);
            Button applyBtn = (Button) rootView.findViewById(R.id.BTN_apply);
            Button resetBtn = (Button) rootView.findViewById(R.id.BTN_reset);
            RelativeLayout storeHoursBox = (RelativeLayout) rootView.findViewById(R.id.RL_store_hours);
            RelativeLayout specialEventsBox = (RelativeLayout) rootView.findViewById(R.id.RL_special_events);
            RelativeLayout weekSummaryBox = (RelativeLayout) rootView.findViewById(R.id.RL_week_summary);
            RelativeLayout weekDetailsBox = (RelativeLayout) rootView.findViewById(R.id.RL_week_details);
            RelativeLayout monthlyViewBox = (RelativeLayout) rootView.findViewById(R.id.RL_monthly_view);
            TextView storeHoursText = (TextView) rootView.findViewById(R.id.store_hours);
            TextView specialEventsText = (TextView) rootView.findViewById(R.id.special_events);
            TextView weekSummaryText = (TextView) rootView.findViewById(R.id.week_summary);
            TextView weekDetailsText = (TextView) rootView.findViewById(R.id.week_details);
            TextView monthlyViewText = (TextView) rootView.findViewById(R.id.monthly_view);
            storeHoursIcon = (ImageView) rootView.findViewById(R.id.store_hours_iv);
            specialEventsIcon = (ImageView) rootView.findViewById(R.id.special_events_iv);
            weekSummaryIcon = (ImageView) rootView.findViewById(R.id.week_summary_iv);
            weekDetailsIcon = (ImageView) rootView.findViewById(R.id.week_details_iv);
            monthlyViewIcon = (ImageView) rootView.findViewById(R.id.monthly_view_iv);
            // An argument overrides a field only when its key is present. A missing STORE_HOURS or
            // SPECIAL_EVENTS key leaves that option ticked, and a missing IS_WEEKLY_SCHEDULE key
            // leaves weeklySchedule false.
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("SELECTED_DATE")) {
                    selectedDate = bundle.getString("SELECTED_DATE");
                }
                if (bundle.containsKey("SCHEDULE_VIEW")) {
                    scheduleView = bundle.getString("SCHEDULE_VIEW");
                }
                if (bundle.containsKey("STORE_HOURS")) {
                    storeHoursVisible = bundle.getBoolean("STORE_HOURS");
                }
                if (bundle.containsKey("SPECIAL_EVENTS")) {
                    specialEventsVisible = bundle.getBoolean("SPECIAL_EVENTS");
                }
                if (bundle.containsKey("IS_WEEKLY_SCHEDULE")) {
                    weeklySchedule = bundle.getBoolean("IS_WEEKLY_SCHEDULE");
                }
            }
            // With no layout in the arguments, the integer resource decides: 1 gives "S", 2 gives
            // "D", and any other value gives "M". For example, a resource value of 2 becomes the
            // string "2" and selects week details.
            if (com.valmeza.android.common.ViewUtils.isBlank(scheduleView)) {
                String schLayout = String.valueOf(getResources().getInteger(R.integer.ESS_WK_SCHD_LAYOUT_CODE));
                if ("1".equals(schLayout)) {
                    scheduleView = "S";
                } else if ("2".equals(schLayout)) {
                    scheduleView = "D";
                } else {
                    scheduleView = "M";
                }
            }
            // Exactly one layout icon is made visible for S, D or M. Any other non-blank code from
            // the arguments leaves the three icons as the layout file declares them.
            if ("D".equals(scheduleView)) {
                weekSummaryIcon.setVisibility(View.INVISIBLE);
                weekDetailsIcon.setVisibility(View.VISIBLE);
                monthlyViewIcon.setVisibility(View.INVISIBLE);
            } else if ("S".equals(scheduleView)) {
                weekSummaryIcon.setVisibility(View.VISIBLE);
                weekDetailsIcon.setVisibility(View.INVISIBLE);
                monthlyViewIcon.setVisibility(View.INVISIBLE);
            } else if ("M".equals(scheduleView)) {
                weekSummaryIcon.setVisibility(View.INVISIBLE);
                weekDetailsIcon.setVisibility(View.INVISIBLE);
                monthlyViewIcon.setVisibility(View.VISIBLE);
            }
            // The icon's visibility is the on-screen check mark, and onClick reads it back later
            // to decide which way to toggle.
            if (storeHoursVisible) {
                storeHoursIcon.setVisibility(View.VISIBLE);
            } else {
                storeHoursIcon.setVisibility(View.INVISIBLE);
            }
            if (specialEventsVisible) {
                specialEventsIcon.setVisibility(View.VISIBLE);
            } else {
                specialEventsIcon.setVisibility(View.INVISIBLE);
            }
            // Every clickable view uses this fragment as its listener, so onClick tells them apart
            // by view id.
            storeHoursBox.setOnClickListener(this);
            specialEventsBox.setOnClickListener(this);
            weekSummaryBox.setOnClickListener(this);
            weekDetailsBox.setOnClickListener(this);
            monthlyViewBox.setOnClickListener(this);
            applyBtn.setOnClickListener(this);
            resetBtn.setOnClickListener(this);
            closeImg.setOnClickListener(this);
        } catch (final Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * On click.
     * @param view the view
     */
    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment is detached are ignored.
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Each option toggles based on its icon's current visibility and keeps the boolean
            // field in step. A toggle alone changes nothing outside the dialog until a layout row
            // or Apply is pressed.
            if (view.getId() == R.id.RL_store_hours) {
                if (storeHoursIcon.getVisibility() == View.VISIBLE) {
                    storeHoursVisible = false;
                    storeHoursIcon.setVisibility(View.INVISIBLE);
                } else {
                    storeHoursVisible = true;
                    storeHoursIcon.setVisibility(View.VISIBLE);
                }
            } else if (view.getId() == R.id.RL_special_events) {
                if (specialEventsIcon.getVisibility() == View.VISIBLE) {
                    specialEventsVisible = false;
                    specialEventsIcon.setVisibility(View.INVISIBLE);
                } else {
                    specialEventsVisible = true;
                    specialEventsIcon.setVisibility(View.VISIBLE);
                }
            } else if (view.getId() == R.id.RL_week_summary) {
                // Picking a layout row shows only that row's icon, records its code and applies at
                // once, so no Apply press is needed afterwards.
                weekSummaryIcon.setVisibility(View.VISIBLE);
                weekDetailsIcon.setVisibility(View.INVISIBLE);
                monthlyViewIcon.setVisibility(View.INVISIBLE);
                scheduleView = "S";
                applySelection();
            } else if (view.getId() == R.id.RL_week_details) {
                weekSummaryIcon.setVisibility(View.INVISIBLE);
                weekDetailsIcon.setVisibility(View.VISIBLE);
                monthlyViewIcon.setVisibility(View.INVISIBLE);
                scheduleView = "D";
                applySelection();
            } else if (view.getId() == R.id.RL_monthly_view) {
                weekSummaryIcon.setVisibility(View.INVISIBLE);
                weekDetailsIcon.setVisibility(View.INVISIBLE);
                monthlyViewIcon.setVisibility(View.VISIBLE);
                scheduleView = "M";
                applySelection();
            } else if (view.getId() == R.id.BTN_apply) {
                // Apply uses the code already in scheduleView: the argument value, the resource
                // fallback, or the last row picked.
                applySelection();
            } else if (view.getId() == R.id.BTN_reset) {
                resetSchedule();
            } else if (view.getId() == R.id.BTN_close) {
                // Close dismisses the dialog without sending a result or replacing any fragment.
                dismissAllowingStateLoss();
            }
        } catch (final Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Apply selection.
     */
    private void applySelection() {
        // Dispatches the current choice based on scheduleView and weeklySchedule, then dismisses
        // the dialog. A detached fragment returns before anything is sent.
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            if ("S".equals(scheduleView) || "D".equals(scheduleView)) {
                // In weekly mode the dialog reports back instead of navigating. The Intent carries
                // the layout code, the date when known and both option flags, and it is passed
                // straight to the target fragment's onActivityResult with RESULT_OK and the target
                // request code. With no target fragment nothing is delivered, but the dialog is
                // still dismissed.
                if (weeklySchedule) {
                    Intent returnIntent = new Intent(getActivity(), DisplayPreferenceDialog.class);
                    if ("D".equals(scheduleView)) {
                        returnIntent.putExtra("SCHEDULE_VIEW", "D");
                    } else {
                        returnIntent.putExtra("SCHEDULE_VIEW", "S");
                    }
                    if (selectedDate != null) {
                        returnIntent.putExtra("SELECTED_DATE", selectedDate);
                    }
                    returnIntent.putExtra("STORE_HOURS", storeHoursVisible);
                    returnIntent.putExtra("SPECIAL_EVENTS", specialEventsVisible);
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                    }
                } else {
                    // Outside weekly mode a new WeekScheduleFragment replaces the content frame.
                    // It receives "D" or "S", the date when known, and both options set to true
                    // whatever their ticked state.
                    Fragment fragment = new WeekScheduleFragment();
                    Bundle bundle = new Bundle();
                    if ("D".equals(scheduleView)) {
                        bundle.putString("SCHEDULE_VIEW", "D");
                    } else {
                        bundle.putString("SCHEDULE_VIEW", "S");
                    }
                    if (selectedDate != null) {
                        bundle.putString("SELECTED_DATE", selectedDate);
                    }
                    bundle.putBoolean("STORE_HOURS", true);
                    bundle.putBoolean("SPECIAL_EVENTS", true);
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                            .commit();
                }
            } else {
                // Any code other than S or D, including "M", opens ScheduleFragment with the date
                // when known and both options true. No SCHEDULE_VIEW key is put in this bundle.
                Fragment fragment = new ScheduleFragment();
                Bundle bundle = new Bundle();
                if (selectedDate != null) {
                    bundle.putString("SELECTED_DATE", selectedDate);
                }
                bundle.putBoolean("STORE_HOURS", true);
                bundle.putBoolean("SPECIAL_EVENTS", true);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state, unlike a plain dismiss.
            dismissAllowingStateLoss();
        } catch (final Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Reset schedule.
     */
    private void resetSchedule() {
        // Reset goes to the week summary layout. It replaces the content frame with a
        // WeekScheduleFragment given "S", the date when known and both options true, then
        // dismisses the dialog; a detached fragment returns first.
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            Fragment fragment = new WeekScheduleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SCHEDULE_VIEW", "S");
            if (selectedDate != null) {
                bundle.putString("SELECTED_DATE", selectedDate);
            }
            storeHoursVisible = false;
            specialEventsVisible = false;
            bundle.putBoolean("STORE_HOURS", true);
            bundle.putBoolean("SPECIAL_EVENTS", true);
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            dismissAllowingStateLoss();
        } catch (final Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

}
