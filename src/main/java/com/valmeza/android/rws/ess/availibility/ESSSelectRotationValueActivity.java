/*
 * Shows the configured staff rotation codes as a searchable list and returns the integer value of
 * the row the user taps. setupViews copies ConfigParser.getStaffRotaCodes into a TreeMap so rows
 * appear in ascending key order, wraps each entry in a RotationValue and gives the list to
 * RotationAdapter. RotationAdapter keeps the full list in allItems and the shown list in items;
 * its Filter replaces items with the rows whose label matches the search text, and its holders
 * compare each row with selectedValue to place the check mark. Tapping a row sets RESULT_OK with
 * that row's integer under "SEL_ITEM_CODE" and finishes.
 */
package com.valmeza.android.rws.ess.availibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ESSSelectRotationValueActivity extends BaseActivity {

    private final static String logTag = "$" + ESSSelectRotationValueActivity.class.getSimpleName() + "$";

    //data
    private RotationAdapter adapter;
    /**
     * Defaults to 1, so the row whose key is 1 is checked when the caller sends no
     * "AVAIL_ROTATION_VALUE" extra.
     */
    private int selectedValue = 1;

    //views
    private EditText searchField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_rotation_value_selector);

        setupViews();
    }

    private void setupViews() {
        // Any setup exception, including one from copying the configured codes, is logged and the
        // screen stays open in whatever state it reached.
        try {
            TextView title = (TextView) findViewById(R.id.tv_title);
            TextView emptyListView = (TextView) findViewById(R.id.tv_empty);
            searchField = (EditText) findViewById(R.id.et_search);
            ImageButton homeButton = (ImageButton) findViewById(R.id.btn_home);
            ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_cancel_search);
            RecyclerView listView = (RecyclerView) findViewById(R.id.rotations_recycler_view);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.addItemDecoration(new DividerItemDecoration(this, 1));

            //hide search bar
            searchField.setVisibility(View.GONE);

            title.setText(getString(R.string.ess_select_rotation));

            //get selected from intent
            Bundle bundle = getIntent().getExtras();
            // The current value is read before the adapter is built, because bindHolder reads
            // selectedValue when each row is drawn.
            if (bundle != null && bundle.containsKey("AVAIL_ROTATION_VALUE")) {
                selectedValue = bundle.getInt("AVAIL_ROTATION_VALUE");
            }

            //prepare rotation codes and sort them by key
            TreeMap<Integer, String> rotaCodes = new TreeMap<>(ConfigParser.getStaffRotaCodes());

            // Closes the screen without calling setResult, so the caller receives no chosen
            // rotation value.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text sends an empty constraint to the filter, which restores
                    // every row from allItems.
                    searchField.setText("");
                }
            });
            //prepare text watcher for search
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text can change before the adapter exists, for example when there are no
                    // rotation codes.
                    if (s != null && adapter != null) {
                        adapter.getFilter().filter(s.toString());
                    }
                }
            });

            // The search field is shown only when there are codes to search; otherwise the
            // empty-state text replaces the list.
            if (!CollectionUtils.isEmptyMap(rotaCodes)) {
                emptyListView.setVisibility(View.GONE);
                searchField.setVisibility(View.VISIBLE);
                ArrayList<RotationValue> items = new ArrayList<>();
                // The TreeMap yields entries in ascending key order, so keys configured as 3, 1, 2
                // appear as rows 1, 2, 3.
                for (Map.Entry<Integer, String> entry : rotaCodes.entrySet()) {
                    RotationValue item = new RotationValue();
                    item.setValue(entry.getKey()); //ids
                    item.setLabel(entry.getValue()); //labels
                    items.add(item);
                }
                listView.setVisibility(View.VISIBLE);
                adapter = new RotationAdapter(items);
                listView.setAdapter(adapter);
            } else { //list is empty
                searchField.setVisibility(View.GONE);
                emptyListView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyListView.setText(getString(R.string.ess_no_rotation));
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }


    /**
     * items is the list currently shown and allItems a separate copy of the full list that every
     * filter pass starts from, so filtering never loses rows.
     */
    public class RotationAdapter extends RecyclerView.Adapter implements Filterable {
        private List<RotationValue> items;
        private List<RotationValue> allItems;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast relies on every holder having come from createHolder.
            bindHolder((RotationViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        RotationAdapter(List<RotationValue> items) {
            this.items = items;
            this.allItems = new ArrayList<>(items);
        }

        @NonNull
        public RotationViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ess_selected_item, parent, false);
            return new RotationViewHolder(view);
        }

        /**
         * String.valueOf turns a null label into the text "null" rather than throwing.
         */
        public void bindHolder(@NonNull RotationViewHolder holder, int position) {
            try {
                RotationValue item = items.get(position);
                holder.valueView.setText(String.valueOf(item.getLabel()));
                // Each row sets the check explicitly, visible or GONE, because holders are reused
                // for different rows and must not keep a previous row's mark.
                if (selectedValue == item.getValue()) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                EssLog.infoException(logTag, ex);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shown list, so the count drops to the matches while a search is active.
            return items.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    try {
                        List<RotationValue> filteredList = new ArrayList<>(0);
                        // An empty or null constraint returns allItems itself rather than a copy.
                        if (constraint == null || constraint.length() == 0) {
                            filterResults.count = allItems.size();
                            filterResults.values = allItems;
                        } else {
                            String curSearch = constraint.toString();
                            for (RotationValue item : allItems) {
                                // Case-insensitive substring match: typing "ab" keeps the labels
                                // "Tab" and "ABC" and drops "Cab".
                                if (item.getLabel().toLowerCase().contains(curSearch.toLowerCase())) {
                                    filteredList.add(item);
                                }
                            }
                            filterResults.count = filteredList.size();
                            filterResults.values = filteredList;
                        }
                    } catch (Exception ex) {
                        // An exception here is logged and the results are returned as filled so
                        // far.
                        EssLog.infoException(logTag, ex);
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // The cast suits both branches, which build ArrayLists; after an empty
                        // search items refers to allItems itself.
                        items = (ArrayList<RotationValue>) results.values;
                        // When ViewUtils.isEmptyList reports the result empty, items is replaced
                        // by a fresh empty list so getItemCount and bindHolder have a list to
                        // read.
                        if (ViewUtils.isEmptyList(items)) {
                            items = new ArrayList<>(0);
                        }
                        // Redraws the whole list, since rows can be both removed and restored.
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        EssLog.infoException(logTag, ex);
                    }
                }
            };
        }

        //a click on a row returns the selected rotation value
        class RotationViewHolder extends RecyclerView.ViewHolder {

            TextView valueView;
            ImageView checkView;

            public RotationViewHolder(View view) {
                super(view);
                valueView = (TextView) view.findViewById(R.id.TV_associate);
                checkView = (ImageView) view.findViewById(R.id.im_check);
                // Starts hidden; bindHolder decides whether the row shows the check.
                checkView.setVisibility(View.GONE);
                valueView.setGravity(Gravity.LEFT); //left align

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // getAdapterPosition indexes the shown list, so a tap after filtering
                            // returns the filtered row; during a pending layout change it can be
                            // -1, and the resulting exception is logged without closing the
                            // screen.
                            int position = getAdapterPosition();
                            RotationValue item = items.get(position);
                            // transmit selected item back
                            Intent intent = new Intent();
                            // The value is put as an int, so the caller must read "SEL_ITEM_CODE"
                            // as an int.
                            intent.putExtra("SEL_ITEM_CODE", item.getValue());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } catch (Exception ex) {
                            EssLog.infoException(logTag, ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * Pairs a rotation code's integer key with its display label; setupViews fills both fields
     * from the sorted map.
     */
    public class RotationValue {
        private int value;
        private String label;

        public int getValue() {
            return value;
        }

        void setValue(int value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        void setLabel(String label) {
            this.label = label;
        }
    }
}
