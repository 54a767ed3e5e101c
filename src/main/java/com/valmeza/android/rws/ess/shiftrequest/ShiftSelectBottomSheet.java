/*
 * Shows a bottom-sheet list of shifts, each row showing a formatted date and time range, and
 * reports the tapped shift back through OnShiftSelectedListener. The call order is fixed:
 * newInstance stores the list in the arguments, onCreate reads it back into shifts, and
 * onCreateView hands shifts to ShiftListAdapter. getView binds each ChapterSection to a row's
 * ShiftViewHolder, and the item click handler reads that holder from the clicked row and passes
 * its item to the target fragment. The caller has to set a target fragment that implements
 * OnShiftSelectedListener, otherwise a tap does nothing or only logs the cast failure.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ShiftSelectBottomSheet extends BottomSheetDialogFragment {
    private static final String logTag = "$" + ShiftSelectBottomSheet.class.getSimpleName() + "$";
    private ArrayList<ChapterSection> shifts;

    /**
     * Returns null if building the arguments throws, so callers must check before showing the
     * sheet.
     */
    static ShiftSelectBottomSheet newInstance(ArrayList<ChapterSection> list) {
        ShiftSelectBottomSheet shiftSelectBottomSheet = null;

        try {
            shiftSelectBottomSheet = new ShiftSelectBottomSheet();
            Bundle args = new Bundle();
            args.putSerializable("arrayList", list);
            shiftSelectBottomSheet.setArguments(args);
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
            shiftSelectBottomSheet = null;
        }
        return shiftSelectBottomSheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // Restores the list passed to newInstance. Without arguments, shifts stays null
                // when the adapter is built.
                shifts = (ArrayList<ChapterSection>) getArguments().getSerializable("arrayList");
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ess_select_shift_bottom_shift, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                ListView listView = v.findViewById(R.id.bottom_sheet_list_view);

                listView.setAdapter(new ShiftListAdapter(getActivity(),
                        R.layout.ess_select_shift_bottom_sheet_list_item, shifts));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The tag is the holder set in getView, and its shiftItem is rebound
                            // on every getView call, so it is the item at the clicked position.
                            ShiftViewHolder holder = (ShiftViewHolder) view.getTag();
                            // A missing target fragment gives null and nothing happens. A target
                            // that does not implement the listener throws ClassCastException,
                            // which is only logged.
                            OnShiftSelectedListener listener = (OnShiftSelectedListener) getTargetFragment();
                            if (listener != null) {
                                listener.onShiftSelected(holder.shiftItem);
                            }
                        } catch (Exception ex) {
                            EssLog.infoException(logTag, ex);
                        }
                    }
                });

            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
        return v;
    }

    /**
     * Keeps its own reference to the list, which getCount and getView read directly.
     */
    private class ShiftListAdapter extends ArrayAdapter<ChapterSection> {
        private Context context;
        private ArrayList<ChapterSection> shifts;

        ShiftListAdapter(Context context, int resource, ArrayList<ChapterSection> list) {
            super(context, resource, list);
            this.context = context;
            this.shifts = list;
        }

        @Override
        public int getCount() {
            return shifts.size();
        }

        @Nullable
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            try {
                // Only new rows are inflated and given a holder; recycled rows reuse the holder
                // already stored in their tag.
                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.ess_select_shift_bottom_sheet_list_item, parent, false);

                    ShiftViewHolder holder = new ShiftViewHolder();
                    holder.dateTimeView = row.findViewById(R.id.date_time_tv);
                    holder.storeIconView = row.findViewById(R.id.store_icon);
                    row.setTag(holder);
                }

                ShiftViewHolder holder = (ShiftViewHolder) row.getTag();
                // The item is rebound even on recycled rows, so the click handler never sees a
                // stale shift.
                holder.shiftItem = shifts.get(position);

                try {
                    String dateTime;
                    // getEndPage is used as the start minute and getLineCount as the length in
                    // minutes, with sums above 1440 wrapping past midnight. For example, 1380 plus
                    // 120 gives 1500, which becomes 60.
                    int totalMinutes = holder.shiftItem.getEndPage() + holder.shiftItem.getLineCount();
                    // end time past midnight wraps into the next day
                    if (totalMinutes > 1440) {
                        totalMinutes = totalMinutes - 1440;
                    }
                    String timeString = TimeUtils.formatTimeRange(holder.shiftItem.getEndPage(), totalMinutes, getActivity());
                    // getStartPage is turned into a string and parsed as yyyyMMdd before being
                    // reformatted with the app's weekday-month-day pattern.
                    String dateFormattedFullDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, java.util.Locale.getDefault()).format(
                            new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(holder.shiftItem.getStartPage() + "")
                    );
                    dateTime = dateFormattedFullDate + " " + timeString;
                    holder.dateTimeView.setText(dateTime);
                } catch (ParseException ex) {
                    EssLog.infoException(logTag, ex);
                }
            } catch (Exception ex) {
                EssLog.infoException(logTag, ex);
            }
            return row;
        }
    }

    /**
     * Stored as each row's tag. It carries the row's views and the ChapterSection currently bound
     * to that row.
     */
    class ShiftViewHolder {
        ImageView storeIconView;
        TextView dateTimeView;
        ChapterSection shiftItem;
    }

    /**
     * Implemented by the target fragment, which receives the tapped ChapterSection.
     */
    public interface OnShiftSelectedListener {
        void onShiftSelected(ChapterSection item);
    }
}
