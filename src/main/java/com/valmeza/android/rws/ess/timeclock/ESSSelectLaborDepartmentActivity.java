/*
 * Lists the time clock's labor departments and returns the one the user taps. onCreate wires the
 * views, reads the current selection from the LABOR_DEPT_ID extra and, when AppState holds
 * departments, attaches a LaborDepartmentAdapter; otherwise the empty view shows. The adapter
 * treats each ContactInfo's getFirstName as the code and getLastName as the label, checking the
 * row whose code equals the selection. A tap returns the row holder's code and label as
 * SEL_ITEM_CODE and SEL_ITEM with RESULT_OK.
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
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class ESSSelectLaborDepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "$" + ESSSelectLaborDepartmentActivity.class.getSimpleName() + "$";
    private BaseActivity activity;
    private ListView listView;
    private ImageButton backButton;
    private TextView titleView;
    private TextView emptyView;
    private EditText searchField;
    /**
     * Compared with each entry's getFirstName; a blank value leaves every row unchecked.
     */
    private String selectedId = "";

    public ESSSelectLaborDepartmentActivity() {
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
            // With no departments no adapter is set, and the list then shows this empty view.
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(this);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    // Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its
                    // previous department.
                    ESSSelectLaborDepartmentActivity.this.onBackPressed();
                    ESSSelectLaborDepartmentActivity.this.finish();
                }
            });

            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("LABOR_DEPT_ID"))
                    selectedId = extras.getString("LABOR_DEPT_ID");
            }
            // Null and empty lists both skip the adapter.
            if (AppState.timeClockDetails.getLaborDepartments() != null && AppState.timeClockDetails.getLaborDepartments().size() > 0) {
                LaborDepartmentAdapter adapter = new LaborDepartmentAdapter(activity, AppState.timeClockDetails.getLaborDepartments());
                listView.setAdapter(adapter);
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
        try {
            // The result is built from the values getView stored on the tapped row, so no position
            // lookup is needed.
            LaborDepartmentAdapter.ViewHolder viewHolder = (LaborDepartmentAdapter.ViewHolder) view.getTag();
            final Intent intent = new Intent();
            intent.putExtra("SEL_ITEM", viewHolder.label);
            intent.putExtra("SEL_ITEM_CODE", viewHolder.code);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    public class LaborDepartmentAdapter extends BaseAdapter {

        private List<ContactInfo> items = null;
        private List<ContactInfo> filteredItems = null;
        private LayoutInflater inflater;

        /**
         * Copies the source into filteredItems, which all adapter methods read. If the source is
         * null, addAll throws and is logged, leaving the copy empty.
         */
        public LaborDepartmentAdapter(Context context, List<ContactInfo> strings) {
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
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            // When the lookup throws, the exception is logged and an Integer 0 is returned in
            // place of a ContactInfo.
            try {
                return filteredItems.get(position);
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the entries' hashCode values.
            return filteredItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            try {
                // The holder travels on the view's tag, so a recycled row skips inflation and the
                // findViewById lookups.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.ess_labor_dept_selector_item, null);
                    holder = new ViewHolder();
                    holder.text = (TextView) convertView.findViewById(R.id.TV_text);
                    holder.check = (ImageView) convertView.findViewById(R.id.im_check);
                    convertView.setTag(holder);
                }
                // Rewritten on each bind so a recycled row reports the entry it now shows, not an
                // earlier one.
                holder.code = filteredItems.get(position).getFirstName();
                holder.label = filteredItems.get(position).getLastName();
                // A blank last name falls back to the first name; for example, first name "D10"
                // with a blank last name displays "D10".
                if (!ViewUtils.isBlank(filteredItems.get(position).getLastName())) {
                    holder.text.setText(filteredItems.get(position).getLastName());
                } else {
                    holder.text.setText(filteredItems.get(position).getFirstName());
                }
                // Visibility is set on every path, because a recycled row could still carry the
                // check mark from another position.
                if (!ViewUtils.isBlank(selectedId)) {
                    if (selectedId.equals(filteredItems.get(position).getFirstName())) {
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
