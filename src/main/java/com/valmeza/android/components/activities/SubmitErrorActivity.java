/*
 * Shows validation errors for a submission. It reads a saved list of QuestionGroup objects from
 * AppPreferences under the key "44", puts a heading group titled with the ART_VALIDATION string
 * first, and lists them through ErrorAdapter in a vertical RecyclerView. The toolbar back button
 * and the system back both just finish the activity.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.form.adapter.ErrorAdapter;
import com.valmeza.android.storepulse.project.form.question.QuestionGroup;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class SubmitErrorActivity extends LogoutActivity {

    private RecyclerView errorList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_submit_error, StorePulseUtils.isTablet(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        setTitleText(getString(R.string.VALIDATION));
        initViews();
        loadErrors();
    }

    private void initViews() {
        errorList = findViewById(R.id.errorList);
        errorList.setLayoutManager(new LinearLayoutManager(this));
        final ImageButton btnBack = (ImageButton) findViewById(R.id.ib_back_navigation);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tablets swap the back arrow for a delete icon; phones keep the image from the layout.
        if(StorePulseUtils.isTablet(this))
        {
            btnBack.setImageResource(R.drawable.ic_action_delete);
        }
    }

    private void loadErrors() {
        // The Gson TypeToken keeps the generic element type, so the stored JSON is read back as
        // QuestionGroup objects.
        ArrayList<QuestionGroup> questions = (ArrayList<QuestionGroup>) AppPreferences.getInstance().getObject("44", new TypeToken<ArrayList<QuestionGroup>>() {
        }.getType());
        // When nothing is stored or the list is empty, no adapter is set and the screen stays
        // blank.
        if (!StorePulseUtils.isEmptyList(questions)) {
            QuestionGroup group = new QuestionGroup();
            group.setName(getString(R.string.ART_VALIDATION));
            // The heading group goes in at index 0, so every stored group moves down one place in
            // the adapter.
            questions.add(0, group);
            ErrorAdapter errorAdapter = new ErrorAdapter(SubmitErrorActivity.this, questions);
            errorList.setAdapter(errorAdapter);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
