/*
 * Shows a preview of the FormModel passed as the "walkType" extra. The toolbar title is the model
 * name, and a ResponderHistoryFragment is built from the model and category ids. The fragment is
 * added only on first creation. After recreation, the fragment manager restores it.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.responder.fragment.ResponderHistoryFragment;
import com.valmeza.android.storepulse.project.walk.FormModel;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class WalkPreviewActivity extends BaseActivity
{
    public static final  String    TAG       = WalkPreviewActivity.class.getSimpleName();
    private FormModel walk;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_walk_preview, StorePulseUtils.isTablet(this));
        // Must run before initToolbar, which reads the model name from walk.
        readWalkFromIntent();
        initToolbar();
        if (savedInstanceState == null)
        {
            showPreviewFragment();
        }
    }

    private void readWalkFromIntent()
    {
        // Without this extra walk stays null, yet initToolbar and showPreviewFragment both call
        // methods on it, so the extra is needed.
        if (getIntent().hasExtra("walkType"))
        {
            walk = (FormModel) getIntent().getSerializableExtra("walkType");
        }
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        setTitleText(walk.getModelName());

        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        // Tablets show the delete icon on the back button instead of the default.
        if (StorePulseUtils.isTablet(this))
        {
            backButton.setImageResource(R.drawable.ic_action_delete);
        }
    }

    private void showPreviewFragment()
    {
        // Edit mode depends only on whether "RETRIEVE_TITLE" is present, and it sends the
        // parameter string "C" instead of an empty one.
        boolean isEditMode = getIntent().hasExtra("RETRIEVE_TITLE");

        String parameters = isEditMode ? "C" : "";

        ResponderHistoryFragment fragment = ResponderHistoryFragment.newInstance(
                getString(R.string.PREVIEW), R.drawable.tab_approve, walk.getModelId(),
                walk.getCategoryId(), parameters, false, isEditMode);

        // replace() swaps out any fragment already in the container, and the TAG lets it be found
        // again later.
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, fragment, TAG).commit();
    }
}
