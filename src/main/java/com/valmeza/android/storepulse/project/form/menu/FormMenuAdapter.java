/*
 * Abstract RecyclerView adapter over one flat list that mixes ModuleServiceMenu headers (view type
 * 1) with sub-menu rows (view type 2). Tapping a header expands or collapses it by inserting its
 * sub-menus into that list or removing them from it. A header's enabled flag records whether it is
 * expanded and selects its arrow icon. Subclasses supply onItemClicked, called when a sub-menu row
 * is tapped, and onRangeChanged, called after each expansion.
 */
package com.valmeza.android.storepulse.project.form.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.modules.ModuleServiceMenu;
import com.valmeza.android.storepulse.project.modules.ModuleSubMenu;
import com.valmeza.android.storepulse.project.modules.SuperMenu;

import java.util.ArrayList;

public abstract class FormMenuAdapter extends RecyclerView.Adapter<FormMenuAdapter.MenuViewHolder> {

    /**
     * The constructor keeps the passed list itself, so expanding and collapsing also changes the
     * caller's list.
     */
    ArrayList<SuperMenu> menus;
    /**
     * This is set from the parent in onCreateViewHolder and then used for inflating and for
     * resources.
     */
    Context context;

    public FormMenuAdapter(ArrayList<SuperMenu> menus) {
        this.menus = menus;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.item_form_menu, parent, false);
                return new MenuViewHolder(view, 1);

            case 2:
                View view2 = inflater.inflate(R.layout.item_form_submenu, parent, false);
                return new MenuViewHolder(view2, 2);

        }
        // getItemViewType returns only 1 or 2, so this null is reached only for some other view
        // type.
        return null;
    }

    public ArrayList<SuperMenu> getMenus() {
        return menus;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        SuperMenu item;
        item = menus.get(position);
        switch (getItemViewType(position)) {
            case 1: {
                holder.menu = item;
                // Type 1 rows are ModuleServiceMenu by getItemViewType, so this cast holds.
                holder.title.setText(((ModuleServiceMenu) item).getMenuText());
                // An enabled header is expanded and shows the down arrow. Otherwise it shows the
                // right arrow.
                if (item.getEnabled())
                    holder.expandToggle.setImageResource(R.drawable.ic_arrow_down);
                else
                    holder.expandToggle.setImageResource(R.drawable.mw_ic_arrow_right);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getEnabled()) {
                            // collapse: drop the sub-menu rows that follow this header
                            int start = menus.indexOf(holder.menu);
                            // The header's index is looked up at click time because other
                            // expansions shift positions. For example, a header at 2 with three
                            // sub-rows removes index 3 three times, with count ending at 3.
                            int pos = start + 1;
                            int count = 0;
                            // Removal stops at the end of the list or at the next header row.
                            while (menus.size() > pos && getItemViewType(pos) == 2) {
                                menus.remove(pos);
                                count++;
                            }
                            item.setEnabled(false);
                            notifyItemRangeRemoved(pos, count);
                            holder.expandToggle.setImageResource(R.drawable.mw_ic_arrow_right);
                        } else {
                            // expand: insert the sub-menus right after this header
                            int start = menus.indexOf(holder.menu);
                            // Sub-menus are inserted in order after the header. For example, start
                            // 2 with two sub-menus places them at 3 and 4, end becomes 5, and
                            // notifyItemRangeInserted(3, 2) is called.
                            int end = start + 1;
                            for (SuperMenu item : ((ModuleServiceMenu) holder.menu).getSubMenus()) {
                                menus.add(end, item);
                                end++;
                            }
                            notifyItemRangeInserted(start + 1, end - start - 1);
                            holder.expandToggle.setImageResource(R.drawable.ic_arrow_down);
                            holder.menu.setEnabled(true);
                            // The subclass receives the header index and the index one past the
                            // last inserted row.
                            onRangeChanged(start, end);
                        }
                    }
                };
                holder.itemView.setOnClickListener(listener);
                break;
            }

            case 2: {
                ModuleSubMenu moduleSubMenu = (ModuleSubMenu) menus.get(position);
                holder.title.setText(moduleSubMenu.getMenuText());
                break;
            }
        }
    }

    public abstract void onItemClicked(SuperMenu item);

    public abstract void onRangeChanged(int start, int end);

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ModuleServiceMenu is treated as type 2, and the bind step then
        // casts it to ModuleSubMenu.
        if (menus.get(position) instanceof ModuleServiceMenu) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        SuperMenu menu;
        ImageView expandToggle;
        CustomTextView title;
        ImageView formIcon;

        public MenuViewHolder(View itemView, int viewType) {
            super(itemView);

            // Headers get only the expand toggle. Sub-menu rows hide their form icon and report
            // clicks to onItemClicked.
            if (viewType == 1)
                expandToggle = itemView.findViewById(R.id.btn_expand_toggle);
            else {
                formIcon = itemView.findViewById(R.id.ivFormIcon);
                formIcon.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                // The position is read at click time, so rows moved by expansions
                                // map to the right item. NO_POSITION is ignored.
                                int position = getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION)
                                    return;
                                onItemClicked(menus.get(position));
                    }
                });
            }
            // Both row types have a tvTitle, so it is looked up for either type.
            title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
