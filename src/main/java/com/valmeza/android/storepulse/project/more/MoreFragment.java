/*
 * Builds and runs the "More" tab, a RecyclerView list of MenuItem2 rows for the session user's
 * profile, unit, department, roles, feature shortcuts and logout. loadItems reads the session,
 * stored preferences, permissions and saved broadcast messages, then rebuilds the whole list and a
 * fresh MenuAdapter. It runs once when the activity is created, and again when an EventBus bundle
 * event reports a new broadcast message while the fragment is registered, between onStart and
 * onStop. Each row click reaches onClick with the row's action id. onClick then starts an
 * activity, starts a background task for a role, unit or department change, or expands and
 * collapses the time zone and language rows in place.
 */
package com.valmeza.android.storepulse.project.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.BroadcastMessageListActivity;
import com.valmeza.android.components.activities.DocumentRepoActivity;
import com.valmeza.android.components.activities.FeedsActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.MapsActivity;
import com.valmeza.android.components.activities.SurveyHolderActivity;
import com.valmeza.android.components.activities.SwitchDepartmentActivity;
import com.valmeza.android.components.activities.SwitchUnitActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model.session.UserData;
import com.valmeza.android.storepulse.model.access.UnitInfo;
import com.valmeza.android.storepulse.model.access.Department;
import com.valmeza.android.storepulse.model.access.AccessScope;
import com.valmeza.android.storepulse.model.access.RoleAssumption;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.FragmentTransitions;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.more.adapter.MenuAdapter;
import com.valmeza.android.storepulse.project.more.model.MenuItem2;
import com.valmeza.android.storepulse.project.settings.LoginManager;
import com.valmeza.android.storepulse.project.settings.LogoutTask;
import com.valmeza.android.storepulse.project.settings.SaveConfigTask;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.project.settings.SwitchUnitTask;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The context and host used throughout are inherited, not declared here. The toolbar views are
 * looked up from the hosting activity, so that activity must have a toolbar with the back button
 * and custom container ids. Logout and the SSO dialog path also cast context to LogoutActivity.
 */
public class MoreFragment extends ProgressPagerFragment implements LandingActivity.LandingListener {

    private static final String TAG = "MoreFragment";
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Text returned by the last geofence check. onPostExecute shows it in the error dialog.
     */
    private String geofenceMessage;
    public static String CODE_RTM = "RTM";
    public static String CODE_LOD = "LOD";
    public static String CODE_Y = "Y";

    /**
     * Loaded in onAttach from stored preference "10", so it is in place before onActivityCreated
     * builds the unit row. It may be null, and both the row's flag and the click handler treat
     * null as empty.
     */
    private ArrayList<UnitInfo> units;

    /**
     * Rebuilt from scratch on every loadItems call. The current adapter receives this list.
     */
    private ArrayList<MenuItem2> items;
    private MenuAdapter adapter;

    /**
     * Action ids carried by each MenuItem2 and dispatched in onClick. Rows built with id 0
     * (profile, time zone, language and current roles) match no branch, so clicking them does
     * nothing. SHOW_MORE and SHOW_LESS are swapped on the same row each time it toggles.
     */
    private final int ACTION_DEPARTMENT = 1;
    private final int ACTION_UNIT = 2;
    private final int ACTION_HOME = 3;
    private final int ACTION_EXTRA = 4;
    private final int ACTION_FEEDS = 5;
    private final int ACTION_LOGOUT = 7;
    private final int ACTION_SHOW_MORE = 8;
    private final int ACTION_SHOW_LESS = 9;
    private final int ACTION_FORMS = 10;
    private final int ACTION_STORE_WALK = 11;
    private final int ACTION_BROADCAST = 13;
    private final int ACTION_DOCUMENTS = 14;
    private ImageButton backButton;
    private LinearLayout menuContainer;
    private UserSession session;
    /**
     * The time zone and language rows. They are kept out of the list until "show more" inserts
     * them directly above the toggle row, and "show less" removes exactly hiddenItems.size() rows
     * from there.
     */
    private ArrayList<MenuItem2> hiddenItems;

    /**
     * Assumable roles from the session. The click extra of each role row is an index into this
     * list, so it must not be reordered between building and clicking.
     */
    private ArrayList<RoleAssumption> extraOptions;

    /**
     * This method returns new instance of fragment
     *
     * @param message text message
     * @param page    position
     * @return a new instance of this fragment
     */
    public static MoreFragment newInstance(String message, int page) {

        // The arguments bundle is left empty. The message and page number are set only on this
        // instance through the superclass setters.
        MoreFragment fragment = new MoreFragment();
        Bundle bundle = new Bundle();
        fragment.setMessage(message);
        fragment.setPageNumber(page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // setHasOptionsMenu(true) in onCreateView makes the framework call this method. It resets
        // the shared toolbar for this tab: it clears custom views, hides the back button and shows
        // the MORE title. Any exception, for example when host is not yet set, is only logged.
        super.onPrepareOptionsMenu(menu);
        try{
            if (menuContainer != null)
                menuContainer.removeAllViews();
            if(backButton != null)
                backButton.setVisibility(View.INVISIBLE);
            host.setTitle(context.getString(R.string.MORE));
        }catch (Exception e){
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Delivered on the main thread while registered in onStart and onStop. It rebuilds the menu
     * only when the bundle has the "newBroadcastMessage" key and the fragment is still attached,
     * so the broadcast row can appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaiterEvent(com.valmeza.android.storepulse.events.BundleOwner event) {
        if (event.getBundle().containsKey("newBroadcastMessage") && isAdded())
            loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nav_about, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_abt);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        recyclerView.setHasFixedSize(true);
        // The toolbar belongs to the host activity rather than to this layout. The back button and
        // container found here are the ones onPrepareOptionsMenu resets.
        Toolbar toolbar = (Toolbar) ((Activity) context).findViewById(R.id.toolbar);
        backButton = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);
        menuContainer = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first build of the list happens here, after onAttach has loaded units and
        // onCreateView has created the RecyclerView.
        loadItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks keep repeated start and stop calls from registering twice or
        // unregistering when not registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Order of rows: profile, show more, an entry of type 2, unit, department, current roles,
     * assumable roles, an optional switch-to-home row, type 2, forms and store walk when
     * permitted, documents, feeds, type 2 plus broadcast when messages exist, type 2, then logout.
     */
    private void loadItems() {

        messages = (ArrayList<BroadcastMessage>) DataFactory.getInstance().getBroadcastMessageDao().getAll();
        // Messages are read before the session check, so hasMessages is refreshed even when the
        // method returns early.
        hasMessages = !com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(messages);

        session = com.valmeza.android.storepulse.util.StorePulseUtils.getSession();
        // With no session, the old list and adapter stay as they were.
        if(session == null)
            return;
        loadExtraOptions();

        UserData userData = session.getUserData();
        items = new ArrayList<>();
        // The profile row shows the user name as title and the profile name, trimmed and converted
        // from HTML, as the second text.
        final MenuItem2 item = new MenuItem2(0, 0, trimTrailingComma(userData.getUserName()),
                com.valmeza.android.storepulse.util.StorePulseUtils.htmlToText(trimTrailingComma(com.valmeza.android.storepulse.util.StorePulseUtils.getProfileName())), false);
        item.setIconResId(R.drawable.ic_user_profile);
        item.setIconTint(Color.BLACK);
        items.add(item);

        // Starts collapsed. The hidden rows are not in items, and they are inserted only when this
        // row is clicked.
        final MenuItem2 showMore = new MenuItem2(ACTION_SHOW_MORE, 1, getString(R.string.SHOW_MORE), "", false);
        showMore.setSelected(true);
        items.add(showMore);

        hiddenItems = new ArrayList<>();
        hiddenItems.add(new MenuItem2(0, 1, getString(R.string.TIME_ZONE), trimTrailingComma(userData.getTimeZoneLong()), false));
        hiddenItems.add(new MenuItem2(0, 1, getString(R.string.LANGUAGE), trimTrailingComma(userData.getLangCode()), false));
        items.add(new MenuItem2(2));
        // The last flag follows whether any units were stored, and the click handler checks the
        // unit list again.
        items.add(new MenuItem2(ACTION_UNIT, 1, getString(R.string.UNIT_NAME), com.valmeza.android.storepulse.util.StorePulseUtils.htmlToText(trimTrailingComma(com.valmeza.android.storepulse.util.StorePulseUtils.getUnitName())), !com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(units)));
        // Departments come from preference "9" and fall back to "8" when that is null or empty.
        // onClick repeats the same lookup.
        ArrayList<Department> departments = (ArrayList<Department>) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("9", new TypeToken<ArrayList<Department>>() {
        }.getType());

        if (departments == null || departments.size() == 0) {
            departments = (ArrayList<Department>) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("8", new TypeToken<ArrayList<Department>>() {
            }.getType());
        }

        // The department row is active only when some departments exist and the user lacks store
        // view permission. onClick re-checks the permission.
        final boolean hasDepartment =
                !com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(departments) &&
                        !com.valmeza.android.storepulse.permission.PermissionStore.getInstance().hasStoreView();

        items.add(new MenuItem2(ACTION_DEPARTMENT, 1, getString(R.string.DEPARTMENT),
                com.valmeza.android.storepulse.util.StorePulseUtils.htmlToText(trimTrailingComma(userData.getDepartmentName())), hasDepartment));
        // Current roles go before assumable roles, so each group stays together under the
        // department row.
        addOptionItems(items);
        addExtraItems(items);

        // The row appears if either flag is set. The click handler checks the unit switch first, so
        // the unit switch wins when both are set.
        if (com.valmeza.android.components.ValmezaApplication.isUnitSwitched || com.valmeza.android.components.ValmezaApplication.isDepartmentSwitched) {
            final MenuItem2 menuItem = new MenuItem2(ACTION_HOME, 1, getString(R.string.SWITCH_TO_HOME), "", false);
            menuItem.setSelected(true);
            items.add(menuItem);
        }

        items.add(new MenuItem2(2));


        if (com.valmeza.android.storepulse.permission.PermissionStore.getInstance().hasForm()) {
            MenuItem2 formsMenu = new MenuItem2(ACTION_FORMS, 1, getString(R.string.FORMS), "", true);
            formsMenu.setIconResId(R.drawable.tab_form);
            formsMenu.setIconTint(Color.BLACK);
            AppLogger.log("Adding tab " + formsMenu.getTitle());
            items.add(formsMenu);
        }
        if (com.valmeza.android.storepulse.permission.PermissionStore.getInstance().hasStoreWalk()) {
            MenuItem2 storewalkMenu = new MenuItem2(ACTION_STORE_WALK, 1, getString(R.string.STORE_WALK), "", true);
            storewalkMenu.setIconResId(R.drawable.tab_store_walk);
            storewalkMenu.setIconTint(Color.BLACK);
            AppLogger.log("Adding tab " + storewalkMenu.getTitle());
            items.add(storewalkMenu);
        }
        // Documents and feeds are added with no permission check.
        MenuItem2 documentsMenu = new MenuItem2(ACTION_DOCUMENTS, 1, getString(R.string.DOCUMENTS), "", true);
        documentsMenu.setIconResId(R.drawable.tab_documents);
        documentsMenu.setIconTint(Color.BLACK);
        items.add(documentsMenu);
        MenuItem2 feedsMenu = new MenuItem2(ACTION_FEEDS, 1, getString(R.string.FEEDS), "", true);
        feedsMenu.setIconResId(R.drawable.tab_incoming);
        feedsMenu.setIconTint(Color.BLACK);
        items.add(feedsMenu);

        // The broadcast row and its extra type 2 entry before it appear only when stored messages
        // exist. Rebuilding on a new-message event is what makes the row show up later.
        if(hasMessages) {
            items.add(new MenuItem2(2));
            MenuItem2 msgItem = new MenuItem2(ACTION_BROADCAST, 1, getString(R.string.BROD_MSG), "", true);
            msgItem.setIconResId(R.drawable.tab_messaging_selected);
            msgItem.setIconTint(Color.BLACK);
            items.add(msgItem);
        }
        items.add(new MenuItem2(2));
        items.add(new MenuItem2(ACTION_LOGOUT, 4, getString(R.string.LOGOUT), "", false));

        // A new adapter replaces the old one on each build, so an expanded "show more" state is
        // lost and the list returns to collapsed.
        adapter = new MenuAdapter(items);
        adapter.setOnItemClickListener(new MenuAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int mode, int pos, Object extra) {
                MoreFragment.this.onClick(mode, pos, extra);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadExtraOptions(){
        // Keeps the previous value when the session has no assumable roles. A stale list can
        // remain after the session changes.
        if(session != null && session.getUserData() != null && session.getUserData().getAssumableRoles() != null)
            extraOptions = session.getUserData().getAssumableRoles();
    }

    /**
     * The index i in the full list is passed as the row's extra, even though roles with an empty
     * id are skipped. This keeps onClick's lookup by index aligned. Example: with roles at 0
     * (empty id) and 1, only one row is made, and its extra is 1.
     */
    private void addExtraItems(ArrayList<MenuItem2> items) {
        if (!StorePulseUtils.isEmptyList(extraOptions)) {
            for (int i = 0; i < extraOptions.size(); i++) {
                RoleAssumption option = extraOptions.get(i);
                if (!StorePulseUtils.isEmptyString(option.getAssumeRoleId())) {
                    final MenuItem2 menuItem = new MenuItem2(ACTION_EXTRA, 1, com.valmeza.android.storepulse.util.StorePulseUtils.htmlToText(trimTrailingComma(option.getAssumeLabel())), "", false, i);
                    menuItem.setSelected(true);
                    items.add(menuItem);
                }
            }
        }
    }

    /**
     * Current roles are read only when the assumable roles list is non-null. Each becomes a row
     * with action 0 that is not selected and does nothing when clicked.
     */
    private void addOptionItems(ArrayList<MenuItem2> items) {
        ArrayList<RoleAssumption> options = null;
        if(session != null && session.getUserData() != null && session.getUserData().getAssumableRoles() != null)
            options = session.getUserData().getCurrentRoles();
        if (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(options)) {
            for (RoleAssumption option: options) {
                    final MenuItem2 menuItem = new MenuItem2(0, 1, com.valmeza.android.storepulse.util.StorePulseUtils.htmlToText(trimTrailingComma(option.getAssumeLabel())), "", false);
                    menuItem.setSelected(false);
                    items.add(menuItem);
            }
        }
    }

    // Remove end comma[,] & whitespaces
    private String trimTrailingComma(String str) {
        // A null or empty string is returned unchanged.
        if (android.text.TextUtils.isEmpty(str))
            return str;
        // Trimming happens before the comma check, so one trailing comma is removed even with
        // spaces after it. For example, "  Store 12, " becomes "Store 12,", then "Store 12". Only
        // one comma is removed ("a,," gives "a,"), and spaces before it stay ("a ," gives "a ").
        String sInput = str.trim();
        if (sInput.endsWith(","))
            sInput = sInput.substring(0, sInput.length() - 1);

        return sInput;
    }


    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView and onActivityCreated, so units is loaded before loadItems
        // first runs.
        super.onAttach(context);
        // get unit info
        units = (ArrayList<UnitInfo>) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("10", new TypeToken<ArrayList<UnitInfo>>() {
        }.getType());
    }

    /**
     * Set by loadItems. hasMessages decides whether the broadcast row is added.
     */
    private ArrayList<BroadcastMessage> messages;
    private boolean hasMessages;

    /**
     * position is the clicked row's adapter position. extra is the row's extra object and is used
     * only by ACTION_EXTRA.
     */
    private void onClick(int mode, int position, Object extra) {
        if (mode == ACTION_EXTRA) {
            // Reloads roles from the current session before the index lookup. The bounds check
            // below guards against a list that has shrunk since the row was built.
            loadExtraOptions();
            if(extra instanceof Integer && extraOptions != null) {
                int pos = (int) extra;
                if(extraOptions.size() > pos) {
                    RoleAssumption assume = extraOptions.get(pos);
                    String canAssume = assume.getUserCanAssume();
                    // The current access scope comes from preference "4" and falls back to "3".
                    // With neither stored, the click does nothing.
                    AccessScope selected = (AccessScope) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("4", AccessScope.class);
                    if(selected == null)
                        selected = (AccessScope) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("3", AccessScope.class);
                    if(selected != null) {
                        // "A" means the role can be added. Its id is appended after a comma to the
                        // profile id list, which is turned to text and passed through stripQuotes.
                        // Any other value removes the role id from that list before the list is
                        // sent.
                        if("A".equals(canAssume))
                            updateSelection(com.valmeza.android.storepulse.util.StorePulseUtils.stripQuotes(selected.getProfileIds().toString()) + "," + assume.getAssumeRoleId());
                        else {
                            // This changes the profile id list of the scope object just read. The
                            // change is not written back to preferences here.
                            selected.getProfileIds().remove(assume.getAssumeRoleId());
                            updateSelection(com.valmeza.android.storepulse.util.StorePulseUtils.stripQuotes(selected.getProfileIds().toString()));
                        }
                    }
                }
            }
        }
        else if (mode == ACTION_DEPARTMENT) {
            // Matches the department row's enabled flag. Users with store view permission cannot
            // switch department from here.
            if ( com.valmeza.android.storepulse.permission.PermissionStore.getInstance().hasStoreView())
                return;
            ArrayList<Department> departments = (ArrayList<Department>) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("9", new TypeToken<ArrayList<Department>>() {
            }.getType());

            if (departments == null || departments.size() == 0) {
                departments = (ArrayList<Department>) com.valmeza.android.storepulse.data.AppPreferences.getInstance().getObject("8", new TypeToken<ArrayList<Department>>() {
                }.getType());
            }

            // Nothing opens when both preference lookups give no departments.
            if (departments != null && departments.size() > 0) {
                Intent deptsActivity = new Intent(context, SwitchDepartmentActivity.class);
                deptsActivity.putExtra("userDepartments", departments);
                startActivity(deptsActivity);
            }
        }

        // switch unit
        else if (mode == ACTION_UNIT) {
            // The unit list was loaded at attach time. An empty or null list makes the click do
            // nothing.
            if (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(units)) {
                Intent unitsActivity = new Intent(context, SwitchUnitActivity.class);
                unitsActivity.putExtra("FROM_MORE", true);
                startActivity(unitsActivity);
            }
        }else if (mode == ACTION_HOME) {
            // isUnitSwitched is not cleared here, unlike isDepartmentSwitched below. The row keeps
            // showing on later rebuilds until other code resets the flag.
            if (com.valmeza.android.components.ValmezaApplication.isUnitSwitched) {
                // A unit switch takes precedence over a department switch.
                switchStore();
            }
            else if(com.valmeza.android.components.ValmezaApplication.isDepartmentSwitched) {
                // The department flag is cleared right after the sync task starts, so the next
                // rebuild drops the switch-to-home row unless a unit switch is also set.
                syncData();
                com.valmeza.android.components.ValmezaApplication.isDepartmentSwitched = false;
            }
        }
        // newsfeed
        else if (mode == ACTION_FEEDS) {
            startActivity(new Intent(host, FeedsActivity.class));
        }

        // logout
        else if (mode == ACTION_LOGOUT) {
            ((LogoutActivity) context).confirmLogout();
        }
        // Show more
        else if (mode == ACTION_SHOW_MORE) {
            final List<MenuItem2> list = adapter.getItems();

            /* Update current option */
            list.get(position).setItemId(ACTION_SHOW_LESS);
            list.get(position).setTitle(getString(R.string.SHOW_LESS));
            adapter.notifyItemChanged(position);

            /* Insert hidden items at the current position, above the option */
            int startIndex = position - 1;
            for (MenuItem2 obj : hiddenItems)
                list.add(++startIndex, obj);
            // The count is startIndex - (position - 1). In the example that is 2 - 0 = 2 rows
            // inserted from position 1. The scroll then goes to the row above them.
            adapter.notifyItemRangeInserted(position, startIndex - (position - 1));
            layoutManager.scrollToPositionWithOffset(position - 1, startIndex + 1);
        }
        // Show less
        else if (mode == ACTION_SHOW_LESS) {
            final List<MenuItem2> list = adapter.getItems();

            /* Update current option */
            list.get(position).setItemId(ACTION_SHOW_MORE);
            list.get(position).setTitle(getString(R.string.SHOW_MORE));
            adapter.notifyItemChanged(position);

            int startIndex = position - hiddenItems.size();
            int rangeCount = 0;
            // Removing at the same index each time shifts the next hidden row into place. In the
            // example, index 1 is removed twice and rangeCount ends at 2.
            for (int i = startIndex; i < position; i++, rangeCount++)
                list.remove(startIndex); // remove item at same position

            adapter.notifyItemRangeRemoved(startIndex, rangeCount);
        }
        // Forms
        else if (mode == ACTION_FORMS) {
            Intent formsIntent = new Intent(context, SurveyHolderActivity.class);
            // Forms and store walk open the same activity. Only the extra key differs, and its
            // value is an empty string.
            formsIntent.putExtra("FORMS", "");
            startActivity(formsIntent);
        }
        // Store Walk
        else if (mode == ACTION_STORE_WALK) {
            Intent walkIntent = new Intent(context, SurveyHolderActivity.class);
            walkIntent.putExtra("STORE_WALK", "");
            startActivity(walkIntent);
        }else if (mode == ACTION_BROADCAST) {
            Intent msgIntent = new Intent(context, BroadcastMessageListActivity.class);
            startActivity(msgIntent);
        } else if (mode == ACTION_DOCUMENTS) {
            Intent docRepoIntent = new Intent(context, DocumentRepoActivity.class);
            startActivity(docRepoIntent);
        }
    }

    private void syncData(){
        // Preferences "6" and "7" are passed with SaveConfigTask.swhKey as the task's three string
        // parameters, run on the thread pool.
        String mGeoFenceEnabled = com.valmeza.android.storepulse.data.AppPreferences.getInstance().getString("6");
        String mNonCompliantAction = com.valmeza.android.storepulse.data.AppPreferences.getInstance().getString("7");
        new SaveConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGeoFenceEnabled, mNonCompliantAction, SaveConfigTask.swhKey);
    }

    @SuppressLint("StaticFieldLeak")
    private void switchStore() {

        // The geofence check runs only when the setup enables geofencing and boolean preference
        // "53" is true. Otherwise SwitchUnitTask runs with an empty argument.
        if(SetupParser.getInstance().isGeoFenceEnabled() && AppPreferences.getInstance().getBoolean("53")) {

            new AsyncTask<Void, Void, Integer>() {
                private final int MSG_ERROR = 0;
                private final int MSG_GEOFENCE_ERROR = 1;
                private final int MSG_SUCCESS = 2;

                @Override
                protected Integer doInBackground(Void... args) {
                    try {
                        LoginManager loginManager = new LoginManager(context);
                        String unitId = com.valmeza.android.storepulse.data.AppPreferences.getInstance().getString("5");
                        // geofenceMessage is written on the worker thread and read in onPostExecute.
                        // AsyncTask orders the two, so the main thread sees the value.
                        geofenceMessage = loginManager.checkGeofence(context, unitId, true);
                        if (!TextUtils.isEmpty(geofenceMessage))
                            return geofenceMessage.equals(com.valmeza.android.storepulse.util.Constants.STATUS_SUCCESS) ? MSG_SUCCESS : MSG_GEOFENCE_ERROR;
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                    return MSG_ERROR;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // This showProgressDialog("") call matches the one made right after the task
                    // starts. MSG_ERROR has no case, so nothing else happens for it.
                    showProgressDialog(""); // clear
                    switch (result) {
                        case MSG_SUCCESS:
                            try {
                                // On success, the map screen opens with switchUnit true and an
                                // empty unitId.
                                Intent intent = new Intent(context, MapsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("switchUnit", true);
                                bundle.putString("unitId", "");
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }
                            break;
                        case MSG_GEOFENCE_ERROR:
                            // The geofence reply text is shown as the dialog message. Pressing OK
                            // closes the activity's task affinity only when the SSO preference is
                            // on.
                            com.valmeza.android.storepulse.util.StorePulseUtils.showConfirmDialog(context, "", geofenceMessage, context.getString(R.string.OK), "",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Boolean isSSOEnabled = Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.mwconfig_pref_id_SSO_ENABLE), false));
                                                if (isSSOEnabled) {
                                                    ((LogoutActivity) context).finishAffinity();
                                                }
                                            } catch (Exception e) {
                                                AppLogger.logException(TAG, e);
                                            }

                                        }
                                    }, null, false);
                            break;
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Called on the main thread right after the task is queued, before the background
            // check finishes.
            showProgressDialog(""); // clear
        }else
            new SwitchUnitTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }
    /**
     * The joined role id string is the task's only argument, run on the thread pool.
     */
    private void updateSelection(String assumeIds) {
        new LogoutTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, assumeIds);
    }

    @Override
    public void removeFragment(String fragmentTag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = FragmentTransitions.applyTransition(fm.beginTransaction(), FragmentTransitions.Transition.AppOut);
        Fragment fragment = fm.findFragmentByTag(fragmentTag);

        if (fragment != null)
            transaction.remove(fragment).commit();
    }
}
