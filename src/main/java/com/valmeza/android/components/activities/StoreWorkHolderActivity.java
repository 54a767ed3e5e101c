/*
 * Hosts one screen chosen by the "TAG" string extra: adding a task, the inbox, the selected units
 * list or the project type list. All intent extras are passed on as the fragment's arguments, and
 * the fragment is placed in fragmentContainer under the tag "AppFragment".
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.schedule.AddTaskFragment;
import com.valmeza.android.storepulse.project.schedule.InboxFragment;
import com.valmeza.android.storepulse.project.schedule.ProjectTypeFragment;
import com.valmeza.android.storepulse.project.schedule.SelectedStoresFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class StoreWorkHolderActivity extends LogoutActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_store_work_inbox, StorePulseUtils.isTablet(this));
        String TAG = getIntent().getStringExtra("TAG");
        Fragment fragment = null;
        // Tags must match the callers' strings exactly; StoreWorkUnitSelectionActivity sends
        // "SelectedUnitListFragmen". An unknown tag leaves the container empty.
        switch (TAG) {
            case "AddStoreWalkFragment":
                fragment = new AddTaskFragment();
                break;
            case "StoreWorkInboxFragment":
                fragment = new InboxFragment();
                break;
            case "SelectedUnitListFragmen":
                fragment = new SelectedStoresFragment();
                break;
            case "StoreWorkTypeListFragme":
                fragment = new ProjectTypeFragment();
                break;
        }

        if (fragment != null) {
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, "AppFragment").commit();
        }
    }
}
