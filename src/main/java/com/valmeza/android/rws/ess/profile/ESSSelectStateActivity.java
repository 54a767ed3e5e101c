/*
 * Lists the states passed in by the caller, narrows them by a typed search and returns the one
 * tapped. The full list in states is copied into shownStates, which is the only list StateAdapter
 * reads. On each text change, filter rebuilds shownStates from states and tells the adapter to
 * redraw. A tap reads its row from shownStates, so list positions and the result always refer to
 * the filtered rows. The screen then finishes with RESULT_OK and the chosen code, description and
 * option.
 */
package com.valmeza.android.rws.ess.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.CodeValuePair;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

/**
 * State picker of the contact info form. Gets STATE_LIST (codes and descriptions), STATE_CODE (the
 * code to check) and STATE_OPTION, and returns the picked STATE_CODE and STATE_VALUE with the
 * same STATE_OPTION.
 */
public class ESSSelectStateActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Tag for exceptions logged from onCreate.
     */
    private static final String LOG_TAG = "$" + ESSSelectStateActivity.class.getSimpleName() + "$";
    /**
     * Every state received; filled once in onCreate and only read afterwards.
     */
    private final List<CodeValuePair> states = new ArrayList<CodeValuePair>();
    /**
     * The rows currently shown; the adapter's count, its items and tap positions all index this
     * list.
     */
    private final List<CodeValuePair> shownStates = new ArrayList<CodeValuePair>();
    /**
     * Compared with each row's name to decide which row shows the check mark. It stays empty when
     * no STATE_CODE came in, so then no row is checked.
     */
    private String selectedCode = "";
    /**
     * Received as STATE_OPTION, defaulting to 0, and returned unchanged with the result.
     */
    private int option;
    /**
     * Created in onCreate before the search listener is added, so filter always has an adapter to
     * notify.
     */
    private StateAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the language selector layout; its list view lv_language holds the states.
        setContentView(R.layout.ess_language_selector_activity);
        try {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // The cast is unchecked because getSerializable returns a plain Serializable. A
                // null value under STATE_LIST makes addAll throw, which the catch below logs.
                if (args.containsKey("STATE_LIST"))
                    states.addAll((ArrayList<CodeValuePair>) args.getSerializable("STATE_LIST"));
                if (args.getString("STATE_CODE") != null)
                    selectedCode = args.getString("STATE_CODE");
                option = args.getInt("STATE_OPTION", 0);
            }
            // Starts with every state shown, matching an empty search box.
            shownStates.addAll(states);

            ((TextView) findViewById(R.id.tv_title)).setText(R.string.ess_select_state);
            ListView stateList = (ListView) findViewById(R.id.lv_language);
            // The ListView shows tv_empty whenever the adapter's count is 0, which includes a
            // search that matches nothing.
            stateList.setEmptyView(findViewById(R.id.tv_empty));
            stateList.setOnItemClickListener(this);
            adapter = new StateAdapter(this);
            stateList.setAdapter(adapter);

            ((ImageButton) findViewById(R.id.btn_home)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Rebuilds shownStates from the full list by a case-insensitive substring match on the
     * description, not the code. For example, "ne" keeps "Maine" and "New York". An empty string
     * keeps every state, since every string contains it.
     */
    private void filter(String text) {
        shownStates.clear();
        for (CodeValuePair state : states) {
            if (state.getValue().toLowerCase().contains(text.toLowerCase()))
                shownStates.add(state);
        }
        // Without this call the ListView would keep drawing the old rows and count.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos indexes the filtered list, so the row is read from shownStates, not from states.
        CodeValuePair state = shownStates.get(pos);
        Intent intent = new Intent();
        // The pair's name is the code that is compared against selectedCode, and its value is the
        // description shown in the row.
        intent.putExtra("STATE_CODE", state.getName());
        intent.putExtra("STATE_VALUE", state.getValue());
        intent.putExtra("STATE_OPTION", option);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class StateAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        StateAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shownStates.size();
        }

        @Override
        public Object getItem(int position) {
            return shownStates.get(position);
        }

        /**
         * Ids are positions in the filtered list, so the same state can get a different id after a
         * search.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in. Text and check
            // state are set every time, so nothing carries over from an earlier row.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.ess_language_selector_item, parent, false);
            // The check icon is hidden with INVISIBLE rather than GONE, so it keeps its space and
            // rows stay aligned.
            CodeValuePair state = shownStates.get(position);
            ((TextView) convertView.findViewById(R.id.TV_text)).setText(state.getValue());
            ((ImageView) convertView.findViewById(R.id.im_check)).setVisibility(
                    selectedCode.equals(state.getName()) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
