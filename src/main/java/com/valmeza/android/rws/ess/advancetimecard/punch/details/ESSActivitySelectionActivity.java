/*
 * Shows the activity codes from AdvanceTimecardRegistry in a searchable list that a fragment opens
 * for a result, and returns the code the user taps. The caller passes the current selection as a
 * string extra, and every adapter built here gets it so that entry can be marked. Each change to
 * the search text filters the full list by a case-insensitive substring of the description and
 * installs a fresh adapter; an empty field restores the full list. A tap returns RESULT_OK with
 * the chosen ActivityCode under "ACTIVITY_DATA", while either back path returns RESULT_CANCELED.
 */
package com.valmeza.android.rws.ess.advancetimecard.punch.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardRegistry;
import com.valmeza.android.rws.ess.advancetimecard.adapter.ItemSelectorAdapter;
import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an activity from a searchable list.
 */
public class ESSActivitySelectionActivity extends AppCompatActivity implements View.OnClickListener, ItemSelectorAdapter.OnItemSelectedListener {

  /**
   * Tag wrapped in dollar signs, used when logging the exceptions caught in onCreate and
   * onBackPressed.
   */
  private static final String logTag = "$" + ESSActivitySelectionActivity.class.getSimpleName() + "$";
  private ImageButton backButton;
  private TextView titleView;
  private EditText searchEdit;
  private RecyclerView recyclerView;
  private TextView errorView;
  private ImageView clearButton;
  private ItemSelectorAdapter mAdapter;
  /**
   * Full, unfiltered list loaded once in onCreate; every search filters this list, never the last
   * filtered result.
   */
  private List<ActivityCode> activities;

  /**
   * helper method to start activity.
   */
  public static void start(Fragment fragment, String selectedActivity, int requestCode) {
    // The fragment's host activity supplies the context, and calling startActivityForResult on the
    // fragment sends the result back to that fragment with the same requestCode. The selection
    // goes under "SELECTED_ACTIVITY_STRING", the key onCreate reads.
    Intent intent = new Intent(fragment.getActivity(), ESSActivitySelectionActivity.class);
    Bundle mBundle = new Bundle();
    mBundle.putString("SELECTED_ACTIVITY_STRING", selectedActivity);
    intent.putExtras(mBundle);
    fragment.startActivityForResult(intent, requestCode);
  }

  private String selectedActivity;
  private ESSApplication app;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any exception during setup is logged and swallowed, so a failure leaves the screen partly
    // built instead of crashing it.
    try {
      setContentView(R.layout.ess_timecard_list_selection_activity);
      // Loaded before the adapter is built and before any search text can arrive, because
      // afterTextChanged iterates this list.
      activities = AdvanceTimecardRegistry.getActivityCodes();
      if (getIntent() != null && getIntent().getExtras() != null) {
        selectedActivity =
            getIntent().getExtras().getString("SELECTED_ACTIVITY_STRING");
      } else {
        // With no intent extras the selection falls back to an empty string for the adapter.
        selectedActivity = "";
      }
      app = ((ESSApplication) getApplicationContext());
      // Views have to be bound first, since the title, hint and RecyclerView are configured right
      // after.
      bindViews();

      titleView.setText(getString(R.string.ess_activity));
      searchEdit.setHint(getString(R.string.ess_search_by));

      LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(mLinearLayoutManager);
      recyclerView.setItemAnimator(new DefaultItemAnimator());

      recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

      // Passing this activity as the listener routes taps to onItemSelected.
      mAdapter = new ItemSelectorAdapter(this, activities, selectedActivity);
      recyclerView.setAdapter(mAdapter);
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  private void bindViews() {
    backButton = (ImageButton) findViewById(R.id.btn_back);
    titleView = (TextView) findViewById(R.id.tvTitleRequest);
    searchEdit = (EditText) findViewById(R.id.searchValueEdt);
    recyclerView = (RecyclerView) findViewById(R.id.rvCommonList);
    errorView = (TextView) findViewById(R.id.tvError);
    clearButton = (ImageView) findViewById(R.id.ivClear);
    backButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    addSearchListener();
  }

  private void addSearchListener() {
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(final Editable editable) {
        // The clear icon shows only while the field holds text.
        if (searchEdit.length() > 0) {
          clearButton.setVisibility(View.VISIBLE);
        } else {
          clearButton.setVisibility(View.GONE);
        }
        // Example: typing "LUN" keeps an activity described as "Lunch Break", because "lunch
        // break" contains "lun". Every keystroke rescans the whole list.
        if (searchEdit.length() > 0) {
          List<ActivityCode> searched = new ArrayList<>();
          for (ActivityCode absence : activities) {
            if (absence.getDescription().toLowerCase().contains(editable.toString().toLowerCase())) {
              searched.add(absence);
            }
          }
          // A new adapter is built per change rather than updating the old one, and each receives
          // the original selection so the mark is applied to the filtered rows.
          updateList(searched);
        } else {
          updateList(activities);
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      case R.id.ivClear:
        // Setting empty text fires afterTextChanged, which hides this icon and restores the full
        // list.
        searchEdit.setText("");
        clearButton.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    try {
      // Both the back key and the on-screen back button end here and report RESULT_CANCELED to the
      // caller.
      setResult(RESULT_CANCELED);
      finish();
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  /**
   * Replaces the adapter with one over the given list and the original selection string; called
   * with either the filtered or the full list.
   */
  public void updateList(List<ActivityCode> entities) {
    mAdapter = new ItemSelectorAdapter(this, entities, selectedActivity);
    recyclerView.setAdapter(mAdapter);
  }

  @Override
  public void onItemSelected(ActivityCode item) {
    // The chosen ActivityCode travels as a Serializable under "ACTIVITY_DATA", so the caller reads
    // it with getSerializable and a cast.
    Intent result = new Intent();
    Bundle mBundle = new Bundle();
    mBundle.putSerializable("ACTIVITY_DATA", item);
    result.putExtras(mBundle);
    setResult(RESULT_OK, result);
    finish();
  }
}
