/*
 * Full-screen viewer for a single timecard note. A fragment calls start, which packs the note as a
 * Serializable extra and launches this activity for a result; onCreate reads the note back, wraps
 * it in one NoteDetailFragment and shows it in a ViewPager with the tab strip hidden. The close
 * button and the back key both end in onBackPressed, which sets RESULT_CANCELED with no data, so
 * the caller never receives a changed note.
 */
package com.valmeza.android.rws.ess.advancetimecard.note.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.advancetimecard.model.TimecardNote;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.FragmentListPagerAdapter;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

public class ESSTimecardNoteDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String tag = "$" + ESSTimecardNoteDetailsActivity.class.getSimpleName() + "$";

    private ImageButton closeButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TimecardNote note;

    /**
     * The int passed as resultCode becomes the request code of startActivityForResult; because the
     * fragment starts the activity, the result comes back to that fragment's onActivityResult.
     */
    public static void start(Fragment fragmentFrom, TimecardNote selectNote, int resultCode) {
        Intent intent = new Intent(fragmentFrom.getActivity(), ESSTimecardNoteDetailsActivity.class);
        Bundle map = new Bundle();
        map.putSerializable("SELECTED_NOTE_DATA", selectNote);
        intent.putExtras(map);
        fragmentFrom.startActivityForResult(intent, resultCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.ess_timecard_notes_detail_activity);

            bindViews();

            // If the extras are missing, note stays null and NoteDetailFragment gets no arguments,
            // so its view shows no date or text.
            if (getIntent() != null && getIntent().getExtras() != null) {
                note = (TimecardNote) getIntent().getExtras().getSerializable("SELECTED_NOTE_DATA");
            }

            tabLayout.setVisibility(View.GONE);

            List<SessionValue> foundBOS = new ArrayList<>();
            foundBOS.add(NoteDetailFragment.newInstance(getResources().getString(R.string.ess_notes), note));

            viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), foundBOS));
            // This call creates the tabs from the adapter, so the loop below must run after it;
            // the tab strip is already hidden, so the custom tab views matter only if its
            // visibility changes.
            tabLayout.setupWithViewPager(viewPager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                View viewTab = getLayoutInflater().inflate(R.layout.ess_timecard_tab_layout, tabLayout, false);
                TextView txtTitle = viewTab.findViewById(R.id.tab_title);
                txtTitle.setText(tab.getText());
                tab.setCustomView(viewTab);
            }

        } catch (Exception e) {
            EssLog.infoException(tag, e);
        }
    }

    /**
     * Must run before onCreate uses the tab layout and pager, since those fields stay null until
     * they are found here.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.btn_close);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            setResult(RESULT_CANCELED);
            finish();

        } catch (Exception ex) {
            EssLog.infoException(tag, ex);
        }
    }
}
