/*
 * Shows a page listing form menus fetched from the server, and opens a form or the search screen
 * from it. onCreateView sets up the list first. onActivityCreated then either calls loadFormMenu,
 * whose Retrofit callbacks hand the result or null to showMenus, or shows the menus kept from
 * saved state. showMenus stores the list, builds a new FormMenuAdapter and hides the progress. The
 * toolbar search button calls openSearch, which sends the menus flattened by attachFormMenu to
 * SearchActivity.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.components.dataservices.ModuleService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.form.menu.FormMenuAdapter;
import com.valmeza.android.storepulse.project.modules.ModuleServiceMenu;
import com.valmeza.android.storepulse.project.modules.ModuleServiceMenuResponse;
import com.valmeza.android.storepulse.project.modules.ModuleSubMenu;
import com.valmeza.android.storepulse.project.modules.SuperMenu;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FormListFragment extends ProgressPagerFragment {
    private RecyclerView formList;
    private TextView emptyMessage;
    private LinearLayoutManager layoutManager;
    /**
     * Last non-null list given to showMenus; it is saved under superMenus so a recreated fragment
     * can show it again without a request.
     */
    ArrayList<SuperMenu> menus;

    private FormMenuAdapter adapter;

    /**
     * The message and page number go through the base class setters, not into args, so the Bundle
     * attached by setArguments is empty.
     */
    public static FormListFragment newInstance(String message, int position) {
        FormListFragment fragment = new FormListFragment();
        Bundle args = new Bundle();
        fragment.setMessage(message);
        fragment.setPageNumber(position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createPagerView wraps the inflated fragment_formlist layout, and the list and empty
        // message are then looked up inside the view it returns.
        View pagerView = createPagerView(inflater, container, inflater.inflate(R.layout.fragment_formlist, container, false));
        formList = (RecyclerView) pagerView.findViewById(R.id.formList);
        layoutManager = new LinearLayoutManager(context);
        formList.setLayoutManager(layoutManager);
        emptyMessage = (TextView) pagerView.findViewById(R.id.tvEmptyMessage);
        layoutManager.setSmoothScrollbarEnabled(true);
        formList.setHasFixedSize(true);
        formList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        // Turns on the options menu callbacks, so onPrepareOptionsMenu runs and sets up the
        // toolbar search button.
        setHasOptionsMenu(true);
        return pagerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads from the server unless there is both saved state and a non-null menus list.
        // Example: on a first launch savedInstanceState is null, so the request is made even if
        // menus was already set.
        if (menus == null || savedInstanceState == null) {
            loadFormMenu();
        } else {
            showMenus(menus);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Casts context to AppCompatActivity and looks up its toolbar. A ClassCastException,
            // or a NullPointerException when no toolbar is found, goes to the catch and is only
            // logged.
            Toolbar actionBarToolBar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);
            ImageButton tvCheckOut = (ImageButton) actionBarToolBar.findViewById(R.id.ibUtilityBtn1);
            if (tvCheckOut != null) {
                tvCheckOut.setVisibility(View.VISIBLE);
                tvCheckOut.setScaleX(0.8f);
                tvCheckOut.setScaleY(0.8f);
                tvCheckOut.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tab_search));
                tvCheckOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSearch();
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logError("FormListFragment", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that restoreState reads. When no list has been shown, null is saved
        // and restored as null, and onActivityCreated then reloads.
        outState.putSerializable("superMenus", menus);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        menus = (ArrayList<SuperMenu>) savedState.getSerializable("superMenus");
    }

    private void openSearch() {
        // attachFormMenu adds FORM_MENU only once an adapter exists, so a search opened before the
        // menus arrive gets no menu list.
        Intent intent = attachFormMenu(new Intent(context, SearchActivity.class));
        if (StorePulseUtils.isTablet(context)) {
            intent.putExtra("DIALOG_MODE", "");
        }
        startActivity(intent);
    }

    private void loadFormMenu() {
        ModuleService service = ApiClient.createService(context,
                ModuleService.class, ModuleServiceMenuResponse.class, StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));
        service.getFormMenu(StorePulseUtils.getDomainId(context), StorePulseUtils.getAuthToken(context),
                StorePulseUtils.getProfileId(), StorePulseUtils.getDeptId(), StorePulseUtils.getUnitId(),
                StorePulseUtils.getLangCode(), new Callback<ModuleServiceMenuResponse>() {
                    @Override
                    public void success(ModuleServiceMenuResponse menuResponse, Response response) {
                        // A null response or a null list is handled like a failure. Otherwise the
                        // menus are copied into an ArrayList, the type showMenus takes and
                        // onSaveInstanceState stores.
                        if (menuResponse != null && menuResponse.getMenus() != null)
                            showMenus(new ArrayList<SuperMenu>(menuResponse.getMenus()));
                        else
                            showMenus((ArrayList<SuperMenu>) null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showMenus((ArrayList<SuperMenu>) null);
                    }
                });
    }

    private void showMenus(ArrayList<SuperMenu> menuResponse) {
        // With null, menus, the adapter and the list rows keep their earlier values; only the
        // empty message is shown.
        if (menuResponse != null) {
            menus = menuResponse;
            if (menuResponse.size() <= 0) {
                emptyMessage.setVisibility(View.VISIBLE);
            } else {
                emptyMessage.setVisibility(View.GONE);
            }
            // Each non-null call builds a new adapter, and attachFormMenu later reads the menus
            // from whichever adapter is current.
            adapter = new FormMenuAdapter(menuResponse) {
                @Override
                public void onRangeChanged(int positionStart, int adapterCount) {
                    // Scrolls so item positionStart sits adapterCount pixels below the top.
                    // Example: (5, 3) puts item 5 three pixels from the top edge.
                    layoutManager.scrollToPositionWithOffset(positionStart, adapterCount);
                }

                @Override
                public void onItemClicked(SuperMenu menu) {
                    // The cast requires the clicked item to be a ModuleSubMenu; any other
                    // SuperMenu type throws ClassCastException.
                    ModuleSubMenu subMenu = (ModuleSubMenu) menu;
                    Intent intent = new Intent(context, ResponderActivity.class);
                    intent.putExtra("FORM_TRACE_ID", String.valueOf(subMenu.getFormTraceId()));
                    intent.putExtra("FOR_FORMS", true);
                    intent.putExtra("MENU_ID", subMenu.getMenuId());
                    startActivity(intent);
                    // Finishes the host activity after starting the form, so that activity is
                    // removed from the back stack.
                    getActivity().finish();
                }
            };
            formList.setAdapter(adapter);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
        }
        hideProgress();
    }

    // Flattens the service menus and their sub menus into one list for the search screen.
    public Intent attachFormMenu(Intent intent) {
        if (adapter != null) {
            ArrayList<SuperMenu> superMenus = new ArrayList<>(adapter.getMenus());
            ArrayList<Object> menuList = new ArrayList<>();
            for (int i = 0; i < superMenus.size(); i++) {
                // Items that are not ModuleServiceMenu are skipped, and each service menu is
                // followed by its sub menus. Example: [A with a1 and a2, B with none] becomes [A,
                // a1, a2, B].
                if (superMenus.get(i) instanceof ModuleServiceMenu) {
                    ModuleServiceMenu moduleServiceMenu = (ModuleServiceMenu) superMenus.get(i);
                    menuList.add(moduleServiceMenu);
                    if (moduleServiceMenu.getSubMenus() != null && moduleServiceMenu.getSubMenus().size() > 0) {
                        menuList.addAll(moduleServiceMenu.getSubMenus());
                    }
                }
            }
            // The ArrayList goes in as a Serializable extra, so every menu and sub menu in it must
            // be serializable for the intent to be sent.
            intent.putExtra("FORM_MENU", menuList);
        }
        return intent;
    }
}
