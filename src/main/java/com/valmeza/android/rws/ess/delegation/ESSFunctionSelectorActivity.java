/*
 * Lists the functions configured in AppState.functionSettings and returns the one the user taps to
 * the calling activity. onCreate does all the work: it finds the views, wires the home button and
 * a search box that filters the adapter, then builds one Associate row per function map entry.
 * Tapping a row sets SEL_ITEM and SEL_ITEM_CODE on a RESULT_OK intent and finishes.
 */
package com.valmeza.android.rws.ess.delegation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.availibility.adapter.FilterableItemAdapter;
import com.valmeza.android.rws.ess.availibility.adapter.FilterableItemAdapter.SelectionListener;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.Associate;
import com.valmeza.android.rws.ess.model.ConfigEntry;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ESSFunctionSelectorActivity extends BaseActivity {

	private static final String logTag = "$"+ESSFunctionSelectorActivity.class.getSimpleName()+"$";
	private EditText searchView;
	private FilterableItemAdapter adapter;
	/**
	 * Never changed here, so the clear branch below fires only for a row whose code is the empty
	 * string.
	 */
	private String selectedCode ="";

	@Override
	public void onCreate(Bundle safedInstanceState) {
		super.onCreate(safedInstanceState);
		setContentView(R.layout.ess_activity_reason_selector);
		try{

			TextView titleView = (TextView) findViewById (R.id.tv_title);
			TextView 			emptyView = (TextView) findViewById (R.id.tv_empty);
			searchView = (EditText) findViewById (R.id.et_search);
			ImageButton homeButton = (ImageButton) findViewById (R.id.btn_home);
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reasons_recycler_view);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.addItemDecoration(new DividerItemDecoration(this,1));
			// Search stays hidden unless the function map has entries.
			searchView.setVisibility(View.GONE);
			titleView.setText(getString(R.string.ess_select_function));

			homeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back handling runs first; finish then makes sure the activity closes even if
					// that handling did not.
					onBackPressed();
					finish();
				}
			});

			searchView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Filtering needs an adapter, which exists only when the function map is
					// non-empty.
					if(searchView.getText().toString()!=null && adapter !=null)
						adapter.getFilter().filter(s.toString());
				}
			});
			// Reads the shared function settings directly; a null functionSettings throws and is
			// logged by the catch below.
			HashMap<String,ConfigEntry> data = AppState.functionSettings.getFunctionMap();
			if(!(data==null || data.size()<=0)){
				emptyView.setVisibility(View.GONE);
				searchView.setVisibility(View.VISIBLE);
				ArrayList<Associate> associates = new ArrayList<Associate>();
				// HashMap iteration order is unspecified, so the rows may not follow any
				// particular order.
				for (Map.Entry<String, ConfigEntry> entry : data.entrySet())
				{
					Associate values = new Associate();
					values.setCode(entry.getKey());
					// The map key becomes the returned code and the ConfigEntry's value becomes
					// the shown and returned description.
					values.setDescription(entry.getValue().getValue());
					associates.add(values);
				}

				recyclerView.setVisibility(View.VISIBLE);
				adapter = new FilterableItemAdapter(associates,selectedCode,ESSFunctionSelectorActivity.this, new SelectionListener(){

					@Override
					public void onItemSelected(Associate associate) {
						Intent intent = new Intent();
						// Choosing the already-selected code returns empty strings so the caller
						// can clear its field.
						if(selectedCode.equals(associate.getCode())){
							intent.putExtra("SEL_ITEM","");
							intent.putExtra("SEL_ITEM_CODE","");
						}
						else{
							intent.putExtra("SEL_ITEM",associate.getDescription());
							intent.putExtra("SEL_ITEM_CODE",associate.getCode());
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				recyclerView.setAdapter(adapter);
			}else{
				searchView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				emptyView.setText(getString(R.string.ess_no_reason));
			}
		}catch(Exception e){
			// Any setup error is only logged, which can leave the screen partly populated.
			EssLog.infoException(logTag, e);
		}
	}

}
