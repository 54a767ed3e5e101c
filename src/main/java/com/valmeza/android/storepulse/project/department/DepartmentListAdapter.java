/*
 * Shows the department tree as nested RecyclerViews. Each row that has child departments builds a
 * new adapter one level deeper inside its own row. Rows whose id is in the comma-separated current
 * selection from StorePulseUtils get the accent color. Tapping any row asks for confirmation. On
 * "yes" it sets the application's department-switched flag and starts SaveConfigTask with the ids
 * and names collected from the tapped department.
 */
package com.valmeza.android.storepulse.project.department;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.access.Department;
import com.valmeza.android.storepulse.project.settings.SaveConfigTask;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DepartmentListAdapter extends RecyclerView.Adapter<DepartmentListAdapter.DepartmentViewHolder> {
    /**
     * Nesting depth of this adapter's rows. It is 0 for the top list and one more for each nested
     * adapter, and it is used directly as a layout weight for the indent.
     */
    private int level;
    Context context;
    ArrayList<Department> departments;

    public DepartmentListAdapter(Context context, ArrayList<Department> departments) {
        this.context = context;
        this.level = 0;
        this.departments = departments;
    }

    /**
     * Used for nested lists, so the indent weight below grows with depth.
     */
    public DepartmentListAdapter(Context context, int level, ArrayList<Department> departments) {
        this.context = context;
        this.level = level;
        this.departments = departments;
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_department_list, parent, false);
        return new DepartmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder holder, int position) {
        // Reads the holder's adapter position rather than the position argument, and uses that
        // value to pick the department.
        int realPosition = holder.getAdapterPosition();
        Department item = departments.get(realPosition);
        holder.title.setText(item.getDeptName());

        ArrayList<Department> child = item.getChildDepartments();
        // A null or empty child list both count as a leaf, which hides the separator, the indent
        // and the nested list.
        if (child != null && child.size() > 0) {
            holder.separator.setVisibility(View.VISIBLE);
            holder.childList.setVisibility(View.VISIBLE);
            holder.stage.setVisibility(View.VISIBLE);
            // Indent nested levels by weighting the stage against the child list
            holder.stage.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, level));
            // Stage and child-list weights always add up to 30. At level 2, for example, the
            // indent takes 2/30 of the row width and the nested list takes 28/30.
            holder.childList.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30-level));
            // Builds a fresh nested adapter on every bind, one level deeper, so the tree is drawn
            // recursively to whatever depth the data has.
            DepartmentListAdapter adapter = new DepartmentListAdapter(context, level+1, child);
            holder.childList.setAdapter(adapter);
        } else {
            holder.separator.setVisibility(View.GONE);
            holder.stage.setVisibility(View.GONE);
            holder.childList.setVisibility(View.GONE);
        }

        // Resets the default color first, because holders are recycled. Without this, a row that
        // reuses a highlighted holder would keep the accent color.
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_color));

        // getDeptId() holds a comma-separated list, and each part is compared as an exact string.
        // With "12,40", the departments with id "12" and "40" are highlighted.
        List<String> deptIds = Arrays.asList(StorePulseUtils.getDeptId().split(","));
        if (deptIds.contains(item.getDeptId())) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so it shows no rows.
        return departments != null ? departments.size() : 0;
    }

    class DepartmentViewHolder extends RecyclerView.ViewHolder {
        View stage, separator;
        CustomTextView title;
        RecyclerView childList;

        public DepartmentViewHolder(View itemView) {
            super(itemView);

            stage = itemView.findViewById(R.id.stage);
            separator = itemView.findViewById(R.id.vSeparator);
            title = (CustomTextView) itemView.findViewById(android.support.v4.R.id.title);
            childList = (RecyclerView) itemView.findViewById(R.id.listContainer);
            // The layout manager and divider are attached once, when the holder is created.
            // Rebinding the holder therefore does not stack extra dividers.
            childList.setLayoutManager(new LinearLayoutManager(context));
            childList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler reads the adapter position at click time, so it picks
                    // whatever department is bound to this row at that moment.
                    confirmSwitch(departments.get(getAdapterPosition()));
                }
            });
        }

        /**
         * Nothing changes unless the user confirms. The "no" button has a null listener, so it
         * only closes the dialog.
         */
        void confirmSwitch(final Department department) {
            StorePulseUtils.showConfirmDialog(context, context.getString(R.string.SWITCH_DEPARTMENT),
                    context.getString(R.string.CONFIRM_SWITCH_DEPT), context.getString(R.string.YES),
                    context.getString(R.string.NO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before the task starts, so it is already true while
                            // the save runs.
                            ValmezaApplication.isDepartmentSwitched = true;
                            SaveConfigTask task = new SaveConfigTask(context);
                            // The task runs on AsyncTask's thread pool instead of the default
                            // serial executor. It is given the tapped department's collected ids,
                            // its collected names and the swdKey setting key.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Department.collectIds(department),
                                    Department.collectNames(department), SaveConfigTask.swdKey);
                        }
                    }, null, true);
        }
    }
}
