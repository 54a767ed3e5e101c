/*
 * Lets the user type a comma-separated list of store ids and adds the matching stores to the
 * shared selection. A click on the apply button passes the text to a background task, which looks
 * up each id for the project type and user level resolved in onCreate. Each id that is found has
 * its stores passed to SelectionManager.selectAll. Ids that are not found are joined and shown
 * under an error heading. The selection listener is notified in every case once the task finishes.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.List;

public class EnterUnitFragment extends ProgressPagerFragment implements View.OnClickListener {
    private String projectType;
    private String userId;

    private EditText unitIdsEdit;
    private TextView errorText;
    private Button applyButton;

    /**
     * Stores the project type in the arguments bundle so that onCreate can read it back, including
     * after the fragment is recreated.
     */
    public static EnterUnitFragment newInstance(String projectType) {

        Bundle args = new Bundle();
        args.putString("projectType", projectType);
        EnterUnitFragment fragment = new EnterUnitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            projectType = args.getString("projectType");
        }

        // Uses the org level of the item currently selected in the project form. If the lookup
        // throws for any reason, such as when nothing is selected yet, the highest org level from
        // StorePulseUtils is used instead.
        try {
            userId = ProjectFormState.getInstance().getSelectedItem().getStOrgLevel();
        } catch (Exception e) {
            userId = StorePulseUtils.getMaxOrgLevel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storework_enter_unit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unitIdsEdit = ViewUtils.findView(view, R.id.etUnitIds);
        errorText = ViewUtils.findView(view, R.id.tvError);
        applyButton = ViewUtils.findView(view, R.id.btnApply);
        // The fragment is the only click handler here, so onClick does not check which view was
        // clicked.
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Blank input is ignored. Otherwise the field and the last error are cleared before the
        // lookup starts, so an old error never stays beside a new attempt.
        if (!TextUtils.isEmpty(unitIdsEdit.getText())) {
            applyUnitIds(unitIdsEdit.getText().toString());
            unitIdsEdit.setText("");
            errorText.setText("");
        }
    }

    private void applyUnitIds(String val) {
        new ParamsTask<String, Void, String>() {
            // Returns the comma-separated ids for which no store was found.
            @Override
            protected String doInBackgroundWithParams(String... ids) {
                StringBuilder err = new StringBuilder();
                // Ids are trimmed, so "12, 13" looks up "12" and "13". Inner empty parts such as
                // in "1,,2" are also looked up.
                String[] unitIds = ids[0].split(",");
                for (String s : unitIds) {
                    List<OrgLevel> list = DataFactory.getInstance().getOrgLevelDao()
                            .getStoreItems(projectType, userId, s.trim());
                    if (!StorePulseUtils.isEmptyList(list)) {
                        SelectionManager.getInstance().selectAll(list);
                    } else {
                        // The untrimmed part is recorded, so "12, 99" with no match for 99
                        // produces " 99,".
                        err.append(s).append(",");
                    }
                }

                // Drops the trailing comma. For example, "7,9," becomes "7,9", and an empty
                // builder gives "".
                return err.substring(0, err.length() > 0 ? err.length() - 1 : 0);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The error text was cleared in onClick, so only the ids from this run are shown.
                if (!TextUtils.isEmpty(s)) {
                    errorText.setText(String.format("%s\n%s", errorText.getContext().getString(R.string.ART_INVALID_STORES), s));
                }
                // Runs even when every id failed, so listeners refresh after any apply.
                SelectionManager.getInstance().notifyListener();
            }
        }.executeOnExecutor(ParamsTask.EXECUTOR, val);
    }
}
