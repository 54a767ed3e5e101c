/*
 * Shows a department list supplied by the opening fragment, lets the user narrow it with a search
 * field, and returns the department the user taps. start packs the current selection string and
 * the list into the intent; onCreate reads both back and builds a DetailSelectorAdapter that marks
 * the selection. Each change of the search text filters the full list by a case-insensitive
 * substring of the department name and swaps in a new adapter; an empty field restores every
 * department. A tap returns RESULT_OK with the Department under "DEPARTMENT_DATA"; either back
 * path returns RESULT_CANCELED.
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

import com.valmeza.android.rws.ess.advancetimecard.adapter.DetailSelectorAdapter;
import com.valmeza.android.rws.ess.advancetimecard.model.Department;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Lets the user pick a department from a searchable list.
 */
public class ESSDepartmentSelectionActivity extends AppCompatActivity implements View.OnClickListener, DetailSelectorAdapter.OnDetailSelectedListener {

  /**
   * Tag wrapped in dollar signs for the exceptions logged in onCreate and onBackPressed.
   */
  private static final String logTag = "$" + ESSDepartmentSelectionActivity.class.getSimpleName() + "$";
  private ImageButton backButton;
  private TextView titleView;
  private EditText searchEdit;
  private RecyclerView recyclerView;
  private TextView errorView;
  private ImageView clearButton;
  private ESSApplication app;
  private String selectedDepartment;
  private DetailSelectorAdapter mAdapter;
  /**
   * Full list taken from the intent; searches always filter from this list, not from the last
   * filtered one.
   */
  private List<Department> departments;

  /**
   * helper method to start activity.
   */
  public static void start(Fragment fragment, List<Department> departments, String selectedDepartment,
                           int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), ESSDepartmentSelectionActivity.class);
    Bundle mBundle = new Bundle();
    mBundle.putString("SELECTED_DEPARTMENT_STRING", selectedDepartment);
    // The cast succeeds only if the runtime List class implements Serializable, such as ArrayList;
    // any other list fails here with a ClassCastException.
    mBundle.putSerializable("DEPARTMENT_LIST", (Serializable) departments);
    intent.putExtras(mBundle);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Setup exceptions are logged and swallowed, so a failure leaves the screen partly built
    // rather than crashing it.
    try {
      setContentView(R.layout.ess_timecard_list_selection_activity);
      // Starts empty so the adapter still has a list when the intent carries no extras.
      departments = new ArrayList<>();

      if (getIntent() != null && getIntent().getExtras() != null) {
        selectedDepartment =
            getIntent().getExtras().getString("SELECTED_DEPARTMENT_STRING");
        // Replaces the empty default with the list sent by start; the cast is unchecked, so a
        // wrong element type only shows up when an item is read.
        departments = (List<Department>) getIntent().getExtras().getSerializable("DEPARTMENT_LIST");
      } else {
        selectedDepartment = "";
      }
      app = ((ESSApplication) getApplicationContext());
      // Must run before the title, hint and RecyclerView below are set up, since it assigns those
      // views.
      bindViews();

      titleView.setText(getString(R.string.ess_department));
      searchEdit.setHint(getString(R.string.ess_search_by));

      LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(mLinearLayoutManager);
      recyclerView.setItemAnimator(new DefaultItemAnimator());

      recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

      // Passing this activity as the listener routes taps to onItemSelected.
      mAdapter = new DetailSelectorAdapter(this, departments, selectedDepartment);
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

      private Timer timer = new Timer();
      private final long delayMillis = 500L;

      @Override
      public void afterTextChanged(final Editable editable) {
        // The clear icon shows only while the field holds text.
        if (searchEdit.length() > 0) {
          clearButton.setVisibility(View.VISIBLE);
        } else {
          clearButton.setVisibility(View.GONE);
        }
        // Example: typing "fin" keeps both "Finance" and "Refinery", because each lowercased name
        // contains "fin". The whole list is rescanned on every change.
        if (searchEdit.length() > 0) {
          List<Department> searched = new ArrayList<>();
          for (Department employee : departments) {
            if (employee.getDeptName().toLowerCase().contains(editable.toString().toLowerCase())) {
              searched.add(employee);
            }
          }
          updateList(searched);
        } else {
          // An empty field skips filtering and shows every department again.
          updateList(departments);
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
      // The back key and the on-screen back button both end here and report RESULT_CANCELED.
      setResult(RESULT_CANCELED);
      finish();
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  @Override
  public void onItemSelected(Department item) {
    Intent result = new Intent();
    Bundle mBundle = new Bundle();
    // The chosen Department is returned as a Serializable under "DEPARTMENT_DATA", so the caller
    // reads it with getSerializable and a cast.
    mBundle.putSerializable("DEPARTMENT_DATA", item);
    result.putExtras(mBundle);
    setResult(RESULT_OK, result);
    finish();
  }

  /**
   * Builds a new adapter over the given list with the original selection each time, so the mark is
   * reapplied after every filter.
   */
  public void updateList(List<Department> entities) {
    mAdapter = new DetailSelectorAdapter(this, entities, selectedDepartment);
    recyclerView.setAdapter(mAdapter);
  }
}
