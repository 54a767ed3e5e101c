/*
 * Refreshes one tab's walks or forms and queues itself again while the SURVEY_UPDATE flag stays
 * set. onRun fetches only after the tab has a recorded last fetch time, then passes each item to
 * saveDetailItem or saveFormItem. These either save the item or delete its stored copy, depending
 * on the tab, the status and the tab's filter, and a TextHolder event for the tab follows. The
 * interval constructor makes a delayed recurring run; the other runs at once at higher priority
 * and can skip rescheduling.
 */
package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Params;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.store.SurveyModelStore;
import com.valmeza.android.storepulse.events.TextHolder;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.project.refresh.SurveyManager;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class FormRefreshJob2 extends BaseRefreshJob {

	/**
	 * Must start with "REFRESH_"; every use strips those 8 characters to get the tab code, and a
	 * shorter value makes substring throw.
	 */
	private String formId;

	private boolean noReschedule = false;

	/**
	 * interval is in seconds and becomes the queue delay, e.g. 5 gives 5000 ms, at priority 500.
	 */
	public FormRefreshJob2(String formId, long interval) {
		super(new Params(
				500)
				.requireNetwork().groupBy("FormRefreshJob").delayInMs(TimeUnit.SECONDS.toMillis(interval)));
		this.formId = formId;
	}

	/**
	 * Immediate run at priority 1000; noReschedule true makes it a single run.
	 */
	public FormRefreshJob2(String formId, boolean noReschedule) {
		super(new Params(
				1000)
				.requireNetwork().groupBy("FormRefreshJob"));
		this.formId = formId;
		this.noReschedule = noReschedule;
	}

	@Override
	public void onAdded() {
		super.onAdded();
		AppLogger.debug("FormRefreshJob", "onAdded");
	}

	@Override
	public void onRun() throws Throwable {
		super.onRun();
		// With the flag cleared nothing is fetched and no next run is queued, which ends the
		// cycle.
		if (SurveyManager.getInstance().isFlagSet("SURVEY_UPDATE")) {
			try {
				if (SurveyModelStore.getFetchTime(formId.substring("REFRESH_".length()),
						"lastFetchTime") > 0) {
					refreshForms();
				}
			} catch (Exception e) {
				AppLogger.error("FormRefreshJob", e);
			} finally {
				// Queuing in finally means a failed fetch still reschedules, after
				// defaultDelaySeconds, provided the flag is still set.
				if (!noReschedule) {
					if (SurveyManager.getInstance().isFlagSet("SURVEY_UPDATE")) {
						ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2(formId,
								defaultDelaySeconds));
					}
				}
			}
		}
		AppLogger.debug("FormRefreshJob", "onRun ended");
	}

	private void refreshForms() {
		List<? extends Walk> walks = SurveyModelStore.getInstance(formId).
				fetchWalks(true, false);
		if (!StorePulseUtils.isEmptyList(walks)) {
			for (Walk walk : walks) {
				walk.setTabCode(formId.substring("REFRESH_".length()));
				// Any item that is not a WalkModel is cast to FormModel.
				if (walk instanceof WalkModel)
					saveDetailItem((WalkModel) walk);
				else
					saveFormItem((FormModel) walk);
			}
			// TextHolder is posted only when some walks came back and a subscriber exists.
			if (EventBus.getDefault().hasSubscriberForEvent(TextHolder.class)) {
				EventBus.getDefault().post(new TextHolder(formId.substring("REFRESH_".length())));
			}
		}
	}

	private void saveDetailItem(WalkModel walkModel) {
		String status = walkModel.getStatus();
		WalkModel existingItem = DataFactory.getInstance().getWalkDao()
				.find(formId.substring("REFRESH_".length()),
						walkModel.getStartKey(), walkModel.getKey());
		// A stored item keeps its sort time; a new one gets 100 below the tab's current minimum,
		// e.g. minimum 5000 gives 4900.
		walkModel.setSortTime(existingItem != null ? existingItem.getSortTime() :
				DataFactory.getInstance().getWalkDao()
				.getMinSortTime(formId.substring("REFRESH_".length())) - 100L);
		// Taken together, the two delete branches remove a stored item whenever its status is
		// anything but A and isStatusAllowed passes; new items, status A and statuses the active
		// filter lists are saved.
		if ("tab-sw-act-on".equals(formId.substring("REFRESH_".length()))
				|| "tab-sw-act-on-template".equals(formId.substring("REFRESH_".length()))) {
			if (existingItem != null && !"PR".equals(status) && !"PA".equals(status)
					&& !"PP".equals(status) && !"A".equals(status) && isStatusAllowed(status)) {
				DataFactory.getInstance().getWalkDao()
						.delete(formId.substring("REFRESH_".length()),
								walkModel.getStartKey(), walkModel.getKey());
			} else if (existingItem != null && ("PR".equals(status) || "PA".equals(status)
					|| "PP".equals(status)) && isStatusAllowed(status)) {
				DataFactory.getInstance().getWalkDao()
						.delete(formId.substring("REFRESH_".length()),
								walkModel.getStartKey(), walkModel.getKey());
			} else {
				DataFactory.getInstance().getWalkDao().save(walkModel);
			}
		} else if ("tab-sw-conduct".equals(formId.substring("REFRESH_".length()))) {
			// On the conduct tab a stored item with status WD, X or A is deleted unless the filter
			// lists that status; everything else is saved.
			if (existingItem != null && ("WD".equals(status) || "X".equals(status) || "A".equals(status))
					&& isStatusAllowed(status)) {
				DataFactory.getInstance().getWalkDao()
						.delete(formId.substring("REFRESH_".length()),
								walkModel.getStartKey(), walkModel.getKey());
			} else {
				DataFactory.getInstance().getWalkDao().save(walkModel);
			}
		} else {
			// Other tabs save every item.
			DataFactory.getInstance().getWalkDao().save(walkModel);
		}
	}

	private synchronized void saveFormItem(FormModel formModel) {
		String status = formModel.getStatus();
		FormModel existingItem = DataFactory.getInstance().getFormDao()
				.find(formId.substring("REFRESH_".length()),
						formModel.getStartKey(), formModel.getKey());
		formModel.setSortTime(existingItem != null ? existingItem.getSortTime() :
				DataFactory.getInstance().getFormDao()
						.getMinSortTime(formId.substring("REFRESH_".length())) - 100L);
		// On this tab a stored item is deleted when its status is not A and isStatusAllowed
		// passes; otherwise the item is saved.
		if ("tab-form-act-submit-on".equals(formId.substring("REFRESH_".length()))
				|| "tab-form-act-submit-on".equals(formId.substring("REFRESH_".length()))) {
			if (existingItem != null && !"PR".equals(status) && !"PA".equals(status)
					&& !"PP".equals(status) && !"A".equals(status) && isStatusAllowed(status)) {
				DataFactory.getInstance().getFormDao()
						.delete(formId.substring("REFRESH_".length()),
								formModel.getStartKey(), formModel.getKey());
			} else if (existingItem != null && ("PR".equals(status) || "PA".equals(status)
					|| "PP".equals(status)) && isStatusAllowed(status)) {
				DataFactory.getInstance().getFormDao()
						.delete(formId.substring("REFRESH_".length()),
								formModel.getStartKey(), formModel.getKey());
			} else {
				DataFactory.getInstance().getFormDao().save(formModel);
			}
		} else {
			// Elsewhere only status X that the filter does not list leads to removal; a new X item
			// is neither saved nor deleted, and every other item is saved.
			if ("X".equals(status) && isStatusAllowed(status)) {
				if (existingItem != null)
					DataFactory.getInstance().getFormDao()
							.delete(formId.substring("REFRESH_".length()),
									formModel.getStartKey(), formModel.getKey());
			} else {
				DataFactory.getInstance().getFormDao().save(formModel);
			}
		}
	}

	// true unless an active filter for this tab lists the status
	private boolean isStatusAllowed(String status) {
		// An active filter with an empty item list counts as no filter; the lookup compares a new
		// TabItem built from the status against the listed items.
		FilterState filterState = FilterState.getState(formId.substring("REFRESH_".length()));
		return (!filterState.isActive() || StorePulseUtils.isEmptyList((List) filterState.items) ||
				!filterState.items.contains(new TabItem(status)));
	}
}
