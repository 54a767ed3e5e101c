/*
 * Backs a pick list of ActivityCode entries, labelled by description. The row whose description
 * equals selectedValue shows a check icon, and a tap passes that row's ActivityCode to the
 * listener. The adapter keeps no selection state beyond the value given to the constructor.
 */
package com.valmeza.android.rws.ess.advancetimecard.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;

public class ItemSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Called with the ActivityCode of the tapped row.
   */
  public interface OnItemSelectedListener {
    void onItemSelected(ActivityCode item);
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout layout;
    private TextView label;
    private ImageView checkIcon;

    ItemViewHolder(View view) {
      super(view);
      layout = view.findViewById(R.id.ll_list_item);
      label = view.findViewById(R.id.tv_list_item);
      checkIcon = view.findViewById(R.id.img_source_selected);
    }
  }

  private OnItemSelectedListener listener;
  private List<ActivityCode> items;
  /**
   * This is a description; codes that share a description are all checked when it matches.
   */
  private String selectedValue;

  public ItemSelectorAdapter(OnItemSelectedListener listener, List<ActivityCode> items, String selectedValue) {
    this.listener = listener;
    this.items = items;
    this.selectedValue = selectedValue;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ess_selector_adapter_list_item, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ItemViewHolder viewHolder = (ItemViewHolder) holder;
    final ActivityCode item = items.get(position);
    viewHolder.label.setText(item.getDescription());
    // With a null or empty selectedValue the icon is not set, so a recycled row keeps the
    // visibility it had before.
    if(selectedValue != null && !selectedValue.isEmpty()){
      if(selectedValue.equals(viewHolder.label.getText().toString())){
        viewHolder.checkIcon.setVisibility(View.VISIBLE);
      }else {
        viewHolder.checkIcon.setVisibility(View.INVISIBLE);
      }
    }

    // The listener is set per bind and captures the item at this position, so a reused holder
    // reports the row it now shows.
    viewHolder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemSelected(item);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    // The list given to the constructor must not be null.
    return items.size();
  }
}
