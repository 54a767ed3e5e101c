/*
 * Presents the reason codes from AdvanceTimecardRegistry, sorted case-insensitively and labelled
 * with their descriptions, and returns the chosen code as a string. The caller picks one of two
 * modes. Normally a tap returns the code at once. In delete mode a tap only marks the code, and
 * the delete button returns it after checking that one is marked. The search field filters codes
 * by a case-insensitive substring of their description and rebuilds the adapter with the current
 * selection. Results go back as RESULT_OK under "REASON_DATA", or as RESULT_CANCELED on back.
 */
package com.valmeza.android.rws.ess.advancetimecard.punch.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardRegistry;
import com.valmeza.android.rws.ess.advancetimecard.adapter.MapSelectorAdapter;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick a reason code from a searchable list.
 */
public class ESSReasonSelectionActivity extends AppCompatActivity implements View.OnClickListener, MapSelectorAdapter.OnMapSelectedListener {

  /**
   * Tag wrapped in dollar signs for the exceptions logged in onCreate and onBackPressed.
   */
  private static final String logTag = "$" + ESSReasonSelectionActivity.class.getSimpleName() + "$";
  private ImageButton backButton;
  private TextView titleView;
  private TextView deleteButton;
  private EditText searchEdit;
  private RecyclerView recyclerView;
  private TextView errorView;
  private ImageView clearButton;
  /**
   * Maps each reason code to the description shown and searched.
   */
  private Map<String, String> reasonNames;
  /**
   * Sorted keys of reasonNames; filtering walks this list in order, so results keep the same
   * case-insensitive order.
   */
  private List<String> reasonCodes;
  /**
   * Holds the caller's selection at first, then, in delete mode, the last reason tapped.
   */
  private String selectedReason;
  private ESSApplication app;
  private MapSelectorAdapter adapter;
  /**
   * Stays false without extras, so the screen then returns on the first tap.
   */
  private boolean forDelete = false;

  /**
   * helper method to start activity.
   */
  public static void start(Fragment fragment, String selectedReason, boolean forDelete, int requestCode) {
    Intent intent = new Intent(fragment.getActivity(), ESSReasonSelectionActivity.class);
    Bundle mBundle = new Bundle();
    mBundle.putString("SELECTED_REASON_CODE", selectedReason);
    // onCreate reads this exact key, so both spellings must stay identical.
    mBundle.putBoolean("IS_F0R_DELETE", forDelete);
    intent.putExtras(mBundle);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Setup exceptions are logged and swallowed, leaving a partly built screen rather than a
    // crash.
    try {
      setContentView(R.layout.ess_timecard_list_selection_activity);
      reasonNames = AdvanceTimecardRegistry.getReasonDescriptions();
      // The key set is copied into a list so it can be sorted. Example: keys "abs", "Break",
      // "call" would sort as "Break", "abs", "call" by natural order, but as "abs", "Break",
      // "call" here.
      reasonCodes = new ArrayList<String>(reasonNames.keySet());
      Collections.sort(reasonCodes, String.CASE_INSENSITIVE_ORDER);
      if (getIntent() != null && getIntent().getExtras() != null) {
        selectedReason = getIntent().getExtras().getString("SELECTED_REASON_CODE");
        // A missing flag reads as false, which means normal mode.
        forDelete = getIntent().getExtras().getBoolean("IS_F0R_DELETE", false);
      } else {
        selectedReason = "";
      }
      app = ((ESSApplication) getApplicationContext());
      bindViews();
      // Needs bindViews first, because deleteButton is assigned there; the button appears only in
      // delete mode.
      if (forDelete) {
        deleteButton.setVisibility(View.VISIBLE);
      } else {
        deleteButton.setVisibility(View.GONE);
      }

      titleView.setText(getString(R.string.ess_reason));
      searchEdit.setHint(getString(R.string.ess_search_by));

      LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(mLinearLayoutManager);
      recyclerView.setItemAnimator(new DefaultItemAnimator());

      recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

      // The adapter takes the codes for row order, the map for labels and the selected key to
      // mark, and it reports taps to onValueSelected.
      adapter = new MapSelectorAdapter(this, reasonCodes, reasonNames, selectedReason);

      recyclerView.setAdapter(adapter);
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
    deleteButton = (TextView) findViewById(R.id.btn_delete);
    backButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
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
        if (searchEdit.length() > 0) {
          clearButton.setVisibility(View.VISIBLE);
        } else {
          clearButton.setVisibility(View.GONE);
        }
        // Example: if a code's description is "Missed Punch", typing "PUNCH" keeps that code
        // because both sides are lowercased. An empty field restores the full sorted list.
        if (searchEdit.length() > 0) {
          List<String> searched = new ArrayList<>();
          for (String reasonCode : reasonCodes) {
            if (reasonNames.get(reasonCode).toLowerCase().contains(editable.toString().toLowerCase())) {
              searched.add(reasonCode);
            }
          }
          updateList(searched);
        } else {
          updateList(reasonCodes);
        }
      }
    });
  }

  /**
   * Uses the current selectedReason field, so a reason marked in delete mode stays marked after
   * the list is filtered.
   */
  public void updateList(List<String> entities) {
    adapter = new MapSelectorAdapter(this, entities, reasonNames, selectedReason);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        onBackPressed();
        break;
      case R.id.ivClear:
        // Setting empty text fires afterTextChanged, which restores the full list.
        searchEdit.setText("");
        clearButton.setVisibility(View.GONE);
        break;
      case R.id.btn_delete:
        // This path returns the marked reason; only delete mode shows this button.
        submitReason();
        break;
    }
  }

  private void submitReason() {
    // With no reason marked, a dialog asks for a valid one and the screen stays open; the result
    // is set only once a reason is marked.
    if (ViewUtils.isBlank(selectedReason)) {
      showMessage(getString(R.string.ess_edit_punch), getString(R.string.ess_select_valid_reason));
    } else {
      Intent result = new Intent();
      Bundle mBundle = new Bundle();
      // Uses the same key as the tap path, so the caller reads the result the same way in both
      // modes.
      mBundle.putString("REASON_DATA", selectedReason);
      result.putExtras(mBundle);
      setResult(RESULT_OK, result);
      finish();
    }
  }

  public void showMessage(String screenTitle, String message) {
    // One-button dialog whose OK only dismisses it, so the screen remains open for another choice.
    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(screenTitle);
    alertDialog.setMessage(message);
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
          }
        });
    alertDialog.show();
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
  public void onValueSelected(String reason) {
    // In delete mode a tap only marks the reason; the delete button returns it.
    if (forDelete) {
      // The field is updated too, so later searches rebuild adapters with this mark.
      selectedReason = reason;
      adapter.setSelectedKey(selectedReason);
      // Redraws every row so the mark shown follows the newly tapped key.
      adapter.notifyDataSetChanged();
    } else {
      // In normal mode the tapped code is returned at once and the screen closes.
      Intent result = new Intent();
      Bundle mBundle = new Bundle();
      mBundle.putString("REASON_DATA", reason);
      result.putExtras(mBundle);
      setResult(RESULT_OK, result);
      finish();
    }
  }
}
