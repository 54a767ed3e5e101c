/*
 * Shows a searchable list of SelectItem entries and returns the user's pick to the activity that
 * started it. The list comes from one of two intent extras: "INTENT_DATA" is bound to a
 * CreatorAdapter, which supports single or multi selection, and "USER_RSP_DATA" is bound to a
 * CreatorAdapter2, which supports only a single pick. The selection is kept in a HashSet that is
 * seeded from "SEL_ASSIGN_PAIR" and saved and restored across recreation. It is handed to the
 * adapter each time the list is rebuilt in onResume. Every exit path goes through
 * finishWithResult. A pick returns RESULT_OK with the item or list under "INTENT_DATA", and any
 * other exit returns RESULT_CANCELED.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.valmeza.android.components.views.CustomButton;
import com.valmeza.android.components.views.CustomEditText;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.adapter.CreatorAdapter;
import com.valmeza.android.storepulse.project.adapter.CreatorAdapter2;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Picker screen that returns either one item or a list of items, depending on the extras it was
 * started with.
 */
public class RSPDptProfSelectionActivity extends LogoutActivity {

    private ArrayList<SelectItem> items;
    private ArrayList<SelectItem> userItems;

    private boolean multiMode;
    private boolean multiAssign;
    /**
     * Working selection for the CreatorAdapter path; it survives recreation through the saved
     * instance state and is re-applied on every loadItems.
     */
    private HashSet<SelectItem> selectedItems = new HashSet<SelectItem>(0);

    private CreatorAdapter adapter;
    private CreatorAdapter2 userAdapter;


    private ImageButton backButton;
    private ListView listView;

    private CustomButton clearButton;
    private CustomEditText searchEdit;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Nothing is stored when the selection is empty, so after recreation the items seeded from
        // the intent remain in place.
        if (adapter != null && !StorePulseUtils.isEmptySet(adapter.getSelected())) {
            bundle.putSerializable("mNameValuePairList", adapter.getSelected());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // This runs after onCreate, so a saved selection replaces whatever onCreate seeded from
        // "SEL_ASSIGN_PAIR".
        Serializable selectedSerializable = bundle.getSerializable("mNameValuePairList");

        if (selectedSerializable != null) {
            selectedItems.clear();
            selectedItems.addAll((HashSet<SelectItem>) selectedSerializable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutWithToolbar(R.layout.activity_dept_selection, StorePulseUtils.isTablet(this));

        hideKeyboard();
        Bundle bundle = getIntent().getExtras();

        listView = (ListView) findViewById(R.id.dataListView);

        if (bundle != null) {
            CustomTextView _header = (CustomTextView) findViewById(R.id.header);
            _header.setText(bundle.getString("TITLE"));

            multiAssign = bundle.getBoolean("MULTI_ASSIGN", false);
            // Multi mode depends only on whether the key is present, not on its value. For
            // example, MULTI_ASSIGN=false still sets multiMode, so a single tap returns a
            // one-element list instead of a bare item.
            multiMode = bundle.containsKey("MULTI_ASSIGN");

            if (bundle.containsKey("SEL_ASSIGN_PAIR") && bundle.getSerializable("SEL_ASSIGN_PAIR") != null) {
                // Seeds the selection only while it is empty, so existing choices are not merged
                // with the caller's preselection.
                if (StorePulseUtils.isEmptySet(selectedItems)) {
                    //irrespective if it is a single or multi assignment
                    selectedItems.addAll((ArrayList<SelectItem>) bundle.getSerializable("SEL_ASSIGN_PAIR"));
                }
            }
        }


        searchEdit = (CustomEditText) findViewById(R.id.et_search_id);
        searchEdit.addTextChangedListener(searchWatcher);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        backButton = (ImageButton) findViewById(R.id.ib_back_navigation);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On tablets the back button shows a delete icon instead of an arrow, but it behaves the
        // same way.
        if (StorePulseUtils.isTablet(this)) {
            backButton.setImageResource(R.drawable.ic_action_delete);
        } else
            backButton.setImageResource(R.drawable.back_arrow3);

        findViewById(R.id.tvDone).setOnClickListener(doneClickListener);

        clearButton = (CustomButton) findViewById(R.id.btn_search_id);
        clearButton.setOnClickListener(clearClickListener);

        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt from the intent each time the activity resumes, so the list
        // always reflects the extras and the current selectedItems.
        loadItems();
    }

    private void loadItems() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "INTENT_DATA" takes precedence; "USER_RSP_DATA" is read only when the first key is
            // absent.
            if (bundle.containsKey("INTENT_DATA")) {
                items = (ArrayList<SelectItem>) bundle.getSerializable("INTENT_DATA");

                adapter = new CreatorAdapter(this, items);

                adapter.setSelected(selectedItems);

                listView.setAdapter(adapter);
            } else if (bundle.containsKey("USER_RSP_DATA")) {
                userItems = (ArrayList<SelectItem>) bundle.getSerializable("USER_RSP_DATA");

                if (!StorePulseUtils.isEmptyList(userItems)) {
                    userAdapter = new CreatorAdapter2(userItems, this);
                } else {
                    // An empty or null user list still gets an adapter, so the search filter and
                    // item clicks keep working against an empty list.
                    userAdapter = new CreatorAdapter2(new ArrayList<SelectItem>(0), this);
                }

                listView.setAdapter(userAdapter);
            }

            // The header is set again here because loadItems runs on every resume.
            CustomTextView _header = (CustomTextView) findViewById(R.id.header);
            _header.setText(bundle.getString("TITLE"));
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter type decides the behaviour. CreatorAdapter honours the multi-mode flags,
            // while CreatorAdapter2 always finishes on the first tap.
            if (parent.getAdapter() instanceof CreatorAdapter) {
                SelectItem _item = (SelectItem) parent.getAdapter().getItem(position);
                if (multiMode) {
                    // With multiAssign set, a tap toggles membership in the adapter's selected set
                    // and redraws the list instead of finishing; the result is returned by Done.
                    if (multiAssign) {
                        if (adapter.getSelected().contains(_item)) {
                            adapter.getSelected().remove(_item);
                        } else {
                            adapter.getSelected().add(_item);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ArrayList<SelectItem> _list = new ArrayList<>(0);
                        _list.add(_item);

                        finishWithResult(_list);
                    }
                } else finishWithResult(_item);

            } else if (parent.getAdapter() instanceof CreatorAdapter2) {
                SelectItem _item = (SelectItem) parent.getAdapter().getItem(position);
                finishWithResult(_item);
            }
        }
    };

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (multiMode) {
                // Copies the adapter's selected set into an ArrayList, because finishWithResult
                // only puts a list extra for an ArrayList. Outside multi mode, Done cancels.
                finishWithResult(new ArrayList<SelectItem>(adapter.getSelected()));
            } else {
                finishWithResult(null);
            }
        }
    };

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchEdit.setText("");
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while there is search text.
            if (editable.toString().length() > 0)
                clearButton.setVisibility(View.VISIBLE);
            else clearButton.setVisibility(View.GONE);

            // Filters whichever adapter is bound, checking CreatorAdapter first.
            if (adapter != null) {
                adapter.getFilter().filter(editable.toString());
            } else if (userAdapter != null) {
                userAdapter.getFilter().filter(editable.toString());
            }
        }
    };

    @Override
    public void finish() {
        // Any plain finish() call, from this class or elsewhere, ends as a cancellation.
        finishWithResult(null);
    }

    @Override
    @Nullable
    public void onBackPressed() {
        finishWithResult(null);
    }


    /**
     * Calls super.finish() directly, because this class's finish() calls back into this method and
     * would otherwise recurse. A non-null selection that is neither a SelectItem nor an ArrayList
     * still yields RESULT_OK, but with no data.
     */
    private void finishWithResult(Object selection) {
        if (selection == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();

            if (selection instanceof SelectItem) {
                intent.putExtra("INTENT_DATA", (SelectItem) selection);
            } else if (selection instanceof ArrayList) {
                intent.putExtra("INTENT_DATA", (ArrayList<SelectItem>) selection);
            }

            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
