/*
 * Picks work units for the project type given in the "projectType" intent extra. A three-segment
 * control swaps among a unit list, a hierarchy and a unit entry screen. The count of selected
 * units comes from ProjectFormState and is redrawn whenever the SelectionManager singleton reports
 * a change, with this activity registered as its listener from onCreate until onDestroy. Tapping
 * the count opens StoreWorkHolderActivity on the selected units list, and the done button finishes
 * the activity with RESULT_OK.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.components.views.SegmentedControl;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.schedule.EnterUnitFragment;
import com.valmeza.android.storepulse.project.schedule.StoreWorkUnitListFragment;
import com.valmeza.android.storepulse.project.schedule.UnitHierarchyFragment;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Locale;

public class StoreWorkUnitSelectionActivity extends LogoutActivity implements View.OnClickListener, SegmentedControl.OnSegmentSelectListener, SelectionManager.SelectionListener {

    SegmentedControl segmentControl;
    String projectType;
    TextView selectedStoresText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_store_work_unit_selection, StorePulseUtils.isTablet(this));
        projectType = getIntent().getStringExtra("projectType");
        Toolbar toolbar = findViewById(R.id.toolbar);
        selectedStoresText = findViewById(R.id.tvSelectedStores);
        selectedStoresText.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btnDone)).setOnClickListener(this);
        setSupportActionBar(toolbar);
        setupSegmentControl();
        segmentControl.setSelection(1);
        SelectionManager selectionManager = SelectionManager.getInstance();
        // This activity becomes the singleton's listener, so its onSelectionChanged redraws the count.
        selectionManager.setListener(this);
    }

    /**
     * Segment order here defines the positions used by setSelection, and each segment's id chooses
     * the fragment in onSegmentSelected.
     */
    private void setupSegmentControl() {
        segmentControl = (SegmentedControl) findViewById(R.id.segmentControl);
        final ArrayList<SegmentedControl.Segment> segments = new ArrayList<>();

        segments.add(SegmentedControl.createSegment("Unit List", R.id.unit_list, true));
        segments.add(SegmentedControl.createSegment("Hierarchy", R.id.unit_hierarchy, false));
        segments.add(SegmentedControl.createSegment("Enter Unit", R.id.enter_unit, false));

        segmentControl.setup(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"), StyleHelper.getInstance().getColor("HEADER_COLOR"), segments);
        segmentControl.setSegmentSelectListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onSelectionChanged();
    }

    @Override
    protected void onDestroy() {
        // Clears the listener so the singleton no longer holds or calls back into this destroyed
        // activity.
        SelectionManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onSegmentSelected(int position, SegmentedControl.Segment segment) {
        // The fragment is looked up by segment title, which is also the tag used in the replace.
        // Because replace removes whatever the container held, a match is normally found only for
        // the segment already shown.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(segment.getTitle());
        if (fragment == null) {
            switch (segment.getValue()) {
                case R.id.unit_list:
                    fragment = StoreWorkUnitListFragment.newInstance(projectType);
                    break;
                case R.id.unit_hierarchy:
                    fragment = UnitHierarchyFragment.newInstance(projectType);
                    break;
                case R.id.enter_unit:
                    fragment = EnterUnitFragment.newInstance(projectType);
                    break;
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, segment.getTitle()).commit();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Nullable
    @Override
    public void onBackPressed() {
        // The result is set to RESULT_OK through finish, the same as when leaving by the done
        // button.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the done button and the selected-units text use this listener, so any other id
        // means the count text was tapped.
        if (v.getId() == R.id.btnDone) {
            finish();
        } else {
            Intent intent = new Intent(StoreWorkUnitSelectionActivity.this, StoreWorkHolderActivity.class);
            intent.putExtra("TAG", "SelectedUnitListFragmen");
            startActivity(intent);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Posting to the UI thread lets the listener be called from any thread while the view
        // changes still run on the main thread. For example, 2 selected units show "2 " followed
        // by the SELECTED_STORES string formatted with the default locale, and 0 hides the text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int unitCount = ProjectFormState.getInstance().countSelected();
                if (unitCount > 0) {
                    selectedStoresText.setVisibility(View.VISIBLE);
                    selectedStoresText.setText(String.format(Locale.getDefault(),"%d %s", unitCount, getString(R.string.SELECTED_STORES)));
                } else {
                    selectedStoresText.setVisibility(View.GONE);
                }
            }
        });
    }
}
