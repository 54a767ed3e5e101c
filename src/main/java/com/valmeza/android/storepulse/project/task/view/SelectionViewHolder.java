/*
 * Binds the tappable selection rows of the schedule form. Each row registers its
 * CallbackScheduleItem's callback under its adapter position. A tap runs that callback and then
 * refreshes the "ED" and "SD" rows, so any open date picker collapses. What the row shows depends
 * on the view type recorded by the base bind: a chosen name, a comma-joined summary with a count
 * badge, a code converted from HTML, or an end condition built from ScheduleParams. For the
 * end-date condition the holder also listens under "ED" and raises the end date to the start date
 * when it falls behind.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.schedule2.AdhocSchedule;
import com.valmeza.android.storepulse.project.schedule2.CallbackScheduleItem;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;
import com.valmeza.android.storepulse.project.schedule2.ScheduleParams;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class SelectionViewHolder extends BaseViewHolder implements View.OnClickListener, ProjectFormState.FormListener {
    private static final String TAG = "SelectionViewHolder";

    private TextView titleView;
    private TextView selectedView;
    private TextView descView;
    private TextView badgeView;
    private ImageView arrowView;

    public SelectionViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.mTvTitle);
        selectedView = (TextView) itemView.findViewById(R.id.selectedText);
        descView = (TextView) itemView.findViewById(R.id.mTvDesc);
        badgeView = (TextView) itemView.findViewById(R.id.badgeView);
        arrowView = (ImageView) itemView.findViewById(R.id.arrowView);
        // These start hidden; bind shows them only for the types that fill them.
        descView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ScheduleItem item) {
        super.bind(item);
        if (item instanceof CallbackScheduleItem) {
            CallbackScheduleItem csi = (CallbackScheduleItem) item;
            titleView.setText(csi.getLabel());
            arrowView.setVisibility(View.VISIBLE);
            // All optional views are reset before the switch, because a recycled holder may still
            // show values from another row type.
            selectedView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            // Keyed by adapter position; onClick passes the same position to runCallback.
            ProjectFormState.getInstance().addCallback(getAdapterPosition(), ((CallbackScheduleItem) item).getCallback());
            // Each case reads one value from ProjectFormState or SelectionManager and shows its
            // views only when that value is present; otherwise the row keeps the reset state.
            switch (getViewType()) {
                case 3:
                    SelectItem startType = ProjectFormState.getInstance().getStartType();
                    if (startType != null) {
                        selectedView.setText(startType.getName());
                        selectedView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    SelectItem repeatType = ProjectFormState.getInstance().getRepeatType();
                    if (repeatType != null) {
                        selectedView.setText(repeatType.getName());
                        selectedView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 8:
                    SelectItem endType = ProjectFormState.getInstance().getEndType();
                    if (endType != null) {
                        selectedView.setText(endType.getName());
                        selectedView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10:
                    SelectItem untilType = ProjectFormState.getInstance().getUntilType();
                    if (untilType != null) {
                        selectedView.setVisibility(View.VISIBLE);
                        selectedView.setText(untilType.getName());
                        // When an until type is set, the adhoc schedule's selected option, if any,
                        // is shown underneath as its toString text.
                        AdhocSchedule.ScheduleOption option = ProjectFormState.getInstance().getAdhocSchedule().getSelectedOption();
                        if (option != null) {
                            descView.setVisibility(View.VISIBLE);
                            descView.setText(option.toString());
                        }
                    }
                    break;
                case 5:
                    List<SelectItem> startOptions = ProjectFormState.getInstance().getStartOptions();
                    if (startOptions != null) {
                        descView.setVisibility(View.VISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        // The badge counts every option while descView lists at most ten. For
                        // example, 12 options show 12 beside ten names.
                        badgeView.setText(String.valueOf(startOptions.size()));
                        descView.setText(joinNames(startOptions));
                    }
                    break;
                case 9:
                    List<SelectItem> endOptions = ProjectFormState.getInstance().getEndOptions();
                    if (endOptions != null) {
                        descView.setVisibility(View.VISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setText(String.valueOf(endOptions.size()));
                        descView.setText(joinNames(endOptions));
                    }
                    break;
                case 12:
                    HashSet<OrgLevel> items = SelectionManager.getInstance().getSelectedItems();
                    if (items != null && items.size() > 0) {
                        descView.setVisibility(View.VISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        // The badge number comes from ProjectFormState.countSelected, while the
                        // names come from SelectionManager's set.
                        badgeView.setText(String.valueOf(ProjectFormState.getInstance().countSelected()));
                        descView.setText(joinNames(items));
                    }
                    break;
                case 11:
                    String code = ProjectFormState.getInstance().getCode();
                    if (!TextUtils.isEmpty(code)) {
                        // The stored code is HTML and is converted to plain text before display.
                        descView.setText(StorePulseUtils.htmlToText(code));
                        descView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 14:
                    ScheduleParams params = ProjectFormState.getInstance().getScheduleParams();
                    List<SelectItem> endAfterOptions = item.getSchedule().getEndAfterOptions();
                    if (params != null) {
                        // Made visible for any params, but only the NE, OC and ED codes below set
                        // its text.
                        selectedView.setVisibility(View.VISIBLE);
                        switch (params.getCode()) {
                            case "NE":
                                selectedView.setText(endAfterOptions.get(0).getName());
                                break;
                            case "OC":
                                // The value comes first, then entry 1's name. For example, a value
                                // of 5 gives "5 " followed by that name.
                                selectedView.setText(String.format(Locale.getDefault(), "%s %s",
                                        params.getValue(), endAfterOptions.get(1).getName()));
                                break;
                            case "ED":
                                showFormattedDate(item.getSchedule().getDateFormat(),
                                        ProjectFormState.getInstance().getEndDate());
                                // Registers for end-date changes so onValueChanged can correct and
                                // redisplay the date shown here.
                                ProjectFormState.getInstance().addListener("ED", this);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs this row's callback, then refreshes both date rows, whose onRefresh hides their
        // pickers.
        ProjectFormState.getInstance().runCallback(getAdapterPosition());
        ProjectFormState.getInstance().fireRefresh("ED");
        ProjectFormState.getInstance().fireRefresh("SD");
    }

    // Joins at most ten names with commas
    private String joinNames(List<SelectItem> items) {
        if (!StorePulseUtils.isEmpty(items)) {
            StringBuilder sb = new StringBuilder();
            int counter = 0;
            for (SelectItem item : items) {
                sb.append(item.getName()).append(",");
                if (++counter == 10) {
                    break;
                }
            }
            // Drops the trailing comma. For example, names A, B and C give "A,B,C".
            return sb.toString().substring(0, sb.length() - 1);
        }
        // Empty input yields an empty string rather than a lone comma.
        return "";
    }

    /**
     * Joins OrgLevel distribution titles the same way. A HashSet has no fixed order, so when there
     * are more than ten titles, which ten appear is not defined.
     */
    private String joinNames(HashSet<OrgLevel> items) {
        if (!StorePulseUtils.isEmpty(items)) {
            StringBuilder sb = new StringBuilder();
            int counter = 0;
            for (OrgLevel item : items) {
                sb.append(item.getDistributionTitle()).append(",");
                if (++counter == 10) {
                    break;
                }
            }
            return sb.toString().substring(0, sb.length() - 1);
        }
        return "";
    }

    @Override
    public void onValueChanged(String field, String format) {
        Date startDate = ProjectFormState.getInstance().getStartDate();
        Date endDate = ProjectFormState.getInstance().getEndDate();
        // Unlike the date picker row, this handler ignores which field fired and always raises a
        // lagging end date to the start.
        if (startDate.after(endDate)) {
            ProjectFormState.getInstance().setEndDate(startDate);
            showFormattedDate(format, startDate);
        }
    }

    @Override
    public void onRefresh() {
    }

    private void showFormattedDate(String dateFormat, Date date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
            selectedView.setText(format.format(date));
        } catch (Exception e) {
            // A null or invalid pattern lands here, and the previous text stays.
            e.printStackTrace();
        }
    }
}
