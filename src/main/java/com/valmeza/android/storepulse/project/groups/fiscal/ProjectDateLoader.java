/*
 * Loads the projects tied to one day from the local LeadShipProject store on a background executor
 * and hands them to a calendar day row. Callers set the target ViewHolder with setViewHolder, then
 * call loadProjectDataForDate. Results are shown only when that holder is a
 * CalendarDayAdapter.DayViewHolder.
 */
package com.valmeza.android.storepulse.project.groups.fiscal;

import android.support.v7.widget.RecyclerView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.project.adapters.CalendarDayAdapter;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProjectDateLoader {

  private static final String TAG = ProjectDateLoader.class.getSimpleName();

  /**
   * Read when results arrive, not when the load starts, so resetting it before the task finishes
   * sends the results to the new holder.
   */
  private RecyclerView.ViewHolder viewHolder;

  public ProjectDateLoader() {
  }

  public ProjectDateLoader setViewHolder(RecyclerView.ViewHolder viewHolder){
    this.viewHolder = viewHolder;
    return this;
  }

  public void loadProjectDataForDate(final long dateMillis){

    HashSet<LeadShipProject> projectDataList = new HashSet<>(0);

    new ParamsTask<Long, Void, HashSet<LeadShipProject>>() {

      @Override
      protected HashSet<LeadShipProject> doInBackground(Long... params) {

        long date = params[0];

        // Results of the three queries are merged into one set. Whether a project that matches
        // more than one query appears once depends on LeadShipProject's equals and hashCode.
        HashSet<LeadShipProject> mShipProject = new HashSet<LeadShipProject>(0);

        // The flags "S", "E" and "SE" are passed with the same date to the start, end and
        // start-end queries.
        List<LeadShipProject> sProjects =
                DataFactory.getInstance().getLeadShipProjectDao().getStartProjects(date, "S");
        if(!StorePulseUtils.isEmptyList(sProjects)){
          mShipProject.addAll(sProjects);
        }

        List<LeadShipProject> endProjects =
                DataFactory.getInstance().getLeadShipProjectDao().getEndProjects(date, "E");
        if (!StorePulseUtils.isEmptyList(endProjects)) {
          mShipProject.addAll(endProjects);
        }

        List<LeadShipProject> startEndProjects =
                DataFactory.getInstance().getLeadShipProjectDao().getStartEndProjects(date, "SE");
        if (!StorePulseUtils.isEmptyList(startEndProjects)) {
          mShipProject.addAll(startEndProjects);
        }

        return mShipProject;
      }

      @Override protected void onPostExecute(HashSet<LeadShipProject> leadShipProjects) {
        super.onPostExecute(leadShipProjects);

        AppLogger.debug(TAG, "projectDataList size" + leadShipProjects.size() + " Date long "
                + dateMillis);

        // The set is copied into a list for showFeeds, so row order follows the set's iteration
        // order.
        if (viewHolder instanceof CalendarDayAdapter.DayViewHolder) {
          ((CalendarDayAdapter.DayViewHolder)viewHolder)
                  .showFeeds(new ArrayList<LeadShipProject>(leadShipProjects));
        }

      }
    }.executeOnExecutor(BackgroundTask.executor, dateMillis);

  }


  /**
   * Deletes every stored project through the DAO's clearAll, whatever its date.
   */
  public void clearProjectData(){
    DataFactory.getInstance().getLeadShipProjectDao().clearAll();
  }

}
