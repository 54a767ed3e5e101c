/*
 * Binds the status area of one feed row and runs the server actions started from it. The
 * constructor finds the row's views, fills two static lists that every instance shares from
 * AppPreferences, and dims the area when the feed is not actionable. refresh then shows the
 * configured panel or falls back to bindStatus for the status icon or acknowledge toggle, and
 * needs the constructor to have run first. A panel click goes through handlePanelClick to
 * sendPanelAction or to a popup of server-loaded options; both end in executeFeedAction, which
 * posts the request and dispatches on the reply's postAction. That dispatch can open a form,
 * survey, details screen or web view, update or remove the row, or show a snackbar, while the
 * acknowledge toggle posts its own update and stores the new flag on the feed.
 */
package com.valmeza.android.storepulse.project.pulse.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.TakeActionActivity;
import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.components.dataservices.RSPFeedActionService;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model.pulse.FormInfo;
import com.valmeza.android.storepulse.model.pulse.FormResponse;
import com.valmeza.android.storepulse.model.pulse.status.StatusItem;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.panel.OptionEntry;
import com.valmeza.android.storepulse.project.panel.PanelDefinition;
import com.valmeza.android.storepulse.project.panel.PanelItem;
import com.valmeza.android.storepulse.project.panel.PayloadData;
import com.valmeza.android.storepulse.project.panel.PayloadEnvelope;
import com.valmeza.android.storepulse.project.panel.ResponseEnvelope;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.TakeActionLauncher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Binds the status area of a feed row: the configured panel, the status icon and the acknowledge toggle.
 */
public class ConfigPanelHelper implements
        View.OnClickListener
{
    /**
     * Used for resources, server settings and starting activities; the progress, snackbar and
     * web-view paths also treat it as a LogoutActivity.
     */
    private Context context;
    /**
     * The row's feed: read by every binding and action, cloned to carry post-action data, and its
     * acknowledge flag is written by updateFeedState.
     */
    private PulseFeed feed;
    /**
     * Holds the last options menu opened by showButtonMenu so dismissPopup can close it; stays
     * null until a drop-down panel is clicked.
     */
    private PopupMenu popupMenu;
    private View statusView;

    /**
     * Static caches shared by all helpers and loaded from preferences by the constructor;
     * definitions and labels are looked up by equality against probe objects that carry only an id
     * or status.
     */
    private static ArrayList<PanelDefinition> panelDefinitions;
    private static ArrayList<StatusItem> statusLabelList;

    private ImageView dropDownArrow;
    private ImageView statusIcon;
    private ImageView panelImage;
    private CustomTextView statusText;
    private CustomTextView panelText;
    /**
     * progressView is shown and feedRow disabled while an action request runs, but only when
     * showProgress is true.
     */
    private View progressView,feedRow;
    /**
     * In the panel and status branches of refresh, one of these two containers is made visible and
     * the other invisible.
     */
    private View dynamicContainer;
    private View statusContainer;
    private ToggleButton acknowledgeToggle;
    private ItemSelectListener actionListener;

    /**
     * True shows progress on the row itself; false routes it through LogoutActivity's showProgress
     * and hideProgress, and only when the context is one.
     */
    private boolean showProgress;

    public ConfigPanelHelper(Context context,
                             PulseFeed feed,
                             View view,
                             boolean showProgress)
    {
        // Any failure here, such as a view id that is missing so setOnClickListener throws, is
        // only logged, and later fields stay null.
        try
        {
            this.context = context;
            this.feed = feed;
            this.showProgress = showProgress;
            this.statusView=view.findViewById(R.id.statusView);
            this.dropDownArrow = (ImageView) view.findViewById(R.id.dropDownArrow);
            this.statusIcon = (ImageView) view.findViewById(R.id.pulse_status_iv);
            this.panelImage = (ImageView) view.findViewById(R.id.panel_imageButton);
            this.statusText = (CustomTextView) view.findViewById(R.id.statusText);
            this.panelText = (CustomTextView) view.findViewById(R.id.panelText);
            this.progressView = view.findViewById(R.id.progressView);
            feedRow=view.findViewById(R.id.feedRow);
            this.dynamicContainer = view.findViewById(R.id.dynamicContainer);
            this.statusContainer = view.findViewById(R.id.statusContainer);
            this.acknowledgeToggle = (ToggleButton) view.findViewById(R.id.pulse_acknowledge_tb);
            // Toggle clicks are handled by this helper's onClick.
            this.acknowledgeToggle.setOnClickListener(this);

            // Each cache is read only while it is null or empty, so the first helper built pays
            // for the preference read and later helpers reuse the static list; an empty read is
            // retried by the next constructor.
            if(ConfigPanelHelper.panelDefinitions == null || StorePulseUtils.isEmptyList(ConfigPanelHelper.panelDefinitions))
            {
                // The anonymous TypeToken keeps the generic element type, so Gson can rebuild a
                // list of PanelDefinition instead of raw maps; the list is stored under key "1"
                // and the status list under "15".
                ConfigPanelHelper.panelDefinitions = (ArrayList) AppPreferences.getInstance().getObject("1",new TypeToken<ArrayList<PanelDefinition>>(){}.getType());
            }

            if(ConfigPanelHelper.statusLabelList == null || StorePulseUtils.isEmptyList(ConfigPanelHelper.statusLabelList))
            {
                ConfigPanelHelper.statusLabelList = (ArrayList) AppPreferences.getInstance().getObject("15",new TypeToken<ArrayList<StatusItem>>(){}.getType());
            }

            // Both branches set the same four views, so the result never depends on what an
            // earlier binding left behind: disabled and half transparent, or enabled and opaque.
            if(!feed.isActionable())
            {
                this.dynamicContainer.setEnabled(false);
                this.statusContainer.setEnabled(false);
                this.panelImage.setEnabled(false);

                this.panelImage.setAlpha(0.5F);
                this.panelText.setAlpha(0.5F);
                this.dynamicContainer.setAlpha(0.5F);
                this.statusContainer.setAlpha(0.5F);
            }
            else
            {
                this.dynamicContainer.setEnabled(true);
                this.statusContainer.setEnabled(true);
                this.panelImage.setEnabled(true);

                this.panelImage.setAlpha(1F);
                this.panelText.setAlpha(1F);
                this.dynamicContainer.setAlpha(1F);
                this.statusContainer.setAlpha(1F);
            }
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }

    /**
     * Receives the feed from loadPulseDetails when the post-action data yields no button names;
     * without a listener that path does nothing.
     */
    public void setActionListener(ItemSelectListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Hides the arrow first, so only a drop-down panel found below shows it again.
     */
    public void refresh()
    {
        this.dropDownArrow.setVisibility(View.INVISIBLE);

        // The comparison ignores case, so "master" also hides the whole status view; this branch
        // skips the toggle enabling at the end.
        if ("MASTER".equalsIgnoreCase(this.feed.getUnitId()))
        {
            setStatusVisibility(View.GONE);
        }
        else
        {
            setStatusVisibility(View.VISIBLE);

            try
            {
                String userId = this.feed.getUserId();

                // A null user id throws here; the catch logs it and the toggle enabling below is
                // skipped for that row.
                if ((this.feed.getShowClaim() != 0) && (userId.equals("-1")))
                {
                    this.acknowledgeToggle.setVisibility(View.GONE);
                    this.statusIcon.setVisibility(View.GONE);
                }
                else
                {
                    // Hidden before the panel lookup; bindStatus makes it visible again when no
                    // panel is shown.
                    this.statusContainer.setVisibility(View.INVISIBLE);

                    ArrayList<PanelItem> panelItems = this.feed.getPanelConfigs();

                    // Falls back to the status display when the definitions cache failed to load
                    // or the feed has no panel configs.
                    if((ConfigPanelHelper.panelDefinitions==null) || (panelItems==null) || (panelItems.size()<=0))
                    {
                        this.bindStatus();
                    }
                    else
                    {
                        this.dynamicContainer.setVisibility(View.VISIBLE);

                        // Probe item: contains and indexOf go by PanelItem equality, so only the
                        // config equal to an item built from "1" is shown and other configured
                        // items are ignored.
                        PanelItem panelItem = new PanelItem("1");

                        if(panelItems.contains(panelItem))
                        {
                            // Swaps the probe for the feed's own instance, which carries the panel
                            // id and display text.
                            panelItem = panelItems.get(panelItems.indexOf(panelItem));

                            PanelDefinition panelDefinition = new PanelDefinition(panelItem.getPanelId());

                            if(ConfigPanelHelper.panelDefinitions.contains(panelDefinition))
                            {
                                // Full opacity only when the user owns the feed, it is actionable
                                // and its status is not editable; any other combination draws icon
                                // and panel at 0.4.
                                if (this.feed.isFeedOwner() && this.feed.isActionable() && !StorePulseUtils.isEditableStatus(this.feed.getStatus()))
                                {
                                    this.statusIcon.setAlpha(1F);
                                    this.dynamicContainer.setAlpha(1F);
                                }
                                else
                                {
                                    this.statusIcon.setAlpha(0.4F);
                                    this.dynamicContainer.setAlpha(0.4F);
                                }

                                panelDefinition = ConfigPanelHelper.panelDefinitions.get(ConfigPanelHelper.panelDefinitions.indexOf(panelDefinition));

                                // The item's own display text wins; the definition's label is used
                                // only when it is null or empty.
                                if(!TextUtils.isEmpty(panelItem.getDisplayText()))
                                {
                                    this.panelText.setText(panelItem.getDisplayText());
                                }
                                else
                                {
                                    this.panelText.setText(panelDefinition.getLabel());
                                }

                                // Only drop-down panels show the arrow
                                if ("D".equals(panelDefinition.getType()))
                                {
                                    this.dropDownArrow.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    this.dropDownArrow.setVisibility(View.INVISIBLE);
                                }

                                // Same position found before; it is stored as the container's tag
                                // so the click handler can fetch the panel config again.
                                int index = panelItems.indexOf(panelItem);

                                // Fills the format in order with server URL, panel id, domain id
                                // and auth token, with no encoding, so the token travels in the
                                // image request's query string.
                                String imageName = String.format("%s/appView/dvcImgProvider.jsp?fileSource=EVENT_PANEL&fileKey=%s&domainId=%s&authToken=%s",
                                        StorePulseUtils.getServerUrl(this.context),
                                        panelItems.get(index).getPanelId(),
                                        StorePulseUtils.getDomainId(this.context),
                                        StorePulseUtils.getAuthToken(this.context));

                                // Glide fetches and decodes the image off the main thread and sets
                                // it on panelImage when it arrives.
                                Glide.with(this.context).load(imageName).into(this.panelImage);

                                // Only actionable feeds get the click handler attached here.
                                if(this.feed.isActionable())
                                {
                                    this.dynamicContainer.setTag(index);
                                    this.dynamicContainer.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tag set above is an Integer; the cast unboxes it
                                            // back to the config position.
                                            int index = (int)v.getTag();
                                            ConfigPanelHelper.this.handlePanelClick(v,index);
                                        }
                                    });
                                }
                            }
                            else
                            {
                                this.bindStatus();
                            }
                        }
                        else
                        {
                            this.bindStatus();
                        }
                    }
                }

                // Runs for every non-MASTER row that did not throw, the claim branch included; a
                // non-actionable toggle is disabled and drawn at 0.2.
                this.acknowledgeToggle.setEnabled(this.feed.isActionable());

                if(!this.feed.isActionable())
                {
                    this.acknowledgeToggle.setAlpha(0.2F);
                }
                else
                {
                    this.acknowledgeToggle.setAlpha(1F);
                }
            }
            catch (Exception e)
            {
                AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
            }
        }
    }

    public void dismissPopup()
    {
        // Does nothing when no options menu has been created yet.
        if(this.popupMenu!=null)
        {
            this.popupMenu.dismiss();
        }
    }

    //region CodeBehind
    public void setStatusVisibility(int visibility)
    {
        // The null check lets layouts without a statusView bind without error.
        if (this.statusView != null)
        {
            this.statusView.setVisibility(visibility);
        }
    }
    private void handlePanelClick(View view,int index)
    {
        // Reads the panel id at the tagged position, finds its definition in the cache and
        // dispatches by type; an id with no matching definition does nothing.
        try
        {
            String panelId = feed.getPanelConfigs().get(index).getPanelId();

            if(ConfigPanelHelper.panelDefinitions!=null)
            {
                PanelDefinition panelDefinition = new PanelDefinition(panelId);

                if(ConfigPanelHelper.panelDefinitions.contains(panelDefinition))
                {
                    panelDefinition = ConfigPanelHelper.panelDefinitions.get(panelDefinitions.indexOf(panelDefinition));

                    // A switch on a null type throws a NullPointerException, which the catch below
                    // logs.
                    switch (panelDefinition.getType())
                    {
                        // "RD" posts the action and lets executeFeedAction open the reply in a web
                        // view; "S" and unknown types post a plain action; "D" asks the server for
                        // options.
                        case "RD":
                        {
                            this.sendPanelAction(panelDefinition,true);
                            break;
                        }
                        case "S":
                        {
                            this.sendPanelAction(panelDefinition,false);
                            break;
                        }
                        case "D":
                        {
                            this.showButtonMenu(view,panelDefinition);
                            break;
                        }
                        default:
                        {
                            this.sendPanelAction(panelDefinition,false);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    private void sendPanelAction(PanelDefinition panelDefinition,boolean isWebView)
    {
        try
        {
            // No option was chosen, so the button fields are sent empty; executeFeedAction adds
            // auth token, domain and language to this same map.
            HashMap<String,String> cfg = new HashMap<>();
            cfg.put("feedKey",String.valueOf(this.feed.getFeedKey()));
            cfg.put("msgType",feed.getMessageType());
            cfg.put("panelId",panelDefinition.getPanelId());
            cfg.put("btnDesc","");
            cfg.put("btnKey","");

            this.executeFeedAction(cfg,this.feed,isWebView);
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    private void showButtonMenu(View view,PanelDefinition panelDefinition)
    {
        try
        {
            // A new menu is made on each click and replaces the stored reference, so dismissPopup
            // closes only the latest one.
            this.popupMenu = new PopupMenu(this.context,view);
            // Final so the callbacks below can fill and read it; it belongs to this one menu.
            final ArrayList<OptionEntry> optionEntries = new ArrayList<>();
            Menu menu=this.popupMenu.getMenu();
            // A disabled placeholder shows while the options load, so it cannot be picked.
            menu.add(R.string.LOADING_TITLE).setEnabled(false);
            this.popupMenu.show();

            String serverUrl = StorePulseUtils.getServerUrl(ConfigPanelHelper.this.context);

            // The reply body is parsed as ResponseEnvelope; Retrofit then calls success or failure
            // on the callback below.
            RSPFeedService feedService = ApiClient.createService(ConfigPanelHelper.this.context, RSPFeedService.class, ResponseEnvelope.class, serverUrl);
            feedService.executeDataService(
                    StorePulseUtils.getAuthToken(this.context),
                    StorePulseUtils.getDomainId(this.context),
                    String.valueOf(this.feed.getFeedKey()),
                    this.feed.getMessageType(),
                    panelDefinition.getPanelId(),
                    StorePulseUtils.getLangCode(),
                    new Callback<ResponseEnvelope>()
                    {
                        @Override
                        public void success(ResponseEnvelope responseEnvelope, Response response)
                        {
                            this.onButtonsLoaded(responseEnvelope,response);
                        }

                        public void onButtonsLoaded(ResponseEnvelope responseEnvelope, Response response)
                        {
                            // A null envelope or inner response closes the menu with no message.
                            if((responseEnvelope!=null) && (responseEnvelope.getResponse()!=null))
                            {
                                ArrayList<OptionEntry> opts = responseEnvelope.getResponse().getOptions();

                                if(opts!=null)
                                {
                                    optionEntries.addAll(opts);

                                    // Clears the placeholder before the real options are added.
                                    menu.clear();

                                    for(OptionEntry option : optionEntries)
                                    {
                                        // Items carry only the option value as title, so clicks
                                        // are matched back by title and two options with equal
                                        // values both fire.
                                        menu.add(option.getValue());
                                    }

                                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                                    {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item)
                                        {
                                            if(optionEntries.size()>0)
                                            {
                                                for(OptionEntry button : optionEntries)
                                                {
                                                    // Each entry whose value equals the clicked title
                                                    // and whose key is not "ER" posts an action with
                                                    // that key and value; an "ER" entry is listed but
                                                    // does nothing when picked.
                                                    if(button.getValue().equals(item.getTitle()) && !button.getKey().equals("ER"))
                                                    {
                                                        HashMap<String,String> cfg = new HashMap<>();
                                                        cfg.put("feedKey",String.valueOf(ConfigPanelHelper.this.feed.getFeedKey()));
                                                        cfg.put("msgType",ConfigPanelHelper.this.feed.getMessageType());
                                                        cfg.put("panelId",panelDefinition.getPanelId());
                                                        cfg.put("btnDesc",button.getValue());
                                                        cfg.put("btnKey",button.getKey());

                                                        ConfigPanelHelper.this.executeFeedAction(cfg,ConfigPanelHelper.this.feed,false);
                                                    }
                                                }
                                            }

                                            // Returns true to mark the click handled, even when no
                                            // entry matched.
                                            return true;
                                        }
                                    });
                                }
                                else
                                {
                                    // A response without an options list closes the menu.
                                    popupMenu.dismiss();
                                    // The toast shows the second '|'-separated field of the
                                    // message. For example "E|No options" shows "No options".
                                    // A message without a second field shows no toast.
                                    String[] messageParts = responseEnvelope.getResponse().getRawJson().split("\\|");
                                    if(messageParts.length > 1)
                                    {
                                        StorePulseUtils.showToast(ConfigPanelHelper.this.context,messageParts[1]);
                                    }
                                }
                            }
                            else
                            {
                                popupMenu.dismiss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            // Network or parse failures close the menu without any message.
                            popupMenu.dismiss();
                        }
                    });
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    //endregion

    //region Callbacks
    private void executeFeedAction(HashMap<String,String> cfg,PulseFeed feed,boolean isWebView)
    {
        try
        {
            // Blocks the row, or the whole activity when showProgress is false, for the request;
            // both callbacks undo the same choice.
            if(this.showProgress)
            {
                this.progressView.setVisibility(View.VISIBLE);
                StorePulseUtils.setViewEnabledState(feedRow, false);
            }
            else
            {
                if(this.context instanceof LogoutActivity)
                {
                    ((LogoutActivity)this.context).showProgress("");
                }
            }

            // The caller's map is changed in place here, so the direct and menu paths share these
            // credentials.
            cfg.put("authToken",StorePulseUtils.getAuthToken(this.context));
            cfg.put("domainId",StorePulseUtils.getDomainId(this.context));
            cfg.put("langCode",StorePulseUtils.getLangCode());

            String serverUrl = StorePulseUtils.getServerUrl(this.context);

            // Same service interface as the options call, but the reply is parsed as
            // PayloadEnvelope.
            RSPFeedService feedService = ApiClient.createService(this.context, RSPFeedService.class, PayloadEnvelope.class, serverUrl);
            feedService.executeService(cfg, new Callback<PayloadEnvelope>()
            {
                @Override
                public void success(PayloadEnvelope payloadEnvelope, Response response)
                {
                    this.onFeedActionResponse(payloadEnvelope,response);
                }

                public void onFeedActionResponse(PayloadEnvelope payloadEnvelope,Response response)
                {
                    // Progress is cleared before any dispatch, so every branch below starts with
                    // the row unblocked.
                    if (ConfigPanelHelper.this.showProgress)
                    {
                        ConfigPanelHelper.this.progressView.setVisibility(View.GONE);
                        StorePulseUtils.setViewEnabledState(feedRow, true);
                    }
                    else
                    {
                        if(ConfigPanelHelper.this.context instanceof LogoutActivity)
                        {
                            ((LogoutActivity)ConfigPanelHelper.this.context).hideProgress();
                        }
                    }

                    if ((payloadEnvelope != null) && (payloadEnvelope.getResponse() != null))
                    {
                        PayloadData payloadData = payloadEnvelope.getResponse().getPayload();

                        // An "updatePanel" reply with a non-empty action value opens a form,
                        // survey or details; one without falls through to the "updateRow" branch
                        // below.
                        if (payloadEnvelope.getResponse().getPostAction().equals("updatePanel") && (payloadEnvelope.getResponse().getPayload() != null) && (!TextUtils.isEmpty(payloadEnvelope.getResponse().getPayload().getActionValue())))
                        {
                            // "RD" opens the responder form or launches the take action survey
                            if (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyString(payloadData.getActionType()) && payloadData.getActionType().equalsIgnoreCase("RD"))
                            {
                                // For example an action value "form?modelId=7&formTraceId=3"
                                // splits into "form" and "modelId=7&formTraceId=3", and the second
                                // piece is parsed as a query string.
                                if (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyString(payloadData.getActionValue()))
                                {
                                    String urlFormTraceId = payloadData.getActionValue();

                                    String[] urlParams = urlFormTraceId.split("\\?");

                                    if (urlParams.length >= 2)
                                    {
                                        HashMap<String, String> queryParams = com.valmeza.android.storepulse.util.StorePulseUtils.parseQueryString(urlParams[1]);

                                        // With a modelId the responder screen opens for that form
                                        // and the survey launch below is skipped.
                                        if (queryParams.containsKey("modelId")) {

                                            Intent intent = new Intent(ConfigPanelHelper.this.context, ResponderActivity.class);
                                            intent.putExtra("FORM_TRACE_ID", queryParams.get("formTraceId"));
                                            intent.putExtra("clusterChildId", "");
                                            intent.putExtra("MENU_ID", queryParams.get("modelId"));
                                            intent.putExtra("TXN_CAT", queryParams.get("txnCategory"));
                                            intent.putExtra("FOR_FORMS", true);
                                            intent.putExtra("fromActionBox", com.valmeza.android.storepulse.util.Constants.FLAG_YES);
                                            intent.putExtra("feedKey", String.valueOf(feed.getFeedKey()));
                                            ConfigPanelHelper.this.context.startActivity(intent);
                                            return;
                                        }
                                    }
                                }

                                // Reached when the action value is empty or its query has no
                                // modelId; both callback methods are left empty.
                                TakeActionLauncher.launchSurvey(payloadData.getActionValue(), feed.getDisplayTitle(), ConfigPanelHelper.this.context, new TakeActionLauncher.ActionCallback() {
                                    @Override
                                    public void onStarted() {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            }
                            else
                            {
                                // Any other action type: the clone carries the action value as
                                // post-action data, so the row's own feed is not changed.
                                PulseFeed localCopy = null;

                                try
                                {
                                    localCopy = (PulseFeed)feed.clone();
                                    localCopy.setPostActionData(payloadData.getActionValue());
                                }
                                catch (CloneNotSupportedException e)
                                {
                                    AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
                                }
                                finally
                                {
                                    // Runs whether or not cloning worked; a failed clone passes
                                    // null and loadPulseDetails falls back to the row's feed.
                                    ConfigPanelHelper.this.loadPulseDetails(localCopy);
                                }
                            }
                        }
                        else if (payloadEnvelope.getResponse().getPostAction().equals("removeRow"))
                        {
                            // Row updates go through the FeedRowUpdater singleton with the row's
                            // own feed, not a clone.
                            FeedRowUpdater.getInstance().onRowAction(ConfigPanelHelper.this.context, ConfigPanelHelper.this.feed, "removeRow");
                        }
                        else if ((payloadEnvelope.getResponse().getPostAction().equals("updateRow")) || (payloadEnvelope.getResponse().getPostAction().equals("updatePanel")))
                        {
                            FeedRowUpdater.getInstance().onRowAction(ConfigPanelHelper.this.context, ConfigPanelHelper.this.feed, "updateRow");
                        }
                        else
                        {
                            // For any other postAction, a non-web-view action shows the payload
                            // message as a snackbar and an "RD" action opens the action value in
                            // WebViewActivity with request code 9999; a null payload does nothing.
                            if((payloadData != null) && (!isWebView))
                            {
                                ConfigPanelHelper.this.showSnackbar(payloadData.getMessage());
                            }
                            else if((payloadData != null) && isWebView)
                            {
                                Intent intent = new Intent(ConfigPanelHelper.this.context, WebViewActivity.class);
                                intent.putExtra("Web_URL",payloadData.getActionValue());
                                intent.putExtra("TITLE",feed.getDisplayTitle());
                                ((LogoutActivity) ConfigPanelHelper.this.context).startActivityForResult(intent,9999);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error)
                {
                    // Failure only clears progress; the user gets no message.
                    if (ConfigPanelHelper.this.showProgress)
                    {
                        ConfigPanelHelper.this.progressView.setVisibility(View.GONE);
                        StorePulseUtils.setViewEnabledState(feedRow, true);
                    }
                    else
                    {
                        if(ConfigPanelHelper.this.context instanceof LogoutActivity)
                        {
                            ((LogoutActivity)ConfigPanelHelper.this.context).hideProgress();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    private void loadPulseDetails(final PulseFeed updatedFeed)
    {
        // For example post-action data '[{"buttonName":"A"},{"x":1}]' yields ["A"]; entries
        // without the key are skipped.
        final ArrayList<String> buttonNameList = new ArrayList<>(0);

        if (updatedFeed != null)
        {
            String postActionData = updatedFeed.getPostActionData();

            if (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyString(postActionData))
            {
                // Collect the button names from the post action data json array
                try
                {
                    JSONArray jsonArray = new JSONArray(postActionData);

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        // An element that is not an object throws here; the catch logs it and
                        // names gathered before it are kept.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        String key = "buttonName";

                        if (jsonObject.has(key))
                        {
                            String value = jsonObject.getString(key);
                            buttonNameList.add(value);
                        }
                    }
                }
                catch (Exception jsonException)
                {
                    AppLogger.error(ConfigPanelHelper.class.getSimpleName(),jsonException);
                }
            }
        }

        // With button names, the details are fetched and the take-action screen opens; with none,
        // the feed goes straight to the listener.
        if (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(buttonNameList))
        {
            String serverUrl = StorePulseUtils.getServerUrl(this.context);
            RSPFeedActionService feedActionService = ApiClient.createService(this.context, RSPFeedActionService.class, FormResponse.class, serverUrl);

            // The request uses the row feed's key and the global user and unit ids, not anything
            // taken from the clone.
            feedActionService.getPulseFeedDetails(String.valueOf(this.feed.getFeedKey()),
                    StorePulseUtils.getUserId(),
                    StorePulseUtils.getUnitId(),
                    StorePulseUtils.getAnalyticsParams(),
                    new Callback<FormResponse>() {
                        @Override
                        public void success(FormResponse formResponse, Response response) {
                            this.onPulseDetailsLoaded(formResponse,response);
                        }

                        public void onPulseDetailsLoaded(FormResponse formResponse,Response response)
                        {
                            // A null body is ignored; openTakeAction gets the inner form info and
                            // the collected names.
                            if (formResponse != null)
                            {
                                AppLogger.info(ConfigPanelHelper.class.getSimpleName(),formResponse.toString());
                                ConfigPanelHelper.this.openTakeAction(formResponse.getResponse(),buttonNameList);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            // Failures are logged only when they carry a non-empty message.
                            if ((error != null) && (!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyString(error.getMessage())))
                            {
                                AppLogger.info(ConfigPanelHelper.class.getSimpleName(),error.getMessage());
                            }
                        }
                    });
        }
        else if(this.actionListener!=null)
        {
            // Position 0 is always passed; the clone is preferred, and the row's feed is used only
            // when cloning failed.
            this.actionListener.onItemSelected(0,updatedFeed==null?this.feed:updatedFeed);
        }
    }
    //endregion

    //region Helper Logic - Acknowledge Status Claim / Action Taken
    private void bindStatus()
    {
        try
        {
            // Switches to the status display; refresh calls this whenever no panel can be shown.
            this.dynamicContainer.setVisibility(View.INVISIBLE);
            this.statusContainer.setVisibility(View.VISIBLE);

            String clusterId = feed.getClusterId();

            // Clustered feeds (a non-empty cluster id other than "-1", type not "F") show a status
            // icon and label; all others may show the acknowledge toggle.
            if((!com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyString(clusterId)) && (!"-1".equals(clusterId)) && (!"F".equals(this.feed.getFeedType())))
            {
                this.acknowledgeToggle.setVisibility(View.GONE);
                this.statusIcon.setVisibility(View.VISIBLE);

                // The label comes from the cached status list and is empty when the status is not
                // found.
                this.statusText.setText(this.getStatusLabel(this.feed.getStatus()));
                this.statusIcon.setImageResource(com.valmeza.android.storepulse.util.StorePulseUtils.statusToDrawable(this.feed.getStatus()));

                this.statusIcon.setAlpha(1F);

                // Dimmed to 0.4 when the user does not own the feed, the feed is in the future or
                // its status is editable.
                if (!this.feed.isFeedOwner() || this.feed.isFutureFeed() || StorePulseUtils.isEditableStatus(this.feed.getStatus()))
                {
                    this.statusIcon.setAlpha(0.4F);
                }
            }
            else
            {
                this.statusIcon.setVisibility(View.GONE);

                if(this.feed.getShowAcknowledge() != 0)
                {
                    this.acknowledgeToggle.setVisibility(View.VISIBLE);
                    // Any non-zero flag checks the toggle, but only exactly 1 shows the
                    // ACKNOWLEDGED text; for example flag 2 gives a checked toggle labelled
                    // ACKNOWLEDGE.
                    this.acknowledgeToggle.setChecked(this.feed.getAcknowledgeFlag()!=0);

                    if(this.feed.getAcknowledgeFlag()==1)
                    {
                        this.statusText.setText(this.context.getString(R.string.ACKNOWLEDGED));
                    }
                    else
                    {
                        this.statusText.setText(this.context.getString(R.string.ACKNOWLEDGE));
                    }

                    this.acknowledgeToggle.setAlpha(1F);

                    // Future or editable feeds dim the toggle; whether it can be clicked is set in
                    // refresh.
                    if(this.feed.isFutureFeed() || StorePulseUtils.isEditableStatus(this.feed.getStatus()))
                    {
                        this.acknowledgeToggle.setAlpha(0.4F);
                    }
                }
                else
                {
                    this.acknowledgeToggle.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    private void acknowledgeFeed(final int feedKey,final String feedType,String transactionKey)
    {
        try
        {
            UserSession session = UserSession.getInstance();
            String serverUrl = StorePulseUtils.getServerUrl(this.context);
            // Created without a parse type; the reply is taken as a plain String.
            RSPFeedActionService feedActionService = ApiClient.createService(this.context, RSPFeedActionService.class, serverUrl);

            // The user id and department come from the UserSession singleton, so a session without
            // user data throws and the catch logs it.
            feedActionService.updateFeed(
                    String.valueOf(feedKey),
                    feedType,
                    String.valueOf(session.getUserData().getUserId()),
                    transactionKey,
                    session.getUserData().getDeptId(),
                    StorePulseUtils.getAnalyticsParams(),
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            this.onAcknowledged(s,response);
                        }

                        public void onAcknowledged(String s,Response response)
                        {
                            AppLogger.info("Acknowledge Feed", "OK");
                            // On success the first argument is stored as the feed's acknowledge
                            // flag; the reply text itself is not checked.
                            ConfigPanelHelper.this.updateFeedState(feedKey);
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            // Failure only logs, so the label set by onClick stays as it was
                            // shown.
                            AppLogger.info("Acknowledge Feed", error.getMessage());
                        }
                    });
        }
        catch(Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    private void updateFeedState(int state)
    {
        try
        {
            // Only the in-memory feed changes; the row is not re-bound here, so views update on
            // the next refresh.
            if(this.feed!=null)
            {
                this.feed.setAcknowledgeFlag(state);
            }
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    private String getStatusLabel(String status)
    {
        try
        {
            // Probe with only the status set: indexOf goes by StatusItem equality, and a miss
            // gives -1, which makes get throw and returns "".
            StatusItem dummy = new StatusItem();
            dummy.setStatus(status);

            return ConfigPanelHelper.statusLabelList.get(ConfigPanelHelper.statusLabelList.indexOf(dummy)).getLabel();
        }
        catch (Exception e)
        {
            // A null or missing list, or an unknown status, also ends here as an empty label.
            return "";
        }
    }
    private void showSnackbar(String postActionEditText)
    {
        try
        {
            // Null or empty messages show nothing; a context that is not a LogoutActivity fails
            // the cast and is logged.
            if(!TextUtils.isEmpty(postActionEditText))
            {
                Snackbar snackbar = Snackbar.make(((LogoutActivity)this.context).findViewById(android.R.id.content),postActionEditText,Snackbar.LENGTH_LONG);
                int snackBarColor = ContextCompat.getColor(this.context, R.color.snack_bar_positive_color);

                // The text view inside the snackbar is reached by the design library's id to
                // colour it and make it bold.
                TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                text.setTextColor(snackBarColor);
                text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                snackbar.show();
            }
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }
    //endregion

    // Acknowledge toggle click
    @Override
    public void onClick(View v)
    {
        try
        {
            // A ToggleButton flips its checked state before the click listener runs, so this is
            // already the new state.
            boolean isChecked=this.acknowledgeToggle.isChecked();
            // 1 when checked and 0 otherwise; the same value is what updateFeedState later stores
            // as the acknowledge flag.
            int feedState=isChecked?1:0;

            // The label changes before the request is sent and is not changed back if it fails.
            if(feedState==1)
            {
                this.statusText.setText(this.context.getString(R.string.ACKNOWLEDGED));
            }
            else
            {
                this.statusText.setText(this.context.getString(R.string.ACKNOWLEDGE));
            }

            this.acknowledgeFeed(feedState,String.valueOf(this.feed.getFeedKey()),String.valueOf(this.feed.getTransactionKey()));
        }
        catch (Exception e)
        {
            AppLogger.error(ConfigPanelHelper.class.getSimpleName(),e);
        }
    }

    //region Take action
    private void openTakeAction(FormInfo formResponse,ArrayList<String> excludeButtonIdNameList)
    {
        // Opens only when the list has entries; loadPulseDetails already checks this before
        // fetching.
        boolean isEmpty = com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList(excludeButtonIdNameList);

        if (!isEmpty)
        {
            Intent intent = new Intent(this.context, TakeActionActivity.class);
            // The feed goes under a key read from string resources, the details under
            // "feedDetailsData" and the names under "ButtonIdNameList".
            intent.putExtra(this.context.getString(R.string.mwconfig_feed_details), this.feed);
            intent.putExtra("feedDetailsData", formResponse);
            intent.putStringArrayListExtra("ButtonIdNameList", excludeButtonIdNameList);
            this.context.startActivity(intent);
        }
    }
    //endregion
}
