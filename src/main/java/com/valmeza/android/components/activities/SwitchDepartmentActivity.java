/*
 * Lists the departments passed in the launching intent's "userDepartments" extra as a vertical
 * list with dividers, using DepartmentListAdapter. setLayoutWithToolbar gets a flag saying whether
 * the device is a tablet. Without that extra no adapter is set, so the list stays empty.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.access.Department;
import com.valmeza.android.storepulse.project.department.DepartmentListAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class SwitchDepartmentActivity extends LogoutActivity {
    public static final String TAG = "SwitchDepartmentActivity";
    ArrayList<Department> userDepartments;
    RecyclerView recyclerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.fragment_department_hierarchy,StorePulseUtils.isTablet(this));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitleText(getString(R.string.SWITCH_DEPARTMENT));
        recyclerView = (RecyclerView)findViewById(R.id.listContainer);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this,R.drawable.bg_diver));
        Intent intent = getIntent();
        if (intent.hasExtra("userDepartments")){
            // The unchecked cast needs the extra to be a serialized ArrayList of Department; any
            // other Serializable fails here with a ClassCastException.
            userDepartments = (ArrayList<Department>) intent.getSerializableExtra("userDepartments");
            DepartmentListAdapter departmentListAdapter = new DepartmentListAdapter(this,userDepartments);
            recyclerView.setAdapter(departmentListAdapter);
        }

    }
}
