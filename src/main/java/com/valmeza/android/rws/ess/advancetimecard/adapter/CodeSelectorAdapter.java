/*
 * Backs a pick list of Unit entries, showing each one as its id and name joined by " - ". A row
 * whose label equals selectedValue shows a check icon, and tapping a row hands its Unit to the
 * listener. The adapter never changes its own selection; the listener decides what to do with the
 * choice.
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

import com.valmeza.android.rws.ess.advancetimecard.model.Unit;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;

public class CodeSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Called with the Unit of the tapped row.
   */
  public interface OnCodeSelectedListener {
    void onCodeSelected(Unit item);
  }

  class CodeViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout layout;
    private TextView label;
    private ImageView checkIcon;

    CodeViewHolder(View view) {
      super(view);
      layout = view.findViewById(R.id.ll_list_item);
      label = view.findViewById(R.id.tv_list_item);
      checkIcon = view.findViewById(R.id.img_source_selected);
    }
  }

  private OnCodeSelectedListener listener;
  private List<Unit> items;
  /**
   * The empty default is always overwritten by the constructor, which may set null.
   */
  private String selectedValue = "";

  public CodeSelectorAdapter(OnCodeSelectedListener listener, List<Unit> items, String selectedValue) {
    this.listener = listener;
    this.items = items;
    this.selectedValue = selectedValue;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ess_selector_adapter_list_item, parent, false);
    return new CodeSelectorAdapter.CodeViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    CodeSelectorAdapter.CodeViewHolder viewHolder = (CodeSelectorAdapter.CodeViewHolder) holder;
    final Unit item = items.get(position);
    // The check below compares against this built text, so selectedValue must be given in the same
    // form. For example, id 12 with name Sales gives "12 - Sales".
    viewHolder.label.setText(item.getUnitId() + " - " + item.getUnitName());

    // When selectedValue is null or empty, the icon's visibility is not touched. A recycled holder
    // then keeps whatever state it showed last.
    if(selectedValue != null && !selectedValue.isEmpty()){
      if(selectedValue.equals(viewHolder.label.getText().toString())){
        viewHolder.checkIcon.setVisibility(View.VISIBLE);
      }else {
        viewHolder.checkIcon.setVisibility(View.INVISIBLE);
      }
    }

    // The listener is set again on each bind and captures this position's Unit, so a recycled
    // holder reports the item it shows now.
    viewHolder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onCodeSelected(item);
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
