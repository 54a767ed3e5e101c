/*
 * Lists the project types passed in by the launching intent, lets the user filter them from a
 * search field in the toolbar, and opens AddTaskActivity for the chosen type. initToolbar reads
 * the SIMPLE_TASK_PROJECT_TYPE_DATA extra into typeData, and onResume rebuilds the list from it
 * through showProjectTypes each time the screen comes back. A row tap goes through
 * onProjectTypeSelected, which settles an execution level (asking in a dialog when there are
 * several) before openAddTask starts the child with request code 1666. onActivityResult then shows
 * that child's MESSAGE extra in a coloured Snackbar.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AppExecution;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectTypeData;
import com.valmeza.android.storepulse.project.adapter.ExecutionAdapter;
import com.valmeza.android.storepulse.project.adapter.ProjectTypeAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.smartsearch.SearchToolbarAnimator;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.List;

public class ProjectTypeActivity extends LogoutActivity {

    private static final String logTag = "ProjectTypeActivity";

    private RecyclerView projectList;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by a new instance on every showProjectTypes call; filterProjectTypes works on
     * whichever instance is current and does nothing before the first one exists.
     */
    private ProjectTypeAdapter adapter;

    private EditText searchEditText;
    private View searchCard;
    private ImageView searchBackButton, clearSearchButton;
    private Toolbar toolbar;
    private SearchToolbarAnimator searchController;
    /**
     * Set in initToolbar from the intent and read on every onResume. It is assigned only inside
     * the title-view check, so it stays null if the header layout has no title view.
     */
    private SimpleProjectTypeData typeData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_project_type, StorePulseUtils.isTablet(this), false);

        final Toolbar tbTop = (Toolbar) findViewById(R.id.toolbar);
        tbTop.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(tbTop);

        // The list must be looked up before onResume, which runs after onCreate and calls
        // showProjectTypes on it.
        projectList = (RecyclerView) findViewById(R.id.simple_project_type);
        searchController = new SearchToolbarAnimator();
        // initToolbar must run before the two setup calls, because they attach listeners to the
        // search views that initToolbar finds in the toolbar.
        initToolbar();
        setupSearchListeners();
        setupClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on each resume, including the return from AddTaskActivity, also clears any
        // search text, so the user always comes back to the full list.
        reloadProjectTypes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        LinearLayout container = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);
        // Clearing the container first keeps a repeated call from stacking a second header.
        container.removeAllViews();

        View actionBarLayout = LayoutInflater.from(this).
                inflate(R.layout.forms_list_header, null);
        TextView tbTitle = (TextView) actionBarLayout.findViewById(R.id.title);

        if (tbTitle != null) {
            // A TITLE extra overrides the default string resource.
            if (getIntent().hasExtra("TITLE"))
                tbTitle.setText(getIntent().getStringExtra("TITLE"));
            else {
                ViewUtils.setTextFromResource(tbTitle, R.string.SELECT_PROJECT_TYPE);
            }

            typeData = getIntent().getParcelableExtra("SIMPLE_TASK_PROJECT_TYPE_DATA");

        }
        container.addView(actionBarLayout);

        ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (StorePulseUtils.isTablet(this) && backButton != null) {
            backButton.setImageResource(R.drawable.ic_action_delete);
        }

        // These views come from the toolbar layout; setupSearchListeners and setupClickListeners
        // use them without null checks.
        searchEditText = (EditText) toolbar.findViewById(R.id.edit_text_search);
        searchCard = toolbar.findViewById(R.id.card_search);
        searchBackButton = (ImageView) toolbar.findViewById(R.id.image_search_back);
        clearSearchButton = (ImageView) toolbar.findViewById(R.id.clearSearch);

        ImageButton ibMenu = (ImageButton) toolbar.findViewById(R.id.ibMenu);
        if (ibMenu != null) {
            ibMenu.setVisibility(View.VISIBLE);
            ibMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same call opens and closes the search card; focus is then requested so
                    // typing goes straight into the field.
                    SearchToolbarAnimator.toggleSearchBar(
                            ProjectTypeActivity.this, searchCard, toolbar, searchEditText);

                    searchEditText.requestFocus();
                }
            });
        }
    }


    public void showProjectTypes(List<SimpleProjectType> types) {

        // Clearing the text fires afterTextChanged, which filters the old adapter with an empty
        // query. That happens before the new adapter replaces it, so the new list starts
        // unfiltered.
        reloadProjectTypesClear();

        layoutManager = new LinearLayoutManager(this);
        // The anonymous subclass logs the title and forwards the tap to the activity's private
        // onProjectTypeSelected.
        adapter = new ProjectTypeAdapter(types) {
            @Override
            public void onProjectTypeSelected(SimpleProjectType type) {
                AppLogger.log(logTag, type.getTitle());
                ProjectTypeActivity.this.onProjectTypeSelected(type);
            }
        };

        projectList.setHasFixedSize(true);
        projectList.setLayoutManager(layoutManager);
        // Each addItemDecoration adds another divider. Adding it only while no adapter is set
        // means it is added on the first build only, not on every resume.
        if (projectList.getAdapter() == null) {
            projectList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
        }

        projectList.setAdapter(adapter);
    }

    /**
     * Passes on the CREATETASK_URL from this screen's own intent and sends the type, with any
     * selected level already set, as PROJTYPEDATA. Request code 1666 is the one onActivityResult
     * handles.
     */
    public void openAddTask(SimpleProjectType simpleProjectType) {
        Intent intent = new Intent(this, AddTaskActivity.class);
        intent.putExtra("CREATETASK_URL",
                getIntent().getStringExtra("CREATETASK_URL")
        );

        intent.putExtra("PROJTYPEDATA", simpleProjectType);

        startActivityForResult(intent, 1666);
    }

    private void reloadProjectTypes() {
        // Needs typeData to be non-null; it reads the whole unfiltered item list each time.
        showProjectTypes(this.typeData.getItems());
    }

    /**
     * Empties the search box, so the rebuilt list is shown unfiltered.
     */
    private void reloadProjectTypesClear() {
        // setText runs only when there is text, so an already empty field does not fire the
        // watcher again.
        if (searchEditText != null && searchEditText.getText().length() > 0) {
            searchEditText.setText("");
        }
    }

    private void setupSearchListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is transparent while the field is empty and a close icon
                // otherwise. For example, typing "a" shows the icon and deleting it hides it
                // again.
                if (searchEditText.getText().toString().length() == 0) {
                    clearSearchButton.setImageResource(android.R.color.transparent);
                } else {
                    clearSearchButton.setImageResource(R.mipmap.mw_ic_close);
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Every edit re-filters, and an empty string goes to the adapter's filter as well,
                // which brings back the full list.
                filterProjectTypes(editable.toString());
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers the watcher, which filters with "" and hides the
                // clear icon.
                searchEditText.setText("");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
    }

    private void setupClickListeners() {
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                // Leaving search toggles the keyboard and collapses the search card; the filter
                // text is left as it is.
                SearchToolbarAnimator.toggleSearchBar(ProjectTypeActivity.this, searchCard, toolbar, searchEditText);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the IME search action is consumed. The list is already filtered while
                // typing, so the action only hides the keyboard, and only when the trimmed text is
                // non-blank. For example, "  " is consumed but keeps the keyboard open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    consumed = true;

                    if (searchEditText.getText().toString().trim().length() > 0) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                                hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                }
                return consumed;
            }
        });
    }

    public void filterProjectTypes(String query) {
        if (adapter != null)
            adapter.getFilter().filter(query);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Results with no intent or no extras are ignored, so a child that finishes without data
        // shows nothing.
        if (resultIntent != null && resultIntent.getExtras() != null) {
            switch (requestCode) {
                case 1666:
                    showResultMessage(resultCode, resultIntent);
                    break;
                default:
                    break;
            }

        }
    }

    private void showResultMessage(int resultCode, Intent resultIntent) {
        Bundle extra = resultIntent.getExtras();
        String resultMessage = extra.getString("MESSAGE");

        if (!TextUtils.isEmpty(resultMessage)) {
            Snackbar snackbar = Snackbar.make(
                    findViewById(android.R.id.content),
                    resultMessage,
                    Snackbar.LENGTH_LONG
            );

            // RESULT_OK gives the positive colour; any other code, including RESULT_CANCELED,
            // gives red.
            int resultColor = resultCode == RESULT_OK ?
                    ContextCompat.getColor(this, R.color.snack_bar_positive_color) :
                    ContextCompat.getColor(this, R.color.red);

            // Colour and bold are applied to the Snackbar's own message view, looked up by
            // R.id.snackbar_text.
            TextView tvText = ((TextView) snackbar.getView().findViewById(R.id.snackbar_text));
            tvText.setTextColor(resultColor);
            tvText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            snackbar.show();
        }
    }

    private void onProjectTypeSelected(final SimpleProjectType projectType) {
        // There are three cases. With no executions, the task opens with no level set. With more
        // than one, a dialog asks the user. With exactly one, it is chosen automatically: for
        // example, a single execution A opens with setSelectedLevel(A.getValue()).
        if (StorePulseUtils.isEmptyList((List) projectType.getAppExecutions())) {
            openAddTask(projectType);
        } else {
            if (projectType.getAppExecutions().size() > 1) {
                AlertDialog.Builder b = new AlertDialog.Builder(ProjectTypeActivity.this);

                // A custom title view lets the header use the themed HEADER_COLOR background and
                // white micro-size text.
                TextView tvTitle = new CustomTextView(ProjectTypeActivity.this);
                ViewUtils.setTextFromResource(tvTitle, R.string.SEL_EXEC);
                tvTitle.setBackgroundColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
                tvTitle.setPadding(10, 10, 10, 10);
                tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_micro));
                b.setCustomTitle(tvTitle);

                final ExecutionAdapter adapter = new ExecutionAdapter(projectType.getAppExecutions());
                ListView listView = new ListView(ProjectTypeActivity.this);
                listView.setAdapter(adapter);
                b.setView(listView);

                // The dialog is created before the listener is attached, so the click handler can
                // cancel it.
                final AlertDialog d = b.create();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppExecution item = adapter.getExecution(position);
                        AppLogger.log(logTag, "");
                        // The chosen level is stored on the projectType object itself, which is
                        // then put into the AddTaskActivity intent.
                        projectType.setSelectedLevel(item.getValue());
                        d.cancel();
                        openAddTask(projectType);
                    }
                });

                d.show();
            } else {
                projectType.setSelectedLevel(projectType.getAppExecutions().get(0).getValue());
                openAddTask(projectType);
            }
        }
    }


}
