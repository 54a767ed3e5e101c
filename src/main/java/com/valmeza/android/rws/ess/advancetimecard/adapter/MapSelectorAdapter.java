/*
 * Backs a pick list built from an ordered key list and a map from key to display label. A row is
 * checked when its label equals the label of selectedKey, and a tap passes the row's key, not its
 * label, to the listener. setSelectedKey only replaces the stored key; rows already drawn keep
 * their icons until the caller refreshes the adapter.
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

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;
import java.util.Map;

public class MapSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface OnMapSelectedListener {
    void onValueSelected(String key);
  }

  class MapViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout layout;
    private TextView label;
    private ImageView checkIcon;

    MapViewHolder(View view) {
      super(view);
      layout = view.findViewById(R.id.ll_list_item);
      label = view.findViewById(R.id.tv_list_item);
      checkIcon = view.findViewById(R.id.img_source_selected);
    }
  }

  private OnMapSelectedListener listener;
  /**
   * The keys set the row order and count; each key is looked up in labels for its text.
   */
  private List<String> keys;
  private Map<String, String> labels;
  private String selectedKey;

  /**
   * This does not notify the adapter, so the caller must trigger a rebind for the check icons to
   * move.
   */
  public void setSelectedKey(String selectedKey) {
    this.selectedKey = selectedKey;
  }

  public MapSelectorAdapter(OnMapSelectedListener listener, List<String> keys, Map<String, String> labels, String selectedKey) {
    this.listener = listener;
    this.keys = keys;
    this.labels = labels;
    this.selectedKey = selectedKey;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ess_selector_adapter_list_item, parent, false);
    return new MapViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    MapViewHolder viewHolder = (MapViewHolder) holder;
    final String key = keys.get(position);
    // A key with no entry in labels gets a null label here.
    viewHolder.label.setText(labels.get(key));
    // When selectedKey is blank, the icon's visibility is left unchanged, so a recycled row keeps
    // its old state.
    if (!ViewUtils.isBlank(selectedKey)){
      // Labels are compared, not keys, so every key whose label matches the selected key's label
      // is checked. selectedKey must have an entry in labels for this lookup to return a value.
      if (labels.get(selectedKey).equals(viewHolder.label.getText().toString())) {
        viewHolder.checkIcon.setVisibility(View.VISIBLE);
      } else {
        viewHolder.checkIcon.setVisibility(View.INVISIBLE);
      }
    }

    // The listener is set per bind and captures this row's key.
    viewHolder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onValueSelected(key);
        }
      }
    });

  }

  @Override
  public int getItemCount() {
    // The row count comes from keys alone; entries in labels with no key are never shown.
    return keys.size();
  }
}
