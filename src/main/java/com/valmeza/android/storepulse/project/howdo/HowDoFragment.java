/*
 * Shows a searchable list of help entries loaded from the server and turns a tap on an entry into
 * an action. onActivityCreated starts loadHowDoList, whose callback passes the result to
 * showHowDoList, which builds a HowListAdapter; text from the inline search view then filters that
 * adapter. A tap calls openItem, which asks the server to initiate the entry's config and gets
 * back a URL-encoded string. A plain success string shows a snackbar, entries flagged for the
 * mobility handler go to handleItemAction, and all others open in a web view activity.
 * handleItemAction dispatches on the module id to store work loaders, the leadership calendar, or
 * a report request whose result is stored in AppPreferences before MobilityReportActivity starts;
 * pendingUrl and the progress indicator are shared across these asynchronous callbacks.
 */
package com.valmeza.android.storepulse.project.howdo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmeza.android.components.activities.LeaderShipCalHolderActivity;
import com.valmeza.android.components.activities.MobilityReportActivity;
import com.valmeza.android.components.activities.RSPHowDoWebViewActivity;
import com.valmeza.android.components.dataservices.RSPHowService;
import com.valmeza.android.components.views.InlineSearchView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.help.HelpConfig;
import com.valmeza.android.storepulse.model.help.HelpConfigList;
import com.valmeza.android.storepulse.model.help.HelpConfigResponse;
import com.valmeza.android.storepulse.model.help.HelpTextResponse;
import com.valmeza.android.storepulse.model.report.ReportConfig;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.howto.HowListAdapter;
import com.valmeza.android.storepulse.project.response.Menu2;
import com.valmeza.android.storepulse.project.response.MenuResponse;
import com.valmeza.android.storepulse.project.storework.StoreWorkTypeLoader;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the list and the text listener for the inline search view;
 * onCreateView wires both.
 */
public class HowDoFragment extends ProgressPagerFragment implements AdapterView.OnItemClickListener, InlineSearchView.TextListener {

    private static final String TAG = "HowDoFragment";
    private View rootView;
    private TextView emptyView;
    private ListView listView;
    private FeedFilter feedFilter;
    private List<HelpConfig> items;
    private HowListAdapter adapter;
    private Toolbar toolbar;
    /**
     * walkType and formsType also serve as case labels in handleItemAction, which compiles because
     * these final fields are initialized with literals and so are compile-time constants.
     */
    public final String mobilityType = "MOBILITY";
    public final String analyticsType = "ANALYTICS";
    public final String formsType = "FORMS_REPORTS";
    public final String walkType = "WALKREPORTS";
    public final String leadershipCalType="LEADERSHIP_CAL";
    /**
     * Holds the decoded URL from the latest initiateConfig response; each tap overwrites it, and
     * the user id placeholder is replaced in place.
     */
    private String pendingUrl = "";


    public HowDoFragment() {
        // Required empty public constructor
    }

    /**
     * Message and page number go through the ProgressPagerFragment setters, so the Bundle set as
     * arguments carries no entries.
     */
    public static HowDoFragment newInstance(String message, int pageNumber) {
        HowDoFragment fragment = new HowDoFragment();
        Bundle args = new Bundle();
        fragment.setMessage(message);
        fragment.setPageNumber(pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View content = inflater.inflate(R.layout.fragment_howdoi, container, false);
        // The lookups below run on the view returned by createPagerView, which is also returned to
        // the framework and kept as rootView for the result snackbar.
        View layout = createPagerView(inflater, container, content);
        rootView = layout;
        emptyView = (TextView)layout.findViewById(R.id.empty_tv);
        listView = (ListView)layout.findViewById(R.id.project_type_list_view);
        listView.setOnItemClickListener(this);

        InlineSearchView inlineSearch = (InlineSearchView) layout.findViewById(R.id.searchView);
        inlineSearch.setTextListener(this);

       // Needed so the framework calls onPrepareOptionsMenu, where the toolbar buttons are hidden.
       setHasOptionsMenu(true);
        return layout;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading starts only once the host activity exists; an exception from super or from
        // starting the request is printed and swallowed so the fragment still comes up.
        try {
            super.onActivityCreated(savedInstanceState);
            loadHowDoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Hides the three utility buttons and the filter button of the host activity's
            // toolbar. A missing toolbar or button throws before super runs, and the catch only
            // logs it.
            toolbar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);
            ImageButton sideMenu = (ImageButton) toolbar.findViewById(R.id.ibMenu);
            toolbar.findViewById(R.id.ibUtilityBtn1).setVisibility(View.GONE);
            toolbar.findViewById(R.id.ibUtilityBtn2).setVisibility(View.GONE);
            toolbar.findViewById(R.id.ibUtilityBtn3).setVisibility(View.GONE);
            toolbar.findViewById(R.id.ibfilter).setVisibility(View.GONE);
            if (sideMenu != null) {
                // INVISIBLE rather than GONE keeps the side menu's space in the toolbar, so the
                // other toolbar views do not shift.
                sideMenu.setVisibility(View.INVISIBLE);
            }
            super.onPrepareOptionsMenu(menu);


        } catch (Exception e) {
            AppLogger.error("HowFragment", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    /**
     * Sends the domain, user, store and language values as query parameters; the same auth token
     * goes out under both pulseAuthToken and authToken. The progress shown here is hidden in
     * showHowDoList.
     */
    private void loadHowDoList() {
        showProgress("");
        RSPHowService service = ApiClient.createService(getContext(),RSPHowService.class, HelpConfigResponse.class, StorePulseUtils.getServerUrl(getContext()));
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("domainKey", StorePulseUtils.getDomainKey(context));
        queryMap.put("domainId",StorePulseUtils.getDomainId(context));
        queryMap.put("svcUserId", StorePulseUtils.getUserId());
        queryMap.put("pulseAuthToken",StorePulseUtils.getAuthToken(context));
        queryMap.put("authToken",StorePulseUtils.getAuthToken(context));
        queryMap.put("storeId",StorePulseUtils.getUnitId());
        queryMap.put("langCode",StorePulseUtils.getLangCode());

        // mobilityType is passed as the help type to fetch, and the body arrives as a
        // HelpConfigResponse because that class was given to createService.
        service.getHowDoList(mobilityType, queryMap, new Callback() {
            @Override
            public void success(Object o, Response response) {
                HelpConfigResponse res = (HelpConfigResponse) o;
                handleResponse(res, response);
            }

            public void handleResponse(HelpConfigResponse response, Response rawResponse) {
                if(response != null) {
                    showHowDoList(response.getResponse());
                    AppLogger.debug(TAG, "OK");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError != null && !StorePulseUtils.isEmptyString(retrofitError.getMessage())) {
                    AppLogger.debug(TAG, retrofitError.getMessage());
                }
                // A null list makes showHowDoList hide the progress and show the empty view in
                // place of the list.
                showHowDoList((HelpConfigList) null);
            }
        });
    }

    /**
     * May run after the fragment is detached, so nothing is touched unless it is added. A null
     * list or null configs shows the empty view. Any saved howDoFilterText from the "incoming" filter
     * is applied again to the new adapter.
     */
    void showHowDoList(final HelpConfigList list) {

        if(isAdded()) {
            hideProgress();
            feedFilter = FeedFilter.getInstance("incoming");

            if(list == null || list.getConfigs() == null) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                items = list.getConfigs();
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // The adapter is rebuilt on every load, so any earlier filter state lives only in
                // the FeedFilter text applied below.
                if(getActivity() != null) {
                    adapter = new HowListAdapter(items);
                    listView.setAdapter(adapter);

                    // Restores the saved search, e.g. a stored howDoFilterText of "report" narrows
                    // the fresh adapter to matching entries right after load.
                    if(!StorePulseUtils.isEmptyString(feedFilter.howDoFilterText)) {
                        adapter.filterByText(feedFilter.howDoFilterText);
                    }
                }
            }
        }
    }

    /**
     * Text typed before the list has loaded, or while it is empty, is ignored here rather than
     * queued.
     */
    public void filterItems(String text) {
        if(items != null && items.size() > 0 && adapter != null) {
            adapter.filterByText(text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long rowId) {
        // The entry is read from the adapter rather than from items, so the position is resolved
        // against what the adapter currently shows.
        HelpConfig helpConfig = (HelpConfig) adapterView.getAdapter().getItem(pos);
        // The progress shown here is hidden by openItem's callback on both success and failure.
        showProgress("");
        openItem(helpConfig);
    }

    @Override
    public void onQueryChanged(String text) {
        filterItems(text);
    }

    /**
     * A menu already cached under preference key "75" opens the calendar at once. Otherwise the
     * menu hierarchy for "RTM" is fetched, its "CAL" entry is cached, and the calendar opens
     * whatever the outcome, including on failure.
     */
    private void fetchLeadershipCalMenu() {
        String strMenu = AppPreferences.getInstance().getString("75");
        if (!StorePulseUtils.isEmptyString(strMenu)) {
            openLeadershipCal();
        }else {
            RSPHowService service = ApiClient.createStringService(context, RSPHowService.class, StorePulseUtils.getServerUrl(context));
            service.getMenuHierarchyDetails(StorePulseUtils.getDomainKey(context),
                    StorePulseUtils.getLoginAuthToken(),
                    StorePulseUtils.getAuthToken(context),
                    StorePulseUtils.getUserId(),
                    "RTM",
                    StorePulseUtils.getLangCode(),
                    new Callback() {
                @Override
                public void success(Object o, Response response) {
                    String restxt = (String) o;
                    handleMenu(restxt, response);
                }

                public void handleMenu(String responseTxt, Response rawResponse) {
                    AppLogger.debug("","");
                    MenuResponse menuResponse = new Gson().fromJson(responseTxt, MenuResponse.class);
                    if(menuResponse != null && !StorePulseUtils.isEmptyList(menuResponse.getResponse()) && "OK".equalsIgnoreCase(menuResponse.getStatus())) {
                        // The lookup depends on Menu2 equality matching the probe built from
                        // "CAL".
                        int index = menuResponse.getResponse().indexOf(new Menu2("CAL"));
                        if (index != -1) {
                            Menu2 menu = menuResponse.getResponse().get(index);
                            AppPreferences.getInstance().putObject("75", menu);
                        } else {
                            // With no CAL entry the cached key is cleared, so the next call
                            // fetches the menu again.
                            AppPreferences.getInstance().remove("75");
                        }
                    }
                    // Runs even when the response is not OK or has an empty list, so the calendar
                    // always opens after the request.
                    openLeadershipCal();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    AppLogger.debug("","");
                    openLeadershipCal();
                }
            });
        }
    }

    private void openLeadershipCal() {
        startActivity(new Intent(context,LeaderShipCalHolderActivity.class));
    }

    private void openItem(final HelpConfig config) {
        // The referer sent with the request is read from preference key "106".
        RSPHowService service = ApiClient.createServiceWithReferer(getContext(),RSPHowService.class, HelpTextResponse.class, StorePulseUtils.getServerUrl(getContext()), AppPreferences.getInstance().getString("106"));

        service.initiateConfig(
                StorePulseUtils.getDomainId(getContext()),
                config.getConfigId(),
                StorePulseUtils.getAuthToken(context),
                StorePulseUtils.getLangCode(),
                true,
                new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        HelpTextResponse res = (HelpTextResponse) o;
                        handleConfig(res, response);
                    }

                    public void handleConfig(HelpTextResponse dataContainerResponse, Response rawResponse) {
                        hideProgress();
                        // Progress is hidden first, so an empty response or any exception below
                        // leaves the screen idle with no further action.
                        if(dataContainerResponse != null && !StorePulseUtils.isEmptyString(dataContainerResponse.getResponse())) {
                            try {
                                pendingUrl = URLDecoder.decode(dataContainerResponse.getResponse(), "UTF-8");
                                // A null status throws from toLowerCase inside the try, and the
                                // catch below logs it.
                                if(!StorePulseUtils.isEmptyString(pendingUrl)
                                        && "ok".equals(dataContainerResponse.getStatus().toLowerCase())) {
                                    // Matches only a whole string equal to "ok|success" ignoring
                                    // case, e.g. "OK|Success" or "OK|SUCCESS"; that shows a
                                    // centered confirmation snackbar and opens nothing.
                                    if("OK|Success".toLowerCase().equals(pendingUrl.toLowerCase())){
                                        Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.ACTION_INITIATED), Snackbar.LENGTH_SHORT);
                                        View view = snack.getView();
                                        TextView txtv = (TextView) view.findViewById(R.id. snackbar_text);
                                        txtv.setGravity(Gravity.CENTER_HORIZONTAL);
                                        snack.show();
                                    } else {
                                        // String.replace swaps every occurrence, e.g.
                                        // "/x?u=$attr_userId$" with user id "42" becomes
                                        // "/x?u=42"; with a null user id the placeholder stays.
                                        if (pendingUrl.contains("$attr_userId$") && StorePulseUtils.getUserId() != null) {
                                            pendingUrl = pendingUrl.replace("$attr_userId$", StorePulseUtils.getUserId());
                                        }
                                        StorePulseUtils.setDefaultKeyValue(pendingUrl);
                                        // Only an exact, case-sensitive "Y" routes to
                                        // handleItemAction; any other value, including null, opens
                                        // the web view.
                                        if ("Y".equals(config.getMobilityHandler())) {
                                            handleItemAction(config, pendingUrl);
                                        } else {
                                            // An absolute URL is used as it is; a relative one
                                            // such as "/help/a" is appended to the base URL.
                                            String redirectUrl = (pendingUrl.startsWith("http") || pendingUrl.startsWith("https")) ? pendingUrl : StorePulseUtils.getBaseUrl(context) + pendingUrl;

                                            hideProgress();
                                            Intent intent = new Intent(context, RSPHowDoWebViewActivity.class);
                                            intent.putExtra("redirect_url", redirectUrl);
                                            intent.putExtra("how_title", config.getMessageText());
                                            startActivity(intent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.error("HowFragment", e);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideProgress();
                    }
                });
    }

    private void handleItemAction(final HelpConfig config, final String urlTxt) {
        String url = urlTxt.split("\\?")[0];

        if (config != null) {
        switch (config.getModuleId()) {
            // CREATETASK and STOREWORK build the same loader and differ only in the boolean flag
            // passed to it.
            case "CREATETASK":
                (new StoreWorkTypeLoader(context, url, false)).loadTypes();
                break;
            case "STOREWORK":
                (new StoreWorkTypeLoader(context, url, true)).loadTypes();
                break;
            case "LEADERSHIP_CAL":
                fetchLeadershipCalMenu();
                break;
            // ANALYTICS, WALKREPORTS and FORMS_REPORTS share one path and differ only in the
            // module value sent and the forSwaReport flag.
            case "ANALYTICS":
            case walkType:
            case formsType:
                // Clears the previous report config so the only stored value after a successful
                // response is the one openReport saves.
                AppPreferences.getInstance().remove(MobilityReportActivity.reportKey);

                if(url.endsWith("/")) {
                    url = url.substring(0, url.length()-1);
                }

                String deviceType = StorePulseUtils.isTablet(context) ? "TABLET" : "PHONE";
                showProgress("");

                JSONObject object = new JSONObject();

                try {
                    object.put("authToken", StorePulseUtils.getAuthToken(context));
                    // Maps the module id to the request's module: WALKREPORTS sends "SWA",
                    // FORMS_REPORTS sends "Forms", and ANALYTICS sends "RTM".
                    object.put("module", walkType.equalsIgnoreCase(config.getModuleId()) ? "SWA" : formsType.equalsIgnoreCase(config.getModuleId()) ? "Forms" : "RTM");
                    object.put("deviceType", deviceType);
                    object.put("accessFlag", "ALL");
                } catch (JSONException e) {
                    AppLogger.error("HowFragment", e);
                }

                // Both callbacks move their UI work onto the main thread with runOnUiThread; when
                // getActivity returns null the fragment is detached and the result is dropped.
                ApiClient.postJson(context, String.format("%1$s/rar/ras/bi/report", url), object.toString(), new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, final IOException e) {
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                AppLogger.error(TAG, e);
                                StorePulseUtils.showSnackbar(activity, activity.getString(R.string.ART_ERROR), Snackbar.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                        // The body is read before the activity check, so the response is consumed
                        // even when the result is then dropped.
                        final String responseTxt = response.body().string();
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideProgress();
                                    // An empty body only hides the progress; a body that fails to
                                    // parse is logged by the catch and no report opens.
                                    if (!StorePulseUtils.isEmptyString(responseTxt)) {
                                        AppLogger.debug("HowFragment", responseTxt);
                                        ReportConfig reportConfig = new Gson().fromJson(responseTxt, ReportConfig.class);
                                        // forSwaReport is true for both walk and forms reports and
                                        // false for analytics.
                                        openReport(reportConfig, walkType.equalsIgnoreCase(config.getModuleId()) || formsType.equalsIgnoreCase(config.getModuleId()), config.getMessageText());
                                    }
                                } catch (Exception e) {
                                    AppLogger.error(TAG, e);
                                }
                            }
                        });
                    }
                });

                break;
            }
        }
    }

    /**
     * The report config is handed over through AppPreferences under
     * MobilityReportActivity.reportKey rather than as an intent extra. The isAdded check drops the
     * call when the fragment has been detached by the time the response arrives.
     */
    public void openReport(ReportConfig reportConfig, boolean forSwaReport, String title) {
        if(isAdded()) {
            hideProgress();
            Intent intent = new Intent(context,MobilityReportActivity.class);
            AppPreferences.getInstance().putObject(MobilityReportActivity.reportKey, reportConfig);
            intent.putExtra("forSwaReport",forSwaReport);
            intent.putExtra("TITLE",title);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1666 with RESULT_OK leads to a snackbar; every other result is passed
        // to super and otherwise ignored.
        if (requestCode == 1666 && resultCode == Activity.RESULT_OK) {
            showResultSnackbar(resultCode, data);
        }
    }

    /**
     * Shows the MESSAGE extra as a long, bold snackbar on rootView, coloured with
     * snack_bar_positive_color for RESULT_OK and red otherwise; an empty or missing message shows
     * nothing. data and its extras must be non-null, or getExtras().getString throws.
     */
    private void showResultSnackbar(int resultCode, Intent data) {
        String txt = data.getExtras().getString("MESSAGE");
        if(!TextUtils.isEmpty(txt)){
            Snackbar snackbar = Snackbar.make(rootView, txt, Snackbar.LENGTH_LONG);
            int color = resultCode == Activity.RESULT_OK
                    ? ContextCompat.getColor(context, R.color.snack_bar_positive_color)
                    : ContextCompat.getColor(context, R.color.red);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(color);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            snackbar.show();
        }
    }
}
