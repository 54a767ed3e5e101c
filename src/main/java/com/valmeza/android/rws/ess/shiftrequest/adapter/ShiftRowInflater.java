/*
 * Builds the Android row views for a shift-schedule screen: summary rows for each day, rows for
 * the tasks inside a shift, shift-end rows, event rows, store and pharmacy hours rows, note rows
 * and inactive placeholders. Most public methods inflate a layout resource, fill its views from
 * the model objects, log any exception through EssLog, and still return the row, so a failure
 * leaves the row partly filled rather than missing. Times travel as minutes from midnight and are
 * turned into hour, minute and AM/PM text, with values past one day pulled back by 1440.
 * Descriptions and switches come from process-wide state in AppState (a JSON cache and a
 * properties table) and from ConfigParser, so that state must be loaded before any row is built.
 * The private helpers pick legend colors and status labels from the day's alerts, pending items,
 * warnings, items and periods in a fixed priority order, and addTaskRows drives the task list of a
 * shift.
 */
package com.valmeza.android.rws.ess.shiftrequest.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressMapResponse;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.ReleaseTarget;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.SliderConfig;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

/**
 * Inflates the rows of shift and day tables.
 */
public class ShiftRowInflater {

    /**
     * Tag passed to EssLog for every warning and info entry written here: the simple class name
     * between two '$' characters, joined as a string because the char is concatenated with a
     * String.
     */
    private static final String LOG_TAG = '$' + ShiftRowInflater.class.getSimpleName() + '$';

    /**
     * Fills one task row of a shift in three steps: the legend color, then the time (or, for meals
     * and breaks under SHOWMEALDURATION, the length) split across the hour, minute and AM/PM
     * views, and last the activity text and meal or break icon picked by the task code in getText.
     * The task code is compared case-insensitively throughout. A null code or any other exception
     * is caught at the end, and the row returned keeps whatever was filled before the failure.
     */
    public static View inflateTaskRow(int resource, ScheduleData2 scheduleDay, TextRun textRun, Boolean pendingStatus, ChapterSection shift, SliderConfigMap configMap, Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A null root with attachToRoot false returns the inflated layout without attaching it,
        // and the root's layout parameters from the XML are not applied; the caller adds the row
        // to its container.
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);

        try {
            TextView tvHrs = (TextView)result.findViewById(R.id.TV_hrs);
            TextView tvMins = (TextView)result.findViewById(R.id.TV_mins);
            TextView tvAMPM = (TextView)result.findViewById(R.id.TV_ampm);
            TextView tvActivity = (TextView)result.findViewById(R.id.TV_activity);
            TextView tvDept = (TextView)result.findViewById(R.id.TV_dept);
            ImageView imgEssMealToggleImage = (ImageView)result.findViewById(R.id.IV_meal_break);
            Button btnColor = (Button)result.findViewById(R.id.legend_color);

            // The legend color is set first, so it survives an exception thrown later while
            // formatting the time or looking up descriptions.
            setTaskLegendColor(btnColor, scheduleDay, textRun, context);

            // getLength is split into hours and minutes: 570 gives hr 9 and min 30. Values may
            // exceed 1440; both clock branches below wrap them.
            int hr = textRun.getLength() / 60;
            int min = textRun.getLength() % 60;

            // Meal and break codes M, L, B and R show a length, read from getEndOffset, instead of
            // a clock time when the SHOWMEALDURATION switch is on. For example an end offset of 90
            // gives mealHrs 1 and mealMin 30, shown as "1h", "30", "m"; 45 gives "0h", "45", "m".
            if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION") && (textRun.getText().equalsIgnoreCase("M") || textRun.getText().equalsIgnoreCase("L") || textRun.getText().equalsIgnoreCase("B") || textRun.getText().equalsIgnoreCase("R"))) {
                int mealHrs = textRun.getEndOffset() / 60;
                int mealMin = textRun.getEndOffset() % 60;

                if (mealHrs != 0) {
                    tvHrs.setText(mealHrs + "h");
                    tvMins.setVisibility(View.VISIBLE);
                    tvAMPM.setVisibility(View.VISIBLE);
                    // Minutes are padded to two digits, so 5 minutes shows as "05".
                    tvMins.setText((mealMin < 10 ? "0" : "") + mealMin);
                    tvAMPM.setText("m");
                } else {
                    tvHrs.setText(mealHrs + "h");
                    tvMins.setText((mealMin < 10 ? "0" : "") + mealMin);
                    tvAMPM.setVisibility(View.VISIBLE);
                    tvAMPM.setText("m");
                }
            } else if ("Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT)))) {
                // A time past midnight is shown as the next morning by subtracting one day of
                // hours: 1530 minutes gives hr 25 and min 30, displayed as 01:30.
                if (hr >= 24) {
                    hr = hr - 24;
                }
                // Hours 0 to 9 are prefixed with the ess_zero string so the hour column keeps two
                // characters; hr 7 becomes ess_zero followed by "7".
                if (hr >= 0 && hr < 10) {
                    tvHrs.setText(context.getString(R.string.ess_zero) + hr);
                } else {
                    tvHrs.setText(hr + "");
                }

                if (min < 10) {
                    tvMins.setText(context.getString(R.string.ess_zero) + min);
                } else {
                    tvMins.setText(min + "");
                }
                // INVISIBLE keeps the AM/PM view's space in the layout, whereas GONE would remove
                // it.
                tvAMPM.setVisibility(View.INVISIBLE);
            } else {
                // The 12-hour mapping, checked in this order: hr 24 and above is the next morning
                // (24 shows 12 AM, 25 shows 01 AM), 13 to 23 drop 12 and are PM, 12 is 12 PM, 0 is
                // 12 AM, and 1 to 11 stay AM. For example 1110 minutes gives hr 18 and min 30,
                // shown as 06, 30, PM.
                if (hr >= 24) {
                    int hrs = hr - 24;
                    if (hrs == 0) {
                        tvHrs.setText("12");
                    } else {
                        if (hrs < 10) {
                            tvHrs.setText(context.getString(R.string.ess_zero) + hrs);
                        } else {
                            tvHrs.setText(hrs + "");
                        }
                    }
                    tvAMPM.setText(context.getString(R.string.ess_am));
                } else if (hr > 12) {
                    int hrs = hr - 12;
                    if (hrs < 10) {
                        tvHrs.setText(context.getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText(hrs + "");
                    }
                    tvAMPM.setText(context.getString(R.string.ess_pm));
                } else if (hr == 12) {
                    tvHrs.setText(hr + "");
                    tvAMPM.setText(context.getString(R.string.ess_pm));
                } else {
                    if (hr == 0) {
                        tvHrs.setText("12");
                    } else {
                        if (hr < 10) {
                            tvHrs.setText(context.getString(R.string.ess_zero) + hr);
                        } else {
                            tvHrs.setText(hr + "");
                        }
                    }
                    tvAMPM.setText(context.getString(R.string.ess_am));
                }
                // The minute padding is the same for every 12-hour case, so it runs once after the
                // hour branch.
                if (min < 10) {
                    tvMins.setText(context.getString(R.string.ess_zero) + min);
                } else {
                    tvMins.setText(min + "");
                }
            }

            // getStartOffset serves as the key into the cached task descriptions; zero skips the
            // lookup and tvActivity keeps its layout text unless the code-based lookup below
            // replaces it.
            if (textRun.getStartOffset() != 0) {
                String taskDescription = "";
                try {
                    // The cached taskIdVsDescriptionMap is tried first; only P, T and N codes fall
                    // back to the slider label stored in configMap under the same number as a
                    // string. If neither matches, taskDescription stays as initialised and that
                    // value replaces the activity text.
                    if (AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").has(textRun.getStartOffset() + "")) {
                        taskDescription = AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").getString(textRun.getStartOffset() + "");
                    } else if (textRun.getText().equalsIgnoreCase("P") || textRun.getText().equalsIgnoreCase("T") || textRun.getText().equalsIgnoreCase("N")) {
                        HashMap<String, SliderConfig> sliders = configMap.getConfigs();
                        if (sliders.containsKey(textRun.getStartOffset() + "")) {
                            taskDescription = sliders.get(textRun.getStartOffset() + "").getLabel();
                        }
                    }
                    // Html.fromHtml renders any markup or entities in the description instead of
                    // showing them literally.
                    tvActivity.setText(Html.fromHtml(taskDescription));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
            }
            tvDept.setVisibility(View.GONE);

            // The code-based description runs after the task-id lookup and therefore overrides it
            // for U, M, L, B and R. The value comes from codesetIdVsValueVsDescriptionMap under
            // RWS_TASK_GROUP_SEC, keyed by getText exactly as stored, so although the match above
            // ignores case, JSON key lookup does not.
            if (textRun.getText().equalsIgnoreCase("U")) {
                try {
                    String description = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(textRun.getText());
                    tvActivity.setText(Html.fromHtml(description));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
            } else if (textRun.getText().equalsIgnoreCase("M") || textRun.getText().equalsIgnoreCase("L") || textRun.getText().equalsIgnoreCase("B")) {
                try {
                    String description = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(textRun.getText());
                    tvActivity.setText(Html.fromHtml(description));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
                imgEssMealToggleImage.setVisibility(View.VISIBLE);
                imgEssMealToggleImage.setBackground(context.getResources().getDrawable(R.drawable.ess_ess_meal_break_grey));
            } else if (textRun.getText().equalsIgnoreCase("R")) {
                try {
                    String description = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(textRun.getText());
                    tvActivity.setText(Html.fromHtml(description));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
                imgEssMealToggleImage.setVisibility(View.VISIBLE);
                imgEssMealToggleImage.setBackground(context.getResources().getDrawable(R.drawable.ess_break_grey));
            } else {
                imgEssMealToggleImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds the closing row of a shift: the end time is the shift's getEndPage plus getLineCount
     * minutes, folded into one day, shown in 24-hour or 12-hour form, with the "shift ends" text
     * as the activity. The legend color comes from the first paragraph; an empty paragraph list
     * throws, is logged, and the row is returned with its layout defaults.
     */
    public static View inflateShiftEndRow(int resource, ScheduleData2 scheduleDay, ChapterSection chapterSection, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);
        try {
            TextView tvHrs = (TextView)result.findViewById(R.id.TV_hrs);
            TextView tvMins = (TextView)result.findViewById(R.id.TV_mins);
            TextView tvAMPM = (TextView)result.findViewById(R.id.TV_ampm);
            TextView tvActivity = (TextView)result.findViewById(R.id.TV_activity);
            TextView tvDept = (TextView)result.findViewById(R.id.TV_dept);
            ImageView imgEssMealToggleImage = (ImageView)result.findViewById(R.id.IV_meal_break);
            Button btnColor = (Button)result.findViewById(R.id.legend_color);

            setTaskLegendColor(btnColor, scheduleDay, chapterSection.getParagraphs().get(0), context);

            // For example a start of 1320 plus 240 gives 1560, which the check below turns into
            // 120, shown as 02:00 or 02 AM. Exactly 1440 is not folded: the 24-hour branch then
            // prints 24 and the 12-hour branch prints 12 AM.
            int endPage = chapterSection.getEndPage() + chapterSection.getLineCount();

            if (endPage > 1440) {
                endPage = endPage - 1440;
            }

            int hr = endPage / 60;
            int min = endPage % 60;

            // No 24-hour subtraction is needed here because the end minute was already folded into
            // one day above.
            if ("Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT)))) {
                if (hr >= 0 && hr < 10) {
                    tvHrs.setText(context.getString(R.string.ess_zero) + hr);
                } else {
                    tvHrs.setText(hr + "");
                }

                if (min < 10) {
                    tvMins.setText(context.getString(R.string.ess_zero) + min);
                } else {
                    tvMins.setText(min + "");
                }
                tvAMPM.setVisibility(View.INVISIBLE);
            } else {
                if (hr >= 24) {
                    int hrs = hr - 24;
                    if (hrs == 0) {
                        tvHrs.setText("12");
                    } else {
                        if (hrs < 10) {
                            tvHrs.setText(context.getString(R.string.ess_zero) + hrs);
                        } else {
                            tvHrs.setText(hrs + "");
                        }
                    }
                    tvAMPM.setText(context.getString(R.string.ess_am));
                } else if (hr > 12) {
                    int hrs = hr - 12;
                    if (hrs < 10) {
                        tvHrs.setText(context.getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText(hrs + "");
                    }
                    tvAMPM.setText(context.getString(R.string.ess_pm));
                } else if (hr == 12) {
                    tvHrs.setText(hr + "");
                    tvAMPM.setText(context.getString(R.string.ess_pm));
                } else {
                    if (hr == 0) {
                        tvHrs.setText("12");
                    } else {
                        if (hr < 10) {
                            tvHrs.setText(context.getString(R.string.ess_zero) + hr);
                        } else {
                            tvHrs.setText(hr + "");
                        }
                    }
                    tvAMPM.setText(context.getString(R.string.ess_am));
                }
                if (min < 10) {
                    tvMins.setText(context.getString(R.string.ess_zero) + min);
                } else {
                    tvMins.setText(min + "");
                }
            }
            // Shift-end rows carry no department and no meal icon, so both are removed from the
            // layout.
            tvActivity.setText(context.getString(R.string.ess_shift_ends));
            tvDept.setVisibility(View.GONE);
            imgEssMealToggleImage.setVisibility(View.GONE);
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Shows a single line of activity text with a legend color. The header table row is hidden.
     * isDirty chooses which color helper runs, while each helper then tests the schedule day's own
     * state to pick the actual color.
     */
    public static View inflateActivityRow(int resource, ScheduleData2 scheduleDay, String activityRow, Boolean pendingStatus, Context context, boolean isExtraWorkRequest, Boolean isDirty) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);
        try {
            TextView activityTextView = (TextView)result.findViewById(R.id.TV_activity);
            Button btnColor = (Button)result.findViewById(R.id.legend_color);
            TableRow tableRow = (TableRow)result.findViewById(R.id.tableRowHeader);

            activityTextView.setText(activityRow);
            if (isExtraWorkRequest) {
                tableRow.setVisibility(View.GONE);
            } else {
                tableRow.setVisibility(View.GONE);
            }

            // isDirty is a Boolean and is unboxed here; a null value throws NullPointerException,
            // which the catch below logs, leaving the legend at its layout default.
            if (isDirty) {
                setAvailabilityColor(btnColor, scheduleDay, context);
            } else {
                setExtraWorkColor(btnColor, scheduleDay, context);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Fills an event row: a non-blank label is shown as is; otherwise the tag decides, B giving
     * the blackout text, A the special-day text, M the event name with a time range and E the
     * store-hours text with a time range. Any other tag leaves the title at its layout text. A
     * null tag throws, is logged, and the legend stays visible because hiding it comes last.
     */
    public static View inflateEventRow(int resource, PagedQuery eventTable, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        RelativeLayout result = (RelativeLayout) inflater.inflate(resource, null, false);
        try {
            TextView title = (TextView) result.findViewById(R.id.TV_event_desc);
            TextView duration = (TextView) result.findViewById(R.id.TV_event_duration);
            Button shiftStatusColor = (Button)result.findViewById(R.id.legend_color);

            if (!ViewUtils.isBlank(eventTable.getLabel())) {
                title.setText(eventTable.getLabel());
                duration.setVisibility(View.GONE);
            } else {
                if (eventTable.getTag().equals("B")) {
                    title.setText(context.getString(R.string.ess_blackout));
                    duration.setVisibility(View.GONE);
                } else if (eventTable.getTag().equals("A")) {
                    title.setText(context.getString(R.string.ess_special_day));
                    duration.setVisibility(View.GONE);
                } else if (eventTable.getTag().equals("M")) {
                    title.setText(eventTable.getName());
                    duration.setVisibility(View.VISIBLE);

                    // getCount is the first bound of the range and getCount plus getOffset, stored
                    // as startTime, is the second, folded past midnight. For example 1380 plus 120
                    // gives 1500, folded to 60, so the range runs from 23:00 to 01:00.
                    int startTime = eventTable.getCount() + eventTable.getOffset();
                    if (startTime > 1440) {
                        startTime = startTime - 1440;
                    }
                    duration.setText(TimeUtils.formatTimeRange(eventTable.getCount(), startTime, context));
                } else if (eventTable.getTag().equals("E")) {
                    title.setText(context.getString(R.string.ess_store_hours));
                    duration.setVisibility(View.VISIBLE);

                    int startTime = eventTable.getCount() + eventTable.getOffset();
                    if (startTime > 1440) {
                        startTime = startTime - 1440;
                    }
                    duration.setText(TimeUtils.formatTimeRange(eventTable.getCount(), startTime, context));
                }
            }
            // INVISIBLE hides the legend but keeps its space so the title lines up with rows that
            // show a color.
            shiftStatusColor.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Fills a note row from the note text, turning both real newline characters and the
     * two-character sequence backslash-n into the platform line separator. A null note object or a
     * blank note leaves the layout text in place.
     */
    public static View inflateNoteRow(int resource, ShiftNote noteRun, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);
        try {
            TextView noteTextView = (TextView)result.findViewById(R.id.TV_note);
            if (noteRun != null && !ViewUtils.isBlank(noteRun.getNote())) {
                // The first pattern is the regex \n, which matches an actual newline; the second
                // is \\n, which matches a literal backslash followed by n, so escaped line breaks
                // stored as text also become real ones.
                noteTextView.setText(noteRun.getNote().replaceAll("\\n", System.getProperty("line.separator")).replaceAll("\\\\n", System.getProperty("line.separator")));
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds one hours row, preferring store hours and falling back to pharmacy hours. For each
     * source, a count of 0 with count plus offset equal to 1440 means all day, and a nonzero count
     * with a sum other than 1440 gives a time range. A source that matches neither form is
     * skipped. The method returns null when both sources are null and when store hours match
     * neither form while pharmacy hours are present but also match neither form, so callers must
     * handle a null row.
     */
    public static View inflateStoreHoursRow(int resource, PagedQuery storeHours, PagedQuery pharmacyHours, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout result = (RelativeLayout) inflater.inflate(resource, null, false);
        try {
            TextView title = (TextView) result.findViewById(R.id.TV_event_desc);
            TextView duration = (TextView) result.findViewById(R.id.TV_event_duration);
            Button shiftStatusColor = (Button)result.findViewById(R.id.legend_color);
            duration.setVisibility(View.VISIBLE);
            shiftStatusColor.setVisibility(View.INVISIBLE);

            if (storeHours != null) {
                // All day means the opening minute is 0 and the span covers the full 1440 minutes,
                // for example count 0 and offset 1440.
                if (storeHours.getCount() == 0 && (storeHours.getCount() + storeHours.getOffset()) == 1440) {
                    duration.setText(context.getString(R.string.ess_all_day));
                    title.setText(context.getString(R.string.ess_store_hours));
                } else if (storeHours.getCount() != 0 && (storeHours.getCount() + storeHours.getOffset()) != 1440) {
                    int startTime = storeHours.getCount() + storeHours.getOffset();
                    if (startTime > 1440) {
                        startTime = startTime - 1440;
                    }
                    duration.setText(TimeUtils.formatTimeRange(storeHours.getCount(), startTime, context));
                    title.setText(context.getString(R.string.ess_store_hours));
                } else if (pharmacyHours != null && pharmacyHours.getCount() == 0 && (pharmacyHours.getCount() + pharmacyHours.getOffset()) == 1440) {
                    duration.setText(context.getString(R.string.ess_all_day));
                    title.setText(context.getString(R.string.ess_pharmacy_hours));
                } else if (pharmacyHours != null && pharmacyHours.getCount() != 0 && (pharmacyHours.getCount() + pharmacyHours.getOffset()) != 1440) {
                    int startTime = pharmacyHours.getCount() + pharmacyHours.getOffset();
                    if (startTime > 1440) {
                        startTime = startTime - 1440;
                    }
                    duration.setText(TimeUtils.formatTimeRange(pharmacyHours.getCount(), startTime, context));
                    title.setText(context.getString(R.string.ess_pharmacy_hours));
                } else if (pharmacyHours != null) {
                    return null;
                }
            } else if (pharmacyHours != null) {
                if (pharmacyHours.getCount() == 0 && (pharmacyHours.getCount() + pharmacyHours.getOffset()) == 1440) {
                    duration.setText(context.getString(R.string.ess_all_day));
                    title.setText(context.getString(R.string.ess_pharmacy_hours));
                } else if (pharmacyHours.getCount() != 0 && (pharmacyHours.getCount() + pharmacyHours.getOffset()) != 1440) {
                    int startTime = pharmacyHours.getCount() + pharmacyHours.getOffset();
                    if (startTime > 1440) {
                        startTime = startTime - 1440;
                    }
                    duration.setText(TimeUtils.formatTimeRange(pharmacyHours.getCount(), startTime, context));
                    title.setText(context.getString(R.string.ess_pharmacy_hours));
                }
            } else {
                // With no hours of either kind there is nothing to show, so no row is returned.
                return null;
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds the summary row for one day. The main line is chosen by the first match: a dirty day
     * shows the day-off text, a day with a header shows the time-off text, then a day released to
     * groups, a disabled and locked day with a title, a transferred day with a label, and finally
     * the not-scheduled text. For dirty and header days the release or transfer details go into
     * the store line; otherwise they go into the main line and the store line is hidden. The
     * badge, request label, legend, container and date are filled afterwards.
     */
    public static View inflateScheduleDay(int resource, ScheduleData2 scheduleDay, ViewGroup parent, Context context, boolean isFromTimeOff) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the root take layout parameters suited
        // to that parent without adding it; the caller attaches the row.
        RelativeLayout result = (RelativeLayout) inflater.inflate(resource, parent, false);
        try {
            TextView tvSchDay = (TextView)result.findViewById(R.id.TV_sch_day);
            TextView tvShiftTime = (TextView)result.findViewById(R.id.TV_shift_time);
            Button legendColor = (Button)result.findViewById(R.id.legend_color);
            TextView tvStore = (TextView)result.findViewById(R.id.TV_store);
            TextView tvMessageCount = (TextView)result.findViewById(R.id.tv_response_count);
            TextView tvShiftRequest = (TextView)result.findViewById(R.id.TV_shift_request);
            LinearLayout llShiftRequest = (LinearLayout)result.findViewById(R.id.ll_shift_request);

            // Long store and shift texts are cut at the end with an ellipsis instead of wrapping.
            tvStore.setEllipsize(TextUtils.TruncateAt.END);
            tvShiftTime.setEllipsize(TextUtils.TruncateAt.END);

            if (scheduleDay.isDirty()) {
                tvShiftTime.setText(context.getString(R.string.ess_day_off_app));
                // With exactly one release group its name is shown, or its map key when the name
                // is blank; for a single-entry HashMap, keySet().toArray()[0] is that entry's key.
                // With several groups only the generic released text is shown.
                if (scheduleDay.getGroups() != null && scheduleDay.getGroups().size() > 0) {
                    if (scheduleDay.getGroups().size() == 1) {
                        HashMap<String, ReleaseTarget> releaseTargetMap = scheduleDay.getGroups();
                        ReleaseTarget releaseTarget = releaseTargetMap.get(releaseTargetMap.keySet().toArray()[0]);
                        if (!ViewUtils.isBlank(releaseTarget.getName())) {
                            tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTarget.getName());
                        } else {
                            tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTargetMap.keySet().toArray()[0]);
                        }
                        tvStore.setVisibility(View.VISIBLE);
                    } else {
                        tvStore.setText(context.getString(R.string.ess_released));
                        tvStore.setVisibility(View.VISIBLE);
                    }
                } else if (scheduleDay.isLocked()) {
                    if (!ViewUtils.isBlank(scheduleDay.getTitle())) {
                        tvStore.setText(scheduleDay.getTitle());
                        tvStore.setVisibility(View.VISIBLE);
                    } else if (!ViewUtils.isBlank(scheduleDay.getLabel())) {
                        tvStore.setText(context.getString(R.string.ess_transfered_to) + ' ' + scheduleDay.getLabel());
                        tvStore.setVisibility(View.VISIBLE);
                    } else {
                        tvStore.setVisibility(View.GONE);
                    }
                } else if (!ViewUtils.isBlank(scheduleDay.getLabel())) {
                    tvStore.setText(context.getString(R.string.ess_transfered_to) + ' ' + scheduleDay.getLabel());
                    tvStore.setVisibility(View.VISIBLE);
                } else {
                    tvStore.setVisibility(View.GONE);
                }
            } else if (scheduleDay.getHeader() != null) {
                tvShiftTime.setText(context.getString(R.string.ess_time_off));
                if (scheduleDay.getGroups() != null && scheduleDay.getGroups().size() > 0) {
                    if (scheduleDay.getGroups().size() == 1) {
                        HashMap<String, ReleaseTarget> releaseTargetMap = scheduleDay.getGroups();
                        ReleaseTarget releaseTarget = releaseTargetMap.get(releaseTargetMap.keySet().toArray()[0]);
                        if (!ViewUtils.isBlank(releaseTarget.getName())) {
                            tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTarget.getName());
                        } else {
                            tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTargetMap.keySet().toArray()[0]);
                        }
                        tvStore.setVisibility(View.VISIBLE);
                    } else {
                        tvStore.setText(context.getString(R.string.ess_released));
                        tvStore.setVisibility(View.VISIBLE);
                    }
                } else if (scheduleDay.isLocked()) {
                    if (!ViewUtils.isBlank(scheduleDay.getTitle())) {
                        tvStore.setText(scheduleDay.getTitle());
                        tvStore.setVisibility(View.VISIBLE);
                    } else if (!ViewUtils.isBlank(scheduleDay.getLabel())) {
                        tvStore.setText(context.getString(R.string.ess_transfered_to) + ' ' + scheduleDay.getLabel());
                        tvStore.setVisibility(View.VISIBLE);
                    } else {
                        tvStore.setVisibility(View.GONE);
                    }
                } else if (!ViewUtils.isBlank(scheduleDay.getLabel())) {
                    tvStore.setText(context.getString(R.string.ess_transfered_to) + ' ' + scheduleDay.getLabel());
                    tvStore.setVisibility(View.VISIBLE);
                } else {
                    tvStore.setVisibility(View.GONE);
                }
            } else if (scheduleDay.getGroups() != null && scheduleDay.getGroups().size() > 0) {
                if (scheduleDay.getGroups().size() == 1) {
                    HashMap<String, ReleaseTarget> releaseTargetMap = scheduleDay.getGroups();
                    ReleaseTarget releaseTarget = releaseTargetMap.get(releaseTargetMap.keySet().toArray()[0]);
                    if (!ViewUtils.isBlank(releaseTarget.getName())) {
                        tvShiftTime.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTarget.getName());
                    } else {
                        tvShiftTime.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTargetMap.keySet().toArray()[0]);
                    }
                    tvStore.setVisibility(View.GONE);
                } else {
                    tvShiftTime.setText(context.getString(R.string.ess_released));
                    tvStore.setVisibility(View.GONE);
                }
            } else if (!scheduleDay.isEnabled() && scheduleDay.isLocked() && !ViewUtils.isBlank(scheduleDay.getTitle())) {
                tvShiftTime.setText(context.getString(R.string.ess_release_to) + ' ' + scheduleDay.getTitle());
                tvStore.setVisibility(View.GONE);
            } else if (!ViewUtils.isBlank(scheduleDay.getLabel())) {
                tvShiftTime.setText(context.getString(R.string.ess_transfered_to) + ' ' + scheduleDay.getLabel());
                tvStore.setVisibility(View.GONE);
            } else {
                tvShiftTime.setText(context.getString(R.string.ess_not_scheduled));
                tvStore.setVisibility(View.GONE);
            }

            // The badge shows getLevel of the first pending item only when it is nonzero; for
            // example a level of 3 shows "3". An empty or null list, or a level of 0, hides the
            // badge.
            if (!ViewUtils.isEmptyList(scheduleDay.getPendingItems())) {
                if (scheduleDay.getPendingItems().get(0).getLevel() != 0) {
                    tvMessageCount.setText(scheduleDay.getPendingItems().get(0).getLevel() + "");
                    tvMessageCount.setVisibility(View.VISIBLE);
                } else {
                    tvMessageCount.setVisibility(View.GONE);
                }
            } else {
                tvMessageCount.setVisibility(View.GONE);
            }

            // This runs before the container check below because it sets the request label's
            // visibility that the check reads.
            setExtraWorkLabel(tvShiftRequest, scheduleDay, context);

            // findViewById returns null when the layout has no view with that id, so this check
            // lets layouts without a legend use this method.
            if (legendColor != null) {
                if (scheduleDay.isDirty() || scheduleDay.getHeader() != null) {
                    setAvailabilityColor(legendColor, scheduleDay, context);
                } else {
                    setExtraWorkColor(legendColor, scheduleDay, context);
                }
            }
            // The container is shown when any of its three children is VISIBLE; the request label
            // set to INVISIBLE by setExtraWorkLabel counts as not visible here.
            if (tvShiftRequest.getVisibility() == View.VISIBLE || tvStore.getVisibility() == View.VISIBLE || tvMessageCount.getVisibility() == View.VISIBLE) {
                llShiftRequest.setVisibility(View.VISIBLE);
            } else {
                llShiftRequest.setVisibility(View.GONE);
            }
            try {
                // getIndex holds the day as an eight-digit yyyyMMdd number; it is parsed with the
                // US locale and formatted with AppState.dateFormatWeekdayMonthDay in the device
                // locale. A parse failure is logged at info level and the date view keeps its
                // layout text.
                SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                tvSchDay.setText(sdf.format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(scheduleDay.getIndex() + "")));
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds the row for one shift of a day in swap and offer lists. The store line is filled
     * first, then the badge, status label, legend, container visibility, date, time range and
     * day-flip icon, in that order. The whole sequence sits inside a try that catches
     * JSONException, so any JSON failure skips every later step; other exceptions reach the outer
     * catch with the same effect.
     */
    public static View inflateSwapShiftDay(int resource, ScheduleData2 scheduleDay, ChapterSection chapterSection, AddressMapResponse addressInfo, ScheduleData schedule, Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout result = (RelativeLayout) inflater.inflate(resource, parent, false);
        try {
            TextView tvSchDay = (TextView)result.findViewById(R.id.TV_sch_day);
            TextView tvShiftTime = (TextView)result.findViewById(R.id.TV_shift_time);
            Button legendColor = (Button)result.findViewById(R.id.legend_color);
            TextView tvStore = (TextView)result.findViewById(R.id.TV_store);
            TextView tvMessageCount = (TextView)result.findViewById(R.id.tv_response_count);
            TextView tvShiftRequest = (TextView)result.findViewById(R.id.TV_shift_request);
            LinearLayout llShiftRequest = (LinearLayout)result.findViewById(R.id.ll_shift_request);
            tvStore.setEllipsize(TextUtils.TruncateAt.END);

            try {
                // The home unit id is read before anything else; if associateBasicDetailsBO or
                // homeUnitId is missing from the cache, the JSONException skips the rest of the
                // row setup down to the catch.
                String homeStore = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                // The store line is chosen by the first match: locked with a source unit shows the
                // release target, a label shows the transfer, a source unit other than the home
                // unit shows its location name, a locked title other than the home unit shows that
                // title, and a header shows the time-off text. A source unit or title equal to the
                // home unit shows time off only when there is a header, and otherwise the store
                // line is removed.
                if (scheduleDay.isLocked() && !ViewUtils.isBlank(chapterSection.getSourceUrl())) {
                    tvStore.setVisibility(View.VISIBLE);

                    if (scheduleDay.getGroups() != null && scheduleDay.getGroups().size() > 0) {
                        HashMap<String, ReleaseTarget> releaseTargetMap = scheduleDay.getGroups();
                        // Unlike inflateScheduleDay, the release target is looked up by this
                        // shift's source unit rather than by taking the first group, so one day
                        // can release different shifts to different targets.
                        ReleaseTarget releaseTarget = releaseTargetMap.get(chapterSection.getSourceUrl());
                        if (!ViewUtils.isBlank(releaseTarget.getName())) {
                            tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + releaseTarget.getName());
                        } else {
                            tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + chapterSection.getSourceUrl());
                        }
                    } else {
                        tvStore.setText(context.getString(R.string.ess_release_to) + ' ' + chapterSection.getSourceUrl());
                    }
                } else if (!ViewUtils.isBlank(scheduleDay.getLabel())) {
                    tvStore.setText(context.getString(R.string.ess_transfered_to) + ' ' + scheduleDay.getLabel());
                    tvStore.setVisibility(View.VISIBLE);
                } else if (!ViewUtils.isBlank(chapterSection.getSourceUrl())) {
                    if (!(homeStore.equals(chapterSection.getSourceUrl()))) {
                        tvStore.setVisibility(View.VISIBLE);

                        if (schedule.getLocations() != null && schedule.getLocations().getLocationMap() != null && schedule.getLocations().getLocationMap().size() > 0) {
                            // The location map is keyed by unit id; a missing entry or a blank
                            // name falls back to showing the raw source unit.
                            LocationInfo location = schedule.getLocations().getLocationMap().get(chapterSection.getSourceUrl());
                            if (location != null && !ViewUtils.isBlank(location.getName())) {
                                tvStore.setText(location.getName());
                            } else {
                                tvStore.setText(chapterSection.getSourceUrl());
                            }
                        } else {
                            tvStore.setText(chapterSection.getSourceUrl());
                        }
                    } else if (scheduleDay.getHeader() != null) {
                        tvStore.setVisibility(View.VISIBLE);
                        tvStore.setText(context.getString(R.string.ess_time_off));
                    } else {
                        tvStore.setVisibility(View.GONE);
                    }
                } else if (scheduleDay.isLocked() && !ViewUtils.isBlank(scheduleDay.getTitle())) {
                    if (!(homeStore.equals(scheduleDay.getTitle()))) {
                        tvStore.setVisibility(View.VISIBLE);
                        tvStore.setText(scheduleDay.getTitle());
                    } else if (scheduleDay.getHeader() != null) {
                        tvStore.setVisibility(View.VISIBLE);
                        tvStore.setText(context.getString(R.string.ess_time_off));
                    } else {
                        tvStore.setVisibility(View.GONE);
                    }
                } else if (scheduleDay.getHeader() != null) {
                    tvStore.setVisibility(View.VISIBLE);
                    tvStore.setText(context.getString(R.string.ess_time_off));
                } else {
                    tvStore.setVisibility(View.GONE);
                }

                // Alerts take priority over warnings for the badge and only the first entry of the
                // chosen list is read; for example a first alert with plan id 2 shows "2", while a
                // plan id of 0 hides the badge.
                if (!ViewUtils.isEmptyList(scheduleDay.getAlerts())) {
                    if (scheduleDay.getAlerts().get(0).getPlanId() != 0) {
                        tvMessageCount.setText(scheduleDay.getAlerts().get(0).getPlanId() + "");
                        tvMessageCount.setVisibility(View.VISIBLE);
                    } else {
                        tvMessageCount.setVisibility(View.GONE);
                    }
                } else if (!ViewUtils.isEmptyList(scheduleDay.getWarnings())) {
                    if (scheduleDay.getWarnings().get(0).getPlanId() != 0) {
                        tvMessageCount.setText(scheduleDay.getWarnings().get(0).getPlanId() + "");
                        tvMessageCount.setVisibility(View.VISIBLE);
                    } else {
                        tvMessageCount.setVisibility(View.GONE);
                    }
                } else {
                    tvMessageCount.setVisibility(View.GONE);
                }

                // The status label is set before the container check because that check reads its
                // visibility.
                setShiftStatusLabel(tvShiftRequest, scheduleDay, chapterSection, context);
                if (legendColor != null) {
                    if (scheduleDay.isDirty() || scheduleDay.getHeader() != null) {
                        setAvailabilityColor(legendColor, scheduleDay, context);
                        legendColor.setVisibility(View.VISIBLE);
                    } else {
                        // The task legend color uses the shift's first paragraph; an empty
                        // paragraph list throws, and the outer catch then skips the container,
                        // date and time steps.
                        setTaskLegendColor(legendColor, scheduleDay, chapterSection.getParagraphs().get(0), context);
                    }
                }
                if (tvShiftRequest.getVisibility() == View.VISIBLE || tvStore.getVisibility() == View.VISIBLE || tvMessageCount.getVisibility() == View.VISIBLE) {
                    llShiftRequest.setVisibility(View.VISIBLE);
                } else {
                    llShiftRequest.setVisibility(View.GONE);
                }

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                    tvSchDay.setText(sdf.format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(scheduleDay.getIndex() + "")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    EssLog.warnException(LOG_TAG, e);
                }

                // The end minute is the start plus the length, folded into one day: a start of
                // 1380 with 480 minutes gives 1860, shown as 420.
                int endTime = chapterSection.getEndPage() + chapterSection.getLineCount();
                if (endTime > 1440) {
                    endTime = endTime - 1440;
                }
                // A shift starting before the day start belongs to the next calendar day
                if ((chapterSection.getEndPage() % 1440) < AppState.dayStartMinutes) {
                    View dayFlipIV = result.findViewById(R.id.dayFlipIV);
                    dayFlipIV.setVisibility(View.VISIBLE);
                }
                tvShiftTime.setText(TimeUtils.formatTimeRange(chapterSection.getEndPage(), endTime, context));
            } catch (JSONException e) {
                EssLog.warnException(LOG_TAG, e);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds a day row for time-off screens: the availability color, the inactive text in the main
     * line, and no badge, request label or request details. The store line shows the time-off text
     * when the day has a header, else the day-off text when the day is dirty; with neither the
     * line and its container are removed. The header is tested before dirty here, which is the
     * opposite order from inflateScheduleDay. Unlike inflateScheduleDay, the date is formatted
     * with the US locale.
     */
    public static View inflateTimeOffDay(int resource, ScheduleData2 scheduleDay, ViewGroup parent, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout result = (RelativeLayout) inflater.inflate(resource, parent, false);
        try {
            TextView tvSchDay = (TextView)result.findViewById(R.id.TV_sch_day);
            TextView tvShiftTime = (TextView)result.findViewById(R.id.TV_shift_time);
            Button legendColor = (Button)result.findViewById(R.id.legend_color);
            TextView tvStore = (TextView)result.findViewById(R.id.TV_store);
            TextView tvMessageCount = (TextView)result.findViewById(R.id.tv_response_count);
            TextView tvShiftRequest = (TextView)result.findViewById(R.id.TV_shift_request);
            LinearLayout llShiftRequest = (LinearLayout)result.findViewById(R.id.ll_shift_request);
            LinearLayout llShiftRequestDetails = (LinearLayout)result.findViewById(R.id.ll_shift_request_details);

            if (legendColor != null) {
                setAvailabilityColor(legendColor, scheduleDay, context);
            }
            tvMessageCount.setVisibility(View.GONE);
            tvShiftRequest.setVisibility(View.GONE);
            llShiftRequestDetails.setVisibility(View.GONE);
            tvShiftTime.setText(context.getString(R.string.ess_inactive));

            if (scheduleDay.getHeader() != null) {
                tvStore.setText(context.getString(R.string.ess_time_off));
                tvStore.setVisibility(View.VISIBLE);
                llShiftRequest.setVisibility(View.VISIBLE);
            } else if (scheduleDay.isDirty()) {
                tvStore.setText(context.getString(R.string.ess_day_off_app));
                tvStore.setVisibility(View.VISIBLE);
                llShiftRequest.setVisibility(View.VISIBLE);
            } else {
                tvStore.setVisibility(View.GONE);
                llShiftRequest.setVisibility(View.GONE);
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.US);
                tvSchDay.setText(sdf.format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(scheduleDay.getIndex() + "")));
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds a placeholder row for an inactive day: the availability color, the inactive text, the
     * date and a hidden badge. The store line, request label and container keep their layout
     * defaults.
     */
    public static View inflateInactiveDay(int resource, ScheduleData2 scheduleDay, ViewGroup parent, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout result = (RelativeLayout) inflater.inflate(resource, parent, false);
        try {
            TextView tvSchDay = (TextView)result.findViewById(R.id.TV_sch_day);
            TextView tvShiftTime = (TextView)result.findViewById(R.id.TV_shift_time);
            Button legendColor = (Button)result.findViewById(R.id.legend_color);
            TextView tvStore = (TextView)result.findViewById(R.id.TV_store);
            TextView tvMessageCount = (TextView)result.findViewById(R.id.tv_response_count);
            TextView tvShiftRequest = (TextView)result.findViewById(R.id.TV_shift_request);
            LinearLayout llShiftRequest = (LinearLayout)result.findViewById(R.id.ll_shift_request);

            if (legendColor != null) {
                setAvailabilityColor(legendColor, scheduleDay, context);
            }
            tvShiftTime.setText(context.getString(R.string.ess_inactive));
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.US);
                tvSchDay.setText(sdf.format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(scheduleDay.getIndex() + "")));
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }
            tvMessageCount.setVisibility(View.GONE);
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Builds a placeholder task row with the inactive text, a hidden header and a transparent
     * legend, for shifts that have no task detail to show.
     */
    public static View inflateInactiveTask(int resource, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);
        try {
            TextView activityTextView = (TextView)result.findViewById(R.id.TV_activity);
            Button btnColor = (Button)result.findViewById(R.id.legend_color);
            TableRow tableRow = (TableRow)result.findViewById(R.id.tableRowHeader);

            activityTextView.setText(context.getString(R.string.ess_inactive));
            tableRow.setVisibility(View.GONE);
            btnColor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Shows the extra-work text when the day has any pending item; otherwise the label becomes
     * INVISIBLE, which keeps its space and lets the container check treat it as not visible.
     */
    private static void setExtraWorkLabel(TextView extraWorkLabel, ScheduleData2 scheduleDay, Context context) {
        try {
            extraWorkLabel.setVisibility(View.VISIBLE);
            if (scheduleDay.getPendingItems() != null && scheduleDay.getPendingItems().size() > 0) {
                extraWorkLabel.setText(context.getResources().getString(R.string.ess_extra_work_request));
            } else {
                extraWorkLabel.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Picks one status for a shift, checked in this order: the first alert matching the shift
     * gives advertised, any pending item gives extra work request, the first warning matching the
     * shift gives swapped, and any item or period gives offered; with none the label becomes
     * INVISIBLE. Only the first alert and first warning are compared: an alert whose getUnits is 7
     * marks a shift whose getTableCount is 7, while a shift with 8 falls through to the later
     * tests.
     */
    private static void setShiftStatusLabel(TextView shiftStatusLabel, ScheduleData2 scheduleDay, ChapterSection chapterSection, Context context) {
        try {
            shiftStatusLabel.setVisibility(View.VISIBLE);
            if (scheduleDay.getAlerts() != null && scheduleDay.getAlerts().size() > 0 && scheduleDay.getAlerts().get(0).getUnits() == chapterSection.getTableCount()) {
                shiftStatusLabel.setText(context.getResources().getString(R.string.ess_advertised));
            } else if (scheduleDay.getPendingItems() != null && scheduleDay.getPendingItems().size() > 0) {
                shiftStatusLabel.setText(context.getResources().getString(R.string.ess_extra_work_request));
            } else if (scheduleDay.getWarnings() != null && scheduleDay.getWarnings().size() > 0 && scheduleDay.getWarnings().get(0).getUnits() == chapterSection.getTableCount()) {
                shiftStatusLabel.setText(context.getResources().getString(R.string.ess_swapped));
            }
            else if (scheduleDay.getItems() != null && scheduleDay.getItems().size() > 0) {
                shiftStatusLabel.setText(context.getResources().getString(R.string.ess_offered));
            }
            else if (scheduleDay.getPeriods() != null && scheduleDay.getPeriods().size() > 0) {
                shiftStatusLabel.setText(context.getResources().getString(R.string.ess_offered));
            } else {
                shiftStatusLabel.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * A dirty day or a day with a header gets the day-off availability color; any other day gets a
     * transparent background.
     */
    private static void setAvailabilityColor(Button availabilityColor, ScheduleData2 scheduleDay, Context context) {
        try {
            if (scheduleDay.isDirty() || scheduleDay.getHeader() != null) {
                availabilityColor.setBackgroundColor(context.getResources().getColor(R.color.ess_avail_day_off));
            } else {
                availabilityColor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Any pending item gives the extra-work color; a null or empty list gives a transparent
     * background.
     */
    private static void setExtraWorkColor(Button extraWorkColor, ScheduleData2 scheduleDay, Context context) {
        try {
            if(scheduleDay.getPendingItems() != null && scheduleDay.getPendingItems().size() > 0 ){
                extraWorkColor.setBackgroundColor(context.getResources().getColor(R.color.ess_extra_work_color));
            }
            else{
                extraWorkColor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Resets the legend to visible and transparent, then the first non-empty list among alerts,
     * pending items and warnings decides the color. Within that list any entry whose id equals the
     * task's getAlignment sets the color (getUnits for alerts and warnings, getEndColumn for
     * pending items); with no match the legend stays transparent but visible. Only when all three
     * lists are empty do items or periods give the offered color, and with none of these the
     * legend is hidden. The first three lists are read without a null check, so a null list throws
     * and the catch leaves the legend visible and transparent.
     */
    private static void setTaskLegendColor(Button taskLegendColor, ScheduleData2 scheduleDay, TextRun textRun, Context context) {
        try {
            taskLegendColor.setVisibility(View.VISIBLE);
            taskLegendColor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            // For example, with alerts whose getUnits are 4 and 9, a task with alignment 9 gets
            // the advertised color; once the alerts list is non-empty, pending items and warnings
            // are not consulted.
            if (scheduleDay.getAlerts().size() > 0) {
                for (int i = 0; i < scheduleDay.getAlerts().size(); i++) {
                    if (textRun.getAlignment() == scheduleDay.getAlerts().get(i).getUnits()) {
                        taskLegendColor.setBackgroundColor(context.getResources().getColor(R.color.ess_advertised_color));
                    }
                }
            } else if (scheduleDay.getPendingItems().size() > 0) {
                for (int i = 0; i < scheduleDay.getPendingItems().size(); i++) {
                    if (textRun.getAlignment() == scheduleDay.getPendingItems().get(i).getEndColumn()) {
                        taskLegendColor.setBackgroundColor(context.getResources().getColor(R.color.ess_extra_work_color));
                    }
                }
            } else if (scheduleDay.getWarnings().size() > 0) {
                for (int i = 0; i < scheduleDay.getWarnings().size(); i++) {
                    if (textRun.getAlignment() == scheduleDay.getWarnings().get(i).getUnits()) {
                        taskLegendColor.setBackgroundColor(context.getResources().getColor(R.color.ess_swap_shift_color));
                    }
                }
            } else {
                if (scheduleDay.getItems() != null && scheduleDay.getItems().size() > 0) {
                    taskLegendColor.setBackgroundColor(context.getResources().getColor(R.color.ess_offered_color));
                }
                else if (scheduleDay.getPeriods() != null && scheduleDay.getPeriods().size() > 0) {
                    taskLegendColor.setBackgroundColor(context.getResources().getColor(R.color.ess_offered_color));
                } else {
                    taskLegendColor.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    taskLegendColor.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Fills llTasks with the rows of one shift in one of two modes, chosen by the hideTaskDetails
     * flag under uicMap and shiftDetailsConfig in the JSON cache, which falls back to false when
     * missing. In this method getLength is treated as a task's start minute and getEndOffset as
     * its length. Hidden mode merges consecutive work tasks into single time rows separated by
     * meal and break rows. Detail mode adds one row per task, then a shift-end row, then any meal
     * rows held back for duration display.
     */
    public static void addTaskRows(LinearLayout llTasks, ArrayList<TextRun> tasks, int taskDuration, SliderConfigMap configMap, Context context) {
        try {
            boolean hideTaskDetails;
            ArrayList<TextRun> mealArrayList = new ArrayList<>();

            try {
                hideTaskDetails = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("shiftDetailsConfig").getBoolean("hideTaskDetails");
            } catch (JSONException e) {
                EssLog.warnException(LOG_TAG, e);
                hideTaskDetails = false;
            }

            // temp sums the minutes of the current run of work tasks and start holds that run's
            // first start minute. For example, work at 480 for 120, work at 600 for 90, a meal at
            // 690 for 30 and work at 720 for 240 give a work row from 480 to 690, a meal row from
            // 690 to 720, and a final work row from 720 to 960.
            int temp = 0, start = -1;

            for (int i = 0; i < tasks.size(); i++) {
                TextRun taskItem = tasks.get(i);
                if (hideTaskDetails) {
                    // Consecutive work tasks are merged into one time row between meals and breaks
                    if (taskItem.getText().equalsIgnoreCase("M") || taskItem.getText().equalsIgnoreCase("L")) {
                        if (temp != 0) {
                            // The pending work run is written out before the meal row so the rows
                            // stay in time order, and temp is reset so the next work task starts a
                            // new run.
                            View taskTimeRow = inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item, start, temp, R.string.T, context);
                            llTasks.addView(taskTimeRow);
                            temp = 0;
                        }
                        View taskRow = inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item, taskItem.getLength(), taskItem.getEndOffset(), R.string.M, context);
                        llTasks.addView(taskRow);
                    }
                    else if (taskItem.getText().equalsIgnoreCase("B") || taskItem.getText().equalsIgnoreCase("R")) {
                        if (temp != 0) {
                            View taskTimeRow = inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item, start, temp, R.string.T, context);
                            llTasks.addView(taskTimeRow);
                            temp = 0;
                        }
                        // B and R both produce a row labelled with the R string, while M and L
                        // above use the M string.
                        View taskRow = inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item, taskItem.getLength(), taskItem.getEndOffset(), R.string.R, context);
                        llTasks.addView(taskRow);
                    }
                    else {
                        // The start is captured only when a new run begins; later tasks in the run
                        // just add their length.
                        if (temp == 0) start = taskItem.getLength();
                        temp = temp + taskItem.getEndOffset();
                    }

                } else {
                    // The code is lowered and tested as a substring of "mlbr", so single codes m,
                    // l, b and r in any case enter this branch.
                    if ("mlbr".contains(taskItem.getText().toLowerCase())) {
                        // M and L rows appear only with SHOWMEALBREAK, R rows only with
                        // SHOWRESTPERIOD, and B rows regardless of switches; a filtered item
                        // produces no row at all.
                        if ((ConfigParser.isMealShiftDisplayed("SHOWMEALBREAK") && (taskItem.getText().equalsIgnoreCase("M") || taskItem.getText().equalsIgnoreCase("L"))) || (ConfigParser.isMealShiftDisplayed("SHOWRESTPERIOD") && taskItem.getText().equalsIgnoreCase("R")) || taskItem.getText().equalsIgnoreCase("B")) {
                            // With SHOWMEALDURATION on, meal and break rows are held back and
                            // appended after the shift-end row, since they then show lengths
                            // rather than clock times.
                            if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")) {
                                mealArrayList.add(taskItem);
                            } else {
                                View taskDetailRow = inflateTaskDetailRow(R.layout.ess_swap_shift_task_details, taskItem, configMap, context);
                                llTasks.addView(taskDetailRow);
                            }
                        }
                    } else if (taskItem.getText().equalsIgnoreCase("U")) {
                        View taskDetailRow = inflateTaskDetailRow(R.layout.ess_swap_shift_task_details, taskItem, configMap, context);
                        llTasks.addView(taskDetailRow);
                    } else {
                        View taskDetailRow = inflateTaskDetailRow(R.layout.ess_swap_shift_task_details, taskItem, configMap, context);
                        llTasks.addView(taskDetailRow);
                    }
                }
            }

            // A work run still open when the list ends is flushed here; without this the last
            // stretch after the final meal or break would be lost.
            if (hideTaskDetails) {
                if (temp != 0) {
                    View taskTimeRow = inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item, start, temp, R.string.T, context);
                    llTasks.addView(taskTimeRow);
                }
            } else {
                // The shift-end row is built by ShiftTimeViewBuilder.createShiftEndView from
                // taskDuration and is added before the held-back meal rows.
                View taskDetailRow = ShiftTimeViewBuilder.createShiftEndView(R.layout.ess_swap_shift_task_details, taskDuration, context);
                llTasks.addView(taskDetailRow);
                if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION") && mealArrayList.size() > 0) {
                    for (int j = 0; j < mealArrayList.size(); j++) {
                        View mealTaskDetailRow = inflateTaskDetailRow(R.layout.ess_swap_shift_task_details, mealArrayList.get(j), configMap, context);
                        llTasks.addView(mealTaskDetailRow);
                    }
                }
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Shows a "start - end (label)" line where the end is startTime plus endTime, so callers pass
     * a length in minutes as endTime. For example 690, 30 and R.string.M give the formatted 690, a
     * dash, the formatted 720 and the M text in brackets. There is no catch here, so any exception
     * propagates to the caller.
     */
    public static View inflateTaskTimeRow(int resource, int startTime, int endTime, int type, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);
        TextView tvTaskTime = (TextView)result.findViewById(R.id.tv_task_time);
        tvTaskTime.setText(TimeUtils.formatMinutes(startTime, context) + " - " + TimeUtils.formatMinutes(startTime + endTime, context) + " (" + context.getString(type) + ")");
        return result;
    }

    /**
     * Fills one detail row: the time column shows a length from getEndOffset for meal and break
     * codes under SHOWMEALDURATION, and otherwise the clock time of getLength. The description
     * follows the same order as inflateTaskRow: the task-id lookup first, then the code-based
     * lookup for U, M, L, R and B, which overrides it.
     */
    private static View inflateTaskDetailRow(int resource, TextRun taskItem, SliderConfigMap configMap, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout result = (LinearLayout) inflater.inflate(resource, null, false);
        try {
            TextView tvTaskTime = (TextView)result.findViewById(R.id.tv_task_time);
            TextView tvTaskDesc = (TextView)result.findViewById(R.id.tv_task_desc);
            if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION") && (taskItem.getText().equalsIgnoreCase("M") || taskItem.getText().equalsIgnoreCase("L") || taskItem.getText().equalsIgnoreCase("B") || taskItem.getText().equalsIgnoreCase("R"))) {
                tvTaskTime.setText(TimeUtils.formatDuration(taskItem.getEndOffset()));
            } else {
                tvTaskTime.setText(TimeUtils.formatMinutes(taskItem.getLength(), context));
            }
            if (taskItem.getStartOffset() != 0) {
                String taskDescription = "";
                try {
                    // A task id found in taskIdVsDescriptionMap wins; only P, T and N codes fall
                    // back to the slider label from configMap, and a description not found in
                    // either place replaces the row's text with the initial value.
                    if (AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").has(taskItem.getStartOffset() + "")) {
                        taskDescription = AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").getString(taskItem.getStartOffset() + "");
                    } else if (taskItem.getText().equalsIgnoreCase("P") || taskItem.getText().equalsIgnoreCase("T") || taskItem.getText().equalsIgnoreCase("N")) {
                        HashMap<String, SliderConfig> sliders = configMap.getConfigs();
                        if (sliders.containsKey(taskItem.getStartOffset() + "")) {
                            taskDescription = sliders.get(taskItem.getStartOffset() + "").getLabel();
                        }
                    }
                    tvTaskDesc.setText(Html.fromHtml(taskDescription));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
            }
            // The code-based description is looked up with getText exactly as stored, so the JSON
            // key must match its case even though the code test ignores case.
            if (taskItem.getText().equalsIgnoreCase("U")) {
                try {
                    tvTaskDesc.setText(Html.fromHtml(AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(taskItem.getText())));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
            } else if (taskItem.getText().equalsIgnoreCase("M") || taskItem.getText().equalsIgnoreCase("L") || taskItem.getText().equalsIgnoreCase("R") || taskItem.getText().equalsIgnoreCase("B")) {
                try {
                    tvTaskDesc.setText(Html.fromHtml(AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(taskItem.getText())));
                } catch (JSONException e) {
                    EssLog.warnException(LOG_TAG, e);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
        return result;
    }
}
