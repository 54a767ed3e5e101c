/*
 * Shows a list of LibraryFileModel entries with icon resources and subtitles taken from the
 * models, and reports a tapped entry through FileClickListener. getItemViewType gives a selected
 * entry type 222 and any other entry 111, and createItemViewHolder inflates file_item_layout for
 * every type. bindItem fills the title, date, icon and subtitle only for unselected entries. All
 * positions index straight into the list the caller passed in.
 */
package com.valmeza.android.storepulse.project.filebrowser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.model.LibraryFileModel;

import java.util.ArrayList;

public class FileTypeAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, used without copying; binding, view types and clicks all index into it by
     * position.
     */
    ArrayList<LibraryFileModel> items;
    private final FileClickListener clickListener;
    /**
     * Kept so bindItem can pass a Context to getSubtitle.
     */
    private Context context;

    public interface FileClickListener{
        void onClick(LibraryFileModel item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TypeViewHolder holder1 = (TypeViewHolder) holder;
        bindItem(holder1, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FileTypeAdapter(Context context, ArrayList<LibraryFileModel> items, FileClickListener callback){
        this.context = context;
        this.items = items;
        this.clickListener = callback;
    }

    // view type 222 marks a selected item, 111 any other item
    public TypeViewHolder createItemViewHolder(ViewGroup parent, int viewType){

        // Every branch inflates the same layout. The distinct type values only make RecyclerView
        // keep selected and unselected holders in separate recycling pools.
        switch (viewType){
            case 222:
                return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false));
            case 111:
                return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false));
            default:
                return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false));
        }

    }

    @Override
    public int getItemViewType(int position) {
        LibraryFileModel item = items.get(position);
        if(item.isSelected()){
            return 222;
        }
        return 111;
    }

    public void bindItem(TypeViewHolder holder, final int position){
        LibraryFileModel item = items.get(position);
        // A selected entry's holder is left untouched, so its views show whatever the inflated
        // layout or an earlier binding put there.
        if(!item.isSelected()) {
            holder.title.setText(item.getName());
            holder.date.setText(item.getFormattedDate());
            holder.icon.setImageResource(item.getIconRes());
            holder.size.setText(item.getSubtitle(context));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class TypeViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon, popupButton;
        public TextView title, date, size;

        public TypeViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon_thumb);
            popupButton = (ImageView) itemView.findViewById(R.id.button_popup);
            title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            size = (TextView) itemView.findViewById(R.id.size);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a holder that no longer has a position is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The model at the tapped position is passed as is; no supported-type check is
                    // made here.
                    clickListener.onClick(items.get(position));
                }
            });
        }
    }

}
