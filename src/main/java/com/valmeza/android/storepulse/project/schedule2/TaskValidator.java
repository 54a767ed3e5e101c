/*
 * Checks the shared ProjectFormState against the task settings in a fixed order and reports the
 * result through a listener held on the singleton. Callers take the instance, set a listener, and
 * call createValidation(context).validate(). The checks cover the title, the repeat frequency when
 * repeating is enabled, the assignment selection chosen by start type, and the store selection for
 * end type "S". The first failing check reports its message and stops. Passing every check reports
 * an empty string, so the listener must treat "" as valid.
 */
package com.valmeza.android.storepulse.project.schedule2;

import android.content.Context;
import android.text.TextUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class TaskValidator {

    /**
     * One listener for the singleton; a later setListener call replaces it for every validation.
     */
    private TaskValidatorListener listener;
    private static TaskValidator instance;

    private TaskValidator() {

    }

    public static TaskValidator getInstance() {
        if (instance == null) {
            instance = new TaskValidator();
        }
        return instance;
    }

    public interface TaskValidatorListener {
        void onValidationError(String err);
    }

    public TaskValidator setListener(TaskValidatorListener listener) {
        this.listener = listener;
        return this;
    }

    public TaskValidation createValidation(Context context) {
        return new TaskValidation(context);
    }

    private void notifyListener(String status) {
        if (listener != null) {
            listener.onValidationError(status);
        }
    }

    public class TaskValidation {

        Context context;

        TaskValidation(Context context) {
            this.context = context;
        }

        /**
         * Reports the first validation error, or an empty string when the form is valid.
         */
        public void validate() {
            TaskSettings settings = SettingsHolder.getInstance().getSettings();
            ProjectFormState formState = ProjectFormState.getInstance();

            if (TextUtils.isEmpty(formState.getName())) {
                notifyListener(String.format("%s - %s", context.getString(R.string.FIELD_MANDATORY), context.getString(R.string.TITLE)));
                return;
            }
            // Titles of up to 100 characters pass; a 101-character title fails, and 100 is passed
            // as the placeholder argument of ERR_TITLE_LEN.
            if (formState.getName().length() > 100) {
                notifyListener(context.getString(R.string.ERR_TITLE_LEN, String.valueOf(100)));
                return;
            }
            // Repeat checks run only when the settings enable repeating; a custom "C" frequency
            // also needs an until type, and its message uses the repeat type's own name.
            if (settings.getRepeating()) {
                SelectItem repeatType = formState.getRepeatType();
                if (repeatType == null) {
                    notifyListener(String.format("%s %s", context.getString(R.string.PLEASE_SELECT), context.getString(R.string.REL_FREQ)));
                    return;
                }
                if ("C".equals(repeatType.getValue()) && formState.getUntilType() == null) {
                    notifyListener(String.format("%s %s", context.getString(R.string.PLEASE_SELECT), repeatType.getName()));
                    return;
                }
            }
            // Start type "U", in any letter case, needs at least one responsible user in the end
            // options. Any other start type, including null, needs at least one start option
            // instead.
            SelectItem startType = formState.getStartType();
            if ((startType != null) && "U".equalsIgnoreCase(startType.getValue())) {
                if (StorePulseUtils.isEmptyList(formState.getEndOptions())) {
                    notifyListener(String.format("%s %s", context.getString(R.string.PLEASE_SELECT), context.getString(R.string.RESP_USER)));
                    return;
                }
            } else if (StorePulseUtils.isEmptyList(formState.getStartOptions())) {
                notifyListener(String.format("%s %s", context.getString(R.string.PLEASE_SELECT), context.getString(R.string.ASSIGNMENT)));
                return;
            }
            SelectItem endType = formState.getEndType();
            // Type "S" is checked against SelectionManager's selection, not against the form state.
            if ((endType != null) && "S".equals(endType.getValue())
                    && StorePulseUtils.isEmptySet(SelectionManager.getInstance().getSelectedItems())) {
                notifyListener(String.format("%s %s", context.getString(R.string.PLEASE_SELECT), context.getString(R.string.STORE)));
                return;
            }
            // An empty message signals that every check passed.
            notifyListener("");
        }
    }
}
