/*
 * Shows a pager page that lists act-now items fetched from the server. A toolbar search box
 * filters the list, and tapping a row opens a landing screen. Loading starts in onActivityCreated
 * through loadActNow, and both success and failure of its Retrofit callback end in showActNow,
 * which builds a HowArrayAdapter over the items and reapplies any stored filter text. Toolbar
 * wiring happens in onPrepareOptionsMenu, which setHasOptionsMenu in onCreateView turns on and
 * which can run many times, so bindSearch swaps out its earlier TextWatcher. Typed text flows from
 * the watcher to filterItems and then to the adapter, which takes effect only once items and
 * adapter are set.
 */
package com.valmeza.android.storepulse.project.actnow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.dataservices.RSPHowService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.help.HelpDetailsResponse;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.howto.HowArrayAdapter;
import com.valmeza.android.storepulse.project.smartsearch.SearchToolbarAnimator;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActNowFragment extends ProgressPagerFragment {
    private static final String TAG = "ActNowFragment";
    /**
     * Rows from the last response that carried items; null before then, and filterItems checks it
     * before filtering.
     */
    private List<PulseFeed> items;
    private ListView listView;
    private TextView emptyView;
    private HowArrayAdapter adapter;
    private View searchCard;
    private Toolbar toolbar;
    /**
     * Toolbar views found in onPrepareOptionsMenu; the click and text listeners read these fields,
     * so they use whatever the latest lookup found.
     */
    private ImageView searchBack, clearButton;
    private EditText searchField;
    private SearchToolbarAnimator helper;

    /**
     * Passes the message and page number to the inherited setters and attaches an empty argument
     * Bundle.
     */
    public static ActNowFragment newInstance(String message, int pageNumber) {
        ActNowFragment f = new ActNowFragment();
        Bundle args = new Bundle();
        f.setMessage(message);
        f.setPageNumber(pageNumber);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Exceptions from the base call or from starting the load are printed and not rethrown.
        try {
            super.onActivityCreated(savedInstanceState);
            loadActNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SearchToolbarAnimator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actnow, container, false);
        // createPagerView wraps the inflated layout, and the list and empty views are then found
        // inside the view it returns.
        view = createPagerView(inflater, container, view);

        listView = (ListView) view.findViewById(R.id.message_type_list_view);
        // Row clicks go to onItemOpened, which reads the clicked row's tag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ActNowFragment.this.onItemOpened(adapterView, view, i, l);
            }
        });
        emptyView = (TextView) view.findViewById(R.id.empty_tv);

        getActivity().onUserInteraction();

        // Without this, onPrepareOptionsMenu would not be called and the toolbar search would
        // never be bound.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        try {
            // The toolbar belongs to the host activity, not to this fragment's view, so it is
            // found through the inherited context cast to AppCompatActivity; a missing toolbar
            // throws into the catch below and nothing gets bound.
            toolbar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);

            searchField = (EditText) toolbar.findViewById(R.id.edit_text_search);
            searchCard = toolbar.findViewById(R.id.card_search);
            searchBack = (ImageView) toolbar.findViewById(R.id.image_search_back);
            clearButton = (ImageView) toolbar.findViewById(R.id.clearSearch);

            // The activity's menu button is hidden, and the filter button is reused as the search
            // toggle with a search icon.
            ImageButton ibMenu = (ImageButton) toolbar.findViewById(R.id.ibMenu);
            if (ibMenu != null) {
                ibMenu.setVisibility(View.INVISIBLE);
            }

            ImageButton ibFilter = (ImageButton) toolbar.findViewById(R.id.ibfilter);
            if (ibFilter != null) {
                ibFilter.setVisibility(View.VISIBLE);
                ibFilter.setImageResource(R.drawable.tab_search);
                ibFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchToolbarAnimator.toggleSearchBar(context, searchCard, toolbar, searchField);
                        searchField.requestFocus();
                    }
                });
            }

            // Both binders dereference the fields just looked up, so they must run after the
            // lookups.
            bindSearch();
            bindToolbar();

            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void loadActNow() {

        // The progress indicator stays up until showActNow hides it.
        showProgress("");

        // Requests the act-now list for the current unit with a fixed second argument and the
        // analytics parameters; the result arrives later in the callback.
        ApiClient.createService(getContext(), RSPHowService.class, HelpDetailsResponse.class, StorePulseUtils.getServerUrl(getContext())).getActNowList(StorePulseUtils.getUnitId(),
                "0", StorePulseUtils.getAnalyticsParams(), new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // The untyped Callback hands over an Object, which is cast to the expected
                        // response type.
                        HelpDetailsResponse helpResponse = (HelpDetailsResponse) o;
                        onResponse(helpResponse, response);
                    }

                    public void onResponse(HelpDetailsResponse helpResponse, Response response) {
                        // Only a non-null body reaches showActNow.
                        if (helpResponse != null) {
                            showActNow(helpResponse);
                            AppLogger.logMessage(TAG, "OK");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The error message is logged only when it is present and non-empty.
                        if (error != null && !(StorePulseUtils.isEmptyString(error.getMessage()))){
                            AppLogger.logMessage(TAG, error.getMessage());
                        }
                        // Failure reuses showActNow with a fresh response object, so progress is
                        // hidden on this path too.
                        showActNow(new HelpDetailsResponse());
                    }
                });
    }

    private void showActNow(HelpDetailsResponse response) {
        // The callback can arrive after the fragment is detached; the isAdded check keeps it from
        // touching views then.
        if (isAdded()) {
            hideProgress();
            // Shared filter state keyed by "incoming"; its act-now text is reapplied after each
            // load so that a stored search stays in effect.
            FeedFilter feedFilter = FeedFilter.getInstance("incoming");

            // A missing response or a null item list shows the empty text; a non-null but empty
            // list takes the else branch and shows the list with no rows.
            if (response.getResponse() == null || response.getResponse().getItems() == null) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                if (getActivity() != null) {
                    items = response.getResponse().getItems();
                    adapter = new HowArrayAdapter(getActivity(), R.layout.list_item_how, items);
                    listView.setAdapter(adapter);
                    if (!StorePulseUtils.isEmptyString(feedFilter.actNowFilterText)) {
                        adapter.filterByText(feedFilter.actNowFilterText);
                    }
                }
            }
        }
    }

    private void filterItems(String key) {
        // Typing before the list has loaded, or after a load with no items, is ignored because
        // there is no adapter or nothing to filter.
        if (items != null && items.size() > 0 && adapter != null) {
            adapter.filterByText(key);
        }
    }

    private void onItemOpened(AdapterView<?> adapterView, View view, int i, long l) {
        // Each row view must carry a HowArrayAdapter.HowItemHolder as its tag; its item code goes
        // to LandingActivity as a string under FeedKey and its title under ActNowTitle.
        HowArrayAdapter.HowItemHolder holder = (HowArrayAdapter.HowItemHolder) view.getTag();
        Intent mergeIntent = new Intent(context, LandingActivity.class);
        mergeIntent.putExtra("FeedKey", String.valueOf(holder.itemCode));
        mergeIntent.putExtra("ActNowTitle", holder.title);

        startActivity(mergeIntent);
    }

    private void bindSearch() {
        // The watcher from an earlier bind is kept in the field's tag under its own view id.
        // Removing it first keeps one watcher active however often the menu is prepared, so each
        // edit filters once.
        Object previous = searchField.getTag(R.id.edit_text_search);
        if (previous instanceof TextWatcher) {
            searchField.removeTextChangedListener((TextWatcher) previous);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows the close icon only while the field holds text; an empty
                // field gets a transparent image, so the button shows nothing.
                if (searchField.getText().toString().length() == 0) {
                    clearButton.setImageResource(android.R.color.transparent);
                } else {
                    clearButton.setImageResource(R.mipmap.mw_ic_close);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters with the whole current text after each edit, including the empty string
                // left after clearing.
                filterItems(editable.toString());
            }
        };
        searchField.addTextChangedListener(watcher);
        searchField.setTag(R.id.edit_text_search, watcher);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which resets the filter to the empty
                // string and blanks the clear icon.
                searchField.setText("");
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(2, 1);

            }
        });
    }

    private void bindToolbar() {
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the soft keyboard, then toggles the search bar through
                // SearchToolbarAnimator.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(1, 1);

                SearchToolbarAnimator.toggleSearchBar(context, searchCard, toolbar, searchField);
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action is consumed: returning true stops default handling,
                // and false lets other actions through. The keyboard is hidden only for non-blank
                // text, since filtering has already happened in the watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchField.getText().toString().trim().length() > 0) {

                        InputMethodManager in = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
