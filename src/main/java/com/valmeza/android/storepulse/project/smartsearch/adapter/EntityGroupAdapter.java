/*
 * Lists categories with a tick on those selected. Tapping a row either forwards the category to a
 * GroupSelectionListener, when one is set, or toggles it in a local selection set. In the toggle
 * case it pushes that set back to the SearchCriteria host, if the adapter was built from one, and
 * redraws the row. Selection is held in a HashSet, so membership depends on Category's equals and
 * hashCode, and duplicates collapse.
 */
package com.valmeza.android.storepulse.project.smartsearch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.model.SearchCriteria;

import java.util.ArrayList;
import java.util.HashSet;

public class EntityGroupAdapter extends RecyclerView.Adapter<EntityGroupAdapter.GroupViewHolder> {
	ArrayList<Category> items;
	HashSet<Category> selectedItems;
	GroupSelectionListener selectionListener;
	Context context;
	private SearchCriteria host;

	@Override
	public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_entity_group_type, parent, false));
	}

	@Override
	public void onBindViewHolder(GroupViewHolder holder, int position) {
		bindItem(holder, position);
	}


	/**
	 * Takes the item list from the host by reference but copies the selected categories into a new
	 * set, so toggles reach the host only through setSelectedCategory.
	 */
	public EntityGroupAdapter(Context context, SearchCriteria host) {
		this.context = context;
		this.items = host.getApplicationCategory();
		selectedItems = new HashSet<>(host.getSelectedCategory());
		this.host = host;
	}

	/**
	 * Leaves host null, so toggles stay in this adapter's own set.
	 */
	public EntityGroupAdapter(Context context, ArrayList<Category> categoryList,ArrayList<Category> selectedCategory) {
		this.context = context;
		this.items = categoryList;
		selectedItems = new HashSet<>(selectedCategory);
	}

	private void bindItem(GroupViewHolder viewHolder,int position) {
		// The passed position is replaced by the holder's adapter position before the lookup.
		position = viewHolder.getAdapterPosition();
		Category category = items.get(position);

		viewHolder.title.setText(category.getDescription());
		if(selectedItems.contains(category))
			viewHolder.tick.setVisibility(View.VISIBLE);
		else viewHolder.tick.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setSelectionListener(GroupSelectionListener selectionListener){
		this.selectionListener = selectionListener;
	}

	public interface GroupSelectionListener{
		void onGroupSelected(Category category);
	}

	class GroupViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView tick;
		
		public GroupViewHolder(View itemView) {
			super(itemView);
			title = ((TextView) itemView.findViewById(R.id.tv_entity_group_type));
			tick = (ImageView) itemView.findViewById(R.id.iv_tick);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Category category = items.get(getAdapterPosition());
					// With a listener set, tapping does not change the tick; the listener decides
					// what selection means.
					if(selectionListener != null){
						selectionListener.onGroupSelected(category);
					}
					else{
						if(selectedItems.contains(category))
							selectedItems.remove(category);
						else
							selectedItems.add(category);

						if(host != null)
							host.setSelectedCategory(new ArrayList<>(selectedItems));

						notifyItemChanged(getAdapterPosition());
					}
				}
			});
		}
	}
}
