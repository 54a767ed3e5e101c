/*
 * Shows the broadcast messages held in local storage as a list and opens a detail screen for the
 * one tapped. onCreate sets up the toolbar, then initViews prepares the RecyclerView, and only
 * then does loadMessages read every stored message and attach a new adapter. While the activity is
 * resumed it is subscribed on the default EventBus, and an event whose bundle has the key
 * "newBroadcastMessage" reloads the whole list. Tapping a message starts ModelDetailsActivity with
 * the title, a private-broadcast flag and, when present, file details parsed from the description.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.broadcast.MessageAdapter;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BroadcastMessageListActivity extends LogoutActivity {

    private RecyclerView messageList;
    private MessageAdapter adapter;
    ArrayList<BroadcastMessage> messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutWithToolbar(R.layout.activity_broadcast_message_list, StorePulseUtils.isTablet(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // initViews must run first, because loadMessages calls setAdapter on messageList, which
        // initViews looks up.
        initViews();
        loadMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard is needed because the default EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while this screen is paused are not delivered here, and onResume does not
        // reload the list.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void loadMessages() {
        // The DAO result is cast, so at runtime it must be an ArrayList.
        messages = (ArrayList<BroadcastMessage>) DataFactory.getInstance().getBroadcastMessageDao().getAll();
        // Each reload replaces the adapter outright rather than updating the existing one, so the
        // click listener has to be attached again below.
        adapter = new MessageAdapter(this, messages);
        messageList.setAdapter(adapter);
        adapter.setListener(new BroadcastMessage.Callback2() {
            @Override
            public void onMessage(BroadcastMessage item) {
                openMessageDetails(item);
            }
        });
    }

    /**
     * Delivered on the main thread, so loadMessages can touch the RecyclerView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onWaiterEvent(BundleOwner event) {
        if (event.getBundle().containsKey("newBroadcastMessage")) {
            loadMessages();
        }
    }

    private void initViews() {
        setTitleText(getString(R.string.BROD_MSG));
        messageList = (RecyclerView) findViewById(R.id.messageList);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        // On tablets the back button shows the delete icon instead of its default image.
        if (StorePulseUtils.isTablet(this)) {
            backButton.setImageResource(R.drawable.ic_action_delete);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void openMessageDetails(BroadcastMessage item) {
        Intent intent = new Intent(this, ModelDetailsActivity.class);
        intent.putExtra("title", item.getBroadcastMsgTitle());
        intent.putExtra("IS_PVT_BROADCAST", true);
        // If the description is not JSON, or lacks a key, the exception is logged and the details
        // screen still opens with only the title and flag. If "fileName" is present but "fileKey"
        // is missing, fileName has already been added.
        try {
            // the message description holds a JSON object describing the attached file
            JSONObject fileObj = new JSONObject(item.getBroadcastMsgDesc());
            intent.putExtra("fileName", fileObj.getString("fileName"));
            intent.putExtra("fileKey", fileObj.getString("fileKey"));
        } catch (Exception e) {
            AppLogger.logException("BroadcastMessageListActivity", e);
        }
        startActivity(intent);
    }
}
