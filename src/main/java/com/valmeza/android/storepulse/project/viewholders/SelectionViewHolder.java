/*
 * Binds two summary rows of the add-task form: the assignees held in the shared AddTaskForm, and
 * the stores held in the static AddTaskActivity.selectedUnits. Each row shows a count badge and a
 * comma-joined list of at most ten names, or hides both when nothing is chosen. A tap anywhere on
 * the row starts a selection activity for a result through the context cast to an Activity. The
 * host activity gets request code 1444 for assignees and 1666 for stores.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.RSPDptProfSelectionActivity;
import com.valmeza.android.components.activities.StoreSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.AddTaskForm;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

/**
 * viewType, set in the constructor, picks between the assignee row and the store row in configure.
 */
public class SelectionViewHolder extends BaseViewHolder {

    private static final String TAG = "SelectionViewHolder";

    public View mandatoryView;
  private TextView titleView;
    private TextView descView;

    private TextView badgeView;
    private View selectionLayout;

    private ImageView arrowView;

    public SelectionViewHolder(View itemView,int viewType) {
        super(itemView);
        this.viewType=viewType;

        mandatoryView = itemView.findViewById(R.id.mandatoryView);

      titleView = itemView.findViewById(R.id.mTvTitle);
        descView = itemView.findViewById(R.id.mTvDesc);
        badgeView = itemView.findViewById(R.id.badgeView);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        arrowView = itemView.findViewById(R.id.arrowView);

    }

    @Override
    public void configure(int position, final AddTaskConfig config) {



        // 106: assign-to row, 111: store row
        switch (viewType) {
            case 106: {
                bindAssignee(config);
                break;
            }
            case 111: {
                bindStore(config);
                break;
            }

        }
    }

    /**
     * The badge shows the full number of assignees, while the description lists at most ten of
     * their names.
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

        if (StorePulseUtils.isEmptyList(form.options)) {
            badgeView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(form.options.size()));
            descView.setText(joinNames(form.options));
        }

        // The listener goes on the whole itemView, not only the selection area, so any tap on the
        // row counts.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The tap is ignored until a profile/department map exists.
                if (!StorePulseUtils.isEmptyList(config.getProfileDeptMap())) {
                    onViewClick(config);
                }

            }
        });


    }


    private void bindStore(final AddTaskConfig config) {
        mandatoryView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        ViewUtils.setTextFromResource(titleView, R.string.SEL_STORE);
        arrowView.setVisibility(View.VISIBLE);

        // selectedUnits is static on AddTaskActivity and shared by every holder, so each bind
        // reads its current contents. They are copied into a list so joinLabels can index them.
        if (StorePulseUtils.isEmptySet(AddTaskActivity.selectedUnits)) {
            badgeView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            final ArrayList<OrgLevel> orgLevels = new ArrayList<>
                    (AddTaskActivity.selectedUnits);
            badgeView.setText(String.valueOf(orgLevels.size()));

            descView.setText(joinLabels(orgLevels));
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is ignored until the profile/department map and the unit hierarchy are
                // loaded and the form is enabled. Only then are the form units sent to
                // StoreSelectionActivity.
                if (config.getProfileDeptMap() == null || AddTaskActivity.unitHierarchy == null || !config.getFormData().enabled) {
                    return;
                }

                final Intent intent = new Intent(context, StoreSelectionActivity.class);
                intent.putExtra("INTENT_DATA", config.getFormData().units);
                ((Activity) context).startActivityForResult(intent, 1666);
            }
        });

    }






    /**
     * Only the assignee view type starts an activity here; store taps are handled by the listener
     * in bindStore.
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
                    intent.putExtra("SEL_ASSIGN_PAIR", form.options);
                }

                ((Activity) context).startActivityForResult(intent, 1444);

            }
        }

    }

    /**
     * Joins the first ten distribution titles with commas, and the final substring removes the
     * trailing comma. For example, 12 units give 10 titles while the badge still reads 12. Callers
     * check that the list is not empty first, so the length is at least one.
     */
    private String joinLabels(ArrayList<OrgLevel> units) {
        final StringBuilder builder = new StringBuilder();
        final boolean limitReach = units.size() > 10;
        for (int i = 0; limitReach ? i < 10 : i < units.size(); i++) {
            builder.append(units.get(i).getDistributionTitle());
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Works like joinLabels but with item names; for example, Ann and Bo give "Ann,Bo".
     */
    private String joinNames(ArrayList<SelectItem> options) {
        final StringBuilder builder = new StringBuilder();
        final boolean limitReach = options.size() > 10;
        for (int i = 0; limitReach ? i < 10 : i < options.size(); i++) {
            builder.append(options.get(i).getName());
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }
}
