package com.valmeza.android.storepulse.project.walk.ui.setup.adapter;

import android.content.Context;

import com.valmeza.android.storepulse.project.entity.Department;
import com.valmeza.android.storepulse.project.ui.adapter.FormMenuAdapter;

import java.util.ArrayList;

/**
 * The department list of the store walk setup: the department rows of FormMenuAdapter.
 */
public abstract class DepartmentAdapter extends FormMenuAdapter {

    public DepartmentAdapter(Context context, ArrayList<Department> items) {
        super(context, items);
    }
}
