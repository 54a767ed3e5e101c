/*
 * Shows StatusFlag entries as one list that mixes header rows and selectable rows, choosing the
 * view type from each flag's isEnabled. The check mark follows selectedValue, a label given by the
 * caller, until the first tap. The tap records selectedPosition, clears selectedValue, reports the
 * tapped label to the listener and redraws every row. From then on the check follows the tapped
 * position.
 */
package com.valmeza.android.rws.ess.advancetimecard.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.model.StatusFlag;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.util.List;

public class PayCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<StatusFlag> items;
  private OnPayCodeSelectedListener listener;
  /**
   * The empty default is always replaced by the constructor's value.
   */
  private String selectedValue = "";
  /**
   * -1 matches no row, so until a tap, position mode checks nothing.
   */
  private int selectedPosition = -1;

  public interface OnPayCodeSelectedListener{
    void onPayCodeSelected(String status);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
    // The cast holds because createItemViewHolder only returns PayCodeViewHolder.
    bindItemViewHolder((PayCodeAdapter.PayCodeViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent,viewType);
  }

  public PayCodeAdapter(List<StatusFlag> items, String selectedValue, OnPayCodeSelectedListener listener) {
    this.items = items;
    this.listener = listener;
    this.selectedValue = selectedValue;
  }

  // View type 0 is a header row, 1 a selectable item
  public PayCodeAdapter.PayCodeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    PayCodeAdapter.PayCodeViewHolder viewHolder = null;
    View view = null;
    // getItemViewType only ever returns 0 or 1, so one of these two layouts is always inflated.
    switch (viewType) {
      case 0:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ess_pay_code_list_header, parent, false);
        break;

      case 1:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.ess_select_list_item, parent, false);
        break;
    }
    // One holder class serves both layouts. Views missing from the inflated layout are null, so
    // header rows use only headerText and item rows use the other three fields.
    viewHolder = new PayCodeAdapter.PayCodeViewHolder(view);
    return viewHolder;
  }

  public void bindItemViewHolder(@NonNull PayCodeAdapter.PayCodeViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
    int viewType = getItemViewType(position);
    StatusFlag flag = items.get(position);
    switch (viewType){
      case 0:
        viewHolder.headerText.setText(flag.getLabel());
        break;
      case 1:
        viewHolder.selectorText.setText(flag.getLabel());
        // While selectedValue is set, it decides the check by label; once it is cleared, the
        // tapped position decides.
        if(!ViewUtils.isBlank(selectedValue)) {
          if (selectedValue.equals(items.get(position).getLabel())) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
          } else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
          }
        }else {
          if(selectedPosition == position) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
          }else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
          }
        }

        // The click handler captures the position from this bind; the full refresh after each tap
        // rebinds every row, so the captured positions stay current.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedPosition = position;
            // Clearing the label switches every row to position mode. For example, with
            // selectedValue matching row 2, a tap on row 4 sets selectedPosition to 4, and after
            // the redraw only row 4 is checked.
            selectedValue = "";
            // The listener is called without a null check, so the constructor must be given a
            // non-null listener.
            listener.onPayCodeSelected(items.get(position).getLabel());
            // A full refresh is needed so the row that was checked before is redrawn without its
            // icon.
            notifyDataSetChanged();
          }
        });
        break;
    }
  }


  public class PayCodeViewHolder extends RecyclerView.ViewHolder{

    ImageView checkIcon;
    TextView headerText;
    MyTextView selectorText;
    RelativeLayout container;

    public PayCodeViewHolder(View itemView) {
      super(itemView);
      headerText = (TextView)itemView.findViewById(R.id.textViewHeader);
      selectorText = (MyTextView)itemView.findViewById(R.id.tv_selector);
      checkIcon = (ImageView)itemView.findViewById(R.id.iv_check);
      container = (RelativeLayout)itemView.findViewById(R.id.mainContainerLayout);

    }
  }


  @Override
  public int getItemCount() {
    // The list given to the constructor must not be null.
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // An enabled flag is drawn as a header, type 0, and every other flag as a selectable row, type
    // 1.
    if (items.get(position).isEnabled())
      return 0;
    else
      return 1;
  }
}
