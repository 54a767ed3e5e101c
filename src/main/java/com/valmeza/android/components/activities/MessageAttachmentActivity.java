/*
 * Lists the attachments of one message and opens the one the user taps. onCreate reads
 * attachmentData (JSON array text), fileSource and messageId from the extras. setupAttachments
 * then sets up the toolbar and the list, turns each array entry's fileName and displayName into an
 * Attachment of type "F", and hands them to AttachmentAdapter with this activity as listener.
 * onItemSelected maps the tapped position back into attachments and passes the file, name,
 * fileSource and messageId to AttachmentOpener. The other listener callbacks do nothing.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.adapter.AttachmentAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageAttachmentActivity extends LogoutActivity implements FormLauncher.WalkListener {
    private RecyclerView recyclerView;
    /**
     * Same order as the JSON array, so adapter positions index straight into it.
     */
    private ArrayList<Attachment> attachments;
    private String attachmentData;
    private String fileSource;
    private String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTab = StorePulseUtils.isTablet(this);
        setLayoutWithToolbar(R.layout.activity_attachmentslist, isTab);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            attachmentData = bundle.getString("attachmentData");
            fileSource = bundle.getString("fileSource");
            messageId = bundle.getString("messageId");
        }
        setupAttachments();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setupAttachments() {
        recyclerView = (RecyclerView) findViewById(R.id.msg_attach_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
        recyclerView.setLayoutManager(linearLayoutManager);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolBar);
        TextView tvTitle = (TextView) toolBar.findViewById(android.support.v4.R.id.title);
        tvTitle.setSelected(true);
        tvTitle.setText(getString(R.string.ATTACHMENT));
        // The custom back button simply calls onBackPressed.
        ImageButton imageButton = (ImageButton) toolBar.findViewById(R.id.ib_back_navigation);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        try {
            // Without attachmentData no adapter is set, the list stays empty and attachments stays
            // null.
            if (attachmentData != null) {
                JSONArray json_attachdata = new JSONArray(attachmentData);
                attachments = new ArrayList<>(json_attachdata.length());
                // For example, two array entries give two Attachments, at positions 0 and 1.
                for (int i = 0; i < json_attachdata.length(); i++) {
                    // A missing key throws JSONException; because the catch wraps the whole loop,
                    // parsing stops and no adapter is set.
                    String filename = json_attachdata.getJSONObject(i).getString("fileName");
                    String displayName = json_attachdata.getJSONObject(i).getString("displayName");
                    Attachment attachment = new Attachment(filename, displayName, "F");
                    attachments.add(attachment);
                }
                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this, attachments, -1, true, true);
                recyclerView.setAdapter(attachmentAdapter);
                // The listener is set after the adapter is attached; taps are forwarded to
                // onItemSelected.
                attachmentAdapter.setListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemsRefreshed(int size, ArrayList<Attachment> allFiles) {
    }

    @Override
    public void onItemSelected(int position) {
        // The position comes from the adapter built on this same list.
        Attachment selectedAttachment = attachments.get(position);
        String name = selectedAttachment.getName();
        AttachmentOpener.openAttachment(this, selectedAttachment.getFile(), name, fileSource, messageId);
    }


    @Override
    public void onItemsLoaded(int position, ArrayList<Attachment> allFiles) {

    }


    @Override
    public void onItemToggled(int position, boolean isChecked) {
    }
}
