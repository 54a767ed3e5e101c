/*
 * Shows a form as a list in which each field's type code picks a holder class and layout.
 * getItemViewType turns the code into a number with getViewTypeForCode, createFormHolder builds
 * the matching holder, and bindFormHolder lets that holder draw its field. Holders get the walk
 * listener, and text, numeric and multi-line holders also get the form listener. Both listeners
 * are read only when a holder is created, so setListener and setFormListener need to run before
 * the list lays out its first rows; holders built earlier keep the values they were given.
 */
package com.valmeza.android.storepulse.project.pulse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.pulse.form.DateFormViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.FormViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.LabelViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.MultiChoiceViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.MultiLineViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.NumericViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.RadioViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.SpinnerViewHolder;
import com.valmeza.android.storepulse.project.pulse.form.TextViewHolder;

import java.util.List;

public class FormAdapter extends RecyclerView.Adapter {
    private final List<FormField> items;
    /**
     * Passed to every holder; the base holder sends attachment upload and cancel taps to it.
     */
    FormLauncher.WalkListener listener;
    /**
     * Handed only to text, numeric and multi-line holders; the fallback numeric holder gets null
     * instead.
     */
    private FormListener formListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFormHolder((FormViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFormHolder(parent, viewType);
    }



    /**
     * Callbacks a field holder can raise; the multi-line holder calls onTextTouched when an
     * external field is pressed.
     */
    public interface FormListener {
        void onAttachmentAction(int position, String filePath);
        void onTextTouched(EditText editText, int position, String fieldId);

    }

    public FormAdapter(List<FormField> items) {
        this.items = items;
    }

    // Maps a field type code to its view type; unknown codes map to 0
    public static int getViewTypeForCode(String code) {
        // SH and SV share view type 5, so both render as a horizontal single-choice row. A null
        // code throws NullPointerException, because a switch on a String calls its hashCode.
        switch (code) {
            case "TX":
                return 1;
            case "NU":
                return 2;
            case "TA":
                return 3;
            case "DT":
                return 4;
            case "SH":
            case "SV":
                return 5;
            case "MV":
                return 6;
            case "DS":
                return 7;

            case "LB":
                return 8;

            default: return 0;
        }
    }

    public void setListener(FormLauncher.WalkListener listener) {
        this.listener = listener;
    }

    public void setFormListener(FormListener listener) {
        this.formListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a field of type "DT" yields 4, which createFormHolder turns into a
        // DateFormViewHolder.
        return FormAdapter.getViewTypeForCode(items.get(position).getFieldType());
    }

    public List<FormField> getItems() {
        return items;
    }

    /**
     * The case numbers here must match getViewTypeForCode; a code added there without a case here
     * falls to the default branch.
     */
    public FormViewHolder createFormHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        FormViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new TextViewHolder(inflater.inflate(
                        R.layout.list_item_text_box_form, parent, false), listener, formListener);
                break;
            case 2:
                holder = new NumericViewHolder(inflater.inflate(
                        R.layout.list_item_numeric_form, parent, false), listener, formListener);
                break;
            case 3:
                holder = new MultiLineViewHolder(inflater.inflate(
                        R.layout.list_item_multi_line_text_box_form, parent, false), listener, formListener);
                break;
            case 4:
                holder = new DateFormViewHolder(inflater.inflate(
                        R.layout.list_item_date_txt_form, parent, false), listener);
                break;
            case 5:
                holder = new RadioViewHolder(inflater.inflate(
                        R.layout.list_item_single_choice_horizontal_form, parent, false), listener);
                break;
            case 6:
                holder = new MultiChoiceViewHolder(inflater.inflate(
                        R.layout.list_item_multi_choice_vertical_form, parent, false), listener);
            break;

            case 7:
                holder = new SpinnerViewHolder(inflater.inflate(
                        R.layout.list_item_single_select_spinner_form, parent, false), listener);
                break;
            case 8:
                holder = new LabelViewHolder(inflater.inflate(
                        R.layout.list_item_label_form, parent, false), listener);
                break;
            // View type 0 comes from any unknown code and is drawn as a numeric field with no form
            // listener.
            default:
                holder = new NumericViewHolder(inflater.inflate(
                        R.layout.list_item_numeric_form, parent, false), listener, null);
                break;
        }

        return holder;
    }

    public void bindFormHolder(FormViewHolder holder, int position) {
        // Each holder restores its value from the shared data map during bind, so rebinding a row
        // shows what was entered earlier.
        holder.bind(items.get(position));
    }



    @Override
    public int getItemCount() {
        return items.size();
    }
}
