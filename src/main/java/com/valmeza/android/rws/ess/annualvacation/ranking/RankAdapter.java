/*
 * Binds a list of VacationRequest records to RecyclerView rows that show the rank, the formatted
 * week start date and an include-weekends yes or no. The RecyclerView callbacks forward to
 * createHolder and bindHolder, which inflate the row layout into a RankViewHolder and fill its
 * text views from the request at that position. The list reference given to the constructor is
 * kept as is, so the row count follows that list's size.
 */
package com.valmeza.android.rws.ess.annualvacation.ranking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.reflexisui.touch.ItemListAdapter;
import com.valmeza.android.reflexisui.touch.ItemViewHolder;
import com.valmeza.android.rws.ess.model.VacationRequest;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends ItemListAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<VacationRequest> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder having come from createHolder.
        bindHolder((RankViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RankAdapter(Context context, List<VacationRequest> items) {
        this.context = context;
        // The inflater is fetched once from the context and reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = (ArrayList<VacationRequest>) items;
    }

    @NonNull
    public RankViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the row unattached, so the layout_ attributes on the
        // row's root element are not applied.
        View view = inflater.inflate(R.layout.ess_awarded_rank_list_item, null);
        return new RankViewHolder(view);
    }

    public void bindHolder(@NonNull RankViewHolder holder, int position) {
        VacationRequest item = items.get(position);
        //set rank
        holder.rankView.setText(String.valueOf(item.getVacationRank()));
        //set selected week start date with format
        String selectedWeek = String.valueOf(item.getWeekStartDateSkey());
        String formattedDate = TimeUtils.reformatDate(selectedWeek, "yyyyMMdd",
                AppState.dateFormatMonthDayCommaYear, context);
        holder.weekStartView.setText(formattedDate);
        //set include weekends flag
        if ("Y".equals(item.getIncludeWeekendInd())) {
            holder.weekendsView.setText(context.getString(R.string.ess_yes));
        } else {
            holder.weekendsView.setText(context.getString(R.string.ess_no));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RankViewHolder extends ItemViewHolder {
        TextView rankView;
        TextView weekStartView;
        TextView weekendsView;
        TextView statusView;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank_item);
            weekStartView = (TextView) itemView.findViewById(R.id.tv_week_start_item);
            weekendsView = (TextView) itemView.findViewById(R.id.tv_weekends_item);
            statusView = (TextView) itemView.findViewById(R.id.tv_status_item);
        }

        @Override
        public void setDragState(int state) {

        }
    }
}
