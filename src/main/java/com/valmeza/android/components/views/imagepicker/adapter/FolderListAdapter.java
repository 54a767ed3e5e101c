/*
 * Lists image folders in a RecyclerView, each row with a cover thumbnail, name, image count and a
 * check mark on the selected folder. setFolders swaps in a new list and redraws. Tapping a row,
 * when a listener is set, moves the selection to that position, redraws every row so exactly one
 * check mark shows, then hands the folder's name and images to the listener. selectedIndex is
 * shared between binding and the click handlers and starts at 0, so the first folder shows as
 * selected before any tap. Clicks are ignored until setOnFolderClickListener has been called.
 */
package com.valmeza.android.components.views.imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.views.imagepicker.model.ImageFile;
import com.valmeza.android.components.views.imagepicker.model.ImageFolder;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class FolderListAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list so getItemCount returns 0 before setFolders is called.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    private Context context;
    private OnFolderClickListener listener;
    /**
     * Position of the row that shows the check mark; it is not reset by setFolders, so a new list
     * keeps the same highlighted position.
     */
    private int selectedIndex = 0;

    public FolderListAdapter(Context context) {
        this.context = context;
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The adapter is declared with a raw ViewHolder type, so the holder is cast back to
        // FolderViewHolder here.
        bindFolderViewHolder((FolderViewHolder) holder, position);
    }

    public void bindFolderViewHolder(FolderViewHolder holder, final int position) {
        final ImageFolder folder = folders.get(position);
        // An empty or null cover path takes the placeholder branch instead of loading a file.
        if (!TextUtils.isEmpty(folder.getCover())) {
            // Load the folder's cover image
            Glide.with(context)
                    .load(new File(folder.getCover()))
                    .placeholder(R.mipmap.mw_ic_placeholder)
                    .error(R.mipmap.mw_ic_placeholder)
                    .centerCrop()
                    .into(holder.firstImage);
        } else {
            // No cover: replace any earlier request on the recycled row with the placeholder
            Glide.with(context)
                    .load((File) null)
                    .placeholder(R.mipmap.mw_ic_placeholder)
                    .error(R.mipmap.mw_ic_placeholder)
                    .centerCrop()
                    .into(holder.firstImage);
        }
        holder.folderName.setText(folder.getName());
        // The count is turned into a string and placed in the mwconfig_num_postfix template.
        holder.imageCount.setText(context.getString(R.string.mwconfig_num_postfix, String.valueOf(folder.getCount())));
        // Exactly one row, the one at selectedIndex, is VISIBLE; each other row is GONE.
        holder.checkIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing, and the check mark does not move
                // either.
                if (listener != null) {
                    selectedIndex = position;
                    // Redraws every row because the old and new checked rows both have to change.
                    notifyDataSetChanged();
                    // The listener is called after the selection state is updated, so it sees the
                    // new check mark in place.
                    listener.onFolderClick(folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @SuppressWarnings("squid:MaximumInheritanceDepth")
    class FolderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView firstImage;
        TextView folderName;
        TextView imageCount;
        ImageView checkIcon;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            firstImage = (ImageView) itemView.findViewById(R.id.first_image);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            imageCount = (TextView) itemView.findViewById(R.id.image_num);
            checkIcon = (ImageView) itemView.findViewById(R.id.is_selected);
        }
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public static interface OnFolderClickListener {
        void onFolderClick(String folderName, List<ImageFile> photos);
    }
}
