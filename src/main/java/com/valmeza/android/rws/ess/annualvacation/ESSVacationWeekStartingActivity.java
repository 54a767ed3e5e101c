/*
 * Shows a list of week start dates, received as yyyyMMdd integers in the "WEEK_LIST" extra, and
 * sends the one the user picks back to the caller. setupViews reads the extras, hands the week
 * list to WeekAdapter and wires the row and header clicks. WeekAdapter formats each date and shows
 * a check mark on the row whose value equals the "SEL_WEEK" extra. Picking a row returns that
 * row's week string under "SEL_WEEK" with RESULT_OK and finishes; the header button closes the
 * screen through onBackPressed without setting a result.
 */
package com.valmeza.android.rws.ess.annualvacation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class ESSVacationWeekStartingActivity extends BaseActivity {

    private final static String logTag = "$" + ESSVacationWeekStartingActivity.class.getSimpleName() + "$";

    //views
    private ImageButton homeButton;
    private ListView weekListView;

    //data
    private String selectedWeek;
    /**
     * Starts as an empty list so the adapter still has a list when the caller sends no "WEEK_LIST"
     * extra.
     */
    private ArrayList<Integer> weeks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_vacation_week_start);
        // A failure in setupViews is logged and swallowed, so the screen stays open with whatever
        // views were wired before the exception.
        try {
            setupViews();
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    private void setupViews() {
        homeButton = (ImageButton) findViewById(R.id. btn_home);
        weekListView = (ListView) findViewById(R.id.week_list);
        //get selected value and week list from bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra is read only when its key is present; a missing key keeps the field's
            // default, which for selectedWeek is null and leaves every check mark hidden.
            if (bundle.containsKey("SEL_WEEK")) {
                selectedWeek = bundle.getString("SEL_WEEK");
            }
            if (bundle.containsKey("WEEK_LIST")) {
                weeks = bundle.getIntegerArrayList("WEEK_LIST");
            }
        }
        //set adapter
        WeekAdapter adapter = new WeekAdapter(this, R.layout.ess_activity_vacation_week_start, weeks);
        // WeekAdapter keeps its own copy of weeks for its count and rows.
        weekListView.setAdapter(adapter);
        //set click action
        weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // selected item
                Object tag = ((TextView) view.findViewById(R.id.TV_text)).getTag();
                // The tag holds the row's week string set in getView; a row whose week is 0 gets
                // no tag from that code, and a null tag ends the click without a result.
                if (tag == null) {
                    return;
                }
                String selectedKey = tag.toString();
                // Return a result
                Intent intent = new Intent();
                // The result uses the same key as the input extra, so the caller reads the new
                // choice under the name it used to pass the current one.
                intent.putExtra("SEL_WEEK", selectedKey);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        //handle back press on header
        homeButton.setOnClickListener( new View.OnClickListener () {
            public void onClick(View view) {
                // Sends the header button through onBackPressed so it closes the screen the same
                // way as the system back key.
                ESSVacationWeekStartingActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     *
     * adapter for displaying week starting
     *
     */
    private class WeekAdapter extends ArrayAdapter<Integer> {

        /**
         * The adapter's own copy of the list passed in; getCount and getView read this copy rather
         * than the list handed to the superclass.
         */
        private List<Integer> weekItems;
        private Context context;

        /**
         * The layout id passed to the superclass is not used to draw rows, because getView
         * inflates its own item layout.
         */
        public WeekAdapter(Context context, int textViewResourceId, List<Integer> weekItems) {
            super(context, textViewResourceId, weekItems);
            try {
                this.weekItems = new ArrayList<>();
                this.weekItems.addAll(weekItems);
                this.context = context;

            } catch (Exception ex) {
                EssLog.infoException(logTag, ex);
            }
        }

        public int getCount() {
            return weekItems.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the item layout's defaults for text, tag and check.
            convertView = inflater.inflate(R.layout.ess_avail_selwk_item, parent, false);
            ImageView check = (ImageView) convertView.findViewById(R.id.im_check);
            TextView text = (TextView) convertView.findViewById(R.id.TV_text);

            try {
                int item = weekItems.get(position);
                // A week of 0 leaves the row as inflated, with no text set and no tag set here.
                if (item != 0) {
                    // The integer's decimal string is parsed as yyyyMMdd and reformatted with the
                    // app's month-day-comma-year pattern; the same string becomes the tag the
                    // click handler returns.
                    text.setText(TimeUtils.reformatDate(String.valueOf(item),
                            "yyyyMMdd", AppState.dateFormatMonthDayCommaYear, context));
                    text.setTag(String.valueOf(item));
                    //set check image if selected
                    if (!ViewUtils.isBlank(selectedWeek)) {
                        if (selectedWeek.equals(String.valueOf(item))) {
                            check.setVisibility(View.VISIBLE);
                        } else {
                            check.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        check.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception ex) {
                // A formatting failure is logged and the row is still returned, possibly without
                // its date text.
                EssLog.infoException(logTag, ex);
            }
            return convertView;
        }

    }
}
