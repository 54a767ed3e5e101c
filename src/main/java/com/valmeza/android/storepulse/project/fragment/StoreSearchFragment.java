/*
 * Lets the user select stores by typing comma-separated distribution ids and pressing confirm.
 * onClick matches each id exactly against AddTaskActivity.storeList and selects matched stores
 * through StoreSelectionActivity. It lists unmatched ids in a notice that hides after three
 * seconds, then notifies the host through ActionCallback. The store list is read once in
 * onCreateView, so onClick depends on that having run.
 */
package com.valmeza.android.storepulse.project.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.StoreSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.addtask.callback.ActionCallback;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StoreSearchFragment extends ProgressPagerFragment implements View.OnClickListener {
    private AppCompatButton confirmButton;
    private EditText searchEdit;
    private TextView notExistView;
    ArrayList<OrgLevel> stores;
    /**
     * Shared static set from AddTaskActivity, read here only to skip stores that are already
     * selected.
     */
    private HashSet<OrgLevel> selectedStores = AddTaskActivity.selectedUnits;

    public static StoreSearchFragment newInstance(String message) {
        StoreSearchFragment fragment = new StoreSearchFragment();
        Bundle args = new Bundle();
        fragment.setMessage(message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewPad = inflater.inflate(R.layout.fragment_store_serach, container, false);
        View view = createPagerView(inflater, container, viewPad);
        stores = AddTaskActivity.storeList;

        confirmButton = view.findViewById(R.id.confirm_apply);
        searchEdit = view.findViewById(R.id.serach_text_edit);
        notExistView = view.findViewById(R.id.store_not_exist_tv);
        confirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the input is processed.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);

        String storeFilters = searchEdit.getText().toString();
        // A set, so an id typed more than once is reported once, in no fixed order.
        Set<String> nonExistStores = new HashSet<>();
        if (!StorePulseUtils.isEmptyString(storeFilters)) {
            // Example: "S1, S2 ,X9" splits into "S1", " S2 " and "X9", and trimming gives "S1",
            // "S2" and "X9". If only S1 and S2 exist, both are selected and X9 is reported.
            String[] filterArray = storeFilters.split(",");
            for (String filter : filterArray) {
                 filter = filter.trim();
                 boolean exist = false;
                 for (OrgLevel store : stores) {
                     // Exact, case-sensitive id comparison, and the search stops at the first
                     // matching store.
                     if (store.getDistributionId().equals(filter)) {
                         exist = true;
                         // Stores already in the shared set are left untouched, so entering a
                         // selected id again does not toggle it off.
                         if (!selectedStores.contains(store)) {
                             StoreSelectionActivity.setStoreSelected(store, true);
                             StoreSelectionActivity.updateParentSelection(store, true);
                         }
                         break;
                     }
                 }
                 if (!exist) {
                     nonExistStores.add(filter);
                 }
            }
            // The input is cleared after every non-empty submission, whether or not all ids
            // matched.
            searchEdit.getText().clear();
            if (!nonExistStores.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                Iterator<String> iterator = nonExistStores.iterator();
                while (iterator.hasNext()) {
                    builder.append(iterator.next());
                    if (iterator.hasNext()) {
                        builder.append(",");
                    }
                }
                if (builder.length() != 0) {
                    notExistView.setVisibility(View.VISIBLE);
                    notExistView.setText(String.format("%s: %s", getString(R.string.ART_INVALID_STORES), builder.toString()));
                    // The notice hides itself 3000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notExistView.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
            // The host is notified after any non-empty submission, even when no id matched.
            if (context instanceof ActionCallback)
                ((ActionCallback) context).execute();
        } else {
            // When StorePulseUtils.isEmptyString reports the input empty, a mandatory-field error
            // is shown, and nothing is selected or notified.
            searchEdit.setError(getString(R.string.FIELD_MANDATORY));
        }
    }
}
