/*
 * Shows one form at a time in a responder fragment, with a header that the fragment fills through
 * the Host callbacks: name, description and icon from setModel, a progress ring from setProgress
 * and a scored/total line from setGroups. The first form comes from the launching intent's extras.
 * Later forms arrive as BundleHolder events, each of which first records the current extras in
 * LinkFormHelper's link-form stack and then replaces the fragment. Back pops the most recent link
 * form and closes the screen when none remains, while the move-to-parent button pops the first.
 * EventBus registration follows the lifecycle: added in onCreate and onResume, removed in onPause.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.views.CircularProgressBar;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.events.BundleHolder;
import com.valmeza.android.storepulse.project.entity.PointScore;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.responder.fragment.ResponderFragment;
import com.valmeza.android.storepulse.project.responder.fragment.ResponderHistoryFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BaseFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResponderActivity extends LogoutActivity implements View.OnClickListener, ResponderFragment.Host {

    private TextView nameView;
    private TextView descriptionView;
    private ImageView iconView;
    private TextView progressTextView;
    private CircularProgressBar progressBar;
    private View progressContainer;
    private TextView scoreView;
    /**
     * Null until the fragment calls setModel; openDetails does nothing while it is null.
     */
    private FormModel formModel;
    private ImageView moveToParentButton;
    /**
     * True when the launching extras contain a HISTORY key; only its presence is tested, never its
     * value.
     */
    private boolean hasHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras must be non-null here, so the activity has to be launched with extras.
        hasHistory = getIntent().getExtras().containsKey("HISTORY");
        setContentView(R.layout.activity_form_responder);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        nameView = (TextView) findViewById(R.id.tvFormName);
        descriptionView = (TextView) findViewById(R.id.tvFormDescription);
        iconView = (ImageView) findViewById(R.id.ivFormIcon);
        scoreView = (TextView) findViewById(R.id.tvModelScore);
        progressTextView = (TextView) findViewById(R.id.progressText);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        progressContainer = findViewById(R.id.progressView);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        moveToParentButton = (ImageView) findViewById(R.id.ivMoveToParent);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Wired only when the layout provides the button; whether it is visible is decided later
        // in setModel.
        if (moveToParentButton != null) {
            moveToParentButton.setColorFilter(-1);
            moveToParentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResponderActivity.this.showFirstLinkForm();
                }
            });
        }
        // EventBus throws if an object registers twice, so each register is guarded; onResume runs
        // right after onCreate and would otherwise register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // After recreation the fragment manager restores the fragment in the container, so a form
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            showForm(getIntent().getExtras(), hasHistory);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means BundleHolder events posted while the screen is paused are not
        // delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void showFirstLinkForm() {
        // setModel shows this button only when LinkFormHelper reports multiple link forms, so the
        // pop is expected to return a bundle; the HISTORY key in it picks the fragment type.
        Bundle bundle = LinkFormHelper.popFirstLinkForm();
        showForm(bundle, bundle.containsKey("HISTORY"));
    }

    @Nullable
    @Override
    public void onBackPressed() {
        // Link-form back navigation applies only when the intent holds both keys, which
        // onLinkFormBackStackUpdate can also merge in. Each press shows the most recent stored
        // form until none is left, then finishes.
        if (getIntent().hasExtra("FOR_FORMS") && getIntent().hasExtra("forLinkFromPreview")) {
            Bundle bundle = LinkFormHelper.popLastLinkForm();
            if (bundle != null) {
                showForm(bundle, bundle.containsKey("HISTORY"));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showForm(Bundle bundle, boolean hasHistory) {
        FragmentManager manager = getSupportFragmentManager();
        BaseFragment fragment;

        // A HISTORY key selects ResponderHistoryFragment, otherwise ResponderFragment; both
        // receive the bundle unchanged as their arguments.
        if (hasHistory)
            fragment = new ResponderHistoryFragment();
        else
            fragment = new ResponderFragment();
        fragment.setArguments(bundle);
        // There is no back stack, so system back never pops fragments. Navigation goes through
        // onBackPressed and showFirstLinkForm instead.
        manager.beginTransaction().replace(R.id.container, fragment, "TAG").commit();
    }


    public void openDetails(View v) {
        // Details open only outside the FOR_FORMS flow and only once setModel has supplied a
        // model. String.valueOf turns a null field into the text null rather than throwing, so
        // each extra is always a string.
        if (!getIntent().getExtras().containsKey("FOR_FORMS"))
            try {
                if (formModel != null) {
                    Intent intent = new Intent(this, ModelDetailsActivity.class);
                    intent.putExtra("title", String.valueOf(formModel.getModelName()));
                    intent.putExtra("desc", String.valueOf(formModel.getModelDescription()));
                    intent.putExtra("formTraceId", String.valueOf(formModel.getFormTraceId()));
                    intent.putExtra("modelId", String.valueOf(formModel.getModelId()));
                    startActivity(intent);
                }
            } catch (Exception e) {
                AppLogger.logError("ResponderActivity", e);
            }
    }

    @Override
    public void setModel(FormModel formModel) {
        try {
            // The parent button appears only in the FOR_FORMS flow when more than one link form is
            // stored.
            if (getIntent().hasExtra("FOR_FORMS") && LinkFormHelper.hasMultipleLinkForms())
                moveToParentButton.setVisibility(View.VISIBLE);
            else
                moveToParentButton.setVisibility(View.GONE);
            this.formModel = formModel;

            nameView.setText(formModel.getModelName());
            descriptionView.setText(formModel.getModelDescription());
            nameView.setOnClickListener(this);
            descriptionView.setOnClickListener(this);
            // Positional arguments fill the query in order: server URL, domain id, the fixed file
            // source FORM-MODEL, the model's file key and the auth token, so the token travels in
            // the image URL. Glide then loads the image into the icon view asynchronously.
            String path = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                    StorePulseUtils.getServerUrl(this),
                    StorePulseUtils.getDomainId(this),
                    "FORM-MODEL", formModel.getFileKey(), StorePulseUtils.getAuthToken(this));
            Glide.with(this).load(path).into(iconView);
        } catch (Exception e) {
            AppLogger.logError("ResponderActivity", e);
        }
    }

    @Override
    public void setProgress(float progress) {
        try {
            progressContainer.setVisibility(View.VISIBLE);
            // The doubled percent sign prints a literal %, so the text is the formatted progress
            // followed by a percent sign; the ring animates to the new value over 2000 ms.
            progressTextView.setText(String.format("%s%%", StorePulseUtils.formatInteger(progress)));
            progressBar.setProgressWithAnimation(progress, 2000);
        } catch (Exception e) {
            AppLogger.logError("ResponderActivity", e);
        }
    }

    @Override
    public void setGroups(PointScore model) {
        try {
            if (model != null) {
                float penalty = model.getTotalPoint();
                float score = model.getPointScored();
                // The score line shows only when the total is positive, as scored/total; for
                // example, 15 of 20 points gives 15/20 when formatInteger prints whole values. A
                // total of 0 leaves the view's visibility as it was, and only a null model hides
                // it.
                if (penalty > 0f) {
                    scoreView.setVisibility(View.VISIBLE);
                    scoreView.setText((String.format("%s/%s", StorePulseUtils.formatInteger(score),
                            StorePulseUtils.formatInteger(penalty))));
                }
            } else {
                scoreView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logError("ResponderActivity", e);
        }
    }

    @Override
    public void onClick(View v) {
        openDetails(v);
    }



    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the fragment transaction runs there
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkFormBackStackUpdate(BundleHolder bundleHolder) {
        // The current intent's extras describe the form on screen, and if they are non-empty they
        // are offered to the link-form stack. Only when addLinkFormEntry reports an update are the
        // event's extras merged into the intent, overwriting matching keys and keeping the rest,
        // and the new form shown; otherwise the event is dropped.
        HashMap<String, Object> linkFormMap = LinkFormHelper.bundleToMap(getIntent().getExtras());
        boolean isBackStackUpdated = false;
        if (!StorePulseUtils.isEmptyMap(linkFormMap)) {
            isBackStackUpdated = LinkFormHelper.addLinkFormEntry(this, linkFormMap);
        }
        if (isBackStackUpdated) {
            Bundle bundle = bundleHolder.bundle;
            getIntent().putExtras(bundle);
            showForm(bundle, bundle.containsKey("HISTORY"));
        }
    }
}
