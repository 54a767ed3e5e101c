/*
 * Tag-picking screen that edits a chip-style text field. All known tags are read from the
 * preference object stored under "103" and shown in a list. Tapping a tag adds its name as a chip,
 * and any description passed in is turned into chips on the first resume. The send menu item
 * returns the field's full text under "description", while back returns RESULT_CANCELED.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.views.ChipEditText;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.adapter2.AddTagAdapter;
import com.valmeza.android.storepulse.project.entity.ResourceTag;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddTagActivity extends LogoutActivity {

	HashMap<String, ResourceTag> tagsMap;
	int tagIndex=0;
	private ChipEditText taskNameInput;
	RecyclerView tagsList;
	private String description;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setLayoutWithToolbar(R.layout.add_tags,StorePulseUtils.isTablet(this));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		Intent intent = getIntent();
		setTitleText(getString(R.string.ADD_TAGS));
		description = intent.getStringExtra("description");
		taskNameInput = (ChipEditText) findViewById(R.id.etTaskName);

		tagsList = (RecyclerView) findViewById(R.id.add_tagsRV);
		// The stored value is read as a map keyed by string and only its values are listed, so the
		// list order follows the HashMap's iteration order.
		tagsMap = (HashMap<String, ResourceTag>) AppPreferences.getInstance().getObject("103", new TypeToken<HashMap<String, ResourceTag>>() {
		}.getType());
		tagsList.setLayoutManager(new LinearLayoutManager(this));
		tagsList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
		ArrayList<ResourceTag> tags = new ArrayList<>(tagsMap.values());
		AddTagAdapter tagAdapter = new AddTagAdapter(this, tags, new TagSelectListener() {
			@Override
			public void onTagSelected(ResourceTag tag) {
				taskNameInput.setChips(tag.getTagName());
			}
		});
		tagsList.setAdapter(tagAdapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_tag, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Send returns the field text, including any chips from the passed description, so the
		// caller gets the whole edited string back.
		if (id == R.id.action_send) {
			Intent intent = new Intent();
			intent.putExtra("description", taskNameInput.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Nullable
	@Override
	public void onBackPressed() {
		// Back reports cancellation with no data, in contrast to the send action.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The passed description is put into the chips once, on the first resume.
		if(!StorePulseUtils.isEmptyString(description)){
			taskNameInput.setChipContent(description,description.length());
			description = null;
		}
	}

	/**
	 * Callback handed to `AddTagAdapter` so a tapped row can reach this activity's chip field.
	 */
	public interface TagSelectListener
	{
		void onTagSelected(ResourceTag tagResource);
	}
}
