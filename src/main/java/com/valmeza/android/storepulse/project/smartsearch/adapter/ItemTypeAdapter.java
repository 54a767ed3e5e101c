/*
 * Renders a SearchCriteria form as a mixed list, one row per CodedLabel. Each label's integer code
 * doubles as its RecyclerView view type, and buildViewHolder maps that code to a layout and a
 * SmartSearchViewHolder subclass. Binding hands each holder the shared host, the activity callback
 * and its own label, so the holder fills its row from them.
 */
package com.valmeza.android.storepulse.project.smartsearch.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.EditTextViewHolder;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.RecyclerViewHolder;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.SectionViewHolder;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.SmartSearchSelectViewHolder;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.SmartSearchViewHolder;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.SwitchViewHolder;
import com.valmeza.android.storepulse.project.smartsearch.viewholder.TagViewHolder;

import java.util.ArrayList;

public class ItemTypeAdapter extends RecyclerView.Adapter<SmartSearchViewHolder> {

	/**
	 * Held by reference when non-null, so the caller's list and this adapter share it.
	 */
	private ArrayList<CodedLabel> items;
	private final SearchCriteria host;
	private final ActivityCallback callback;

	@Override
	public SmartSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return buildViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(SmartSearchViewHolder holder, int position) {
		bindItem(holder, position );
	}

	public ItemTypeAdapter(ArrayList<CodedLabel> items,
	                       SearchCriteria host,
                           ActivityCallback callback) {
		// A null list becomes an empty one, so getItemCount and the position lookups need no null
		// checks.
		this.items = (items == null)? new ArrayList<CodedLabel>(0) : items;
		this.host = host;
		this.callback = callback;
	}

	@Override
	public int getItemViewType(int position) {
		CodedLabel iOptions = items.get(position);
		// Rows with equal codes share recycled holders; for example, two labels with code 102 both
		// reuse EditTextViewHolder instances.
		return  iOptions.getCode();
	}

	// the view type is the item's code
	public SmartSearchViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		// Codes 101, 106, 107, 109 and any unlisted code all inflate the selection form. Each
		// holder also receives the view type, which is the only thing that separates these
		// shared-layout cases here.
		switch (viewType) {
			case 101:
				return new SmartSearchSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_form, parent, false), viewType);
			case 102:
				return new EditTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addtask_input, parent, false), viewType);
			case 103:
				return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_search_tag, parent, false), viewType);
			case 104:
				return new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smart_case_input, parent, false), viewType);

			case 105:
				return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_view, parent, false), viewType);
			case 106:
				return new SmartSearchSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_form, parent, false), viewType);
			case 107:
				return new SmartSearchSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_form, parent, false), viewType);
			case 108:
				return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_layout, parent, false), viewType);
			case 109:
				return new SmartSearchSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_form, parent, false), viewType);
			default:
				return new SmartSearchSelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection_form, parent, false), viewType);
		}


	}

	public void bindItem(SmartSearchViewHolder vi, int position) {
		// Binding is delegated entirely to the holder's configure, which receives the same host
		// and callback for every row plus that row's label.
		vi.configure(host, callback, items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
