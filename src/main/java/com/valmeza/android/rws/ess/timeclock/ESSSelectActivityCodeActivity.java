/*
 * Lists the time clock's activity codes and returns the one the user taps. onCreate wires the
 * views, reads the current selection from the SEL_ACTIVITY_CODE extra and, when AppState holds
 * codes, attaches an ActivityCodeAdapter; otherwise the list's empty view shows. The adapter
 * treats each ContactEntry's getName as the code and getEmail as its label, and marks the row
 * whose code matches the current selection. A tap reads code and label from that row's ViewHolder
 * and returns them as SEL_ACTIVITY_CODE and SEL_ACTIVITY with RESULT_OK.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ContactEntry;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class ESSSelectActivityCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "$" + ESSSelectActivityCodeActivity.class.getSimpleName() + "$";
    private BaseActivity activity;
    private ListView listView;
    private ImageButton backButton;
    private TextView titleView;
    private TextView emptyView;
    private EditText searchField;
    /**
     * Empty means no row is checked; getView treats a blank value the same way.
     */
    private String selectedCode = "";

    public ESSSelectActivityCodeActivity() {
        super();
        this.activity = this;
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_labor_department_selector_activity);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            listView = (ListView) findViewById(R.id.lv_dept_list);
            backButton = (ImageButton) findViewById(R.id.btn_home);
            titleView = (TextView) findViewById(R.id.tv_title);
            emptyView = (TextView) findViewById(R.id.tv_empty);
            searchField = (EditText) findViewById(R.id.et_search);
            // The empty view also shows while no adapter is attached, which is the case when
            // AppState has no codes.
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(this);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    // Leaves without setResult, so the caller receives RESULT_CANCELED and no
                    // code.
                    ESSSelectActivityCodeActivity.this.onBackPressed();
                    ESSSelectActivityCodeActivity.this.finish();
                }
            });

            titleView.setText(getResources().getString(R.string.ess_select_activity));
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("SEL_ACTIVITY_CODE"))
                    selectedCode = extras.getString("SEL_ACTIVITY_CODE");
            }
            // Both null and an empty list skip the adapter, so the adapter never sees an empty
            // source.
            if (AppState.timeClockDetails.getActivityCodes() != null && AppState.timeClockDetails.getActivityCodes().size() > 0) {
                ActivityCodeAdapter adapter = new ActivityCodeAdapter(activity, AppState.timeClockDetails.getActivityCodes());
                listView.setAdapter(adapter);
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        try {
            // Code and label come from the tapped row's holder, filled in getView, not from the
            // adapter by position.
            ActivityCodeAdapter.ViewHolder viewHolder = (ActivityCodeAdapter.ViewHolder) view.getTag();
            final Intent intent = new Intent();
            intent.putExtra("SEL_ACTIVITY", viewHolder.label);
            intent.putExtra("SEL_ACTIVITY_CODE", viewHolder.code);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    public class ActivityCodeAdapter extends BaseAdapter {

        private List<ContactEntry> items = null;
        private List<ContactEntry> filteredItems = null;
        private LayoutInflater inflater;

        /**
         * filteredItems starts as a full copy of items, and every adapter method reads only that
         * copy. A null source throws inside addAll and is logged, leaving the copy empty.
         */
        public ActivityCodeAdapter(Context context, List<ContactEntry> strings) {
            try {
                this.items = strings;
                this.filteredItems = new ArrayList<>();
                this.filteredItems.addAll(items);
                inflater = LayoutInflater.from(context);
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
        }

        @Override
        public int getCount() {
            try {
                return filteredItems.size();
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the entries' hashCode values, not their positions.
            return filteredItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            try {
                // Recycled rows reuse their holder through the view tag; new rows are inflated
                // once and tagged.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.ess_labor_dept_selector_item, null);
                    holder = new ViewHolder();
                    holder.text = (TextView) convertView.findViewById(R.id.TV_text);
                    holder.check = (ImageView) convertView.findViewById(R.id.im_check);
                    convertView.setTag(holder);
                }
                // code and label are rewritten on every bind, so a recycled row never hands a
                // previous entry's values to onItemClick.
                holder.code = filteredItems.get(position).getName();
                holder.label = filteredItems.get(position).getEmail();
                // A blank label falls back to the code; for example, an entry named "A1" with a
                // blank email shows "A1".
                if (!ViewUtils.isBlank(filteredItems.get(position).getEmail())) {
                    holder.text.setText(filteredItems.get(position).getEmail());
                } else {
                    holder.text.setText(filteredItems.get(position).getName());
                }
                // Every branch sets the mark's visibility explicitly, because a recycled row could
                // otherwise keep the check from an earlier position.
                if (!ViewUtils.isBlank(selectedCode)) {
                    if (selectedCode.equals(filteredItems.get(position).getName())) {
                        holder.check.setVisibility(View.VISIBLE);
                    } else {
                        holder.check.setVisibility(View.INVISIBLE);
                    }
                }  else {
                    holder.check.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return convertView;
        }

        class ViewHolder {
            protected TextView text;
            ImageView check;
            String code;
            String label;
        }
    }
}
