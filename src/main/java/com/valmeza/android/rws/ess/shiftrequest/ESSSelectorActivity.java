/*
 * Lets the user pick either a work unit or an associate for a shift request and hands the pick
 * back to the calling screen through setResult extras. onCreate reads floater flags from
 * AppState.jsonCache, then loadData reads the intent's SEL_OP and starts one of three background
 * loaders. Each loader fills a shared response field on a worker thread and builds a RecyclerView
 * adapter on the UI thread, and the search box then filters whichever adapter that load created.
 * Choosing an associate runs a further shift lookup, and only a non-empty shift list lets that
 * choice be returned; unit and store picks return straight away. Fields that loadData sets are
 * read later by the tasks, so loadData must run before any of them.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.UnitInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers start this screen for a result and read SEL_ITEM and SEL_ITEM_CODE, plus
 * SEL_ITEM_EMP_CODE after an associate pick. No result is set when the user leaves without
 * choosing.
 */
public class ESSSelectorActivity extends BaseActivity {

	/**
	 * Log tag used by every handler in this screen: the class's simple name wrapped in dollar
	 * signs.
	 */
	private static final String logTag = "$" + ESSSelectorActivity.class.getSimpleName() + "$";
	/**
	 * Kept as a field so the adapters and tasks built inside inner classes can pass the activity,
	 * either as a Context or as the BaseActivity that RwsHttpClient.send takes.
	 */
	private BaseActivity activityContext = this;
	/**
	 * Set in onCreate. The tasks use it to show and hide the app-wide progress dialog.
	 */
	private ESSApplication app;

	private TextView selectorTitleView;
	private EditText searchField;
	/**
	 * Filled on a worker thread by NonHomeStoreTask and read in its onPostExecute. It stays null
	 * when the request returns blank text.
	 */
	private UnitDetailsResponse storeResponse;
	/**
	 * In the SAC flow, the code of a non-home store chosen earlier. It is sent as unitId when
	 * nonHomeStoreSelected is true.
	 */
	private String nonHomeStoreItemCode = "";
	private TextView emptyView;
	private boolean nonHomeStoreSelected;
	/**
	 * Shifts for the associate just tapped. ShiftLoadTask writes it, and only a non-empty entry
	 * list lets that associate be returned.
	 */
	private MediaList shiftsResponse;
	private ItemListResponse2 associateResponse;
	private RecyclerView recyclerView;
	private ItemListAdapter itemAdapter;
	private UnitListAdapter unitAdapter;
	/**
	 * Holds the SEL_OP extra: "SSC" selects a unit and "SAC" selects an associate. Any other value
	 * starts no load and leaves the list empty.
	 */
	private String selectionOp;
	private String genShiftId;
	private AssociateListAdapter associateAdapter;
	/**
	 * selectedItemCode, selectedItemName and selectedEmpCode are set on an associate tap and sent
	 * back as SEL_ITEM_CODE, SEL_ITEM and SEL_ITEM_EMP_CODE once shifts are found.
	 */
	private String selectedItemCode;
	private String selectedItemName;
	/**
	 * The date whose week bounds the store and hierarchy requests. It defaults to the current time
	 * when the SEL_DATE extra is absent.
	 */
	private Date shiftDate;
	/**
	 * The integer "date" extra rendered as text, used as the only URL parameter of the associate
	 * request. It stays empty when the extra is missing.
	 */
	private String dateParam = "";
	private String selectedEmpCode;
	/**
	 * The shift's unit. When it is blank, ShiftLoadTask overwrites it with the home unit id, so
	 * every later read in this screen sees that value.
	 */
	private String shiftUnitId;
	private String shiftSeqNo;

	//Floater based variables
	private boolean floaterEnabled = true;
	/**
	 * Stays -1 unless productFeatures has FLOATER_VERSION. Only version 2, together with
	 * floaterEnabled, switches the SSC flow to the unit hierarchy.
	 */
	private int floaterVersion = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ess_thm2_111_selector);

		try {
			app = (ESSApplication) getApplicationContext();
			selectorTitleView = (TextView) this.findViewById(R.id.tv_title);
			emptyView = (TextView) this.findViewById(R.id.tv_empty);
			searchField = (EditText) this.findViewById(R.id.et_search);
			recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_selection);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

			//Floater settings
			try{
				// The floater flags must be read before loadData, because loadData and the search
				// watcher both branch on floaterEnabled and floaterVersion.
				if(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").has("floater")) {
					floaterEnabled = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getBoolean("floater");
				}

				if(AppState.jsonCache.getJSONObject("productFeatures").has("FLOATER_VERSION")){
					// A non-numeric FLOATER_VERSION throws NumberFormatException, which the inner
					// catch does not handle. The outer catch then logs it, and loadData, the home
					// button and the search watcher are never set up.
					floaterVersion = Integer.parseInt(AppState.jsonCache.getJSONObject("productFeatures").getString("FLOATER_VERSION"));
				}
			}catch(JSONException jex){
				// When a section of the cached JSON is missing, the defaults stay: floater enabled
				// and version -1.
				EssLog.warnException(logTag,jex);
			}

			// Starts the background load chosen by SEL_OP. The adapters that the search watcher
			// uses are created only when that load finishes.
			loadData();

			ImageButton homeButton = (ImageButton) this.findViewById(R.id.btn_home);
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Goes through the normal back path and then closes the screen, so the caller
					// gets RESULT_CANCELED unless a result was set earlier.
					onBackPressed();
					finish();
				}
			});


			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Filtering runs only on non-blank text, so clearing the box leaves the last
					// filtered list on screen.
					if (!ViewUtils.isBlank(searchField.getText().toString())) {
						// Picks the adapter that matches the load loadData started. SSC uses the
						// unit hierarchy filter for floater version 2 and the store list
						// otherwise; SAC uses the associate list.
						if ("SSC".equals(selectionOp)) {
							if(floaterEnabled && floaterVersion == 2){
								if(s != null){
									// The Filter runs performFiltering on a worker thread and
									// publishResults on the UI thread.
									unitAdapter.getFilter().filter(s.toString());
								}
							}else {
								associateAdapter.filterByText(searchField.getText().toString());
							}
						} else if ("SAC".equals(selectionOp)) {
							itemAdapter.filterByText(searchField.getText().toString());
						}
					}
				}
			});

		} catch (Exception e) {
			// Any setup failure is only logged. The screen stays open with whichever views were
			// already set up.
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Lists the eligible associates (OptionItem) for the SAC flow, showing each description.
	 * sourceItems holds the full sorted list and visibleItems the filtered copy shown on screen.
	 */
	public class ItemListAdapter extends RecyclerView.Adapter {

		private LayoutInflater inflater;
		private List<OptionItem> sourceItems = null;
		private List<OptionItem> visibleItems = null;

		/**
		 * Keeps the caller's list as the source and copies it into a separate visible list, so
		 * filtering never changes the source.
		 */
		ItemListAdapter(Context context, ArrayList<OptionItem> items) {
			try {
				sourceItems = items;
				visibleItems = new ArrayList<OptionItem>();
				visibleItems.addAll(sourceItems);
				inflater = LayoutInflater.from(context);
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@NonNull
		public ItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.ess_selected_item, parent, false);
			return new ItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			bindHolder((ItemViewHolder) holder, position);
		}

		public void bindHolder(@NonNull ItemViewHolder holder, int position) {
			try {
				OptionItem item = visibleItems.get(position);
				holder.titleView.setText(item.getDescription());
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		public long getItemId(int position) {
			return visibleItems.get(position).hashCode();
		}

		@Override
		public int getItemCount() {
			return visibleItems.size();
		}

		/**
		 * Rebuilds visibleItems from sourceItems with a case-insensitive substring match on the
		 * description, taking the text from searchField rather than from the argument. For
		 * example, "ann" keeps "Joanne Smith" but drops "Ana". The length test only skips
		 * descriptions shorter than the filter text. A null description throws, is logged, and
		 * leaves the list partly rebuilt with no redraw.
		 */
		void filterByText(String text) {
			try {
				String filterVal = searchField.getText().toString();
				int len = filterVal.length();
				visibleItems.clear();
				if (len == 0) {
					visibleItems.clear();
				}
				for (OptionItem item : sourceItems) {
					String itemDesc = item.getDescription();
					if ((len <= itemDesc.length()) && itemDesc.toLowerCase().contains(filterVal.toLowerCase())) {
						visibleItems.add(item);
					}
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {

			protected TextView titleView;

			public ItemViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.TV_associate);
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// getAdapterPosition gives the row's current index in visibleItems.
							// During a pending layout it returns -1, so get throws and the tap is
							// only logged.
							int itemPos = getAdapterPosition();
							OptionItem selectedItem = visibleItems.get(itemPos);
							// The option's name serves as the item code, its description as the
							// display name and its code as the employee code. All three feed the
							// shift lookup and the returned extras.
							selectedItemCode = selectedItem.getName();
							selectedItemName = selectedItem.getDescription();
							selectedEmpCode = selectedItem.getCode();
							// The selection is returned only after ShiftLoadTask confirms that
							// this associate has shifts.
							new ShiftLoadTask().execute(new Void[0]);
						} catch (Exception e) {
							EssLog.infoException(logTag, e);
						}
					}
				});
			}
		}
	}

	/**
	 * Shows the floater unit hierarchy as a flat list of AddressRecord rows, where state holds the
	 * unit name, street the unit id and phone the unit category. It filters through the Filterable
	 * framework rather than by a direct rebuild.
	 */
	public class UnitListAdapter extends RecyclerView.Adapter implements Filterable {

		private LayoutInflater inflater;
		private List<AddressRecord> sourceUnits = null;
		private List<AddressRecord> visibleUnits = null;

		UnitListAdapter(Context context, ArrayList<AddressRecord> items) {
			try {
				sourceUnits = items;
				visibleUnits = new ArrayList<AddressRecord>();
				visibleUnits.addAll(sourceUnits);
				inflater = LayoutInflater.from(context);
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@NonNull
		public UnitViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.ess_selected_item, parent, false);
			return new UnitViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			bindHolder((UnitViewHolder) holder, position);
		}

		public void bindHolder(@NonNull UnitViewHolder holder, int position) {
			try {
				AddressRecord item = visibleUnits.get(position);
				holder.titleView.setText(item.getState());
				// Rows with category "F" use the header background color and every other row is
				// white. Because RecyclerView reuses row views, both branches must set the color.
				if("F".equals(item.getPhone())){
					holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.ess_default_hdr_background_color));
				} else {
					holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.ess_white_color));
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		public long getItemId(int position) {
			return visibleUnits.get(position).hashCode();
		}

		@Override
		public int getItemCount() {
			return visibleUnits.size();
		}

		@Override
		public Filter getFilter() {
			// Returns a new Filter on each call. Its results replace visibleUnits, while
			// sourceUnits never changes.
			return new Filter() {

				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					try {
						ArrayList<AddressRecord> filteredUnits = new ArrayList<AddressRecord>(0);

						// An empty constraint publishes the current visible list unchanged rather
						// than the full source.
						if (constraint == null || constraint.length() == 0) {
							results.count = sourceUnits.size();
							results.values = visibleUnits;
						} else {
							// Matches the unit name case-insensitively across the full source. For
							// example, "north" matches both "North Plaza" and "Northgate".
							for (AddressRecord item : sourceUnits) {
								if (item.getState().toLowerCase().contains(constraint.toString().toLowerCase())) {
									filteredUnits.add(item);
								}
							}
							results.count = filteredUnits.size();
							results.values = filteredUnits;
						}
					} catch(Exception e) {
						EssLog.infoException(logTag, e);
					}
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					try {
						// Replaces the visible list reference. When ViewUtils.isEmptyList reports
						// the result as empty, a fresh empty list is used instead, so getItemCount
						// can still call size.
						visibleUnits = (ArrayList<AddressRecord>) results.values;
						if (ViewUtils.isEmptyList(visibleUnits)) {
							visibleUnits = new ArrayList<AddressRecord>(0);
						}
						notifyDataSetChanged();
					} catch (Exception e) {
						EssLog.infoException(logTag, e);
					}
				}
			};
		}

		class UnitViewHolder extends RecyclerView.ViewHolder {

			TextView titleView;
			RelativeLayout itemLayout;
			public UnitViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.TV_associate);
				itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_select_item);
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							int itemPos = getAdapterPosition();
							AddressRecord unit = visibleUnits.get(itemPos);
							// Only units with category "S" return a result, with the unit name as
							// SEL_ITEM and the unit id as SEL_ITEM_CODE. Tapping any other row,
							// such as an "F" row, does nothing.
							if(unit.getPhone().equals("S")) {
								Intent intent = new Intent();
								intent.putExtra("SEL_ITEM", unit.getState());
								intent.putExtra("SEL_ITEM_CODE", unit.getStreet());
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (Exception e) {
							EssLog.infoException(logTag, e);
						}
					}
				});
			}
		}
	}

	/**
	 * Lists the UnitInfo entries from the non-home store response for the non-floater SSC flow,
	 * showing each as "code - name".
	 */
	public class AssociateListAdapter extends RecyclerView.Adapter {

		private LayoutInflater inflater;
		private List<UnitInfo> sourceAssociates = null;
		private List<UnitInfo> visibleAssociates = null;

		AssociateListAdapter(Context context, ArrayList<UnitInfo> items) {
			try {
				sourceAssociates = items;
				visibleAssociates = new ArrayList<UnitInfo>();
				visibleAssociates.addAll(sourceAssociates);
				inflater = LayoutInflater.from(context);
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@NonNull
		public AssociateViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.ess_selected_item, parent, false);
			return new AssociateViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			bindHolder((AssociateViewHolder) holder, position);
		}

		public void bindHolder(@NonNull AssociateViewHolder holder, int position) {
			try {
				UnitInfo item = visibleAssociates.get(position);
				holder.titleView.setText(item.getCode() + " - " + item.getName());
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		@Override
		public long getItemId(int position) {
			return visibleAssociates.get(position).hashCode();
		}

		@Override
		public int getItemCount() {
			return visibleAssociates.size();
		}

		/**
		 * Works like ItemListAdapter.filterByText but matches on the name only. Typing the code
		 * shown before the dash finds a row only if the name also contains that text.
		 */
		void filterByText(String text) {
			try {
				String filterVal = searchField.getText().toString();
				int len = filterVal.length();
				visibleAssociates.clear();
				if (len == 0) {
					visibleAssociates.clear();
				}
				for (UnitInfo item : sourceAssociates) {
					String itemName = item.getName();
					if ((len <= itemName.length()) && itemName.toLowerCase().contains(filterVal.toLowerCase())) {
						visibleAssociates.add(item);
					}
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		class AssociateViewHolder extends RecyclerView.ViewHolder {

			TextView titleView;

			public AssociateViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.TV_associate);
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							int itemPos = getAdapterPosition();
							// A tap returns at once, with the unit name as SEL_ITEM and its code
							// as SEL_ITEM_CODE, and no further lookup.
							UnitInfo unit = visibleAssociates.get(itemPos);
							Intent intent = new Intent();
							intent.putExtra("SEL_ITEM", unit.getName());
							intent.putExtra("SEL_ITEM_CODE", unit.getCode());
							setResult(RESULT_OK, intent);
							finish();
						} catch (Exception e) {
							EssLog.infoException(logTag, e);
						}
					}
				});
			}
		}
	}

	/**
	 * Reads the intent extras into fields and starts at most one loader, for SSC or SAC. With no
	 * extras, selectionOp and shiftDate stay null and nothing is loaded.
	 */
	private void loadData() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				selectionOp = bundle.getString("SEL_OP");
				if (bundle.containsKey("SEL_DATE")) {
					// SEL_DATE must hold a serialized Date. Its week sets the date range of the
					// store and hierarchy requests.
					shiftDate = (Date) bundle.getSerializable("SEL_DATE");
				} else {
					shiftDate = new Date();
				}
				if (bundle.containsKey("genShiftID")) {
					genShiftId = bundle.getString("genShiftID");
				}
				if (bundle.containsKey("shiftSeqNo")) {
					shiftSeqNo = bundle.getString("shiftSeqNo");
				}
				if (bundle.containsKey("shiftUnitId")) {
					shiftUnitId = bundle.getString("shiftUnitId");
				}
				if (bundle.containsKey("date")) {
					// Read as an int. A value stored under another type comes back as 0 and is
					// sent as "0".
					dateParam = String.valueOf(bundle.getInt("date"));
				}
			}
			if ("SSC".equals(selectionOp)) {
				selectorTitleView.setText(getString(R.string.ess_sel_unit));
				if(floaterEnabled && floaterVersion == 2){
					new UnitHierarchyTask().execute(new Void[0]);
				} else{
					new NonHomeStoreTask().execute(new Void[0]);
				}
			} else if ("SAC".equals(selectionOp)) {
				selectorTitleView.setText(getString(R.string.ess_select_associate));
				if (bundle != null) {
					// Only the SAC flow reads these. A missing isNonHomeStoreSelected reads as
					// false, so the shift unit or home unit is used instead.
					nonHomeStoreSelected = bundle.getBoolean("isNonHomeStoreSelected");
					nonHomeStoreItemCode = bundle.getString("selNonHomeStoreItemCode");
				}
				new AssociateLoadTask().execute(new Void[0]);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Fetches the non-home stores open to this person during the week of shiftDate and shows them
	 * through AssociateListAdapter. doInBackground runs loadStores off the UI thread and
	 * onPostExecute runs onStoresLoaded on it; the two share their result through storeResponse.
	 */
	private class NonHomeStoreTask extends AsyncTask {

		String storeResponseJson = "NC";

		@Override
		protected Object doInBackground(Object[] arg0) {
			return loadStores((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onStoresLoaded((Void) result);
		}

		@Override
		protected void onPreExecute() {
			if(! isFinishing()) {
				app.showProgressDialog(ESSSelectorActivity.this);
			}
		}

		protected Void loadStores(Void... params) {
			try {
				if(! isFinishing()) {
					// The week around shiftDate gives the request's from and to dates, each
					// formatted as yyyyMMdd text.
					Date startOfWeek = TimeUtils.startOfWeek(shiftDate);
					Date endOfWeek = TimeUtils.endOfWeek(startOfWeek);
					String fromDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(startOfWeek);
					String toDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(endOfWeek);
					try {
						String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
						// The order personId, fromDate, toDate must match the placeholders in
						// fetch_non_home_store_url.
						ArrayList<String> paramList = new ArrayList<String>(3);
						paramList.add(personId);
						paramList.add(fromDate);
						paramList.add(toDate);
						String storeLoadRequestUrl = ResourceUtils.formatString(ESSSelectorActivity.this, R.string.fetch_non_home_store_url, paramList);
						String responseType = getString(R.string.json);
						storeResponseJson = RwsHttpClient.send(storeLoadRequestUrl, "", getString(R.string.GET), responseType, activityContext);
						// A blank response leaves storeResponse as it was, normally null, and
						// onStoresLoaded then shows it as no eligible store.
						if (!ViewUtils.isBlank(storeResponseJson)) {
							FieldFactorySelector fieldFactory = new FieldFactorySelector();
							storeResponse = (UnitDetailsResponse) fieldFactory.createField(storeResponseJson, 36, "JSON", ESSSelectorActivity.this);
						}
					} catch (JSONException jex) {
						EssLog.warnException(logTag, jex);
					}
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
			return null;
		}

		protected void onStoresLoaded(Void result) {
			if(! isFinishing()) {
				// Hides the dialog before building the list. When the activity is finishing,
				// neither step runs.
				app.hideProgress();
				try {
					if (storeResponse != null) {
						emptyView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						searchField.setVisibility(View.VISIBLE);
						if (storeResponse.getUnits() != null && storeResponse.getUnits().size() > 0) {
							List<UnitInfo> itemList = new ArrayList<UnitInfo>();
							// Copies the values of the units map into a list so they can be sorted
							// by name with AssociateComparator.
							for (UnitInfo unit : storeResponse.getUnits().values()) {
								itemList.add(unit);
							}
							if (!ViewUtils.isEmptyList(itemList)) {
								Collections.sort(itemList, new AssociateComparator());
								associateAdapter = new AssociateListAdapter(activityContext, (ArrayList) itemList);
								recyclerView.setAdapter(associateAdapter);
							} else {
								searchField.setVisibility(View.GONE);
								recyclerView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
								emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
							}
						} else {
							searchField.setVisibility(View.GONE);
							recyclerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
						}
					} else {
						// Every failure path ends in the same state: a null response, an empty
						// unit map or a thrown exception all hide the search box and list and show
						// the no-eligible-store message.
						searchField.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
					}
				} catch (Exception e) {
					EssLog.infoException(logTag, e);
					searchField.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
				}
			}
		}
	}

	/**
	 * Posts the eligibility request for the SAC flow and fills ItemListAdapter with the associates
	 * that come back.
	 */
	private class AssociateLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] arg0) {
			return postAssociateRequest((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onAssociateLoaded((Void) result);
		}

		@Override
		protected void onPreExecute() {
			app.showProgressDialog(ESSSelectorActivity.this);
		}

		protected Void postAssociateRequest(Void... params) {
			try {
				if(! isFinishing()) {
					JSONObject jsonObject = new JSONObject();
					// unitId is the chosen non-home store when one was picked. Otherwise it is the
					// shift's unit, falling back to the home unit when that is blank.
					if (!nonHomeStoreSelected) {
						if (!ViewUtils.isBlank(shiftUnitId)) {
							jsonObject.put("unitId", shiftUnitId);
						} else {
							jsonObject.put("unitId", AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId"));
						}
					} else {
						jsonObject.put("unitId", nonHomeStoreItemCode);
					}
					// org.json drops a key whose put value is null, so a missing genShiftId or
					// shiftSeqNo is simply left out of the body.
					jsonObject.put("checkDeptCompatibility", true);
					jsonObject.put("checkTaskEligibility", true);
					jsonObject.put("loggedInPersonId", AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId"));
					jsonObject.put("genShiftId", genShiftId);
					jsonObject.put("shiftSeqNo", shiftSeqNo);
					ArrayList<String> paramList = new ArrayList<String>(2);
					Date today = new Date();
					String fromDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(today);
					// dateParam is the only URL parameter. The URL template differs for
					// cross-store requests.
					paramList.add(dateParam);
					String associateLoadRequestUrl = null;
					if (!nonHomeStoreSelected) {
						associateLoadRequestUrl = ResourceUtils.formatString(ESSSelectorActivity.this, R.string.ind_associate, paramList);
					} else {
						associateLoadRequestUrl = ResourceUtils.formatString(ESSSelectorActivity.this, R.string.ind_associate_crossStore, paramList);
					}
					String requestBody = jsonObject.toString();
					String responseType = getString(R.string.json);
					String associateLoadResponse = RwsHttpClient.sendRequest(associateLoadRequestUrl, requestBody, getString(R.string.POST), responseType, ESSSelectorActivity.this, false);
					FieldFactorySelector fieldFactory = new FieldFactorySelector();
					associateResponse = (ItemListResponse2) fieldFactory.createField(associateLoadResponse, 20, "JSON", ESSSelectorActivity.this);
				}
			} catch (JSONException jex) {
				EssLog.warnException(logTag, jex);
			}
			return null;
		}

		protected void onAssociateLoaded(Void result) {
			try {
				// A null response, null items or an empty item list shows the
				// no-eligible-associate message instead of a list.
				if (associateResponse != null && associateResponse.getItems() != null && associateResponse.getItems().size() > 0) {
					emptyView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					searchField.setVisibility(View.VISIBLE);
					// Sorts the response's own list in place by description before the adapter
					// takes it as its source.
					Collections.sort(associateResponse.getItems(), new ItemComparator());
					itemAdapter = new ItemListAdapter(activityContext, (ArrayList) associateResponse.getItems());
					recyclerView.setAdapter(itemAdapter);
				} else {
					searchField.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(getString(R.string.ess_no_eligible_associate));
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
				searchField.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(getString(R.string.ess_no_eligible_associate));
			}
			// Runs after both branches and after the catch, so the dialog is hidden even when
			// building the list failed.
			app.hideProgress();
		}
	}

	/**
	 * Checks that the tapped associate has eligible shifts for the given shift before the choice
	 * goes back to the caller.
	 */
	private class ShiftLoadTask extends AsyncTask {

		String shiftsResponseJson = "NC";

		@Override
		protected Object doInBackground(Object[] arg0) {
			return loadShifts((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onShiftsLoaded((Void) result);
		}

		@Override
		protected void onPreExecute() {
			try {
				if(! isFinishing()) {
					app.showProgressDialog(ESSSelectorActivity.this);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		protected Void loadShifts(Void... params) {
			ArrayList<String> paramList = new ArrayList<String>(4);
			try {
				if(! isFinishing()) {
					String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
					// When no shift unit was passed in, the home unit is written into shiftUnitId,
					// and it then also applies to later taps.
					if (ViewUtils.isBlank(shiftUnitId)) {
						shiftUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
					}
					// The order genShiftId, personId, shiftUnitId, shiftSeqNo, selectedItemCode
					// must match the placeholders in fetch_associate_shifts.
					paramList.add(genShiftId);
					paramList.add(personId);
					paramList.add(shiftUnitId);
					paramList.add(shiftSeqNo);
					paramList.add(selectedItemCode);
					String shiftLoadRequestUrl = ResourceUtils.formatString(ESSSelectorActivity.this, R.string.fetch_associate_shifts, paramList);
					String responseType = getString(R.string.json);
					shiftsResponseJson = RwsHttpClient.send(shiftLoadRequestUrl, "", getString(R.string.GET), responseType, activityContext);
					FieldFactorySelector fieldFactory = new FieldFactorySelector();
					shiftsResponse = (MediaList) fieldFactory.createField(shiftsResponseJson, 16, "JSON", ESSSelectorActivity.this);
				}
			} catch (JSONException jex) {
				EssLog.warnException(logTag, jex);
			}
			return null;
		}

		protected void onShiftsLoaded(Void result) {
			if(! isFinishing()) {
				app.hideProgress();
				try {
					// With no entries, the screen stays open and shows an error alert, so the user
					// can pick someone else.
					if (shiftsResponse != null) {
						if (shiftsResponse.getEntries() != null && shiftsResponse.getEntries().size() > 0) {
							// Pass/return the selectedItemName, selectedItemCode and
							// Employee Code to the caller activity
							if(! isFinishing()) {
								Intent intent = new Intent();
								intent.putExtra("SEL_ITEM", selectedItemName);
								intent.putExtra("SEL_ITEM_CODE", selectedItemCode);
								intent.putExtra("SEL_ITEM_EMP_CODE", selectedEmpCode);
								setResult(RESULT_OK, intent);
								finish();
							}
						} else {
							showAlert(getString(R.string.ess_error_title),
									getString(R.string.ess_no_eligible_shift_for_associate));
						}
					} else {
						showAlert(getString(R.string.ess_error_title),
								getString(R.string.ess_no_eligible_shift_for_associate));
					}
				} catch (Exception e) {
					EssLog.infoException(logTag, e);
				}
			}
		}
	}

	/**
	 * Orders OptionItem entries by description with String.compareTo, which is case-sensitive, so
	 * "Zoe" sorts before "adam". A null description throws.
	 */
	private class ItemComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareItems((OptionItem) o1, (OptionItem) o2);
		}

		public int compareItems(OptionItem item1, OptionItem item2) {
			return item1.getDescription().compareTo(item2.getDescription());
		}
	}

	/**
	 * Loads the floater unit hierarchy for the week of shiftDate and flattens it into one ordered
	 * list for UnitListAdapter. loadHierarchy returns the raw JSON text, which onPostExecute hands
	 * to onHierarchyLoaded.
	 */
	private class UnitHierarchyTask extends AsyncTask {

		String resultJson;

		@Override
		protected Object doInBackground(Object[] arg0) {
			return loadHierarchy((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			onHierarchyLoaded((String) result);
		}

		@Override
		protected void onPreExecute() {
			if(! isFinishing()) {
				// Hides any dialog already showing before it shows a new one.
				app.hideProgress();
				app.showProgressDialog(ESSSelectorActivity.this);
			}
		}

		protected String loadHierarchy(Void... params) {
			try {
				if(! isFinishing()) {
					ArrayList<String> paramList = new ArrayList<String>(3);
					int personId = 0;
					try {
						// Read as an int here. When it is missing, personId stays 0 and the
						// request is sent with "0".
						personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getInt("personId");
					} catch (JSONException jex) {
						EssLog.warnException(logTag, jex);
					}
					Date startOfWeek = TimeUtils.startOfWeek(shiftDate);
					Date endOfWeek = TimeUtils.endOfWeek(shiftDate);
					String fromDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(startOfWeek);
					String toDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(endOfWeek);
					paramList.add(String.valueOf(personId));
					paramList.add(fromDate);
					paramList.add(toDate);
					String hierarchyRequestUrl = ResourceUtils.formatString(ESSSelectorActivity.this, R.string.floater_hierarchy, paramList);
					String responseType = getString(R.string.json);
					resultJson = RwsHttpClient.send(hierarchyRequestUrl, "", getString(R.string.GET), responseType, ESSSelectorActivity.this);
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
				// Any failure returns null instead of a partial body.
				return null;
			}
			return resultJson;
		}

		protected void onHierarchyLoaded(String result) {

			AddressRecord addressRecord;

			if(! isFinishing()) {
				try {
					if(! ViewUtils.isBlank(result)) {
						// The body must be a JSON array. Anything else throws, and the catch shows
						// the empty message.
						JSONArray jsonArray = new JSONArray(result);
						List<AddressRecord> resultList = new ArrayList<AddressRecord>();

						if (jsonArray.length() > 0) {

							int arrayLength = jsonArray.length();
							if (arrayLength > 0) {
								List<AddressRecord> resultDeptList = new ArrayList<AddressRecord>();
								Map<String, String> deptMap = new LinkedHashMap<String, String>();
								List<AddressRecord> storeList = new ArrayList<AddressRecord>();
								String homeUnitId = "";

								try {
									homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
								} catch (JSONException jex) {
									EssLog.warnException(logTag, jex);
								}
								for (int i = 0; i < arrayLength; i++) {
									// Maps each JSON unit onto AddressRecord fields: unitId into
									// street, unitName into state, unitSkey into zipCode,
									// parentUnitId into city, unitOrgLevel into countryCode,
									// unitCategory into phone and unitCategoryDescription into
									// email. The rest of this screen reads them through those
									// field names.
									addressRecord = new AddressRecord();
									JSONObject jobj = jsonArray.getJSONObject(i);
									if(jobj != null) {
										if(jobj.has("unitId")) {
											addressRecord.setStreet(jobj.getString("unitId"));
										}
										if(jobj.has("unitName")) {
											addressRecord.setState(jobj.getString("unitName"));
										}
										if(jobj.has("unitSkey")) {
											addressRecord.setZipCode(jobj.getInt("unitSkey"));
										}
										if(jobj.has("parentUnitId")) {
											addressRecord.setCity(jobj.getString("parentUnitId"));
										}
										if(jobj.has("unitOrgLevel")) {
											addressRecord.setCountryCode(jobj.getInt("unitOrgLevel"));
										}
										if(jobj.has("unitCategory")) {
											addressRecord.setPhone(jobj.getString("unitCategory"));
										}
										if(jobj.has("unitCategoryDescription")) {
											addressRecord.setEmail(jobj.getString("unitCategoryDescription"));
										}
										// The home unit itself is left out. If homeUnitId could
										// not be read, no unit passes this test and the list ends
										// up empty.
										if(!ViewUtils.isBlank(homeUnitId) && !homeUnitId.equals(addressRecord.getStreet())) {
											resultDeptList.add(addressRecord);
											// Indexes level-5 units by their parent. For level-5
											// units D1 and D2 under parent S1, deptMap ends with
											// S1 mapped to "D1,D2", in first-seen order.
											if(addressRecord.getCountryCode() == 5) {
												if(! deptMap.containsKey(addressRecord.getCity())) {
													deptMap.put(addressRecord.getCity(), addressRecord.getStreet());
												} else {
													deptMap.put(addressRecord.getCity(), deptMap.get(addressRecord.getCity()) + "," + addressRecord.getStreet());
												}
											}
											// Level-4 units become the top-level entries and keep
											// the order of the response.
											if (addressRecord.getCountryCode() == 4) {
												storeList.add(addressRecord);
											}
										}
									}
								}
								// Each level-4 unit is followed by the units grouped under its level-5 children
								Map<String, List<AddressRecord>> deptStoresMap = ConfigParser.groupUnitsByParent(CollectionUtils.sortByFields(resultDeptList, "unitOrgLevel", "parentUnitId", "unitName"));
								// Continuing the example, S1 is added first. The lists that
								// deptStoresMap holds under "D1" and "D2" are then merged, sorted
								// by unit name and appended after it. A store with no level-5
								// children is added on its own.
								for(AddressRecord storeItem : storeList) {
									String storeIds = deptMap.get(storeItem.getStreet());
									// A store absent from deptMap gets an empty array, so the
									// inner loop is skipped.
									String[] storeArr = storeIds != null ? storeIds.split(",") : new String[0];
									resultList.add(storeItem);
									List<AddressRecord> deptStoresList = new ArrayList<AddressRecord>();
									for(String storeId : storeArr) {
										if(! ViewUtils.isBlank(storeId) && deptStoresMap.get(storeId) != null) {
											deptStoresList.addAll(deptStoresMap.get(storeId));
										}
									}
									Collections.sort(deptStoresList, new UnitComparator());
									if(! ViewUtils.isEmptyList(deptStoresList)) {
										resultList.addAll(deptStoresList);
									}
								}
							}
						}
						// A non-empty result fills the unit list. An empty one shows the
						// no-eligible-store message.
						if (! CollectionUtils.isNullOrEmpty(resultList)) {
							unitAdapter = new UnitListAdapter(activityContext, (ArrayList<AddressRecord>) resultList);
							recyclerView.setAdapter(unitAdapter);
						} else {
							searchField.setVisibility(View.GONE);
							recyclerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
						}
					} else {
						searchField.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
					}
					app.hideProgress();
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
					// Hides the dialog and shows the empty message after any parse or mapping
					// failure, unless the activity is already finishing.
					if(! isFinishing()) {
						app.hideProgress();
						searchField.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText(getString(R.string.ess_no_eligible_non_home_store));
					}
				}
				// Logged whether the list or the empty message was shown.
				EssLog.debug(logTag,  getString(R.string.ess_data_displayed));
			}
		}
	}

	/**
	 * Orders units by name (the state field) with case-sensitive String.compareTo. It is applied
	 * only to each store's child list, so the stores themselves keep response order.
	 */
	private class UnitComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareUnits((AddressRecord) o1, (AddressRecord) o2);
		}

		public int compareUnits(AddressRecord item1, AddressRecord item2) {
			return item1.getState().compareTo(item2.getState());
		}
	}

	/**
	 * Orders store UnitInfo entries by name with case-sensitive String.compareTo for the
	 * non-floater SSC list. A null name throws.
	 */
	private class AssociateComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareAssociates((UnitInfo) o1, (UnitInfo) o2);
		}

		public int compareAssociates(UnitInfo item1, UnitInfo item2) {
			return item1.getName().compareTo(item2.getName());
		}
	}

}
