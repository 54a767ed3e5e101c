/*
 * Backs a pick list of Department entries, labelled by department name. A row whose name equals
 * selectedValue shows a check icon, and tapping a row passes its Department to the listener. The
 * selection is fixed at construction, and the adapter does not change it when a row is tapped.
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

import com.valmeza.android.rws.ess.advancetimecard.model.Department;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;

public class DetailSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Called with the Department of the tapped row.
   */
  public interface OnDetailSelectedListener {
    void onItemSelected(Department item);
  }

  class DetailViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout layout;
    private TextView label;
    private ImageView checkIcon;

    DetailViewHolder(View view) {
      super(view);
      layout = view.findViewById(R.id.ll_list_item);
      label = view.findViewById(R.id.tv_list_item);
      checkIcon = view.findViewById(R.id.img_source_selected);
    }
  }

  private OnDetailSelectedListener listener;
  private List<Department> items;
  /**
   * This is a department name; rows are matched by name text, so two departments with the same
   * name would both be checked.
   */
  private String selectedValue;

  public DetailSelectorAdapter(OnDetailSelectedListener listener, List<Department> items, String selectedValue) {
    this.listener = listener;
    this.items = items;
    this.selectedValue = selectedValue;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ess_selector_adapter_list_item, parent, false);
    return new DetailSelectorAdapter.DetailViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    DetailSelectorAdapter.DetailViewHolder viewHolder = (DetailSelectorAdapter.DetailViewHolder) holder;
    final Department item = items.get(position);
    viewHolder.label.setText(item.getDeptName());
    // When selectedValue is null or empty, the icon's visibility is left as it was, so a recycled
    // holder keeps its earlier state.
    if(selectedValue != null && !selectedValue.isEmpty()){
      if(selectedValue.equals(viewHolder.label.getText().toString())){
        viewHolder.checkIcon.setVisibility(View.VISIBLE);
      }else {
        viewHolder.checkIcon.setVisibility(View.INVISIBLE);
      }
    }

    // The listener is reattached on every bind and captures this position's Department, so a
    // reused holder reports its current row.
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
