/*
 * A searchable list screen: the launching Intent's extras pick one source list, and each edit of
 * the search field filters that list and shows the matches in a RecyclerView. onCreate sets at
 * most one of the list fields, from either the extras bundle or AppPreferences, and initViews
 * registers a TextWatcher whose afterTextChanged takes the first filled field in a fixed order,
 * keeps the items whose text contains the query ignoring case, and installs a new adapter. Tapping
 * a result either opens another activity (forms, walks, menus, feeds) or hands the item back with
 * setResult and closes (walk types, stores, profiles, departments, users, permits, exec levels).
 * Closing always runs through onBackPressed, which hides the keyboard and finishes 200 ms later.
 * The watcher must be registered before onCreate changes the text, because that change is what
 * fills the list the first time.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.project.modules.ModuleSubMenu;
import com.valmeza.android.storepulse.project.modules.SuperMenu;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.storepulse.project.adapter2.FormListAdapter;
import com.valmeza.android.storepulse.project.entity.Department;
import com.valmeza.android.storepulse.project.entity.DepartmentProfile;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.form.menu.FormMenuAdapter;
import com.valmeza.android.storepulse.project.walk.ui.setup.adapter.DepartmentAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.ItemMenuAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.OptionMenuAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.ProfileMenuAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.StringMenuAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.TitleAdapter;
import com.valmeza.android.storepulse.project.walk.ui.setup.adapter.WalkTypeAdapter;
import com.valmeza.android.storepulse.project.walk.DistributionItem;
import com.valmeza.android.storepulse.project.walk.PermitItem;
import com.valmeza.android.storepulse.project.walk.UserInfo;
import com.valmeza.android.storepulse.project.walk.ui.setup.model.WalkType;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick handles both the back and the clear buttons set
 * up in initViews.
 */
public class SearchActivity extends LogoutActivity implements View.OnClickListener {

	private AutoCompleteTextView searchEditText;
	private ImageView backButton,clearButton;
	private RecyclerView resultList;
	/**
	 * The list fields below are in the same order the text watcher checks them; onCreate fills at
	 * most one of them per launch, so the others stay null and their watcher branches are skipped.
	 */
	ArrayList<FormModel> forms;
	ArrayList<WalkModel> walkSummaries;

	ArrayList<SuperMenu>menus;
	ArrayList<PulseFeed>feeds;

	ArrayList<WalkType> walkTypes;
	ArrayList<DistributionItem>stores;
	ArrayList<DepartmentProfile>profiles;
	ArrayList<Department>departments;
	ArrayList<UserInfo>users;
	ArrayList<PermitItem> walkPermits;
	ArrayList<String>execLevels;

	/**
	 * Kept as a field rather than a local so the menu adapter's onRangeChanged callback can scroll
	 * the list later.
	 */
	private LinearLayoutManager layoutManager;

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setLayoutWithToolbar( R.layout.activity_form_search , StorePulseUtils.isTablet( this ) );

		final Bundle data = getIntent().getExtras();
		// The keyboard starts hidden; it only appears once the text watcher or the user asks for
		// it.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		// Views and listeners must exist before the setText calls at the end of onCreate, or the
		// first filtering pass would find no watcher and the list would stay empty.
		initViews();

		if ( data != null ) {

			// Only the first matching key is used: a bundle carrying both FORM_HISTORY and
			// WALK_SUMMARY loads just the forms, and a bundle with none of these keys leaves every
			// list null, so nothing is shown.
			if (data.containsKey("FORM_HISTORY")){
				forms = (ArrayList<FormModel>) data.getSerializable("FORM_HISTORY");
			} else if (data.containsKey("WALK_SUMMARY")){
				walkSummaries = (ArrayList<WalkModel>)data.getSerializable("WALK_SUMMARY");
			} else if (data.containsKey("FORM_MENU")){
				// Only ModuleSubMenu entries are copied into menus, which is what lets the watcher
				// cast each element of menus to ModuleSubMenu without checking.
				ArrayList<SuperMenu>menuList = (ArrayList<SuperMenu>)data.getSerializable("FORM_MENU");
				menus = new ArrayList<>();
				for (int i=0;i<menuList.size();i++){
					SuperMenu menu = menuList.get(i);
					if (menu instanceof ModuleSubMenu)
						menus.add(menu);
				}
			} else if (data.containsKey("PULSE_FEEDS")){
				feeds = (ArrayList<PulseFeed>)data.getSerializable("PULSE_FEEDS");
			} else if (data.containsKey("WALK_TYPES")){
				// For this key and for DISTRIBUTION_LIST, USER_LIST and WALK_PERMIT_LIST, only the
				// key's presence in the bundle matters; the list itself is read from
				// AppPreferences under a fixed key, with a Gson TypeToken carrying the generic
				// element type.
				walkTypes = (ArrayList<WalkType>) AppPreferences.getInstance().getObject("28",new TypeToken<ArrayList<WalkType>>(){}.getType());
			} else if (data.containsKey("DISTRIBUTION_LIST")){
				stores = (ArrayList<DistributionItem>)AppPreferences.getInstance().getObject("29",new TypeToken<ArrayList<DistributionItem>>(){}.getType());
			} else if (data.containsKey("PROFILE_LIST")){
				profiles = (ArrayList<DepartmentProfile>)data.getSerializable("PROFILE_LIST");
			} else if (data.containsKey("DEPARTMENT_LIST")){
				departments = (ArrayList<Department>)data.getSerializable("DEPARTMENT_LIST");
			} else if (data.containsKey("USER_LIST")){
				users = (ArrayList<UserInfo>)AppPreferences.getInstance().getObject("30",new TypeToken<ArrayList<UserInfo>>(){}.getType());
			} else if (data.containsKey("WALK_PERMIT_LIST")){
				walkPermits = (ArrayList<PermitItem>)AppPreferences.getInstance().getObject("35",new TypeToken<ArrayList<PermitItem>>() {}.getType());
			} else if (data.containsKey("EXEC_LEVEL")){
				execLevels = data.getStringArrayList("EXEC_LEVEL");
				// A null or empty list becomes an empty one; the watcher tests execLevels with
				// isEmptyList, so in that case no adapter is set and the results stay blank.
				execLevels = StorePulseUtils.isEmptyList(execLevels) ? new ArrayList<>(0) : execLevels;
			}
		}
		// Changing the text fires the text watcher so the full list is shown at start
		searchEditText.setText(" ");
		searchEditText.setText("");
	}

	public void initViews(){

		backButton= (ImageView) findViewById( R.id.image_search_back );
		clearButton= (ImageView) findViewById( R.id.clearSearch );
		searchEditText = (AutoCompleteTextView) findViewById(R.id.pulse_search_et);
		resultList = (RecyclerView)findViewById(R.id.resultList);
		layoutManager = new LinearLayoutManager(this);
		resultList.setLayoutManager(layoutManager);
		layoutManager.setSmoothScrollbarEnabled(true);
		// Lets the RecyclerView skip re-measuring itself when the adapter changes, which happens
		// on every keystroke here.
		resultList.setHasFixedSize(true);
		resultList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));

		backButton.setOnClickListener( this );
		clearButton.setOnClickListener(this);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction( TextView v , int actionId , KeyEvent event ) {
				// Returning true for Done consumes the action after hiding the keyboard; any other
				// action returns false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
					return true;
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener( new TextWatcher() {

			@Override
			public void afterTextChanged( final Editable s ) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                // Each branch rebuilds its result list from the full source on every change, so
                // deleting characters widens the matches again. An empty query matches everything,
                // because contains("") is true; a query of "Fr" matches "Fruit Audit" since both
                // sides are lowercased.
                if (forms != null) {
                	ArrayList<Walk> list = new ArrayList<>();
					for (int i = 0; i < forms.size(); i++) {
						FormModel sg = forms.get(i);
						if (sg.getModelName().toLowerCase()
								.contains(s.toString()
										.toLowerCase()))
							list.add(sg);
					}

					// A new adapter replaces the old one on every change, and its click listener
					// is attached each time.
					FormListAdapter adapter = new FormListAdapter(list, SearchActivity.this);
					resultList.setAdapter(adapter);
					adapter.setListener(new FormListAdapter.ItemClickListener() {
						@Override
						public void onItemClick(int i, Walk walk) {
							Intent intent = new Intent(SearchActivity.this, FormDetailsActivity.class);
							intent.putExtra("FORM_MODEL", walk);
							startActivity(intent);
						}
					});
				} else if (walkSummaries!=null){
					ArrayList<Walk>list = new ArrayList<>();
					for (int i=0;i<walkSummaries.size();i++){
						WalkModel wk = walkSummaries.get(i);
						if (wk.getWalkName().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(wk);
					}
					// Walk summaries share the form adapter and open the same details screen,
					// passing the item under the same "FORM_MODEL" key.
					FormListAdapter adapter = new FormListAdapter(list,SearchActivity.this);
					resultList.setAdapter(adapter);
					adapter.setListener(new FormListAdapter.ItemClickListener() {
						@Override
						public void onItemClick(int i, Walk walk) {
							Intent intent = new Intent(SearchActivity.this, FormDetailsActivity.class);
							intent.putExtra("FORM_MODEL", walk);
							startActivity(intent);
						}
					});
				} else if (menus != null){
					ArrayList<ModuleSubMenu>list = new ArrayList<>();
					for (int i=0;i<menus.size();i++){
						ModuleSubMenu md = (ModuleSubMenu)menus.get(i);
						if (md.getMenuText().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(md);
					}
					// onRangeChanged forwards to scrollToPositionWithOffset, which brings the
					// given position into view, with count passed as the pixel offset from the
					// top.
					FormMenuAdapter adapter = new FormMenuAdapter((ArrayList)list) {
						@Override
						public void onRangeChanged(int position, int count) {
							layoutManager.scrollToPositionWithOffset(position, count);
						}

						@Override
						public void onItemClicked(SuperMenu data) {
							hideKeyboard();
							Intent intent = new Intent(SearchActivity.this, ResponderActivity.class);
							// Only the menu id travels to ResponderActivity, not the menu object
							// itself.
							intent.putExtra("MENU_ID", ((ModuleSubMenu) data).getMenuId());
							startActivity(intent);
						}
					};
					resultList.setAdapter(adapter);
				} else if (feeds != null){
					ArrayList<PulseFeed>list = new ArrayList<>();
					for (int i=0;i<feeds.size();i++){
						PulseFeed pf = feeds.get(i);
						if (pf.getDisplayTitle().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					PulseFeedAdapter adapter = new PulseFeedAdapter(SearchActivity.this,list,0,false);
					resultList.setAdapter(adapter);
					adapter.setOnItemClickListener(new ItemSelectListener() {
						@Override
						public void onItemSelected(int position, PulseFeed item) {
							hideKeyboard();
							// On a phone, a feed with zero or fewer tasks opens its details; a
							// tablet, or any feed with tasks, opens the cluster screen. For
							// example, a phone with taskCount 3 goes to PulseClusterActivity,
							// while a phone with taskCount 0 goes to FeedDetailsActivity.
							if (!StorePulseUtils.isTablet(SearchActivity.this) && item.getTaskCount() <= 0) {
								Intent intent = new Intent(SearchActivity.this, FeedDetailsActivity.class);
								intent.putExtra("FEED", item);
								startActivity(intent);
							} else {
								Intent intent = new Intent(SearchActivity.this, PulseClusterActivity.class);
								intent.putExtra("ClusterId", item.getClusterId());
								intent.putExtra("PulseFeedTitle", item.getDisplayTitle());
								startActivity(intent);
							}
						}
					});
				}  else if (walkTypes != null){
					ArrayList<WalkType>list = new ArrayList<>();
					for (int i=0;i<walkTypes.size();i++){
						WalkType pf = walkTypes.get(i);
						if (pf.getModelName().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}

					// This branch and the picker branches after it return the chosen item to the
					// caller under their own extra key with RESULT_OK, then close through
					// onBackPressed, so the result is set before the delayed finish runs.
					WalkTypeAdapter adapter = new WalkTypeAdapter(SearchActivity.this,list) {
						@Override
						public void onItemClick(WalkType m) {
							Intent i = new Intent();
							i.putExtra("WALK_TYPE",m);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				} else if (stores != null){
					ArrayList<DistributionItem>list = new ArrayList<>();
					for (int i=0;i<stores.size();i++){
						DistributionItem pf = stores.get(i);
						if (pf.getDescription().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					TitleAdapter adapter = new TitleAdapter(SearchActivity.this,list) {
						@Override
						public void onItemClick(DistributionItem item) {
							Intent i = new Intent();
							i.putExtra("STORE",item);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				} else if (profiles != null){
					ArrayList<DepartmentProfile>list = new ArrayList<>();
					for (int i=0;i<profiles.size();i++){
						DepartmentProfile pf = profiles.get(i);
						if (pf.getProfileName().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					ItemMenuAdapter adapter = new ItemMenuAdapter(SearchActivity.this,list) {
						@Override
						public void onItemClick(DepartmentProfile item) {
							Intent i = new Intent();
							i.putExtra("PROFILE",item);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				} else if (departments != null){
					ArrayList<Department>list = new ArrayList<>();
					for (int i=0;i<departments.size();i++){
						Department pf = departments.get(i);
						if (pf.getDeptName().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					DepartmentAdapter adapter = new DepartmentAdapter(SearchActivity.this,list) {
						@Override
						public void onItemClick(Department item) {
							Intent i = new Intent();
							i.putExtra("DEPARTMENT",item);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				} else if (users != null){
					ArrayList<UserInfo>list = new ArrayList<>();
					for (int i=0;i<users.size();i++){
						UserInfo pf = users.get(i);
						if (pf.getUserName().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					OptionMenuAdapter adapter = new OptionMenuAdapter(SearchActivity.this,list) {
						@Override
						public void onItemClick(UserInfo item) {
							Intent i = new Intent();
							i.putExtra("USER",item);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				} else if (walkPermits != null){
					ArrayList<PermitItem>list = new ArrayList<>();
					for (int i=0;i<walkPermits.size();i++){
						PermitItem pf = walkPermits.get(i);
						if (pf.getPermitDesc().toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					ProfileMenuAdapter adapter = new ProfileMenuAdapter(SearchActivity.this,list) {
						@Override
						public void onItemClick(PermitItem item) {
							Intent i = new Intent();
							i.putExtra("WALK_PERMIT",item);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				} else if (!StorePulseUtils.isEmptyList(execLevels)){
					ArrayList<String>list = new ArrayList<>();
					for (int i=0;i<execLevels.size();i++){
						String pf = execLevels.get(i);
						if (pf.toLowerCase().contains(s.toString().toLowerCase()))
							list.add(pf);
					}
					StringMenuAdapter adapter = new StringMenuAdapter(list) {
						@Override
						protected void onItemClick(String level) {
							Intent i = new Intent();
							i.putExtra("EXEC_LEVEL",level);
							setResult(RESULT_OK,i);
							onBackPressed();
						}
					};
					resultList.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged( final CharSequence s , final int start ,
			                               final int count , final int after ) {

			}

			@Override
			public void onTextChanged( final CharSequence s , final int start ,
			                           final int before , final int count ) {

			}
		} );
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground, including when a result
		// tap starts another activity.
		hideKeyboard();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		// finish is delayed 200 ms after the keyboard is hidden. This override also covers the
		// system back key, so every way of leaving the screen waits the same delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		} , 200 );
	}

	@Override
	public void onClick( View v ) {
		// The toolbar back image takes the same delayed-close path as the system back key.
		if (v.getId() == R.id.image_search_back )
			onBackPressed();
		else if (v.getId() == R.id.clearSearch) {
			// Setting empty text fires the watcher, which matches every item and so restores the
			// full list.
			searchEditText.setText("");
			searchEditText.clearListSelection();
		}

	}

}
