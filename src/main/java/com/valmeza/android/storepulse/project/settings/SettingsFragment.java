/*
 * Settings screen for the server URL, the proxy URL and port, and a list of domain keys. Tapping a
 * field opens a one-line edit dialog whose Save handler checks the value and stores it through
 * StorePulseUtils. Domain keys are stored as one comma-separated preference string, and the
 * DOMAIN_KEYS resource is used when that string is empty. The domain list supports tap-to-select
 * and swipe-left delete with a three-second undo. When hosted in a LogoutActivity, the fragment
 * watches shared preferences and broadcasts a logout intent when the server URL or domain id key
 * changes.
 */
package com.valmeza.android.storepulse.project.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.views.CustomAppCompatEditText;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.KeyboardUtil;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SettingsFragment extends ProgressPagerFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    EditText serverUrlEdit, proxyUrlEdit, proxyPortEdit;
    LandingActivity.LandingListener navigationListener;
    private Context context;
    private RecyclerView domainList;
    private LinearLayout proxyLayout;
    private Bitmap deleteBitmap;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the whole attachment and is used by the dialog, the swipe
        // callback and the adapter. The preference listener is registered only for a
        // LogoutActivity host, matching the check in onDetach, so other hosts never send the
        // logout broadcast.
        this.context = context;
        if (context instanceof LogoutActivity)
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (context instanceof LogoutActivity)
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // Only a LandingActivity host gets the toolbar title and back button. The back click
            // does nothing while navigationListener is null.
            if (context instanceof LandingActivity) {
                Toolbar toolbar = ((Activity) context).findViewById(R.id.toolbar);
                host.setTitle(getString(R.string.SETTINGS));
                ImageButton imageButton = toolbar.findViewById(R.id.ib_back_navigation);
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setOnClickListener((View.OnClickListener) v -> {
                    if (navigationListener != null) {
                        navigationListener.removeFragment("RSPSettingAboutFragment");
                    }
                });

            }
        } catch (Exception ex) {
            // Failures here, such as a missing toolbar or back button view, are logged instead of
            // being thrown out of menu preparation.
            AppLogger.logException("RSPSettingAboutFragment", ex);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        getActivity().onUserInteraction();
        serverUrlEdit = rootView.findViewById(R.id.edit_serverurl);
        proxyUrlEdit = rootView.findViewById(R.id.edit_proxy_url);
        proxyPortEdit = rootView.findViewById(R.id.edit_proxy_port);

        domainList = rootView.findViewById(R.id.domainList);
        // This divider is one of two decorations. setupDomainList adds a second one that paints
        // white gaps during item animations.
        domainList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        proxyLayout = rootView.findViewById(R.id.ll_proxy);
        domainList.setLayoutManager(new LinearLayoutManager(context));
        setupDomainList();

        serverUrlEdit.setText(getServerUrl());
        proxyUrlEdit.setText(StorePulseUtils.getProxyUrl(context));
        proxyPortEdit.setText(StorePulseUtils.getProxyPort(context));
        // The fields are not edited in place: each click goes through onClick, which may open
        // showEditDialog for that view's id.
        serverUrlEdit.setOnClickListener(this);
        proxyUrlEdit.setOnClickListener(this);
        proxyPortEdit.setOnClickListener(this);

        View viewById = rootView.findViewById(R.id.add_domain);
        viewById.setVisibility(View.VISIBLE);
        viewById.setOnClickListener(this);
        // The proxy section is always hidden, even though its fields are filled and wired above.
        proxyLayout.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * viewId picks the title, the prefilled text and the save action. The four ids are the server
     * URL, add-domain, proxy URL and proxy port; any other id gives an untitled, empty dialog
     * whose Save only closes it.
     */
    public void showEditDialog(final int viewId) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new CustomAppCompatEditText(context);
        input.setSingleLine();
        if (viewId == R.id.edit_serverurl) {
            StorePulseUtils.setColoredTitle(alert, getString(R.string.SERVER_URL));
            input.setText(getServerUrl());
        } else if (viewId == R.id.add_domain) {
            StorePulseUtils.setColoredTitle(alert, getString(R.string.SELECT_DOMAIN));
            input.setText(StorePulseUtils.getDomainKey(getActivity()));
        } else if (viewId == R.id.edit_proxy_url) {
            StorePulseUtils.setColoredTitle(alert, getString(R.string.PREF_PROXY_URL_LABEL));
            input.setText(StorePulseUtils.getProxyUrl(getActivity()));
        } else if (viewId == R.id.edit_proxy_port) {
            StorePulseUtils.setColoredTitle(alert, getString(R.string.PREF_PROXY_PORT_LABEL));
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The port field gets a numeric keyboard and accepts at most five characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            input.setText(StorePulseUtils.getProxyPort(getActivity()));
        }
        input.setHighlightColor(ContextCompat.getColor(getActivity(), R.color.gray_text));
        // Puts the cursor after the prefilled text so typing appends to it.
        input.setSelection(input.getText().length());
        input.setBackgroundResource(R.drawable.edit_text_box);
        linearLayout.addView(input);
        linearLayout.setPadding(StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(20), StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(20));
        alert.setView(linearLayout);
        // Not cancelable, so the dialog closes only through Save or Cancel, and both also hide the
        // keyboard.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.SAVE).toUpperCase(), (dialog, whichButton) -> {
            if (viewId == R.id.edit_serverurl) {

                String serverUrl = input.getText().toString();
                // An empty server URL is ignored without a message, and the stored value stays
                // unchanged.
                if (!StorePulseUtils.isEmptyString(serverUrl)) {
                    try {
                        new URL(serverUrl).toURI();
                        serverUrlEdit.setText(serverUrl);
                        navigateTo(serverUrl);
                    } catch (Exception ex) {
                        AppLogger.logException("RSPSettingAboutFragment", ex);
                        StorePulseUtils.showToast(context, getString(R.string.VALID_URL));
                    }
                }
            } else if (viewId == R.id.add_domain && !StorePulseUtils.isEmptyString(input.getText().toString())) {
                String domainID = input.getText().toString();
                // The typed id becomes the current domain before the duplicate check. Entering a
                // key that already exists still selects it and then only shows the duplicate
                // toast.
                StorePulseUtils.saveDomainIdPref(context, domainID);
                List<String> domainsList = new ArrayList<>(0);


                // The list comes from the saved key string, or from the DOMAIN_KEYS resource when
                // nothing is saved yet. The adapter's reloadDomains uses the same rule.
                if (StorePulseUtils.isEmptyString(StorePulseUtils.getDomainKeyList(context)))
                    Collections.addAll(domainsList, getString(R.string.DOMAIN_KEYS).split(","));
                else
                    Collections.addAll(domainsList, StorePulseUtils.getDomainKeyList(context).split(","));

                if (domainsList.contains(domainID))
                    StorePulseUtils.showToast(context, getString(R.string.ART_DUPLIACTE_DOMAIN));
                else {
                    domainsList.add(domainID);
                    // List.toString gives a form like "[A, B, C]". After stripQuotes, replaceAll
                    // removes every space, including any inside a key, so the stored string has no
                    // spaces after commas.
                    String keyList = StorePulseUtils.stripQuotes(domainsList.toString()).replaceAll(" ", "");
                    StorePulseUtils.saveDomainKeyList(context, keyList);
                    ((DomainAdapter) domainList.getAdapter()).reloadDomains();
                    domainList.getAdapter().notifyDataSetChanged();

                }

            } else if (viewId == R.id.edit_proxy_url) {

                String url = input.getText().toString();
                try {
                    // The proxy URL is stored without validation. The catch only covers exceptions
                    // thrown while setting or saving it.
                    proxyUrlEdit.setText(url);
                    StorePulseUtils.saveProxyUrl(getActivity(), url);

                } catch (Exception ex) {
                    AppLogger.logException("RSPSettingAboutFragment", ex);
                    StorePulseUtils.showToast(context, getString(R.string.VALID_URL));
                }
            } else if (viewId == R.id.edit_proxy_port) {

                String port = input.getText().toString();
                proxyPortEdit.setText(port);
                StorePulseUtils.saveProxyPort(getActivity(), port);
            }
            // Runs after every Save branch, including the invalid-URL and duplicate-domain cases,
            // so the dialog always closes.
            dialog.cancel();
            KeyboardUtil.hideKeyboard(getContext());
        });

        alert.setNegativeButton(getString(R.string.CANCEL).toUpperCase(), (dialog, whichButton) -> {
            dialog.cancel();
            KeyboardUtil.hideKeyboard(getContext());
        });
        // The keyboard is requested before the dialog exists, so the single input can take typing
        // as soon as it appears.
        KeyboardUtil.showKeyboard(getContext());
        AlertDialog dialog = alert.create();
        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when shown, and getButton returns null before that.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(StyleHelper.getInstance().getColor("NEGATIVE_ACTION_COLOR"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The count comes from the DOMAIN_KEYS resource, not the saved list. With a resource value
        // of "A" the length is 1, so on the landing screen no field or add button opens a dialog.
        String[] domainKeys = getString(R.string.DOMAIN_KEYS).split(",");
        if (!(getActivity() instanceof LandingActivity)) {
            showEditDialog(view.getId());
        } else if (domainKeys.length != 1) {
            // on the landing screen editing is only offered when more than one domain is configured
            showEditDialog(view.getId());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the server URL key and the domain id key trigger the broadcast. Changes to the
        // proxy or key-list preferences are ignored.
        if (key.equals(context.getString(R.string.mwconfig_pref_server_url_key)) ||
                key.equals(context.getString(R.string.mwconfig_pref_id_domain_key))) {
            Intent intent = new Intent();
            intent.setAction("rflx.ACTION_LOGOUT_myWork");
            intent.putExtra("isLogout", true);
            intent.putExtra("setting", getString(R.string.URL_CHANGE_MESSAGE));
            // The broadcast asks for a logout: it carries isLogout=true and the URL_CHANGE_MESSAGE
            // text for the receiver to show.
            context.sendBroadcast(intent);
        }
    }

    private void setupDomainList() {
        domainList.setLayoutManager(new LinearLayoutManager(context));
        // A new adapter reads the saved domain list in its constructor. Swipe handling and the gap
        // painter are attached after it is set.
        domainList.setAdapter(new DomainAdapter());
        setupSwipeToDelete();
        setupDivider();
    }

    private void setupSwipeToDelete() {
        // No drag flags and LEFT as the only swipe direction, so rows can only be swiped left.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {

            private Drawable background;
            private Drawable icon;
            private int iconMargin;
            boolean initialized;

            // Drawables are built on the first draw rather than in the constructor. deleteBitmap
            // is cached on the fragment, so the DELETE text bitmap is rendered only once per
            // fragment.
            private void initDrawables() {
                background = new ColorDrawable(ContextCompat.getColor(context, R.color.red));
                if (deleteBitmap == null)
                    deleteBitmap = createTextBitmap(getString(R.string.DELETE), StorePulseUtils.dpToPx(15), ContextCompat.getColor(context, R.color.white));
                icon = new BitmapDrawable(getResources(), deleteBitmap);
                // A raw pixel value, not converted through dpToPx like the text size.
                iconMargin = 16;
                initialized = true;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int pos = viewHolder.getAdapterPosition();
                DomainAdapter adapter = (DomainAdapter) recyclerView.getAdapter();
                // A row already pending deletion returns no swipe directions, so it cannot be
                // swiped again while its undo window is open.
                if (adapter.isSwipeEnabled() && adapter.isPendingDelete(pos))
                    return 0;
                else
                    return super.getSwipeDirs(recyclerView, viewHolder);
            }


            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

                @Override
                public void onSwiped (
                RecyclerView.ViewHolder viewHolder,
                int swipeDir){
                    int pos = viewHolder.getAdapterPosition();
                    DomainAdapter adapter = (DomainAdapter) domainList.getAdapter();
                    // swipeEnabled starts true and nothing shown changes it, so a swipe marks the
                    // row for delayed removal. Otherwise the row would be removed at once.
                    if (adapter.isSwipeEnabled()) {
                        adapter.markForDeletion(pos);
                    } else {
                        adapter.removeDomain(pos);
                    }
                }

                @Override
                public void onChildDraw (Canvas c, RecyclerView recyclerView,
                        RecyclerView.ViewHolder viewHolder, float dX, float dY,
                        int actionState, boolean isCurrentlyActive){


                    View itemView = viewHolder.itemView;

                    // -1 is RecyclerView.NO_POSITION. A row already removed from the adapter draws
                    // nothing.
                    if (viewHolder.getAdapterPosition() == -1) {
                        return;
                    }

                    if (!initialized) {
                        initDrawables();
                    }

                    // The red area grows from the right edge as the row moves left. For example,
                    // with right at 1080 and dX at -300, it covers x 780 to 1080.
                    background.setBounds(itemView.getRight() + (int) dX,
                            itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    background.draw(c);

                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = icon.getIntrinsicWidth();
                    int intrinsicHeight = icon.getIntrinsicHeight();

                    // The DELETE bitmap sits iconMargin from the right edge and is centred
                    // vertically. For example, a 120 px row with a 40 px icon puts the icon's top
                    // 40 px below the row's top.
                    int xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - iconMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    icon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    icon.draw(c);

                    // Called last so the translated row is drawn over the red background and icon.
                    super.onChildDraw(c, recyclerView, viewHolder,
                            dX, dY, actionState, isCurrentlyActive);
                }
            };
            new

            ItemTouchHelper(callback).

            attachToRecyclerView(domainList);

        }

        private void setupDivider () {
        // While rows slide to close a removed row's gap, this decoration paints the gap white so
        // the list background does not show through.
        domainList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Drawable background;
            boolean initialized;

            private void initBackground() {
                background = new ColorDrawable(Color.WHITE);
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initialized) {
                    initBackground();
                }

                // Paints only while the item animator runs; otherwise the default onDraw is all
                // that happens.
                if (parent.getItemAnimator().isRunning()) {
                    int left = 0;
                    int right = parent.getWidth();

                    int top = 0;
                    int bottom = 0;
                    int childCount = parent.getLayoutManager().getChildCount();

                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // One pass over the attached children finds the last child with a negative
                    // translation and the first with a positive one. These bound the gap being
                    // closed.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // For example, a row with bottom 300 and translationY -100 gives top 200, and
                    // a row with top 400 and translationY 100 gives bottom 500, so y 200 to 500 is
                    // filled white.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // If no child is translated, top and bottom stay 0 and the white rectangle has
                    // zero height.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * Renders a single line of text into a tight ARGB bitmap. The baseline is placed at -ascent so
     * the tallest glyphs start at y=0. For example, ascent -14 and descent 4 give baseline 14 and
     * height 18.
     */
    public Bitmap createTextBitmap(String text, float size, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(size);
        p.setColor(color);
        p.setTextAlign(Paint.Align.LEFT);
        float baseline = -p.ascent(); // ascent() is negative
        int width = (int) (p.measureText(text) + 0.5f); // round
        int height = (int) (baseline + p.descent() + 0.5f);
        // Bitmap.createBitmap throws for zero width or height, so text must measure at least half
        // a pixel wide after rounding.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, p);
        return image;
    }

    private void navigateTo(final String url) {
        // Saving is all that happens here. Whether the change starts a logout depends on the
        // preference listener registered in onAttach.
        StorePulseUtils.saveServerUrl(getActivity(), url);
    }

    private String getServerUrl() {
        return StorePulseUtils.getServerUrl(context);
    }

    /**
     * The adapter holds the displayed keys in domains, the keys awaiting removal in
     * pendingDeletes, and each key's scheduled removal in pendingRunnables so undo can cancel it.
     * All three are matched by key string, not position.
     */
    private class DomainAdapter extends RecyclerView.Adapter {

        boolean swipeEnabled = true;
        /**
         * Created on the UI thread in onCreateView, so delayed removals run on that thread and can
         * safely notify the adapter.
         */
        private Handler handler = new Handler();
        HashMap<String, Runnable> pendingRunnables = new HashMap<>();
        List<String> domains = new ArrayList<>();
        List<String> pendingDeletes = new ArrayList<>();

        DomainAdapter() {
            reloadDomains();
        }

        /**
         * Only domains is refilled. Pending deletions and their runnables are left as they are.
         */
        void reloadDomains() {
            domains.clear();
            if (StorePulseUtils.isEmptyString(StorePulseUtils.getDomainKeyList(context)))
                Collections.addAll(domains, getString(R.string.DOMAIN_KEYS).split(","));
            else
                Collections.addAll(domains, StorePulseUtils.getDomainKeyList(context).split(","));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DomainViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DomainViewHolder domainViewHolder = (DomainViewHolder) holder;
            final String item = domains.get(position);
            // The tick marks the row whose key equals the currently saved domain key.
            if (item.equals(StorePulseUtils.getDomainKey(context)))
                domainViewHolder.tickView.setVisibility(View.VISIBLE);
            else
                domainViewHolder.tickView.setVisibility(View.GONE);
            if (pendingDeletes.contains(item)) {
                domainViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                domainViewHolder.titleView.setVisibility(View.INVISIBLE);
                domainViewHolder.tickView.setVisibility(View.GONE);
                domainViewHolder.undoButton.setVisibility(View.VISIBLE);
                // Undo cancels the scheduled removal and clears the pending mark. The row is found
                // again by key because its position may have shifted.
                domainViewHolder.undoButton.setOnClickListener((View view) -> {
                    Runnable pendingRemovalRunnable = pendingRunnables.get(item);
                    pendingRunnables.remove(item);
                    if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
                    pendingDeletes.remove(item);
                    // this will rebind the row in "normal" state
                    notifyItemChanged(domains.indexOf(item));
                });
            } else {
                domainViewHolder.itemView.setBackgroundColor(Color.WHITE);
                domainViewHolder.titleView.setVisibility(View.VISIBLE);
                domainViewHolder.titleView.setText(item);
                domainViewHolder.undoButton.setVisibility(View.GONE);
                // Clears the listener so a recycled holder cannot undo an item it no longer shows.
                domainViewHolder.undoButton.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return domains.size();
        }

        boolean isSwipeEnabled() {
            return swipeEnabled;
        }

        void markForDeletion(int pos) {
            // At least one domain must stay unmarked. With 3 domains and 2 pending, 3-2 is 1, so
            // the swipe is undone by rebinding the row and the ART_DOMAIN toast is shown.
            if (domains.size() - pendingDeletes.size() == 1) {
                domainList.getAdapter().notifyItemChanged(pos);
                StorePulseUtils.showToast(context, getString(R.string.ART_DOMAIN));
            } else {
                final String item = domains.get(pos);
                // A second swipe on an already pending key is ignored, so a key never gets two
                // timers.
                if (!pendingDeletes.contains(item)) {
                    pendingDeletes.add(item);
                    notifyItemChanged(pos);
                    Runnable pendingRemovalRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs 3000 ms later and looks up the key's current index, because
                            // earlier removals may have shifted positions.
                            removeDomain(domains.indexOf(item));
                            // If the removed key was the current domain, the first remaining key
                            // becomes current. If the list is empty, the removed key is put back
                            // and kept as current.
                            if (item.equals(StorePulseUtils.getDomainKey(context))) {
                                if (!StorePulseUtils.isEmptyList(domains)) {
                                    StorePulseUtils.saveDomainIdPref(context, domains.get(0));
                                } else {
                                    domains.add(item);
                                    StorePulseUtils.saveDomainIdPref(context, item);
                                }
                                // Rebinds row 0 so the tick appears on the newly selected domain.
                                notifyItemChanged(0);
                            }

                            // Saves the reduced list in the same comma-separated form the add path
                            // uses, after each timed removal.
                            String keyList = StorePulseUtils.stripQuotes(domains.toString()).replaceAll(" ", "");
                            StorePulseUtils.saveDomainKeyList(context, keyList);
                        }
                    };
                    handler.postDelayed(pendingRemovalRunnable, 3000);
                    pendingRunnables.put(item, pendingRemovalRunnable);
                }
            }
        }

        /**
         * Drops the key's pending mark and removes the row. This method does not save the key
         * list; only the timed runnable in markForDeletion does.
         */
        public void removeDomain(int position) {
            String item = domains.get(position);
            if (pendingDeletes.contains(item)) {
                pendingDeletes.remove(item);
            }
            if (domains.contains(item)) {
                domains.remove(position);
                notifyItemRemoved(position);
            }
        }

        boolean isPendingDelete(int position) {
            final String item = domains.get(position);
            return pendingDeletes.contains(item);
        }

        private class DomainViewHolder extends RecyclerView.ViewHolder {

            /**
             * Field initialisers run after the super call, so itemView is already the inflated
             * setting_row_item.
             */
            TextView titleView = itemView.findViewById(R.id.title_text_view);
            Button undoButton = itemView.findViewById(R.id.undo_button);
            public ImageView tickView = itemView.findViewById(R.id.iv_tick);

            DomainViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.setting_row_item, parent, false));
                // Tapping a row makes its key the current domain and refreshes every row so the
                // tick moves to it.
                itemView.setOnClickListener((View view) -> {
                    StorePulseUtils.saveDomainIdPref(context, domains.get(getAdapterPosition()));
                    DomainAdapter.this.notifyDataSetChanged();
                });
            }
        }
    }
}
