/*
 * Screen for picking ad-hoc schedule options, in one of two modes set by the "TYPE" extra. With
 * "FREQ" it builds a row of selectable chips from the current `TaskSettings` and shows the
 * matching daily, weekly, monthly or yearly fragment for the chosen chip. Otherwise it shows only
 * the end-after fragment. The choice is written straight into the `ProjectFormState` singleton
 * rather than into a result intent. `finish` always reports RESULT_OK, whether the user taps the
 * tick button or goes back.
 */
package com.valmeza.android.components.activities;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.schedule.DailyOptionsFragment;
import com.valmeza.android.storepulse.project.schedule.EndAfterOptionsFragment;
import com.valmeza.android.storepulse.project.schedule.MonthlyOptionsFragment;
import com.valmeza.android.storepulse.project.schedule.WeeklyOptionsFragment;
import com.valmeza.android.storepulse.project.schedule.YearlyOptionsFragment;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SettingsHolder;
import com.valmeza.android.storepulse.project.schedule2.TaskSettings;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class AdHocFrequencyOptionsActivity extends LogoutActivity implements View.OnClickListener {

	FlexboxLayout optionsContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutWithToolbar(R.layout.activity_ad_hoc_frequency_options, StorePulseUtils.isTablet(this));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitleText(getIntent().getStringExtra("TITLE"));
		optionsContainer = (FlexboxLayout) findViewById(R.id.flexBox);
		ImageButton button = (ImageButton) findViewById(R.id.ibUtilityBtn3);
		button.setVisibility(View.VISIBLE);
		button.setImageResource(R.drawable.ic_tick);
		button.setOnClickListener(this);


		// Any TYPE other than "FREQ", including a missing one, falls through to the end-after
		// view.
		if ("FREQ".equals(getIntent().getStringExtra("TYPE"))) {
			optionsContainer.setVisibility(View.VISIBLE);
			addOptionViews();
		} else {
			optionsContainer.setVisibility(View.GONE);
			showEndAfterOptions();
		}

	}

	private void addOptionViews() {

		TaskSettings settings = SettingsHolder.getInstance().getSettings();
		ProjectFormState formState = ProjectFormState.getInstance();
		// With no settings or no options the chip row stays empty and no fragment is added.
		if (settings != null) {

			List<SelectItem> items = settings.getAvailAdhocFreqOptions();

			if (!StorePulseUtils.isEmptyList(items)) {
				LayoutInflater inflater = LayoutInflater.from(AdHocFrequencyOptionsActivity.this);
				SelectItem selItem = formState.getUntilType();

				for (int pos = 0; pos < items.size(); pos++) {
					TextView view = (TextView) inflater.inflate(R.layout.adhoc_filed_option_item, optionsContainer, false);
					SelectItem item = items.get(pos);
					view.setTag(item);
					view.setText(item.getName());
					// Choosing the preselected chip here also calls `showOptionFragment`, so the
					// saved option's fragment appears as soon as the screen opens.
					if (selItem != null && item.getValue().equals(selItem.getValue())) {
						selectOption(view);
					} else {
						deselectOption(view);
					}
					view.setOnClickListener(this);
					optionsContainer.addView(view);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tick button and the chips share this listener; anything that is not the tick is
		// treated as a chip and must be a TextView carrying a `SelectItem` tag.
		if (v.getId() == R.id.ibUtilityBtn3){
			finish();
		} else {
			//un-select all
			for (int pos = 0; pos < optionsContainer.getChildCount(); pos++) {
				deselectOption(optionsContainer.getChildAt(pos));
			}

			selectOption(v);
		}
	}

	private void selectOption(View v) {
		TextView view = (TextView) v;
		GradientDrawable background = new GradientDrawable();

		//apply background to layout
		int color = ContextCompat.getColor(this, R.color.colorAccent);
		// `setStroke` and `setCornerRadius` take raw pixels, so the border is 1 px on tablets and
		// 2 px elsewhere, with a 10 px radius.
		background.setStroke(StorePulseUtils.isTablet(this) ? 1 : 2, color);
		background.setCornerRadius(10);
		view.setBackground(background);

		//apply text color
		view.setTextColor(color);

		//show corresponding fragment
		showOptionFragment((SelectItem) v.getTag());
	}

	private void deselectOption(View v) {
		TextView view = (TextView) v;
		GradientDrawable background = new GradientDrawable();

		//apply background to layout
		int color = ContextCompat.getColor(this, R.color.gray_text);
		background.setStroke(StorePulseUtils.isTablet(this) ? 1 : 2, color);
		background.setCornerRadius(10);
		view.setBackground(background);

		//apply text color
		view.setTextColor(color);
	}

	private void showOptionFragment(SelectItem item) {
		// `setUntilType` runs on every selection, but the schedule's selected key below is updated
		// only when no fragment with this tag exists yet.
		ProjectFormState.getInstance().setUntilType(item);
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(item.getValue());

		if (fragment == null) {

			ProjectFormState.getInstance().getAdhocSchedule().setSelectedKey(item.getValue());

			// Codes "AD", "AM", "AW" and "AY" map to the daily, monthly, weekly and yearly
			// fragments; any other code falls back to daily.
			switch (item.getValue()) {
				case "AD":
					fragment = DailyOptionsFragment.newInstance();
					break;
				case "AM":
					fragment = MonthlyOptionsFragment.newInstance();
					break;
				case "AW":
					fragment = WeeklyOptionsFragment.newInstance();
					break;
				case "AY":
					fragment = YearlyOptionsFragment.newInstance();
					break;
				default:
					fragment = DailyOptionsFragment.newInstance();
					break;
			}
		}

		// The option code is used as the fragment tag, so a later selection of the same code finds
		// and reuses this fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, item.getValue()).commit();
	}

	private void showEndAfterOptions() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("EndAfterOptionsFragment");
		if (fragment==null) {
			fragment = EndAfterOptionsFragment.newInstance();
		}
		// A fixed tag lets a re-created activity reuse the existing end-after fragment instead of
		// stacking a new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, "EndAfterOptionsFragment").commit();
	}

	@Nullable
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Because `finish` itself sets RESULT_OK, every exit path reports success.
		setResult(RESULT_OK);
		super.finish();
	}
}
