/*
 * Shows a dialog that lets the user pick a primary device calendar and copy a range of shifts into
 * it as events, optionally with a reminder, or remove events synced earlier. The caller must call
 * setData before the view is created, because onCreateView reaches setupViews and
 * hasCalendarEvents, which parse startDate and endDate. onCreateView loads calendars into the
 * parallel arrays calendarIds and calendarNames, and setupViews builds spinners whose positions
 * index those arrays. Clicking sync converts the reminder to minutes and calls syncShifts, which
 * deletes matching events through deleteCalendarEvents and then adds an event for each shift
 * through TimeUtils.addCalendarEvent. Clicking delete runs deleteCalendarEvents on its own, and
 * the provider queries match events by calendar id, a start time inside the range, not deleted,
 * and one of two fixed titles.
 */
package com.valmeza.android.rws.ess.schedule;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSyncFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Tag wrapped in dollar signs, passed to every EssLog call in this class.
     */
    private static final String LOG_TAG = "$" + CalendarSyncFragment.class.getSimpleName() + "$";
    /**
     * Keyed by the shift's yyyyMMdd date number (getStartPage). syncShifts uses it to take the
     * event location from a locked schedule's group.
     */
    HashMap<Integer, ScheduleData2> detailsById;
    /**
     * Source of the shifts; syncShifts iterates its entries.
     */
    private MediaList schedule;
    private SliderConfigMap taskDescriptions;
    private View popupView;
    private Spinner calendarSpinner;
    private Spinner reminderUnitSpinner;
    private EditText reminderTimeInput;
    private CheckBox setReminderCheckbox;
    /**
     * calendarIds and calendarNames are parallel: index i of each describes the same calendar. A
     * calendar spinner position is used directly as an index into calendarIds.
     */
    private Integer[] calendarIds;
    private String[] calendarNames;
    private UnitDetailsResponse unitInfos;
    /**
     * yyyyMMdd strings bounding the range that is searched and deleted; both days are included in
     * full.
     */
    private String startDate, endDate;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated before the try block so a view is returned even when calendar setup fails.
        popupView = inflater.inflate(R.layout.ess_sync_calendar_popup, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                PermissionUtils.hasWriteCalendarPermission(getActivity());
                // Listeners and adapters are set only when read permission is granted and at least
                // one primary calendar was found. Otherwise the bare popup is returned, and its
                // buttons do nothing.
                if (PermissionUtils.hasReadCalendarPermission(getActivity()) && loadPrimaryCalendars()) {
                    setupViews();
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the inflated view is still returned.
            EssLog.warnException(LOG_TAG, e);
        }

        return popupView;
    }

    /**
     * Queries the calendar provider, fills the id and name arrays with primary calendars, and
     * returns true if at least one was found. When none is found it shows an alert whose OK
     * button, and its dismissal on newer APIs, also dismiss this fragment. Any exception yields
     * false.
     */
    private boolean loadPrimaryCalendars() {
        boolean retVal = false;
        try {
            if (isAdded() && getActivity() != null) {
                ArrayList<Integer> calIds = new ArrayList<>();
                ArrayList<String> calNames = new ArrayList<>();

                String projection[] = new String[3];
                // The IS_PRIMARY column is requested only above KitKat. On KitKat and older every
                // calendar is treated as primary instead (see the else branch in the loop).
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                    projection = new String[2];
                    projection[0] = Calendars._ID;
                    projection[1] = Calendars.CALENDAR_DISPLAY_NAME;
                } else {
                    projection = new String[3];
                    projection[0] = Calendars._ID;
                    projection[1] = Calendars.CALENDAR_DISPLAY_NAME;
                    projection[2] = Calendars.IS_PRIMARY;
                }
                String calendarselection = null;
                String[] calendarselectionArgs = null;
                Uri uri = Uri.parse("content://com.android.calendar/calendars");
                // No selection is passed, so all calendars come back and filtering happens in the
                // loop below.
                Cursor calendars = this.getActivity().getContentResolver().query(uri, projection, calendarselection, calendarselectionArgs, null);
                if (calendars != null) {
                    String isPrimary = "";

                    while (calendars.moveToNext()) {
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                            // Column 2 is IS_PRIMARY, following the projection order; a value of
                            // "1" marks a primary calendar.
                            isPrimary = calendars.getString(2);
                        } else {
                            isPrimary = "1";
                        }

                        // Display only Primary Calendars
                        if (isPrimary.equals("1")) {
                            calIds.add(calendars.getInt(0));
                            calNames.add(calendars.getString(1));
                            retVal = true;
                        }
                    }
                    calendars.close();
                }
                if (!retVal) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.ess_calendar_not_found);
                    builder.setMessage(R.string.ess_calendar_not_found_msg);
                    builder.setPositiveButton(R.string.ess_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CalendarSyncFragment.this.dismiss();
                                }
                            });
                    // setOnDismissListener needs API 17. Below that level, only the OK button
                    // dismisses the fragment.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                CalendarSyncFragment.this.dismiss();
                            }
                        });
                    }
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                // The arrays are replaced even when empty, so they become zero-length when no
                // primary calendar exists. The positions in these arrays line up with the order of
                // the adapter in setupViews.
                calendarIds = new Integer[calIds.size()];
                calendarIds = calIds.toArray(calendarIds);
                calendarNames = new String[calNames.size()];
                calendarNames = calNames.toArray(calendarNames);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
            retVal = false;
        }
        return retVal;
    }

    /**
     * Binds the popup widgets, fills both spinners, decides whether the delete button is shown and
     * registers this fragment as the click listener. It runs only after loadPrimaryCalendars has
     * filled calendarIds and calendarNames.
     */
    private void setupViews() {
        try {
            if (isAdded() && getActivity() != null) {
                calendarSpinner = (Spinner) popupView.findViewById(R.id.calendar_spinner);
                reminderUnitSpinner = (Spinner) popupView.findViewById(R.id.reminder_unit_spinner);
                reminderTimeInput = (EditText) popupView.findViewById(R.id.reminder_time);
                Button syncButton = (Button) popupView.findViewById(R.id.sync_button);
                Button deleteSyncEvents = (Button) popupView.findViewById(R.id.delete_sync_button);
                setReminderCheckbox = (CheckBox) popupView.findViewById(R.id.set_reminder_checkbox);
                // On KitKat and older, widens the checkbox's left padding by the horizontal margin
                // dimension multiplied by the display density.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                    float scale = getResources().getDisplayMetrics().density;
                    setReminderCheckbox.setPadding(setReminderCheckbox.getPaddingLeft() + (int) (getResources().getDimension(R.dimen.ess_activity_horizontal_margin) * scale), setReminderCheckbox.getPaddingTop(), setReminderCheckbox.getPaddingRight(), setReminderCheckbox.getPaddingBottom());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.ess_thm2_111_spinner_item, calendarNames);
                calendarSpinner.setAdapter(dataAdapter);
                // Looks up events only for the calendar selected at this moment. The delete
                // button's visibility is set here once, from that result.
                boolean hasEvents = hasCalendarEvents(calendarIds[calendarSpinner.getSelectedItemPosition()], startDate, endDate, getActivity().getContentResolver());
                if (hasEvents)
                    deleteSyncEvents.setVisibility(View.VISIBLE);
                else
                    deleteSyncEvents.setVisibility(View.GONE);

                // The order minutes, hours, days matters: onClick turns positions 0, 1 and 2 into
                // multipliers of 1, 60 and 1440.
                String[] spinnerItems = new String[3];
                spinnerItems[0] = getString(R.string.ess_minutes);
                spinnerItems[1] = getString(R.string.ess_hours);
                spinnerItems[2] = getString(R.string.ess_days);
                dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.ess_thm2_111_spinner_item, spinnerItems);
                reminderUnitSpinner.setAdapter(dataAdapter);
                // Kept disabled until the reminder checkbox is checked; the checkbox branch of
                // onClick toggles it.
                reminderUnitSpinner.setEnabled(false);
                syncButton.setOnClickListener(this);
                deleteSyncEvents.setOnClickListener(this);
                setReminderCheckbox.setOnClickListener(this);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Dispatches on the clicked view id: sync, toggle the reminder fields, or delete synced
     * events. Each branch logs its own exceptions, so a failure leaves the dialog open.
     */
    @Override
    public void onClick(View view) {
        try {
            if (isAdded() && getActivity() != null) {
                if (view.getId() == R.id.sync_button) {
                    try {
                        // -1 is passed on as "no reminder" when the checkbox is unchecked.
                        int reminderMinutes = -1;
                        // Sync runs only if the calendar spinner has at least one child view. The
                        // dialog is dismissed either way.
                        if (calendarSpinner.getChildCount() >= 1) {
                            int calendarId = calendarIds[calendarSpinner.getSelectedItemPosition()];
                            if (setReminderCheckbox.isChecked()) {
                                // A blank or non-numeric entry makes parseInt throw. The catch
                                // below then skips both syncShifts and dismiss, so the dialog
                                // stays open.
                                reminderMinutes = Integer.parseInt(reminderTimeInput.getText().toString());
                                // Position 0 keeps minutes. Position 1 multiplies by 60, and
                                // position 2 multiplies by a further 24; for example, 2 days
                                // becomes 2 × 60 × 24 = 2880 minutes.
                                if (reminderUnitSpinner.getSelectedItemPosition() > 0) {
                                    reminderMinutes *= 60;
                                    if (reminderUnitSpinner.getSelectedItemPosition() > 1) {
                                        // multiply hours by 24 to make it
                                        // minutes in days case
                                        reminderMinutes *= 24;
                                    }
                                }
                            }
                            // create or update
                            syncShifts(calendarId, reminderMinutes);
                        }
                        this.dismiss();
                    } catch (Exception e) {
                        EssLog.warnException(LOG_TAG, e);
                    }
                } else if (view.getId() == R.id.set_reminder_checkbox) {
                    try {
                        // Both reminder fields follow the checkbox state on every click.
                        reminderUnitSpinner.setEnabled(setReminderCheckbox.isChecked());
                        reminderTimeInput.setEnabled(setReminderCheckbox.isChecked());
                    } catch (Exception e) {
                        EssLog.warnException(LOG_TAG, e);
                    }
                } else if (view.getId() == R.id.delete_sync_button) {
                    try {
                        // Uses the calendar selected at click time, which may differ from the one
                        // checked when the delete button's visibility was set.
                        int calendarId = calendarIds[calendarSpinner.getSelectedItemPosition()];
                        deleteCalendarEvents(calendarId, startDate, endDate, this.getActivity().getContentResolver());
                        Toast.makeText(this.getActivity(), getString(R.string.ess_sync_data_del), Toast.LENGTH_SHORT).show();
                        this.dismiss();
                    } catch (Exception e) {
                        EssLog.warnException(LOG_TAG, e);
                    }
                }
            }
        } catch (Exception e) {
            // The outer catch logs at info level, unlike the inner ones, which log as warnings.
            EssLog.infoException(LOG_TAG, e);
        }
    }


    /**
     * Stores the references the dialog works from. It must be called before the view is created,
     * because startDate and endDate are parsed during view setup. The dates are yyyyMMdd strings.
     */
    public void setData(MediaList schedule, SliderConfigMap taskDescriptions, UnitDetailsResponse unitInfos, HashMap<Integer, ScheduleData2> detailsById, String startDate, String endDate) {
        try {
            this.schedule = schedule;
            this.taskDescriptions = taskDescriptions;
            this.unitInfos = unitInfos;
            this.detailsById = detailsById;
            this.startDate = startDate;
            this.endDate = endDate;
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    // Dates are given as yyyyMMdd; the range covers both days in full.
    private void deleteCalendarEvents(int calendarId, String startDateIp, String endDateIp, ContentResolver cr) {
        try {
            String projection[] = {Events._ID, Events.TITLE};

            Calendar sDate = Calendar.getInstance();
            sDate.set(Integer.parseInt(startDateIp.substring(0, 4)), Integer.parseInt(startDateIp.substring(4, 6)) - 1, Integer.parseInt(startDateIp.substring(6, 8)), 0, 0, 0);
            // Calendar.set with six fields leaves the millisecond field untouched, so it is
            // cleared here to start exactly at midnight.
            sDate.set(Calendar.MILLISECOND, 0);
            Calendar endDate = Calendar.getInstance();
            endDate.set(Integer.parseInt(endDateIp.substring(0, 4)), Integer.parseInt(endDateIp.substring(4, 6)) - 1, Integer.parseInt(endDateIp.substring(6, 8)), 0, 0, 0);
            // Moving to the next midnight and stepping back 1 ms makes the upper bound the last
            // instant of the end day, so events on that day are included.
            endDate.add(Calendar.DATE, 1);
            endDate.add(Calendar.MILLISECOND, -1);
            // Only numbers and two fixed titles are concatenated into the selection. Events with
            // other titles in the same range are left alone.
            String selection = "(( " + Events.DTSTART + " >= " + sDate.getTimeInMillis() +
                    " ) AND ( " + Events.DTSTART + " <= " + endDate.getTimeInMillis() + " )" +
                    " AND ( " + Events.CALENDAR_ID + " = " + calendarId + " )" +
                    " AND ( " + Events.DELETED + " = 0 )" +
                    " AND (( " + Events.TITLE + " = 'Your work schedule' )" +
                    " OR ( " + Events.TITLE + " = 'Break' )))";
            Cursor calendars = null;
            try {
                calendars = cr.query(Events.CONTENT_URI, projection, selection, null, null);

                if (calendars != null) {
                    while (calendars.moveToNext()) {
                        // The id column is looked up by name, so the projection order does not
                        // matter here.
                        int id = calendars.getInt(calendars.getColumnIndex(projection[0]));

                        // Builds the single-event URI, so each delete touches exactly one row.
                        Uri deleteRow = ContentUris.withAppendedId(Events.CONTENT_URI, id);

                        // Remove requires calendar write permission
                        cr.delete(deleteRow, null, null);
                    }
                }
            } catch (SecurityException e) {
                // A missing calendar permission surfaces as a SecurityException, which is logged.
                // The finally block still closes the cursor.
                EssLog.warnException(LOG_TAG, e);
            } finally {
                if (calendars != null) {
                    calendars.close();
                }
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Replaces the synced events in the range with one event per schedule entry. The title comes
     * from a string resource, the location from the first source that resolves, and the
     * description is text built from the shift's tasks.
     */
    private void syncShifts(int calendarId, int reminderMinutes) {

        try {
            ArrayList<ChapterSection> shifts = new ArrayList<>();
            // When the entries are null, the list stays empty, so only the deletion and the
            // success toast happen.
            if (this.schedule.getEntries() != null) {
                shifts = this.schedule.getEntries();
            }
            ContentResolver cr = getContext().getContentResolver();
            // first delete all events before the inserting shifts
            deleteCalendarEvents(calendarId, startDate, endDate, cr);

            for (int i = 0; i < shifts.size(); i++) {

                // Shift date is a yyyyMMdd number, start time is in minutes from midnight
                Calendar beginTime = Calendar.getInstance();
                // getStartPage is a yyyyMMdd integer. Dividing by 10000 gives the year, % 10000 /
                // 100 the month, and % 100 the day; for example, a value ending in 0307 gives
                // month 3 and day 7.
                int year = shifts.get(i).getStartPage() / 10000;
                int month = (shifts.get(i).getStartPage() % 10000 / 100);
                int day = (shifts.get(i).getStartPage() % 100);
                beginTime.set(year, month - 1, day, 0, 0, 0);
                // Adding the minutes to midnight lets Calendar roll over; for example, 450 gives
                // 07:30, and 1500 gives 01:00 the next day.
                beginTime.add(Calendar.MINUTE, shifts.get(i).getEndPage());

                String targetName = "Unknown";
                // These constants only record which source set targetName, so the later fallbacks
                // run only while status is still DEFAULT.
                final int DEFAULT = 1;
                final int SCHEDULED = 0;
                final int UNIT_INFO = 3;
                int status = DEFAULT;
                if (detailsById != null) {
                    if (detailsById.containsKey(shifts.get(i).getStartPage())) {
                        ScheduleData2 details = detailsById.get(shifts.get(i).getStartPage());
                        // The group name is used only for a locked schedule with a non-empty
                        // groups list. It is indexed by the shift's getSourceUrl value.
                        if (details.isLocked() && !CollectionUtils.isNullOrEmpty(details.getGroups())) {
                            targetName = details.getGroups().get(shifts.get(i).getSourceUrl()).getName();
                            status = SCHEDULED;
                        }
                    }
                }

                // Second choice: the unit contact description, keyed by getSourceUrl converted to
                // a string.
                if (status == DEFAULT && this.unitInfos != null && this.unitInfos.getUnitContactInfo() != null && this.unitInfos.getUnitContactInfo().containsKey("" + shifts.get(i).getSourceUrl())) {
                    targetName = this.unitInfos.getUnitContactInfo().get("" + shifts.get(i).getSourceUrl()).getDescription();
                    status = UNIT_INFO;
                }

                // set Unit address
                if (status == DEFAULT) {
                    try {
                        JSONObject jsonCache = AppState.jsonCache;
                        // Last choice: the complete unit address from the cached JSON. If that
                        // lookup throws, targetName stays "Unknown".
                        targetName = jsonCache.getJSONObject("unitContactInfoDetails").getString("unitCompleteAddress");
                    } catch (JSONException e) {
                        EssLog.infoException(LOG_TAG, e);
                    }
                }

                // Read again for each shift. If any key in the path is missing, the flag stays
                // false and the detailed description is built.
                boolean hideTaskDetails = false;
                try {
                    JSONObject jsonCache = AppState.jsonCache;
                    JSONObject chapterWiseUicMap = jsonCache.getJSONObject("uicMap");
                    JSONObject shiftDetailsConfig = chapterWiseUicMap.getJSONObject("shiftDetailsConfig");
                    hideTaskDetails = shiftDetailsConfig.getBoolean("hideTaskDetails");
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }

                String taskDetails = "";
                // break_start_time and run_duration collect a run of consecutive tasks in hidden
                // mode, and break_duration_total sums break minutes when durations are shown.
                // shift_end_time ends up as the end of the last task.
                int break_start_time = -1, break_duration_total = 0, run_duration = 0, shift_end_time = 0;

                // For each TextRun, the code treats getLength as the start minute, getEndOffset as
                // the duration, getText as the task code and getStartOffset as the task id.
                for (int k = 0; k < shifts.get(i).getParagraphs().size(); k++) {
                    TextRun taskDetail = shifts.get(i).getParagraphs().get(k);
                    // In hidden mode, M/L and B/R entries each get their own range line, while
                    // runs of other tasks are merged into one line labelled T. For example, tasks
                    // at 480 for 60 and at 540 for 30, followed by a B at 570, give one T line
                    // from 480 to 570 and then the B line.
                    if (hideTaskDetails) {
                        if (taskDetail.getText().equalsIgnoreCase("M") || taskDetail.getText().equalsIgnoreCase("L")) {
                            // The pending merged run is flushed before the meal line so the lines
                            // stay in time order.
                            if (run_duration != 0) {
                                taskDetails += TimeUtils.formatMinutes(break_start_time, getContext()) + " - " + TimeUtils.formatMinutes(break_start_time + run_duration, getContext()) + "(" + getString(R.string.T) + ")" + "\n";
                                run_duration = 0;
                            }
                            taskDetails += TimeUtils.formatMinutes(taskDetail.getLength(), getContext()) + " - " + TimeUtils.formatMinutes((taskDetail.getLength() + taskDetail.getEndOffset()), getContext()) + "(" + getString(R.string.M) + ")" + "\n";

                        } else if (taskDetail.getText().equalsIgnoreCase("B") || taskDetail.getText().equalsIgnoreCase("R")) {
                            if (run_duration != 0) {
                                taskDetails += TimeUtils.formatMinutes(break_start_time, getContext()) + " - " + TimeUtils.formatMinutes(break_start_time + run_duration, getContext()) + "(" + getString(R.string.T) + ")" + "\n";
                                run_duration = 0;
                            }
                            taskDetails += TimeUtils.formatMinutes(taskDetail.getLength(), getContext()) + " - " + TimeUtils.formatMinutes((taskDetail.getLength() + taskDetail.getEndOffset()), getContext()) + "(" + getString(R.string.R) + ")" + "\n";

                        } else {
                            // A new run starts at the first task's start minute. Later tasks only
                            // add their durations, so the merged end assumes the tasks are back to
                            // back.
                            if (run_duration == 0) {
                                break_start_time = taskDetail.getLength();
                            }
                            run_duration += taskDetail.getEndOffset();
                        }
                    } else {
                        String taskStr = null;
                        JSONObject jsonCache = null;
                        try {
                            jsonCache = AppState.jsonCache;
                            // Description lookup order: first the cached task-id map, then for
                            // P/T/N the label from taskDescriptions. For U/M/L/R/B, the codeset
                            // map overrides both. If a lookup throws JSONException, taskStr keeps
                            // whatever value it had by then.
                            if (jsonCache.getJSONObject("taskIdVsDescriptionMap").has("" + taskDetail.getStartOffset())) {
                                taskStr = jsonCache.getJSONObject("taskIdVsDescriptionMap").getString("" + taskDetail.getStartOffset());
                            } else {
                                if (taskDetail.getText().equalsIgnoreCase("P") || taskDetail.getText().equalsIgnoreCase("T") || taskDetail.getText().equalsIgnoreCase("N")) {
                                    taskStr = taskDescriptions.getConfigs().get("" + taskDetail.getStartOffset()).getLabel();
                                }
                            }

                            // Task groups take their description from the codeset map
                            if (taskDetail.getText().equalsIgnoreCase("U") || taskDetail.getText().equalsIgnoreCase("M") || taskDetail.getText().equalsIgnoreCase("L") || taskDetail.getText().equalsIgnoreCase("R") || taskDetail.getText().equalsIgnoreCase("B")) {
                                jsonCache = AppState.jsonCache;
                                taskStr = jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(taskDetail.getText());
                            }

                        } catch (JSONException e) {
                            EssLog.warnException(LOG_TAG, e);
                        }

                        // Overwritten for every task, so after the loop it holds the end of the
                        // last task.
                        shift_end_time = taskDetail.getLength() + taskDetail.getEndOffset();
                        if ("mlbr".contains(taskDetail.getText().toLowerCase())) {
                            //Need to display for Meal, Break, Rest period
                            if ((ConfigParser.isMealShiftDisplayed("SHOWMEALBREAK") && (taskDetail.getText().equalsIgnoreCase("M") || taskDetail.getText().equalsIgnoreCase("L")))
                                    || (ConfigParser.isMealShiftDisplayed("SHOWRESTPERIOD") && taskDetail.getText().equalsIgnoreCase("R")) || taskDetail.getText().equalsIgnoreCase("B")) {
                                if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")) {
                                    break_duration_total += taskDetail.getEndOffset();
                                } else {
                                    taskDetails += TimeUtils.formatMinutes(taskDetail.getLength(), getActivity()) + " : " + taskStr + "\n";
                                }
                            }
                        } else {
                            taskDetail.getText().equalsIgnoreCase("U");
                            taskDetails += TimeUtils.formatMinutes(taskDetail.getLength(), getActivity()) + " : " + taskStr + "\n";
                        }
                    }
                }
                // Flushes a run still pending after the last task. This line has no trailing
                // newline.
                if (hideTaskDetails) {
                    if (run_duration != 0) {
                        taskDetails += TimeUtils.formatMinutes(break_start_time, getContext()) + " - " + TimeUtils.formatMinutes(break_start_time + run_duration, getContext()) + "(" + getString(R.string.T) + ")";
                    }
                } else {
                    // The "Shift ends" line is added only when some task text was produced.
                    if (!ViewUtils.isBlank(taskDetails)) {
                        taskDetails += TimeUtils.formatMinutes((shift_end_time), getActivity()) + " : Shift ends" + "\n";
                    }

                    if (break_duration_total > 0) {
                        // Formats the total as zero-padded hours and minutes; for example, 75
                        // minutes gives "01h 15m".
                        taskDetails = taskDetails + (((break_duration_total / 60) < 10) ? "0" : "") + (break_duration_total / 60) + "h " + (((break_duration_total % 60) < 10) ? "0" : "") + (break_duration_total % 60) + "m : " + getString(R.string.ess_break) + "\n";
                    }
                }
                String shiftName = getString(R.string.ess_calendar_event_title);

                // Cloned so that adding the duration (getLineCount, in minutes) leaves beginTime
                // unchanged.
                Calendar endTime = (Calendar) beginTime.clone();
                endTime.add(Calendar.MINUTE, shifts.get(i).getLineCount());

                TimeUtils.addCalendarEvent(calendarId, beginTime.getTimeInMillis(), endTime.getTimeInMillis(), shiftName, taskDetails, targetName, getContext(),
                        activity, reminderMinutes);

            }
            // Shown once after all shifts have been processed, including when there were none.
            Toast.makeText(getActivity(), getString(R.string.ess_sync_data_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Uses the same range and selection as deleteCalendarEvents and reports whether at least one
     * matching event exists. A null cursor, a missing permission or a parse failure all yield
     * false.
     */
    private boolean hasCalendarEvents(int calendarId, String startDate, String endDate, ContentResolver cr) {
        boolean eventFound = false;
        try {
            String projection[] = {Events._ID, Events.TITLE};

            Calendar sDate = Calendar.getInstance();
            sDate.set(Integer.parseInt(startDate.substring(0, 4)),
                    Integer.parseInt(startDate.substring(4, 6)) - 1,
                    Integer.parseInt(startDate.substring(6, 8)), 0, 0, 0);
            sDate.set(Calendar.MILLISECOND, 0);
            Calendar eDate = Calendar.getInstance();
            eDate.set(Integer.parseInt(endDate.substring(0, 4)),
                    Integer.parseInt(endDate.substring(4, 6)) - 1,
                    Integer.parseInt(endDate.substring(6, 8)), 0, 0, 0);
            eDate.add(Calendar.DATE, 1);
            eDate.add(Calendar.MILLISECOND, -1);
            String selection = "(( " + Events.DTSTART + " >= " + sDate.getTimeInMillis() +
                    " ) AND ( " + Events.DTSTART + " <= " + eDate.getTimeInMillis() + " )" +
                    " AND ( " + Events.CALENDAR_ID + " = " + calendarId + " )" +
                    " AND ( " + Events.DELETED + " = 0 )" +
                    " AND (( " + Events.TITLE + " = 'Your work schedule' )" +
                    " OR ( " + Events.TITLE + " = 'Break' )))";
            Cursor calendars;
            try {
                calendars = cr.query(Events.CONTENT_URI, projection, selection, null, null);
                if (calendars != null) {
                    // moveToNext on a fresh cursor returns true only if there is a first row, so
                    // no rows need to be counted.
                    eventFound = calendars.moveToNext();

                    calendars.close();
                }
            } catch (SecurityException e) {
                EssLog.warnException(LOG_TAG, e);
            }

        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return eventFound;
    }

}
