/*
 * Pager page that lists store attributes. newInstance stores the list in the arguments.
 * onCreateView builds a vertical RecyclerView with dividers, reads the list back from the
 * arguments and attaches a new StoreAttrAdapter to it.
 */
package com.valmeza.android.storepulse.project.pulse.yourstore;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.yourstore.StoreAttrModel;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;

import java.util.ArrayList;

public class YourStoreFragment extends ProgressPagerFragment {

    private RecyclerView recyclerView;
    private ArrayList<StoreAttrModel> attrs;
    private StoreAttrAdapter adapter;

    public static YourStoreFragment newInstance(final String message, ArrayList<StoreAttrModel> attrs) {
        Bundle bundle = new Bundle();
        YourStoreFragment fragmentModel = new YourStoreFragment();
        // The list travels as Parcelables in the arguments, so it is restored with the fragment.
        bundle.putParcelableArrayList("your_store_attr_list", attrs);
        fragmentModel.setArguments(bundle);
        fragmentModel.setMessage(message);
        return fragmentModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_your_store, container, false);
        rootView = createPagerView(inflater, container, rootView);

        recyclerView = rootView.findViewById(R.id.attr_recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        // Valid because the adapter's list is not changed after setup.
        recyclerView.setHasFixedSize(true);

        getActivity().onUserInteraction();

        final Bundle bundle = getArguments();
        // attrs is read only when arguments exist.
        if (bundle != null) {
            attrs = bundle
                    .getParcelableArrayList(getString(R.string.mwconfig_your_store_attr_list));
        }

        setupAdapter();

        return rootView;
    }

    /**
     * Runs on every onCreateView, so a recreated view gets a new adapter over the same list.
     */
    private void setupAdapter(){
        adapter = new StoreAttrAdapter(attrs);
        recyclerView.setAdapter(adapter);
    }
}
