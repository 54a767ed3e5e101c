/*
 * Hosts FeedMessageFragment for one PulseFeed, with a toolbar showing the feed title and a back
 * button. onCreate hides the soft keyboard and reads the feed and the from-nav flag from extras
 * whose keys are string resources. It then builds the toolbar and puts the fragment into
 * msg_content under the tag "messaging_fragment".
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.pulse.messaging.feed.FeedMessageFragment;

public class MessagingActivity extends LogoutActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageButton backButton;
    private PulseFeed feed;
    /**
     * False unless the extra says otherwise; it is passed on to the fragment.
     */
    private boolean fromNavMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);
        // Keeps the keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The feed extra must be present: initToolbar reads its display title.
        if (getIntent().hasExtra(getString(R.string.mwconfig_feed_details))) {
            feed = (PulseFeed) getIntent().getSerializableExtra(getString(R.string.mwconfig_feed_details));
            fromNavMessage = getIntent().getBooleanExtra(getString(R.string.mwconfig_from_nav_msg), false);
        }
        initToolbar();
        // This runs on every onCreate, including after recreation, and replace swaps out whatever
        // fragment msg_content holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.msg_content, FeedMessageFragment.newNavMessageInstance(feed, fromNavMessage), "messaging_fragment").commit();
    }

    private void initToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolBar);
        titleView = (TextView) toolBar.findViewById(android.support.v4.R.id.title);
        // A single, selected, horizontally scrolling line lets a long title scroll as a marquee
        // instead of wrapping.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setHorizontallyScrolling(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setSelected(true);
        titleView.setText(feed.getDisplayTitle());
        backButton = (ImageButton) toolBar.findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id check limits this handler to the back button.
        if (view.getId() == backButton.getId()) {
            onBackPressed();
        }
    }
}
