/*
 * Base activity that the app's screens extend. On creation it applies the language, the fullscreen
 * rules and the style; it wraps layouts in a watermark overlay and sizes dialog-styled windows.
 * Between onResume and onPause it registers a shared connectivity receiver. From the first
 * onResume until onDestroy it is registered on the default EventBus, so onWaiterEvent is only
 * delivered during that span. BoolHolder values arriving there open NetworkErrorActivity when
 * false and close it when true. Touches on any non-EditText view hide the keyboard and post a
 * ModeHolder event, and every user interaction time is written to preferences.
 */
package com.valmeza.android.components.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.BoolHolder;
import com.valmeza.android.storepulse.events.ModeHolder;
import com.valmeza.android.storepulse.network.NetworkChangeReceiver;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.AppStateManager;
import com.valmeza.android.storepulse.util.DeviceRegistrar;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity
{
    public Dialog progressDialog;
    /**
     * Static, so one bitmap is shared by every screen in the process; onCreate builds it once and
     * createContentView reuses it.
     */
    public static Bitmap watermarkBitmap;
    private EventBus eventBus = EventBus.getDefault();
    private IntentFilter connectivityFilter;
    /**
     * Static, so all screens share one receiver instance; each screen registers it in onResume and
     * unregisters it in onPause.
     */
    private static NetworkChangeReceiver networkReceiver;
    @Nullable
    public TextView titleView;
    /**
     * Set by setLayoutMode and read by setupToolbar to choose the close or back icon, so
     * setupToolbar must run after the layout is set.
     */
    private boolean dialogMode;

    /**
     * titleView is only assigned in setupToolbar; before that, or when the layout has no title
     * view, this does nothing.
     */
    void setTitleText(@NonNull String title)
    {
        try {
            if(titleView != null)
                titleView.setText(title);
        }
        catch (Exception e){
            AppLogger.logError("BaseActivity", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // With a null configuration only the isLandscape resource decides whether a phone goes
            // fullscreen.
            updateWindowFlags(null);
            // Clearing FLAG_SECURE lets the window's content be captured in screenshots and the
            // recent-apps preview.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            // Because the bitmap is static and checked for null, it is built from the user name
            // seen by the first qualifying screen and then reused by later screens.
            if (StorePulseUtils.isWatermarkEnabled() && !LogoutActivity.isPreLoginScreen(this) && watermarkBitmap == null) {
                watermarkBitmap = StorePulseUtils.buildWatermarkBitmap(this, StorePulseUtils.getUserName());
            }

            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The filter is rebuilt for each instance, but the receiver is created only once.
            if (networkReceiver == null)
                networkReceiver = new NetworkChangeReceiver();

            StyleHelper.getInstance().applyStyle(this);
        }
        catch(Resources.NotFoundException ignore){AppLogger.logError("BaseActivity", ignore);}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateWindowFlags(newConfig);
    }

    /**
     * Reapplies the default language on every call, then switches fullscreen on phones only;
     * tablets keep whatever window flags they already have.
     */
    private void updateWindowFlags(Configuration newConfig)
    {
        StorePulseUtils.setLanguage(this, StorePulseUtils.getDefaultLang(this));
        if(!StorePulseUtils.isTablet(this))
        {
            // && binds tighter than ||, so this reads (landscape config) OR isLandscape resource.
            // For example, a portrait config on a device whose isLandscape resource is true still
            // goes fullscreen.
            if(newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getBoolean(R.bool.isLandscape))
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }


    @Override
    protected void onDestroy()
    {
        try
        {
            if (eventBus.isRegistered(this))
            {
                eventBus.unregister(this);
                AppLogger.logInfo(getClass().getSimpleName(), "eventBus is Unregistered");
            }
            // Only these two screens reset preference "77" to false and cancel notification 9090
            // when they are destroyed.
            if(this instanceof TakeActionActivity || this instanceof ResponderActivity)
            {
                AppPreferences.getInstance().putBoolean("77", false);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel(9090);
            }
            super.onDestroy();
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            try{
                // Caught on its own so that a failed registration still lets the EventBus
                // registration and setupUI run.
                registerReceiver(networkReceiver, connectivityFilter);
            }
            catch (Exception ignore){AppLogger.logError("BaseActivity", ignore);}
            if (!eventBus.isRegistered(this))
            {
                eventBus.register(this);
                AppLogger.logInfo(getClass().getSimpleName(), "eventBus is Registered");
            }
            // setupUI runs on the content root at every resume, so views added since the last
            // resume also get the touch listener.
            View view = findViewById(android.R.id.content);
            if(view != null)
                setupUI(view);
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    /**Wraps the layout in the watermark container unless watermarking is off for this screen.*/
    @Override
    public void setContentView(int layoutResIDL)
    {
        // NetworkErrorActivity always gets the plain layout as well; the wrapped path draws the
        // static bitmap built in onCreate.
        if (!StorePulseUtils.isWatermarkEnabled() || LogoutActivity.isPreLoginScreen(this) || (this instanceof NetworkErrorActivity))
            super.setContentView(layoutResIDL);
        else
            super.setContentView(createContentView(layoutResIDL));
    }

    /**
     * The layout must be inflated before setupToolbar, because setupToolbar looks up the title and
     * back button in it and reads dialogMode.
     */
    public void setLayoutWithToolbar(int layoutResId, boolean dialog)
    {
        setLayout(layoutResId, dialog, false);
        setupToolbar();
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar)
    {
        super.setSupportActionBar(toolbar);
        if(toolbar != null)
        {
            // Zero insets let the toolbar's custom content start at its edges, and the back button
            // is wired again for this toolbar.
            toolbar.setContentInsetsAbsolute(0, 0);
            setupToolbar();
        }
    }

    /**
     * Delegates with mode 1, the centred dialog sizing, and always passes watermark as false.
     */
    public void setLayout(int layoutResId, boolean dialog, boolean watermark)
    {
        setLayoutMode(layoutResId, dialog, false, 1);
    }

    /**
     * Mode 1 wraps a dialog in the rounded container and sizes it from the shorter screen side.
     * Other modes set only the height, and modes 2 and 3 also shift the window up or down.
     */
    public void setLayoutMode(int layoutResId, boolean dialog, boolean watermark, int mode)
    {
        this.dialogMode = dialog;

        // The theme is set before any layout is inflated so the inflated views pick it up.
        if(dialog)
            setTheme(R.style.MWAppTheme_DialogTheme);
        else
            setTheme(R.style.MWAppTheme);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(dialog)
        {
            if (1 == mode)
            {
                try
                {
                    // Inflated with the root view supplying layout parameters but not attached; it
                    // becomes the content view below.
                    ViewGroup container = (ViewGroup) LayoutInflater.from(this)
                            .inflate(R.layout.round_container, (ViewGroup) findViewById(android.R.id.content)
                                    .getRootView(), false);

                    // A true watermark argument forces the overlay even when watermarking is off
                    // or this is a pre-login screen.
                    boolean enableWaterMarking = (StorePulseUtils.isWatermarkEnabled()
                            && !LogoutActivity.isPreLoginScreen(this) && !(this instanceof NetworkErrorActivity)) || watermark;
                    container.addView(enableWaterMarking ? wrapWithWatermark(layoutResId, StorePulseUtils.buildWatermarkBitmap(this,
                            StorePulseUtils.getUserId())) : LayoutInflater.from(this).inflate(layoutResId, container, false));
                    setContentView(container);
                }
                catch(Exception ignore)
                {
                    // If building the rounded container fails, the layout is shown without it.
                    if(watermark)
                        setContentView(wrapWithWatermark(layoutResId, StorePulseUtils.buildWatermarkBitmap(this,
                                StorePulseUtils.getUserId())));
                    else
                        setContentView(layoutResId);
                }
            }
            else
            {
                // setContentView(int) goes through this class's override, so the layout may still
                // be wrapped with the static bitmap when watermark is false.
                if(watermark)
                    setContentView(wrapWithWatermark(layoutResId, StorePulseUtils.buildWatermarkBitmap(this,
                            StorePulseUtils.getUserId())));
                else
                    setContentView(layoutResId);
            }

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int actualHeight = dm.heightPixels;
            WindowManager.LayoutParams params = getWindow().getAttributes();

            // The shorter side is used so the dialog size is the same in either orientation.
            if(screenWidth > actualHeight)
                screenWidth = actualHeight;

            // For example, on a 1080x1920 screen mode 1 gives a width of 756 and a height of 918.
            // Other modes change only the height: on a phone it is 60% of 1920, which is 1152, and
            // on a tablet it is 45%.
            if(mode == 1)
            {
                params.width = (screenWidth * 70 / 100);
                params.height = (screenWidth * 85 / 100);
            }
            else
                params.height = (actualHeight * (StorePulseUtils.isTablet(this) ? 45 : 60) / 100);

            // The window is moved by its own height: down for mode 3 and up for mode 2.
            if(mode == 3)
                params.y = params.height;
            else if(mode == 2)
                params.y = -params.height;
            // ColorDrawable(0) is fully transparent, so only the inflated content is visible
            // behind the dialog window.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Touches outside the dialog window do not finish the activity.
            setFinishOnTouchOutside(false);
        }
        else
        {
            if(watermark)
                setContentView(wrapWithWatermark(layoutResId, StorePulseUtils.buildWatermarkBitmap(this,
                        StorePulseUtils.getUserId())));
            else
                setContentView(layoutResId);
        }
    }

    public void setupToolbar()
    {
        try
        {
            // Stored for setTitleText; it is null if the layout has no view with this id.
            titleView = (TextView) findViewById(android.support.v4.R.id.title);

            ImageButton imageButton = (ImageButton) findViewById(R.id.ib_back_navigation);
            if (imageButton != null)
            {
                imageButton.setVisibility(View.VISIBLE);
                if(dialogMode)
                    imageButton.setImageResource(R.drawable.ic_action_delete);
                else
                    imageButton.setImageResource(R.drawable.back_arrow3);
                // The icon is tinted with the style's header text color so it matches the title.
                imageButton.setColorFilter(StyleHelper.getInstance()
                        .getColor("HEADER_TEXT_COLOR"), android.graphics.PorterDuff.Mode.SRC_IN);
                imageButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The click goes through onBackPressed so that any subclass override of it
                        // also handles the toolbar button.
                        onBackPressed();
                    }
                });
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    public View createContentView(int layoutResID)
    {
        // Uses the shared static bitmap rather than building a new one.
        return wrapWithWatermark(layoutResID, watermarkBitmap);
    }

    /**
     * Inflates container_main without a parent and adds the layout into mainViewContainer so it
     * fills it. The watermark image layer is then shown or hidden, and the whole container is
     * returned for setContentView.
     */
    public View wrapWithWatermark(int layoutResID, Bitmap bitmap)
    {
        LayoutInflater inflater = LayoutInflater.from(this);

        View mainContainer = inflater.inflate(R.layout.container_main, null, false);
        ViewGroup mainViewContainer = (RelativeLayout) mainContainer.findViewById(R.id.mainViewContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View baseView = inflater.inflate(layoutResID, mainViewContainer, false);
        mainViewContainer.addView(baseView, params);
        ViewGroup watermarkContainer = (RelativeLayout) mainContainer.findViewById(R.id.mainWaterMarkContainer);

        ImageView waterMarkImage = (ImageView) watermarkContainer.findViewById(R.id.waterMarkImage);

        // The overlay is shown if either watermarking or isKey96Set is on.
        boolean showWatermark = StorePulseUtils.isWatermarkEnabled() || StorePulseUtils.isKey96Set();
        if (showWatermark)
        {
            waterMarkImage.setImageBitmap(bitmap);
            watermarkContainer.setVisibility(View.VISIBLE);
            watermarkContainer.setEnabled(false);
        }
        else
            watermarkContainer.setVisibility(View.GONE);

        return mainContainer;
    }

    /**
     * Builds a bitmap of the given size from the user id and sets it as the view's background, so
     * callers pass the dimensions the view will occupy.
     */
    public void setWatermarkBackground(View watermarkView, int screenWidth, int screenHeight)
    {
        try
        {
            // Runs only when isKey96Set is true and isWatermarkEnabled is false.
            if (StorePulseUtils.isKey96Set() && !StorePulseUtils.isWatermarkEnabled())
            {
                if (watermarkView != null)
                {
                    watermarkView.setEnabled(false);
                    Bitmap bitmap = StorePulseUtils.createWatermarkedBitmap(this,
                            StorePulseUtils.getUserId(), screenWidth, screenHeight, 2);
                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                    watermarkView.setBackground(background);
                }
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Override
    @Nullable
    public void onBackPressed()
    {
        try {
            // Exceptions thrown by the default back handling are logged instead of crashing the
            // screen.
            super.onBackPressed();
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Nullable
    public void hideKeyboard()
    {
        try
        {
            // Without a focused view there is no window token to use, so nothing is hidden.
            if (getCurrentFocus() != null)
            {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Nullable
    public void showKeyboard()
    {
        try
        {
            if (getCurrentFocus() != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
                imm.showSoftInput(this.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Override
    public void onUserInteraction()
    {
        try
        {
            super.onUserInteraction();
            // Preference "52" holds the time of the latest interaction in milliseconds and is
            // overwritten on every touch or key.
            AppPreferences.getInstance().putLong("52", System.currentTimeMillis());
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaiterEvent(BoolHolder waiterEvent)
    {
        // SplashActivity and RSPSettingActivity ignore these events entirely.
        if(!skipsNetworkCheck())
            onNetworkStateChanged(waiterEvent.getValue());
    }

    private void onNetworkStateChanged(boolean connected)
    {
        try
        {
            if (connected)
            {
                // On reconnect, an open NetworkErrorActivity finishes itself, which reveals the
                // screen below it. Except on RSPLoginActivity, it first stores the current time
                // under "115".
                if (this instanceof NetworkErrorActivity)
                {
                    if (!(this instanceof RSPLoginActivity) && !skipsNetworkCheck())
                        AppPreferences.getInstance().putString("115", String.valueOf(System.currentTimeMillis()));
                    finish();
                }
                AppLogger.logInfo("BaseActivity", "Network Connected");
            }
            else
            {
                if (!skipsNetworkCheck() && !(this instanceof NetworkErrorActivity))
                {
                    // Every registered screen receives the disconnect event, and REORDER_TO_FRONT
                    // brings forward an existing NetworkErrorActivity instead of stacking another
                    // copy.
                    Intent i = new Intent(this, NetworkErrorActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
                AppLogger.logInfo("BaseActivity", "Network Disconnected");
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    public void handleSession()
    {
        try {
            // A new AppStateManager is built for each call and stopped straight away.
            AppStateManager appStateManager = new AppStateManager(this);
            appStateManager.stop();
        }catch (Exception ignore){AppLogger.logError("BaseActivity", ignore);}
    }

    public final void navigateToLanding()
    {
        // Sends an empty bundle, so LandingActivity gets no extras.
        navigateToLandingWithExtras(new Bundle());
    }

    public final void navigateToLandingWithExtras(final Bundle bundle)
    {
        try
        {
            DeviceRegistrar dr = new DeviceRegistrar(this);
            // The device is registered before the landing screen opens. Calling finish afterwards
            // removes this screen from the back stack.
            dr.register();

            Intent i = new Intent(this, LandingActivity.class);
            i.putExtras(bundle);
            startActivity(i);
            finish();
        }
        catch (Exception ignore){AppLogger.logError("BaseActivity", ignore);}
    }

    public void showProgress(String message)
    {
        try
        {
            // The dialog is reused while it exists; only the message is updated on later calls.
            if (progressDialog == null)
            {
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.mw_progress_dialog);
                progressDialog.setCancelable(false);
            }
            TextView textMessage = (TextView) progressDialog.findViewById(R.id.textMessage);

            // A null or empty message falls back to the LOADING_TITLE string.
            if (!TextUtils.isEmpty(message))
                textMessage.setText(message);
            else
                textMessage.setText(getString(R.string.LOADING_TITLE));

            if (!progressDialog.isShowing())
                progressDialog.show();
        }
        catch (Exception ignore){AppLogger.logError("BaseActivity", ignore);}
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        try{
            // The receiver is unregistered on every pause to balance its registration in onResume.
            if(networkReceiver != null)
                unregisterReceiver(networkReceiver);
        }
        catch (Exception ignore){AppLogger.logError("BaseActivity", ignore);}
        // The progress dialog is dismissed on pause so it does not outlive the visible screen.
        hideProgress();
    }

    public void hideProgress()
    {
        try
        {
            // The field is nulled only when the dialog was showing, so the next showProgress
            // builds a fresh dialog.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView textView = ((TextView) toolbar.findViewById(android.support.v4.R.id.title));
            if(textView != null)
            {
                // Selecting the title lets a marquee-ellipsized TextView scroll long text.
                textView.setSelected(true);
                // A null title becomes the text "null" through String.valueOf before the HTML is
                // stripped.
                textView.setText(StorePulseUtils.htmlToText(String.valueOf(title)));
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    public void setSubtitle(CharSequence subtitle)
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView subtitleTv = (TextView) toolbar.findViewById(R.id.subTtitle);
            if(subtitleTv != null)
            {
                // A null or empty subtitle hides the view, so no blank line is left in the
                // toolbar.
                if(!TextUtils.isEmpty(subtitle))
                {
                    subtitleTv.setVisibility(View.VISIBLE);
                    subtitleTv.setSelected(true);
                    subtitleTv.setText(subtitle);
                }
                else
                    subtitleTv.setVisibility(View.GONE);
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    /**
     * Walks the view tree depth first and attaches the shared listener to every view except
     * EditText fields, so tapping outside a field hides the keyboard.
     */
    public void setupUI(View view)
    {
        try
        {
            if(!(view instanceof EditText))
            {
                view.setOnTouchListener(touchListener);
            }

            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    View innerView = ((ViewGroup)view).getChildAt(i);
                    setupUI(innerView);
                }
            }
        }
        catch (Exception e){AppLogger.logError("BaseActivity", e);}
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            hideKeyboard();
            // Posts ModeHolder(1) only when something is subscribed to it.
            if(EventBus.getDefault().hasSubscriberForEvent(ModeHolder.class))
                EventBus.getDefault().post(new ModeHolder(1));
            // Returning false leaves the event unconsumed, so the touched view still gets its
            // normal click and touch handling.
            return false;
        }
    };

    /**Screens that do not react to connectivity changes.*/
    private boolean skipsNetworkCheck()
    {
        return this instanceof SplashActivity || this instanceof RSPSettingActivity;
    }

}
