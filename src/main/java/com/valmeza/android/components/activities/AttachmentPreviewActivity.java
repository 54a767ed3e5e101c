/*
 * Full-screen list of attachments passed in the "ATTACHMENTS" extra, with per-item delete allowed
 * unless the "ALLOW_DELETE" extra says otherwise. Both the layout's back arrow and the system back
 * button simply close the screen.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.components.views.ItemSpacingDecoration;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.adapter.AttachmentPreviewAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

public class AttachmentPreviewActivity extends LogoutActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment_preview);
		ViewUtils.setTextFromResource((TextView) findViewById(android.support.v4.R.id.title), R.string.ATTACHMENT);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attachList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new ItemSpacingDecoration(StorePulseUtils.dpToPx(1)));
		Bundle arguments = getIntent().getExtras();
		if (arguments!=null){
			// Delete defaults to allowed when "ALLOW_DELETE" is absent; only an explicit false
			// disables it.
			boolean allowDelete = arguments.containsKey("ALLOW_DELETE") ? arguments.getBoolean("ALLOW_DELETE") : true;
			// The list is passed to the adapter as a raw `ArrayList`, so its element type is
			// whatever the caller serialized.
			ArrayList images = (ArrayList) arguments.getSerializable("ATTACHMENTS");
			recyclerView.setAdapter(new AttachmentPreviewAdapter(this, images, allowDelete));
		}

		findViewById(R.id.ib_back_navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Closes without setting a result, so callers receive RESULT_CANCELED.
	 */
	@Nullable
	@Override
	public void onBackPressed() {
		finish();
	}
}
