/*
 * Serves two row types chosen by viewType: 110 lists the form's attached pulse items and lets each
 * be removed, and 111 shows the chosen store units and opens the store picker. Removing an
 * attachment edits the form's own list and lowers form.maxSize, the total AttachmentHolder checks
 * before adding more. Store rows read and edit the static AddTaskActivity.selectedUnits set and
 * clear matching selection state in StoreSelectionActivity, so picker and row stay consistent.
 * Store removal and the picker are blocked while form.enabled is false.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.StoreSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.AddTaskForm;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.adapter.BottomSheetAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.adapter.AttachmentAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

public class StoreHolder extends BaseViewHolder {

    public RecyclerView storeList;
    public View itemLayout;
    public View mandatoryView;
    public TextView titleView;
    public TextView selectionText;
    public View selectionLayout;
    public Spinner prioritySpinner;
    public ImageView arrowView;

    public StoreHolder(View itemView, int layoutId) {
        super(itemView);
        viewType = layoutId;
        storeList = (RecyclerView) itemView.findViewById(R.id.storeRecyclerView);
        itemLayout = itemView.findViewById(R.id.itemLayout);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
        titleView = (TextView) itemView.findViewById(R.id.mTvTitle);
        selectionText = (TextView) itemView.findViewById(R.id.mSelection);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        arrowView = (ImageView) itemView.findViewById(R.id.arrowView);
        prioritySpinner = (Spinner) itemView.findViewById(R.id.prioritySpinner);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        storeList.setHasFixedSize(false);
        storeList.setLayoutManager(layoutManager);
        storeList.setVisibility(View.VISIBLE);
        // The divider is added once here; adding it in configure would stack another decoration on
        // each rebind.
        storeList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
    }

    @Override
    public void configure(int position,final AddTaskConfig config) {
        // Any other viewType binds nothing.
        switch(viewType){
            case 110: bindSelectedItems(config); break;
            case 111: bindStores(config); break;
        }
    }
    private void bindSelectedItems(AddTaskConfig config){
        itemLayout.setVisibility(View.GONE);
        final AddTaskForm form = config.getFormData();
        final ArrayList attachments = form.getPulseItems();
        final AttachmentAdapter attachmentAdapter = new AttachmentAdapter(context, attachments, -111, false);
        attachmentAdapter.setListener(new FormLauncher.WalkListener() {
            @Override
            public void onItemsLoaded(int type, ArrayList<Attachment> itemList) {
                // The removal callback reuses onItemsLoaded, with its type argument carrying the
                // position of the attachment to remove.
                int position = type;
                // removing an attachment gives its size back to the allowed total
                Attachment attachment = (Attachment) attachments.remove(position);
                // The size is converted by byteSizeInUnits and subtracted from form.maxSize, the
                // running total AttachmentHolder compares with AddTaskActivity.maxAttachmentSize,
                // so a removal frees room for new attachments.
                double size = StorePulseUtils.byteSizeInUnits(attachment.getSize(), true);
                form.maxSize -= size;
                // Notifying after the list shrinks keeps adapter positions matching the data;
                // later items shift down by one.
                attachmentAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemSelected(int position) {

            }

            @Override
            public void onItemToggled(int position, boolean selected) {

            }

            @Override
            public void onItemsRefreshed(int type, ArrayList<Attachment> itemList) {

            }
        });
        storeList.setAdapter(attachmentAdapter);
    }

    private void bindStores(final AddTaskConfig config){
        itemLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        ViewUtils.setTextFromResource(titleView, R.string.SEL_STORE);
        selectionText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        arrowView.setVisibility(View.VISIBLE);

        final AddTaskForm form = config.getFormData();
        if (!StorePulseUtils.isEmptySet(AddTaskActivity.selectedUnits)) {
            // Span count is 1 for exactly one unit and 2 otherwise; with horizontal orientation
            // spans are rows, so five units fill two rows across three columns.
            GridLayoutManager layoutManager = new GridLayoutManager(context, (AddTaskActivity.selectedUnits.size()==1)?1:2,GridLayoutManager.HORIZONTAL, false);
            storeList.setHasFixedSize(false);
            storeList.setLayoutManager(layoutManager);
            storeList.setVisibility(View.VISIBLE);
            BottomSheetAdapter adapter = new BottomSheetAdapter((Activity) context, form.enabled) {
                @Override
                public void onItemClick(int position, OrgLevel level) {
                    // Removal works only while the form is enabled: it drops the unit from the
                    // shared set and the adapter's items, clears its own and its parent's
                    // selection in StoreSelectionActivity, then animates the removal.
                    if (form.enabled) {
                        AddTaskActivity.selectedUnits.remove(level);
                        getItems().remove(position);
                        StoreSelectionActivity.setStoreSelected(level, false);
                        StoreSelectionActivity.updateParentSelection(level, false);
                        notifyItemRemoved(position);
                    }
                }
            };
            storeList.setAdapter(adapter);
        } else {
            // With no selected units the list is hidden, but the row stays tappable.
            storeList.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so it always reads the latest config.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when getProfileDeptMap() and the static unitHierarchy are
                // non-null and the form is enabled; it receives form.units and reports back under
                // request code 1666.
                if (config.getProfileDeptMap() != null && AddTaskActivity.unitHierarchy != null) {
                    if (config.getFormData().enabled) {
                        Intent intent = new Intent(context, StoreSelectionActivity.class);
                        intent.putExtra("INTENT_DATA", config.getFormData().units);
                        ((Activity) context).startActivityForResult(intent, 1666);
                    }
                }
            }
        });
    }
}
