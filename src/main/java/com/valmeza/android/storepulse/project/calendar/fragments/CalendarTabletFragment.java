/*
 * Renders a tablet month grid with a week-day header, driven by two sticky EventBus events
 * delivered on the main thread. A SelectableItem that carries two formatted dates builds both
 * adapters directly from the day entries. A DataHolder shows the legend and refreshes whatever
 * grid adapter exists. No project list or selected day is kept here, and the views must be bound
 * before registration so that the sticky deliveries can render into them.
 */
package com.valmeza.android.storepulse.project.calendar.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.groups.model.DataHolder;
import com.valmeza.android.storepulse.project.groups.model.SelectableItem;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.project.response.ReportResponse;
import com.valmeza.android.storepulse.project.adapters.CalendarDayAdapter;
import com.valmeza.android.storepulse.project.adapters.DayAdapter;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarTabletFragment extends ProgressPagerFragment {

    private static final String TAG;

    static {
        TAG = "CalendarTabletFragment";
    }

    private RecyclerView weekRecycler;
    private RecyclerView gridCalendar;
    private TextView legendText;

    public static CalendarTabletFragment newInstance() {
        CalendarTabletFragment fragment = new CalendarTabletFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Calendar today = Calendar.getInstance();
            StorePulseUtils.clearTime(today);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lsc_tablet, container, false);
        bindViews(view);
        // Registration happens once the views are bound, so sticky events can render into them.
        // EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void bindViews(View view) {
        this.gridCalendar = (RecyclerView) view.findViewById(R.id.grid_cal);
        this.weekRecycler = (RecyclerView) view.findViewById(R.id.week_RecyclerView);
        this.legendText = (TextView) view.findViewById(R.id.project_legend_text);
        this.gridCalendar.setLayoutManager(new GridLayoutManager(this.context, 7));
        this.weekRecycler.setLayoutManager(new GridLayoutManager(this.context, 7));
    }

    /**
     * The progress dialog is hidden first in every case. The legend updates only when the report
     * has a non-empty manager map, and the grid is refreshed whenever it already has an adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DataHolder holder) {
        hideProgressDialog();
        if (holder != null && holder.getEntity() != null
                && holder.getEntity().getData() != null
                && !StorePulseUtils.isEmptyMap(holder.getEntity().getData().getManagerMap())) {
            holder.getEntity().getData().getManagerMap();
            updateLegend(holder.getEntity());
        }
        if (this.gridCalendar != null && this.gridCalendar.getAdapter() != null) {
            this.gridCalendar.getAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SelectableItem item) {
        // Both strings must be non-empty; a parse failure is logged and the current adapters stay.
        if (!StorePulseUtils.isEmptyString(item.getName()) && !StorePulseUtils.isEmptyString(item.getCode())) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
            try {
                Date initDate = dateFormat.parse(item.getName());
                Date todayDate = dateFormat.parse(item.getCode());
                renderCalendar(initDate, todayDate);
            } catch (ParseException e) {
                AppLogger.error(TAG, e);
            }
        }
    }

    private void renderCalendar(Date initDate, Date todayDate) {
        // The cast requires buildDayEntries to return an ArrayList.
        ArrayList<DateStatus> dates = (ArrayList<DateStatus>) StorePulseUtils.buildDayEntries(initDate, todayDate, true);
        // The first seven entries form the week-day header row
        final List<DateStatus> week = new ArrayList<>(0);
        // Eight or more entries give the header the first seven; fewer leave it empty.
        if (dates.size() >= 8) {
            week.addAll(dates.subList(0, 7));
        }
        this.weekRecycler.setAdapter(new DayAdapter(week, true));
        this.gridCalendar.setAdapter(new CalendarDayAdapter(this.context, dates, 4));
    }

    /**
     * The legend is shown only for a report whose status equals STATUS_OK, ignoring case, and that
     * has at least one project. The sheet is drawn into legendText before the text is made
     * visible.
     */
    private void updateLegend(ReportResponse legend) {
        if (legend == null || legend.getMeta() == null || legend.getData() == null
                || !Constants.STATUS_OK.equalsIgnoreCase(legend.getMeta().getStatus())
                || StorePulseUtils.isEmptyList(legend.getData().getProjects())) {
            legendText.setVisibility(View.GONE);
        } else {
            LeaderCalendarFragment.showLegendSheet(context, legendText, legend.getData().getLegendText(),
                    legend, 3333);
            legendText.setVisibility(View.VISIBLE);
        }
    }

}
