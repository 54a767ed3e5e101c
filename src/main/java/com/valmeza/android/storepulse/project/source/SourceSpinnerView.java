/*
 * Fills a spinner with the calendar sources the user's permissions allow and reports each pick to
 * a SourceListener. The constructor finds the spinner and its surrounding layout inside the given
 * view. init must run before the spinner has entries or listeners: it builds the list, preselects
 * the saved source and attaches the listeners. show and hide toggle the whole source view.
 */
package com.valmeza.android.storepulse.project.source;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.project.adapters2.SourceAdapter;
import com.valmeza.android.storepulse.project.filter.listeners.SourceListener;
import com.valmeza.android.storepulse.project.items.SourceInfo;

import java.util.ArrayList;

public class SourceSpinnerView {

    private final Context context;
    private View sourceView;
    private Spinner spinner;
    private LinearLayout layout;

    private SourceListener listener;

    private ArrayList<SourceInfo> sourceItems;

    /**
     * A null sourceView throws at once; a null listener is allowed and checked on each selection.
     */
    public SourceSpinnerView(Context context, View sourceView, SourceListener listener) {
        if(sourceView == null) {
            throw new IllegalStateException("Please pass Source layout in Constructor");
        }

        this.sourceView = sourceView;
        this.context = context;
        this.listener = listener;
        spinner = (Spinner)sourceView.findViewById(R.id.sourceSpinner);
        layout = (LinearLayout)sourceView.findViewById(R.id.sourceLayout);
    }

    /**
     * With both permissions the list is Store projects, My projects, Store walk; with only the
     * walk calendar it is My projects, Store walk; with neither it holds only My projects. My
     * projects is therefore present in every case.
     */
    private void buildSourceList() {
        sourceItems = new ArrayList<SourceInfo>();

        if(PermissionStore.getInstance().hasStoreProjects() || PermissionStore.getInstance().hasStoreWalkCal()) {
            if(PermissionStore.getInstance().hasStoreProjects()) {
                sourceItems.add(SourceInfo.fromName(context.getString(R.string.STORE_PROJECTS)));
            }
            
            sourceItems.add(SourceInfo.create(context.getString(R.string.MY_PROJECTS), context.getString(R.string.mwconfig_PERM_CALENDAR)));
            
            if(PermissionStore.getInstance().hasStoreWalkCal()) {
                sourceItems.add(SourceInfo.create(context.getString(R.string.STORE_WALK), context.getString(R.string.mwconfig_PERM_STORE_WALK_CAL)));
            }
        } else {
            sourceItems.add(SourceInfo.create(context.getString(R.string.MY_PROJECTS), context.getString(R.string.mwconfig_PERM_CALENDAR)));
        }
    }

    public void init() {
        buildSourceList();

        // Relies on SourceInfo equality; -1 when the saved source is not in the list, and the
        // spinner then keeps its default first entry.
        int preSelectIndex = sourceItems.indexOf(SourceInfo.loadCurrent());

        SourceAdapter adapter = new SourceAdapter(context, sourceItems);
        spinner.setAdapter(adapter);

        if (preSelectIndex != -1) {
            spinner.setSelection(preSelectIndex, true);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The selection listener is attached in a posted runnable, after the initial selection above
        spinner.post(new Runnable() {
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes sourceItems directly, which matches the spinner
                        // because the adapter was built from the same list.
                        SourceInfo source = sourceItems.get(position);
                        if(listener != null) {
                            listener.onSourceSelected(source);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // Makes a tap anywhere on the surrounding layout open the spinner's dropdown, not only a
        // tap on the spinner itself.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
    }

    public void show() {
        sourceView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        sourceView.setVisibility(View.GONE);
    }
}
