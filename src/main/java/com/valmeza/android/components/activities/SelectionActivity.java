/*
 * Shows a searchable list of SelectItem entries and returns the chosen ones as
 * "SELECTED_ENTITY_LIST". Each query change rebuilds the adapter over the matching entries and
 * passes in the current selection, so picks survive filtering. In single mode any selection change
 * returns at once. Otherwise the tick button returns.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.components.views.InlineSearchView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.project.grouptype.GroupTypeAdapter;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectionActivity extends BaseActivity implements View.OnClickListener, InlineSearchView.TextListener {
	InlineSearchView searchView;
	RecyclerView entityList;
	/**
	 * entities is read on every filter and must be supplied as "ENTITY_LIST". selectedEntities may
	 * stay null until the adapter reports a selection.
	 */
	List<SelectItem> entities, selectedEntities;
	private boolean singleMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutWithToolbar(R.layout.activity_selection, StorePulseUtils.isTablet(this));
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		searchView = (InlineSearchView) findViewById(R.id.searchView);
		searchView.setTextListener(this);
		entityList = (RecyclerView)findViewById(R.id.entityList);
		entityList.setLayoutManager(new LinearLayoutManager(this));
		entityList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
		Bundle intentBundle = getIntent().getExtras();
		if(intentBundle != null){
			if(intentBundle.containsKey("ENTITY_LIST")){
				entities = (List<SelectItem>) intentBundle.getSerializable("ENTITY_LIST");
			}
			if(intentBundle.containsKey("SELECTED_ENTITY_LIST")){
				selectedEntities = (List<SelectItem>) intentBundle.getSerializable("SELECTED_ENTITY_LIST");
			}
            if(intentBundle.containsKey("SINGLE_MODE")){
                singleMode = intentBundle.getBoolean("SINGLE_MODE", false);
            }
			if(intentBundle.containsKey("TITLE")){
				String title = intentBundle.getString("TITLE");
				setTitleText(TextUtils.isEmpty(title)?"":title);
			}
		}
        // Only multi-select mode gets the tick button; single mode returns on the first pick.
        if(!singleMode) {
            ImageButton btnDone = (ImageButton) findViewById(R.id.ibUtilityBtn3);
            btnDone.setImageResource(R.drawable.ic_tick);
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(this);
        }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints each menu icon with the theme's header text color.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            int headerTextColor = StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR");
            drawable.setColorFilter(headerTextColor, PorterDuff.Mode.SRC_IN);
        }
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate so the first list shows every entity, including any "SELECT_ALL"
		// item.
		filterEntities("");
	}

	private void filterEntities(String filter){
		List<SelectItem> filteredEntities = new ArrayList<>();
		if(TextUtils.isEmpty(filter)) filteredEntities.addAll(entities);
		else{
			for(int i = 0; i < entities.size(); i++){
				SelectItem item = entities.get(i);
				// Case-insensitive substring match that drops the "SELECT_ALL" entry whenever a
				// filter is typed. For example, "ab" matches "Cable".
				if(item.getName().toLowerCase().contains(filter.toLowerCase()) && !"SELECT_ALL".equals(item.getValue()))filteredEntities.add(item);
			}
		}
		GroupTypeAdapter adapter = new GroupTypeAdapter(singleMode, filteredEntities, selectedEntities) {
			@Override
			public void onSelectionChanged(List<SelectItem> selected) {
				super.onSelectionChanged(selected);
				// Keeps the adapter's latest selection so the next filter or a return uses it.
				selectedEntities = selected;
                if(singleMode) {
					returnSelection();
				}
                else entityList.getAdapter().notifyDataSetChanged();
			}
		};
		entityList.setAdapter(adapter);
	}

	private void returnSelection(){
		Intent result = new Intent();
        // A null selection returns RESULT_CANCELED with a null extra; otherwise it returns
        // RESULT_OK with a copy of the list.
        result.putExtra("SELECTED_ENTITY_LIST", selectedEntities!= null?new ArrayList<SelectItem>(selectedEntities): null);
        setResult(selectedEntities != null ? RESULT_OK : RESULT_CANCELED, result);
        finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ibUtilityBtn3 :
                returnSelection();
				break;
		}
	}

	@Override
	public void onQueryChanged(String text) {
		filterEntities(text);
	}
}
