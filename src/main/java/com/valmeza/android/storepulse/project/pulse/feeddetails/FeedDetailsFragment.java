/*
 * Shows one pulse feed, passed in the arguments under "FEED", as a tabbed pager of detail screens
 * with take-action, add-message and quick-action buttons. onCreate reads the feed, its store
 * attributes and its post-action button names, and starts fetching form details into feedDetails.
 * onCreateView binds the views, and onActivityCreated loads the action-box panels and builds the
 * tabs. The panel list drives the quick-action menu, where a chosen panel is executed, initiated
 * or handed to TakeActionActivity. buttonNames and feedDetails are shared by these paths, and
 * feedDetails stays null until its request returns.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.components.activities.TakeActionActivity;
import com.valmeza.android.components.dataservices.RSPFeedActionService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.FormInfo;
import com.valmeza.android.storepulse.model.pulse.FormResponse;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonInfo;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonResponse;
import com.valmeza.android.storepulse.model.pulse.panel.EmptyResponse;
import com.valmeza.android.storepulse.model.pulse.actionbox.ActionBoxResponse;
import com.valmeza.android.storepulse.model.pulse.event.EventPanel;
import com.valmeza.android.storepulse.model.pulse.event.EventPanelResponse;
import com.valmeza.android.storepulse.model.pulse.yourstore.StoreAttrModel;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.project.pulse.actionbox.ActionBoxHelper;
import com.valmeza.android.storepulse.project.pulse.feed.ConfigPanelHelper;
import com.valmeza.android.storepulse.project.pulse.feed.FeedActionRouter;
import com.valmeza.android.storepulse.project.pulse.feed.FeedUtils;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.pulse.messaging.feed.FeedMessageFragment;
import com.valmeza.android.storepulse.project.pulse.yourstore.YourStoreFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ScreenPagerAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedDetailsFragment extends ProgressPagerFragment implements View.OnClickListener {

  public static final String TAG = "a";
  private Button takeActionButton;
  private Button addMessageButton;
  private Button quickActionButton;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  ProgressBar loadProgress;
  /**
   * Dereferenced without null checks in bindViews, onCreateView and onActivityCreated, so the
   * arguments must carry a feed under "FEED".
   */
  private PulseFeed feed;
  /**
   * Created only while null, so a later onActivityCreated on the same instance reuses the existing
   * tabs and only rebuilds the adapter.
   */
  private ArrayList<ProgressPagerFragment> fragments;
  private ArrayList<StoreAttrModel> storeAttrs;
  private ScreenPagerAdapter pagerAdapter;
  /**
   * Saved in onSaveInstanceState; when it is present, loadActionBox uses it and makes no network
   * call.
   */
  private EventPanelResponse panelListData;
  /**
   * Set only from an ActionBoxResponse whose status is "OK"; applyPanelList reads it to decide
   * whether take action stays enabled.
   */
  private ActionBoxResponse actionBoxData;
  private PopupMenu popupMenu;
  /**
   * Filled asynchronously by fetchFeedDetails and forwarded to TakeActionActivity, so it is null
   * if that screen opens before the request returns.
   */
  FormInfo feedDetails;
  /**
   * Button names sent to TakeActionActivity. Whenever it is non-empty after the panel list loads
   * or the status panel reports a selection, that screen opens automatically.
   */
  private ArrayList<String> buttonNames = new ArrayList<>(0);
  /**
   * Created only on non-tablet devices, so it stays null on tablets.
   */
  private  ConfigPanelHelper statusPanel;
  private View feedRow;

  /* *** Static Methods *****/
  public static FeedDetailsFragment newInstance(Bundle arg) {
    FeedDetailsFragment fragment = new FeedDetailsFragment();
    fragment.setArguments(arg);
    return fragment;
  }

  /* *** LifeCycle Methods *****/
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if(popupMenu != null) {
      popupMenu.dismiss();
    }
    if(statusPanel != null) {
      statusPanel.dismissPopup();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // restoreFeed must run first because fetchFeedDetails reads the feed key.
    restoreFeed();
    fetchFeedDetails();
  }

  private void restoreFeed() {
    feed = (PulseFeed) (getArguments().getSerializable("FEED"));
    if (feed != null) {
      // Parsed once here, so the Your Store tab depends only on the feed params present at
      // creation.
      storeAttrs = parseStoreAttrs(feed.getFeedParams());
      readButtonNames(feed);
    }
  }

  private void readButtonNames(PulseFeed feed) {
    // Expects a JSON array of objects and appends each "buttonName". For example,
    // [{"buttonName":"Close"},{"x":1}] adds only "Close". Null or empty data leaves the list and
    // the arguments untouched.
    if (!StorePulseUtils.isEmptyString(feed.getPostActionData())) {
      String buttonData = feed.getPostActionData();
      try {
        JSONArray jsonArray = new JSONArray(buttonData);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject buttonJson = (JSONObject) jsonArray.get(i);
          if (buttonJson.has("buttonName")) {
            buttonNames.add(buttonJson.getString("buttonName"));
          }
        }
      } catch (Exception e) {
        // Any parse error stops the loop, but names already added are kept.
        AppLogger.logError(TAG, e);
      } finally {
        // The post-action data is consumed once; store the cleared feed back in the arguments.
        feed.setPostActionData(null);
        // Because the cleared feed replaces the argument, a recreated fragment finds no
        // post-action data and does not reopen TakeActionActivity on its own.
        getArguments().putSerializable("FEED", feed);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View container_view = createPagerView(inflater, container, inflater.inflate(R.layout.fragment_feed_details_holder, container, false));
    // bindViews must run before the checks below, which use feedRow.
    bindViews(container_view);
    setHasOptionsMenu(true);

    View statusView = container_view.findViewById(R.id.statusView);

    // On tablets the status view is hidden and no status panel is built, which is why onDetach
    // checks it for null.
    if(StorePulseUtils.isTablet(context)) {
      statusView.setVisibility(View.GONE);
    } else {
      statusPanel = new ConfigPanelHelper(context, feed, container_view, false);
      // When the status panel reports a feed, its post-action names replace the current list, and
      // readButtonNames also clears that feed's data and stores it as the "FEED" argument. The
      // field feed is not replaced.
      statusPanel.setActionListener(new ItemSelectListener() {
        @Override
        public void onItemSelected(int type, PulseFeed pulseFeed) {
          if(buttonNames != null) {
            buttonNames.clear();
          }
          readButtonNames(pulseFeed);
          if(!StorePulseUtils.isEmptyList(buttonNames)) {
            openTakeAction();
          }
        }
      });
      statusPanel.refresh();
    }
    // The comparison ignores case, and a null unit id falls through to the visible branch.
    if("MASTER".equalsIgnoreCase(feed.getUnitId())) {
      feedRow.setVisibility(View.GONE);
    }else {
      feedRow.setVisibility(View.VISIBLE);
    }
    return container_view;
  }

  /**
   * Also wires the click listeners. Add message gets no listener and is dimmed when comments are
   * off or messaging permission is missing. The other two buttons are enabled or disabled later by
   * applyPanelList, showProgress and hideProgress.
   */
  private void bindViews(View parent) {
    takeActionButton = (Button) parent.findViewById(R.id.takeAction);
    takeActionButton.setOnClickListener(this);
    addMessageButton = (Button) parent.findViewById(R.id.addMessage);
    if (!feed.isEnableComment() || !PermissionStore.getInstance().hasMessaging()) {
      addMessageButton.setAlpha(0.5f);
      addMessageButton.setClickable(false);
    }else {
      addMessageButton.setClickable(true);
      addMessageButton.setOnClickListener(this);
    }
    quickActionButton = (Button) parent.findViewById(R.id.quickAction);
    quickActionButton.setOnClickListener(this);
    tabLayout = (TabLayout) parent.findViewById(R.id.tabLayout);
    feedRow =  parent.findViewById(R.id.feedRow);
    viewPager = (ViewPager) parent.findViewById(R.id.viewPager);
    loadProgress = (ProgressBar) parent.findViewById(R.id.loadProgressQuickAction);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Persisting both responses lets restoreState refill them, so loadActionBox can skip the fetch
    // after recreation.
    outState.putSerializable("rspPanelListData", panelListData);
    outState.putSerializable("rspPulseActionBoxData", actionBoxData);
  }

  @Override
  protected void restoreState(Bundle savedInstanceState) {
    super.restoreState(savedInstanceState);
    panelListData = (EventPanelResponse) savedInstanceState
        .getSerializable("rspPanelListData");
    actionBoxData = (ActionBoxResponse) savedInstanceState
        .getSerializable("rspPulseActionBoxData");
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    try {
      super.onActivityCreated(savedInstanceState);
      // Runs after onCreateView, so the buttons and progress bar it toggles are already bound.
      loadActionBox();
      if (fragments == null) {
        fragments = new ArrayList<>();
        // Details is always the first tab. Why, How, Messaging, History and Your Store follow in
        // that order, each behind its own condition. For example, a feed with only a why URL and
        // the thread flag gets Details, Why, History.
        fragments.add(PulseDetailsFragment.newInstance(getArguments(), getString(R.string.DETAILS), feed));


        if (feed.hasShowWhyUrl()) {
          fragments.add(PulseWhyFragment.newInstance(getString(R.string.WHY), feed));
        }
        if (feed.hasShowHowUrl()) {
          fragments.add(PulseHowFragment.newInstance(getString(R.string.HOW), feed));
        }

        // Messaging needs comments enabled, no status on the feed and messaging permission, the
        // same permission that gates the add-message button.
        if (feed.isEnableComment() && !feed.hasStatus()
            && PermissionStore.getInstance().hasMessaging()) {
          fragments.add(FeedMessageFragment.newInstance(getString(R.string.MESSAGING), feed));
        }

        if (feed.hasThreadFlag()) {
          fragments.add(PulseHistoryFragment.newInstance(getString(R.string.HISTORY), feed));
        }
        if (!StorePulseUtils.isEmptyList(storeAttrs)) {
          fragments
              .add(YourStoreFragment.newInstance(getString(R.string.YOUR_STORE), storeAttrs));
        }
      }
      pagerAdapter =  new ScreenPagerAdapter(getChildFragmentManager(), null, fragments);
      viewPager.setAdapter(pagerAdapter);
      tabLayout.setupWithViewPager(viewPager);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Expects an array of objects. Each element of an object's "OTHER_ATTR" array is mapped through
   * Gson, so [{"OTHER_ATTR":[{…},{…}]},{"X":1}] yields two models. Never returns null; a
   * JSONException returns what was parsed so far.
   */
  private ArrayList<StoreAttrModel> parseStoreAttrs(String params) {
    ArrayList<StoreAttrModel> storeAttrs = new ArrayList<>();
    if (!StorePulseUtils.isEmptyString(params)) {
      try {
        JSONArray jsonArray = new JSONArray(params);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject attrContainer = jsonArray.getJSONObject(i);
          if (attrContainer.has("OTHER_ATTR")) {
            JSONArray attrs = attrContainer.getJSONArray("OTHER_ATTR");
            for (int j = 0; j < attrs.length(); j++) {
              JSONObject attrJson = attrs.getJSONObject(j);
              StoreAttrModel model = new Gson()
                  .fromJson(attrJson.toString(), StoreAttrModel.class);
              storeAttrs.add(model);
            }
          }
        }
      } catch (JSONException e) {
        AppLogger.logError(TAG, e);
      }
    }
    return storeAttrs;
  }

  private void loadActionBox() {
    // Dims the quick-action button until a response decides whether it becomes usable.
    showProgress();
    if (panelListData != null) {
      // The cached panel list is reapplied and the method returns without calling the server.
      applyPanelList(panelListData);
      if(!StorePulseUtils.isEmptyList(buttonNames)) {
        openTakeAction();
      }
      return;
    }
    ActionBoxHelper
        .fetchActionBox(context, feed, new ActionBoxHelper.ActionBoxCallback() {
          @Override
          public void onSuccess(Object response, Response retrofitResponse) {
            if (response != null) {
              if (response instanceof EventPanelResponse) {
                AppLogger.logDebug(TAG,
                    "Server resp of RSPPanelListResponse");
                applyPanelList((EventPanelResponse) response);
                if(!StorePulseUtils.isEmptyList(buttonNames)) {
                  openTakeAction();
                }
              } else if (response instanceof ActionBoxResponse) {
                ActionBoxResponse jsonResponse = (ActionBoxResponse) response;
                if ("OK".equals(jsonResponse.getStatus())) {
                  actionBoxData = jsonResponse;
                }
              } else {
                AppLogger.logDebug(TAG,
                    "Check server resp in fetchActionBoxPanelDetails");
              }
            } else {
              // A null response keeps quick action disabled, because hideProgress(false) never
              // re-enables it.
              hideProgress(false);
            }
          }

          @Override
          public void onError(RetrofitError error) {
            AppLogger.logError(TAG, error);
            // Passing null clears any cached panel list, so the quick-action menu stays
            // unavailable.
            applyPanelList(null);
            if(!StorePulseUtils.isEmptyList(buttonNames)) {
              openTakeAction();
            }
            hideProgress(false);
          }

        });
  }

  /**
   * Caches the response and disables take action when the feed disallows actions or actionBoxData,
   * as it stands at this moment, lacks details. Nothing here re-enables it. Quick action is
   * re-enabled only when the response holds a feed.
   */
  private void applyPanelList(EventPanelResponse response) {
    panelListData = response;
    if (!feed.isEnableAction() || !ActionBoxHelper.hasDetails(actionBoxData)) {
      takeActionButton.setAlpha(0.5f);
      takeActionButton.setEnabled(false);
    }
    if (panelListData != null) {
      hideProgress(panelListData.getFeed() != null);
    } else {
      hideProgress(false);
    }
  }

  private void showActionsMenu() {
    // Only the feed owner gets a menu, and only when the panel list holds at least one panel.
    if (!feed.isFeedOwner() || panelListData == null
        || panelListData.getFeed() == null || StorePulseUtils.isEmptyList(panelListData.getFeed().getPanels())) {
      return;
    }

    final ArrayList<EventPanel> panels = (ArrayList<EventPanel>) panelListData.getFeed()
        .getPanels();
    if (panels != null) {
      if (panels.size() > 0) {
        // Each tap builds a new popup and overwrites the field, so onDetach dismisses only the
        // latest one.
        popupMenu = new PopupMenu(context, quickActionButton);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < panels.size(); i++) {
          // Item id and order equal the panel index, which lets the click handler map an item
          // straight back with panels.get(itemId).
          menu.add(0, i, i, panels.get(i).getDisplayText())
              .setEnabled(feed.isEnableAction());
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            if (feed.isEnableAction()) {
              int position = item.getItemId();
              handleAction(panels.get(position));
            }
            // Returning false reports the click as not consumed.
            return false;
          }
        });
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.takeAction:
        // Clearing the names opens TakeActionActivity with an empty button list rather than
        // leftovers from a panel or post-action data.
        buttonNames.clear();
        openTakeAction();
        break;
      case R.id.addMessage:
        // Flagged feeds ignore the tap.
        if (!feed.isFlagged()) {
          Intent addMessageIntent = new Intent(context, AddMessageActivity.class);
          addMessageIntent.putExtra(getString(R.string.mwconfig_feed_details),feed);
          startActivity(addMessageIntent);
        }
        break;
      case R.id.quickAction:
        showActionsMenu();
        break;
      default:
        AppLogger.logDebug(TAG, "AttachmentEventListener is not implemented");
        break;
    }
  }

  private void openTakeAction() {
    // The feed goes under a key taken from a string resource, and feedDetails may still be null
    // here.
    Intent addMessageIntent = new Intent(context, TakeActionActivity.class);
    addMessageIntent.putExtra(getString(R.string.mwconfig_feed_details), feed);
    addMessageIntent.putExtra("feedDetailsData", feedDetails);
    addMessageIntent.putStringArrayListExtra("ButtonIdNameList", buttonNames);
    startActivity(addMessageIntent);
  }

  /**
   * Acts only for the feed owner and only on panels of type "Q", compared without regard to case.
   */
  public void handleAction(final EventPanel panel) {
    if (!feed.isFeedOwner()) {
      return;
    }
    if ("Q".equalsIgnoreCase(panel.getPanelType())) {

      String buttonList = panel.getServiceData();
      JSONArray jsonObj;
      try {
        // Service data must be a JSON array of objects with "buttonId". A missing key throws and
        // stops the loop, keeping ids added so far.
        jsonObj = new JSONArray(buttonList);

        for (int i = 0; i < jsonObj.length(); i++) {
          JSONObject jObj;
          jObj = jsonObj.getJSONObject(i);
          String buttonName = jObj.getString("buttonId");
          // Inserting at index i places these ids before any existing names. For example, existing
          // ["A"] with ids B and C gives ["B","C","A"].
          buttonNames.add(i, buttonName);
        }
      } catch (JSONException e) {
        AppLogger.logError(TAG, e);
      }
      // A take-action flag executes the matching button directly. Otherwise, without a box id, the
      // action is initiated after the snackbar, and with a box id TakeActionActivity opens.
      if (Constants.FLAG_YES
          .equalsIgnoreCase(panel.getTakeAction())) {
        executeAction(panel);
      } else {
        if (StorePulseUtils.isEmptyString(panel
            .getBoxId())) {
          Snackbar snackbar = Snackbar
              .make(getActivity()
                      .findViewById(android.R.id.content),
                  getString(R.string.ACTION_INITIATED),
                  Snackbar.LENGTH_LONG);
          snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
              super.onDismissed(snackbar, event);
              initiateAction(panel);

            }

            @Override
            public void onShown(Snackbar snackbar) {
              super.onShown(snackbar);
            }
          });
          snackbar.show();
        } else {
          openTakeAction();
        }
      }
    }
  }

  /**
   * Shows a dialog and requests the action-box buttons with identity headers; the auth token is
   * sent under two header names. The first button whose id matches the panel's, ignoring case, is
   * taken with the bundle token. If nothing matches, TakeActionActivity opens.
   */
  public void executeAction(EventPanel panel) {
    showProgressDialog(getString(R.string.LOADING_TITLE));
    RSPFeedActionService methodService = ApiClient.createService(
        context, RSPFeedActionService.class, ButtonResponse.class,
        StorePulseUtils.getServerUrl(context));

    HashMap<String, String> headerMap = new HashMap<String, String>(0);
    headerMap.put("feedKey", String.valueOf(feed.getFeedKey()));
    headerMap.put("msgType", feed.getMessageType());
    headerMap.put("svcUserId", StorePulseUtils.getUserId());
    headerMap.put("domainKey",StorePulseUtils.getDomainKey(context));
    headerMap.put("pulseAuthToken", StorePulseUtils.getAuthToken(context));
    headerMap.put("authToken", StorePulseUtils.getAuthToken(context));
    headerMap.put("originatorId", StorePulseUtils.getUserId());
    headerMap.put("langCode",  StorePulseUtils.getLangCode());
    methodService.getActionBoxButtons("execute", headerMap, new Callback() {
      @Override
      public void success(Object o, Response response) {
        handleButtonResponse((ButtonResponse)o, response);
      }

      public void handleButtonResponse(ButtonResponse response, Response response1){
        try {
          if (response != null
              && response.getButtonBundle() != null) {
            ArrayList<ButtonInfo> list = response.getButtonBundle().getButtons();
            if (!StorePulseUtils.isEmptyList(list)) {
              for (ButtonInfo button : list) {
                // Exceptions in this block, including one from a null panel button id, are only
                // logged.
                if (panel.getButtonId().equalsIgnoreCase(button.getBtnId())) {
                  takeAction(button, response.getButtonBundle().getToken());
                  hideProgressDialog();
                  return;
                }
              }
            }
          }
          hideProgressDialog();
          openTakeAction();
        } catch (Exception e) {
          AppLogger.logError(TAG, e);
        }

      }

      @Override
      public void failure(RetrofitError retrofitError) {
        // A failed request only closes the dialog, and no screen or message follows.
        hideProgressDialog();
      }
    });
  }

  /**
   * Calls the service with the feed key, message type, panel id and analytics params. A non-null
   * body shows the action-initiated toast, a null body shows nothing, and a failure shows the
   * error toast.
   */
  private void initiateAction(final EventPanel panel) {

    RSPFeedActionService methodService = ApiClient.createService(getContext(),
        RSPFeedActionService.class, EmptyResponse.class,
        StorePulseUtils.getServerUrl(getActivity()));

    methodService.executeService(String.valueOf(feed.getFeedKey()), feed.getMessageType(),
        panel.getPanelId(), StorePulseUtils.getAnalyticsParams(), new Callback() {
          @Override
          public void success(Object o, Response response) {
            handleInitiateResponse((EmptyResponse) o, response);
          }

          public void handleInitiateResponse(EmptyResponse response, Response response1) {
            if (response != null) {
              StorePulseUtils.showToast(context, getString(R.string.ACTION_INITIATED));
            }
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            StorePulseUtils.showToast(context,  getString(R.string.ART_ERROR));
          }
        });
  }

  public void takeAction(ButtonInfo action, String token) {
    FeedActionRouter actionRouter = new FeedActionRouter(feed, feedDetails, action,
        token);
    // If the router's mobile handler claims the action, it returns true and no server call is
    // made.
    if (!actionRouter.handleAction(context, action.getMobileHandler(), false)) {
      // Otherwise posts the tracking params built by FeedUtils to the server's takeAction
      // endpoint. Both callbacks close the progress dialog left by executeAction.
      ActionBoxHelper.takeAction(StorePulseUtils.getServerUrl(getContext()) + "/service/actionBox/takeAction", FeedUtils.putTrackParams(new HashMap<String, String>(0), context, action, feed, token), null, context,
          new ActionBoxHelper.ActionBoxCallback() {

            @Override
            public void onSuccess(Object response, Response retrofitResponse) {
              hideProgressDialog();
              if (response instanceof ArrayList<?>) {
                ArrayList<?> responseMsgs = (ArrayList<?>) response;
                // Only a non-empty list whose first element is a String produces a toast, and
                // later elements are ignored.
                if (!responseMsgs.isEmpty() && responseMsgs.get(0) instanceof String) {
                  final String msg = (String) responseMsgs.get(0);
                  // Posting through the button's view queues the toast on the UI thread.
                  quickActionButton.post(new Runnable() {
                    @Override
                    public void run() {
                      StorePulseUtils.showToast(context, msg);
                    }
                  });

                }
              }
            }

            @Override
            public void onError(RetrofitError error) {
              hideProgressDialog();
              StorePulseUtils.showToast(context,  getString(R.string.ART_ERROR));

            }
          });
    }

  }

  /**
   * Does nothing until bindViews has set loadProgress.
   */
  public void showProgress() {
    if (loadProgress != null) {
      loadProgress.setVisibility(View.VISIBLE);
      quickActionButton.setAlpha(0.5f);
      quickActionButton.setClickable(false);
    }
  }

  public void hideProgress(boolean enable) {
    if (loadProgress != null) {
      loadProgress.setVisibility(View.GONE);
      // Quick action is re-enabled only when both the caller allows it and the feed permits
      // actions. For example, hideProgress(true) on a feed with actions off leaves the button
      // dimmed and unclickable.
      if (feed.isEnableAction() && enable) {
        quickActionButton.setAlpha(1);
        quickActionButton.setClickable(true);
      }
    }
  }
  /**
   * Called from onCreate before any view exists. Success stores the form's inner response in
   * feedDetails, and failure only logs the message.
   */
  private void fetchFeedDetails() {

    RSPFeedActionService methodService = ApiClient.createService(getContext(),
        RSPFeedActionService.class, FormResponse.class,
        StorePulseUtils.getServerUrl(getActivity()));

    methodService.getPulseFeedDetails(String.valueOf(feed.getFeedKey()), StorePulseUtils.getUserId(), StorePulseUtils.getUnitId(),
        StorePulseUtils.getAnalyticsParams(), new Callback() {
          @Override
          public void success(Object o, Response response) {
            handleFeedDetails((FormResponse) o, response);
          }

          public void handleFeedDetails(FormResponse formResponse, Response response){
            if(formResponse!=null){
              AppLogger.logDebug(TAG,formResponse.toString());
              feedDetails = formResponse.getResponse();
            }

          }

          @Override
          public void failure(RetrofitError retrofitError) {
            if (retrofitError != null && !StorePulseUtils.isEmptyString(retrofitError.getMessage())) {
              AppLogger.logDebug(TAG,retrofitError.getMessage());
            }
          }
        });
  }
}
