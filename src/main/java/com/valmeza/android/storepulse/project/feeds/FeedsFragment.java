/*
 * Shows stored feeds in two list views, one for all feeds and one for favorites, with a two-tab
 * header placed in the host activity's toolbar and a toolbar search box that filters the list on
 * show by title. onCreateView finds the lists and the toolbar's search views and wires the search.
 * onActivityCreated then fills the all-feeds list, and onPrepareOptionsMenu builds the header
 * whose tabs call showAllFeeds or showFavoriteFeeds. Each load replaces the shared feeds list and
 * its adapter, and filterTag records which tab is showing so typed text reaches that tab's
 * adapter.
 */
package com.valmeza.android.storepulse.project.feeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.Feed;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.feeds.adapter.AllFeedsAdapter;
import com.valmeza.android.storepulse.project.feeds.adapter.FavoriteFeedsAdapter;
import com.valmeza.android.storepulse.project.smartsearch.SearchToolbarAnimator;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FeedsFragment extends ProgressPagerFragment {

    /**
     * Filter instance got with the "incoming" key; its allFeedsFilterText and favoritesFilterText
     * are applied again each time a list is reloaded.
     */
    private FeedFilter feedFilter;
    private FavoriteFeedsAdapter favoriteAdapter;
    private AllFeedsAdapter allFeedsAdapter;
    ListView favoriteListView;
    ListView allFeedsListView;
    TextView emptyView;
    /**
     * Sorted copy of whichever stored map was loaded last; each load replaces it, so filterByTag
     * checks the list of the tab now showing.
     */
    private ArrayList<Feed> feeds;
    /**
     * Either "all_feeds_tag" or "favorites_tag"; filterByTag ignores any other value, and it
     * starts as all feeds to match the list loaded in onActivityCreated.
     */
    private String filterTag = "all_feeds_tag";
    /**
     * Set only by addCustomHeader; highlightTab reads its children, so highlightTab must not run
     * before the header has been built.
     */
    private LinearLayout toggleLayout;

    private ImageView searchBackButton;
    private EditText searchEditText;
    private ImageView clearSearchButton;
    private View searchCard;
    private Toolbar toolbar;
    private LinearLayout customViewContainer;
    /**
     * Kept so onDestroyView can remove this exact listener from the search box, which belongs to
     * the activity's toolbar rather than to this fragment's view.
     */
    private TextWatcher searchWatcher;

    public FeedsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here runs after onCreateView, so the list views, emptyView and feedFilter that
        // loadAllFeeds uses are already set.
        loadAllFeeds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_feeds2, container, false);
        showProgressDialog("");
        emptyView = (TextView) v.findViewById(R.id.empty_tv);
        favoriteListView = (ListView) v.findViewById(R.id.favorite_list_view);
        allFeedsListView = (ListView) v.findViewById(R.id.all_feeds_list_view);
        // Only the favorites list shows emptyView by itself; loadAllFeeds hides it by hand
        // instead.
        favoriteListView.setEmptyView(emptyView);

        feedFilter = FeedFilter.getInstance("incoming");
        filterTag = "all_feeds_tag";

        // The toolbar is part of the host activity, so context is cast to an Activity; the host
        // layout must hold the toolbar views looked up below.
        toolbar = (Toolbar) ((Activity) context).findViewById(R.id.toolbar);
        customViewContainer = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);

        toolbar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);

        searchEditText = (EditText) toolbar.findViewById(R.id.edit_text_search);
        searchCard = toolbar.findViewById(R.id.card_search);
        searchBackButton = (ImageView) toolbar.findViewById(R.id.image_search_back);
        clearSearchButton = (ImageView) toolbar.findViewById(R.id.clearSearch);

        // Asking for an options menu makes the framework call onPrepareOptionsMenu, which is where
        // the toolbar header is built.
        setHasOptionsMenu(true);
        hideProgressDialog();
        // Both setups attach listeners to the toolbar views found above, so they must come after
        // those lookups.
        setupSearch();
        setupSearchButtons();


        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The header is rebuilt each time the menu is prepared; addCustomHeader clears the
        // container first, so headers never stack.
        addCustomHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search box lives on in the activity's toolbar; without removing the watcher, text
        // typed after this view is gone would still call filterByTag here.
        if (searchEditText != null && searchWatcher != null) {
            searchEditText.removeTextChangedListener(searchWatcher);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the container takes the feeds header out of the shared toolbar when the
        // fragment leaves its activity.
        if (customViewContainer != null) {
            customViewContainer.removeAllViews();
        }
    }

    /**
     * Inflates the feeds header into the toolbar's custom container and wires its back button,
     * both tabs and the toolbar search button; it does nothing until both the container and
     * context exist.
     */
    private void addCustomHeader() {

        if (customViewContainer != null && context != null) {
            customViewContainer.removeAllViews();

            // The custom header view
            View customHeader = LayoutInflater.from(context)
                    .inflate(R.layout.feeds_header, customViewContainer, false);

            // The layout parameters for the custom header
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40));


            customHeader.setLayoutParams(params);

            // Adding the header to the custom view container
            customViewContainer.addView(customHeader);

            toggleLayout = (LinearLayout) customHeader.findViewById(R.id.ll_toggle);

            // The toggle's background must be a GradientDrawable for this cast; fill and a 2 dp
            // stroke both take the header text color.
            GradientDrawable buttonBackground = (GradientDrawable) toggleLayout.getBackground();
            buttonBackground.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            buttonBackground.setStroke(StorePulseUtils.dpToPx(2), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));

            TextView tv1 = (TextView) customHeader.findViewById(R.id.tv_1);
            TextView tv2 = (TextView) customHeader.findViewById(R.id.tv_2);

            // Each rebuild starts with the first tab, all feeds, highlighted.
            highlightTab(0);

            ImageButton back = (ImageButton) customHeader.findViewById(R.id.ibFeedBack);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.onBackPressed();
                }
            });


            // The search button belongs to the toolbar, not the header, so its listener is set
            // again on every rebuild.
            ImageButton search = (ImageButton) toolbar.findViewById(R.id.ibMenu);

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchToolbarAnimator.toggleSearchBar(context, searchCard, toolbar, searchEditText);
                    // Focus goes to the search box straight after the bar is toggled, so typing
                    // can start at once.
                    searchEditText.requestFocus();
                }
            });
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highlightTab(0);
                    showAllFeeds();
                }
            });

            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highlightTab(1);
                    showFavoriteFeeds();
                }
            });
        }
    }

    /**
     * Hides the favorites list, switches filterTag to all feeds and reloads; loadAllFeeds makes
     * its own list visible and hides the progress dialog.
     */
    public void showAllFeeds() {
        favoriteListView.setVisibility(View.GONE);
        showProgressDialog("");
        feedFilter = FeedFilter.getInstance("incoming");
        filterTag = "all_feeds_tag";
        loadAllFeeds();
    }

    /**
     * Counterpart of showAllFeeds for favorites; loadFavoriteFeeds then chooses between the
     * favorites list and the empty text.
     */
    public void showFavoriteFeeds() {
        allFeedsListView.setVisibility(View.GONE);
        showProgressDialog("");
        feedFilter = FeedFilter.getInstance("incoming");
        filterTag = "favorites_tag";
        loadFavoriteFeeds();
    }

    /**
     * Reads the map stored under key "11", sorts its values by title and binds them to a new
     * AllFeedsAdapter; a missing or empty map gives an empty list.
     */
    private void loadAllFeeds() {

        Type type = new TypeToken<HashMap<String, Feed>>() {
        }.getType();
        HashMap<String, Feed> feedHashMap = AppPreferences.
                getInstance().getObject("11", type);

        if (feedHashMap != null && !feedHashMap.isEmpty()) {
            // HashMap values come in no fixed order, so sorting gives a steady alphabetical list,
            // e.g. "Sales", "Alerts" becomes "Alerts", "Sales".
            ArrayList<Feed> tempFeeds = new ArrayList<>(feedHashMap.values());
            Collections.sort(tempFeeds, new FeedComparator());
            feeds = new ArrayList<>(tempFeeds);
        } else {
            feeds = new ArrayList<>();
        }

        allFeedsAdapter = new AllFeedsAdapter(getActivity(), feeds);
        allFeedsListView.setVisibility(View.VISIBLE);
        // The empty text is hidden even when there are no feeds, so this tab shows a blank list
        // instead.
        emptyView.setVisibility(View.GONE);
        allFeedsListView.setAdapter(allFeedsAdapter);

        // Non-empty allFeedsFilterText is applied as a title filter to the new adapter; otherwise all feeds
        // show.
        if (!StorePulseUtils.isEmptyString(feedFilter.allFeedsFilterText)) {
            allFeedsAdapter.filter(feedFilter.allFeedsFilterText);
        }

        hideProgressDialog();
    }

    /**
     * Reads favorites under key "39", the same key both adapters write when a star is tapped, so
     * each call picks up changes made from either list.
     */
    private void loadFavoriteFeeds() {

        Type type = new TypeToken<HashMap<String, Feed>>() {
        }.getType();
        HashMap<String, Feed> feedHashMap = AppPreferences.
                getInstance().getObject("39", type);

        if (feedHashMap != null && !feedHashMap.isEmpty()) {
            ArrayList<Feed> tempFeeds = new ArrayList<>(feedHashMap.values());
            Collections.sort(tempFeeds, new FeedComparator());
            feeds = new ArrayList<>(tempFeeds);
        } else {
            feeds = new ArrayList<>();
        }

        // With no favorites no adapter is set and only emptyView shows; favoriteAdapter keeps any
        // earlier instance, which filterByTag skips because feeds is empty.
        if (feeds.size() > 0) {
            favoriteAdapter = new FavoriteFeedsAdapter(context, feeds);
            favoriteListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            favoriteListView.setAdapter(favoriteAdapter);

            favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The clicked row's holder gives the feed id; FavoriteFeedsAdapter.getView
                    // sets feedId on every bind, so it matches the row even after recycling.
                    FavoriteFeedsAdapter.FavoriteViewHolder vh = (FavoriteFeedsAdapter.FavoriteViewHolder) view.getTag();

                    FeedFilter incomingFeedFilter = FeedFilter.getInstance("incoming");
                    // The incoming filter instance is reset, then holds only this feed id and is
                    // marked active before LandingActivity is started.
                    incomingFeedFilter.reset();

                    incomingFeedFilter.messageTypes.add(vh.feedId);
                    incomingFeedFilter.filterActive = true;
                    Intent intent = new Intent(context, LandingActivity.class);
                    // CLEAR_TOP brings an existing LandingActivity forward and finishes the
                    // activities above it in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            if (!StorePulseUtils.isEmptyString(feedFilter.favoritesFilterText)) {
                favoriteAdapter.filter(feedFilter.favoritesFilterText);
            }

        } else {
            favoriteListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        hideProgressDialog();
    }

    /**
     * Sends query to the adapter named by tag; nothing happens when feeds is empty or that adapter
     * was never built, e.g. typing on the favorites tab with no favorites.
     */
    public void filterByTag(String query, String tag) {
        if (tag.equals("all_feeds_tag")) {

            if (feeds != null && feeds.size() > 0) {
                if (allFeedsAdapter != null)
                    allFeedsAdapter.filter(query);
            }

        } else if (tag.equals("favorites_tag")) {

            if (feeds != null && feeds.size() > 0) {
                if (favoriteAdapter != null)
                    favoriteAdapter.filter(query);
            }

        }
    }

    /**
     * Styles the child at index as selected and every other child as unselected; each child must
     * be a TextView with a GradientDrawable background, and the tab listeners pass 0 for all
     * feeds, 1 for favorites.
     */
    private void highlightTab(int index) {

        for (int i = 0; i < toggleLayout.getChildCount(); i++) {
            TextView tv = (TextView) toggleLayout.getChildAt(i);
            if (i == index) {
                styleSelectedTab(tv);
            } else {
                GradientDrawable unselectedTabCorners = (GradientDrawable) tv.getBackground();
                unselectedTabCorners.setColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
                unselectedTabCorners.setStroke(StorePulseUtils.dpToPx(1), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
                tv.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Swaps the header colors so the selected tab is filled with the text color and its text takes
     * the header color.
     */
    public void styleSelectedTab(View view) {
        GradientDrawable selectedTabCorners = (GradientDrawable) view.getBackground();
        selectedTabCorners.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        selectedTabCorners.setStroke(StorePulseUtils.dpToPx(1), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        TextView tv = (TextView) view;
        tv.setTextColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
    }

    /**
     * Orders feeds by title with String.compareTo, which is case-sensitive, so "alerts" sorts
     * after "Sales"; a null title throws.
     */
    private class FeedComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareByTitle((Feed) o1, (Feed) o2);
        }

        public int compareByTitle(Feed feed1, Feed feed2) {
            return feed1.getTitle().compareTo(feed2.getTitle());
        }
    }

    private void setupSearch() {

        // onTextChanged only swaps the clear icon, transparent when empty; afterTextChanged
        // filters the tab named by filterTag, so switching tabs changes which list later typing
        // filters.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEditText.getText().toString().length() == 0) {
                    clearSearchButton.setImageResource(android.R.color.transparent);
                } else {
                    clearSearchButton.setImageResource(R.mipmap.mw_ic_close);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

                filterByTag(s.toString(), filterTag);
            }
        };
        searchEditText.addTextChangedListener(searchWatcher);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which filters with "", and the adapters
                // keep every feed for an empty query since every title contains it.
                searchEditText.setText("");
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state rather than hiding it
                // outright.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
    }
    private void setupSearchButtons() {

        searchBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the search bar is toggled away.
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                SearchToolbarAnimator.toggleSearchBar(context, searchCard, toolbar, searchEditText);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed whether or not the box has text, and the keyboard
                // is hidden only for non-blank text; other actions return false so default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // hide virtual keyboard
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
