/*
 * Fills the form fields the user left unset from the task settings. applyDefaults mostly writes a
 * ProjectFormState field only while it is still null, so calling it again keeps earlier choices;
 * the active flag, the distribution list and the end type follow their own rules. The class keeps
 * no state of its own and is reached through a lazily created singleton.
 */
package com.valmeza.android.storepulse.project.schedule2;

import android.content.Context;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Automatically set default values if a user didn't do this
 */
public class ScheduleDefaults {

    private ScheduleDefaults() {

    }

    private static ScheduleDefaults instance;

    public static ScheduleDefaults getInstance() {
        if (instance == null) {
            instance = new ScheduleDefaults();
        }

        return instance;
    }

    public void applyDefaults(Context context, TaskSettings settings, ProjectFormState state) {
        // The first primary item in the assign type list becomes the start type; with no primary
        // item or no list, startType stays null.
        if (state.getStartType() == null) {
            List<SelectItem> freqItems = settings.getAssignType();
            if (freqItems != null) {
                for (int i = 0; i < freqItems.size(); i++) {
                    SelectItem item = freqItems.get(i);
                    if (item.isPrimary()) {
                        // use the item marked as primary
                        state.setStartType(item);
                        break;
                    }
                }
            }
        }

        // Because active is a plain boolean, false cannot be told apart from unset, so the
        // settings value is applied whenever active is false: "Y" turns it on, and anything else
        // leaves it off.
        if (!state.isActive()) {
            state.setActive("Y".equals(settings.getAsgToIndUsr()));
        }

        // The two distribution choices replace the settings' assign unit types on every call; only
        // the end type is kept if it is already set, and otherwise the first item (ALL_STORE)
        // becomes the default.
        if (settings.getShowDistribution()) {
            // default values for distribution store
            ArrayList<SelectItem> list = new ArrayList<SelectItem>();
            list.add(new SelectItem("A", context.getString(R.string.ALL_STORE), true));
            list.add(new SelectItem("S", context.getString(R.string.SPECIFIC_STORE), false));
            settings.setAssignUnitTypes(list);
            if (state.getEndType() == null) {
                state.setEndType(list.get(0));
            }
        }

        if (settings.getShowPriority() && state.getSelectedChoice() == null) {
            // When priority is shown, getPriorityList must return a list, since its size is read
            // without a null check; the first selected choice wins.
            final List<PriorityItem> choices = settings.getPriorityList();
            for (int i = 0; i < choices.size(); i++) {
                PriorityItem choice = choices.get(i);
                if (choice.getSelected()) {
                    state.setSelectedChoice(choice);
                    break;
                }
            }
        }

        if (settings.getRepeating()) {
            if (state.getUntilType() == null) {
                List<SelectItem> freqOptions = settings.getAvailAdhocFreqOptions();
                if (!StorePulseUtils.isEmptyList(freqOptions)) {
                    for (int i = 0; i < freqOptions.size(); i++) {
                        SelectItem option = freqOptions.get(i);
                        // Takes the first option that is either primary or selected; for options
                        // A, B (selected) and C the result is B, and with none flagged the
                        // fallback below picks A.
                        if (option.isPrimary() || option.isSelected()) {
                            state.setUntilType(option);
                            break;
                        }
                    }
                    if (state.getUntilType() == null) {
                        // if none of options is "checked", select the first one
                        state.setUntilType(freqOptions.get(0));
                    }
                }
            }

            if (state.getScheduleParams() == null) {
                ScheduleParams params = new ScheduleParams();
                // Walks every end-after option. The primary one sets the code, and a later primary
                // overrides an earlier one. An "OC" option sets the value to the occurrence
                // count's current value, and an "ED" option passes the form's end date to
                // applyDate, whether or not either of them is primary.
                for (SelectItem options : settings.getEndAfterOptions()) {
                    if (options.isPrimary()) {
                        params.setCode(options.getValue());
                    }

                    if ("OC".equals(options.getValue())) {
                        params.setValue(String.valueOf(settings.getOccurNumber().getCurrVal()));
                    } else if ("ED".equals(options.getValue())) {
                        params.applyDate(state.getEndDate());
                    }
                }

                state.setScheduleParams(params);
            }

            if (state.getAdhocSchedule() == null) {
                // The new AdhocSchedule, which starts with its daily option, goes to the shared
                // singleton state rather than to the state argument.
                ProjectFormState.getInstance().setAdhocSchedule(new AdhocSchedule());
            }
        }
    }

}
