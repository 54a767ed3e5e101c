/*
 * Displays search results as parent and child rows, each with a title and a strip of tag chips
 * that highlight which selected categories the result matches. getItemViewType sorts entities into
 * parent or child types, buildViewHolder picks a layout and font per type, and bindItem fills the
 * title, chips and expand toggle. Subclasses supply onEntityClick, which is called with the entity
 * under a tapped row; addEntities appends more results to the same list.
 */
package com.valmeza.android.storepulse.project.smartsearch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmeza.android.components.views.ChipTextView;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartSearchAdapter extends RecyclerView.Adapter<SmartSearchAdapter.SearchEntityViewHolder> {

	/**
	 * Stored by reference and appended to by addEntities, so the caller's list grows too.
	 */
	private List<SearchDataEntity> entities;
	boolean matchPartial;
	private ArrayList<Category> selectedTags;
	boolean eventTypeAware;

	@Override
	public SearchEntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return buildViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(SearchEntityViewHolder holder, int position) {
		bindItem(holder, position);
	}

	protected SmartSearchAdapter(List<SearchDataEntity> entities, ArrayList<Category> tags, boolean matchPartial,boolean eventTypeAware){
		this.entities = entities;
		this.selectedTags = tags;
		this.matchPartial = matchPartial;
		this.eventTypeAware = eventTypeAware;
	}



	// view types 1 and 3 use the parent layout, 2 the child layout
	public SearchEntityViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		// Types 1 and 3 share the parent layout and a holder built as type 1, so both get the bold
		// font.
		SearchEntityViewHolder viewHolder = null;
		LayoutInflater layoutInflater =
				(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;

		switch (viewType){
			case 1:
			case 3:
				view = layoutInflater.inflate(R.layout.item_smart_search_parent,parent,false);
				viewHolder = new SearchEntityViewHolder(view, 1);
				break;
			case 2:
				view = layoutInflater.inflate(R.layout.item_smart_search_child,parent,false);
				viewHolder = new SearchEntityViewHolder(view, 2);
				break;
		}

		return viewHolder;
	}

	public void bindItem(SearchEntityViewHolder holder, int position) {
		SearchDataEntity entity;
		entity = entities.get(position);
		// An entity with no model id is laid out by its view type; one with a model id is shown by
		// entity name with no expand toggle, whatever its type.
		if(StorePulseUtils.isEmptyString(entity.getModelId())){
			int type = holder.getItemViewType();
			switch (type) {
				case 1:
				case 3:
					//bind parent
					holder.entity = entity;
					holder.title.setText(entity.getFeedTitle());
					setChips(holder.chipView,entity.getSearchParam());
					// Parents of type 1 show the expand toggle; type 3 shares the parent layout
					// but hides it.
					if(type != 3)
						holder.expandToggle.setVisibility(View.VISIBLE);
					else
						holder.expandToggle.setVisibility(View.INVISIBLE);
					break;
				case 2:
					//bind child
					holder.expandToggle.setVisibility(View.INVISIBLE);
					SearchDataEntity childEntity = entities.get(position);
					holder.title.setText(childEntity.getFeedTitle());
					setChips(holder.chipView,childEntity.getSearchParam());
					break;
				default:
					break;
			}
		}else {
			holder.expandToggle.setVisibility(View.INVISIBLE);
			holder.title.setText(entity.getEntityName());
			setChips(holder.chipView,entity.getSearchParam());
		}
		
	}

	
	
	
	@Override
	public int getItemViewType(int position) {
		SearchDataEntity searchDataEntity = entities.get(position);
		if(searchDataEntity.hasFeedKey()){
			// A feed entity with a cluster child id other than "-1" is a child row; for example,
			// id "7" gives 2, while id "-1" or no feed key gives 1.
			if(!"-1".equals(searchDataEntity.getClusterChildId())) {
				return 2;
			}else return 1;
		}
		return 1;
	}

	@Override
	public int getItemCount() {
		return entities.size();
	}

	public void addEntities(List<? extends SearchDataEntity> searchDataEntities){
		if(!StorePulseUtils.isEmptyList(searchDataEntities)) {
			// The insert starts at the old size: 5 existing and 3 new entities notify positions 5
			// to 7.
			int insertStart = entities.size();
			entities.addAll(searchDataEntities);
			this.notifyItemRangeInserted(insertStart, searchDataEntities.size());
		}
	}

	class SearchEntityViewHolder extends RecyclerView.ViewHolder {
		SearchDataEntity entity;
		CustomTextView title;
		ChipTextView chipView;
		ImageView expandToggle;

		SearchEntityViewHolder(View itemView, int type) {
			super(itemView);
			title = ((CustomTextView) itemView.findViewById(R.id.tvTitle));
			chipView = (ChipTextView)itemView.findViewById(R.id.tvCategory);
			expandToggle = (ImageView)itemView.findViewById(R.id.btn_expand_toggle);
			Typeface face;
			// Type 1 means parent, with a visible toggle and bold title; any other type gets the
			// semi-bold child style.
			if(type == 1) {
				expandToggle.setVisibility(View.VISIBLE);
				face = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/open_sans_bold.ttf");
				title.setTypeface(face);
			}else{
				expandToggle.setVisibility(View.INVISIBLE);
				face = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/open_sans_semi_bold.ttf");
				title.setTypeface(face);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resolved at tap time by adapter position, so the click reports the entity
					// now at that row.
					SearchDataEntity entity = entities.get(getAdapterPosition());
					onEntityClick(entity);
				}
			});
		}
	}

	private void setChips(ChipTextView chipTextView, String searchParam) {
		String chipsMarkup = buildChipsMarkup(searchParam);
		chipTextView.setChipContent(chipsMarkup, R.layout.smart_search_chips_edittext);
	}

	/**
	 * Emits one chip per selected tag, not per search parameter: the wrapped description between
	 * the control characters \2 and \1, then \2 and a space. With null or no selected tags the
	 * markup is empty.
	 */
	private String buildChipsMarkup(String searchParam) {
		if(selectedTags == null)
			return "";
		StringBuilder builder =  new StringBuilder();
		for (int i = 0; i < selectedTags.size(); i++) {
			Category category = selectedTags.get(i);
			builder.append("\2");
			builder.append(wrapTag(category.getDescription(),matchesTag(category, searchParam)));
			builder.append("\1");
			builder.append("\2");
			builder.append(" ");
		}
		return builder.toString();
	}

	private String wrapTag(String description,boolean matched) {
		// Matched tags render blue and bold and others gray, as HTML font markup inside the chip.
		if(matched)
			return "<font color=\"blue\""+">"+"<strong>"+description+"</strong>"+"</font>";
		else return "<font color=\"gray\""+">"+description+"</font>";
	}

	private boolean matchesTag(Category category, String searchParam) {
		// Without event-type awareness, a tag matches when its key appears anywhere in
		// searchParam; for example, key "region" matches "region=north" and also "subregion=x".
		if(!eventTypeAware) {
			return searchParam.contains(category.getKey());
		}else{
			// In event-type-aware mode the eventType tag is always highlighted, and other tags
			// match by substring only when matchPartial is set.
			if(category.getKey().equals("eventType"))
				return true;
			if(matchPartial)
				return searchParam.contains(category.getKey());
			return false;

		}
	}


	public abstract void onEntityClick(SearchDataEntity entity);

}
