package com.valmeza.android.storepulse.project.adapters;

import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.project.adapters3.ProjectListAdapter;
import com.valmeza.android.storepulse.project.calendar.fragments.LeaderCalendarFragment;

import java.util.ArrayList;

/**
 * The projects listed inside one tablet calendar day cell: at most the first five, since the cell
 * counts the rest on its "more" label. A tap opens the project summary.
 */
public class DayProjectListAdapter extends ProjectListAdapter {

    private static final int MAX_SHOWN = 5;
    private final Context context;

    public DayProjectListAdapter(Context context, ArrayList<LeadShipProject> projects) {
        super(context, projects, null);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return Math.min(MAX_SHOWN, super.getItemCount());
    }

    @Override
    public void onItemClicked(LeadShipProject project) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Web_URL", LeaderCalendarFragment.buildSummaryUrl(context, project));
        intent.putExtra("TITLE", project.getProjectTitle());
        context.startActivity(intent);
    }
}
