/*
 * Shows a dialog listing SelectItem values in a RecyclerView, with a title and preselected values,
 * and reports chosen values back with a request code. newInstance packs the title, request code
 * and both lists into the fragment's arguments, and onCreateDialog unpacks them into a
 * GroupTypeAdapter. A selection change notifies the listener and dismisses the dialog. The
 * listener is a plain field set after creation.
 */
package com.valmeza.android.components.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.grouptype.GroupTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ValueSelectionDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private List<SelectItem> entities;
    private AlertDialog dialog;
    private TextView titleView;
    private List<SelectItem> selectedEntities;
    /**
     * Not kept in the arguments, so a fragment re-created by the system has no listener until
     * setOnValueSelectedListener is called again, and a selection then only dismisses.
     */
    private OnValueSelectedListener listener;

    public interface OnValueSelectedListener {
        void onValueSelected(int requestCode, List<SelectItem> selectedEntities);
    }

    /**
     * The framework uses this empty constructor when re-creating the fragment, so state must
     * travel in the arguments.
     */
    public ValueSelectionDialogFragment() {
    }

    public static ValueSelectionDialogFragment newInstance
            (String title, int requestCode,
             List<SelectItem> apiEntityList,
             List<SelectItem> selectedapiEntityList) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putInt("requestCode", requestCode);
        // Both lists are copied into ArrayLists so they can be stored as Serializable; the items
        // themselves must be serializable when the arguments are saved.
        args.putSerializable("ENTITY_LIST", new ArrayList<Object>(apiEntityList));
        args.putSerializable("SELECTED_ENTITY_LIST", new ArrayList<Object>(selectedapiEntityList));
        ValueSelectionDialogFragment fragment = new ValueSelectionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ValueSelectionDialogFragment setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.value_selection_dialog, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.entityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
        dialog = new AlertDialog.Builder(getActivity()).setView(view)
                .setPositiveButton("", null)
                .setNegativeButton("", null)
                .create();
        // Arguments must have been set, as newInstance does; a missing list key leaves that list
        // null when it is handed to the adapter.
        Bundle args = getArguments();
        if (args.containsKey("ENTITY_LIST")) {
            entities = (List<SelectItem>) args.getSerializable("ENTITY_LIST");
        }
        if (args.containsKey("SELECTED_ENTITY_LIST")) {
            selectedEntities = (List<SelectItem>) args.getSerializable("SELECTED_ENTITY_LIST");
        }
        if (args.containsKey("TITLE")) {
            String title = args.getString("TITLE");
            // A null or empty title both display as an empty string.
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        }
        GroupTypeAdapter adapter = new GroupTypeAdapter(true,entities,selectedEntities) {
            @Override
            public void onSelectionChanged(List<SelectItem> selectedEntities) {
                super.onSelectionChanged(selectedEntities);
                if (listener != null) {
                    int requestCode = getArguments().getInt("requestCode");
                    listener.onValueSelected(requestCode,selectedEntities);
                }
                dialog.dismiss();
            }
        };
        recyclerView.setAdapter(adapter);
        return dialog;
    }

}
