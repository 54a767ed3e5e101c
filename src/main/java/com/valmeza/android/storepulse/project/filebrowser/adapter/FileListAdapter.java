/*
 * Lists LibraryFileModel entries in a RecyclerView, with a name filter and a popup menu that zips
 * directories. Two lists are kept. items is what is shown, and every position indexes into it.
 * filteredItems is a copy of the starting list, and each filter pass searches it. publishResults
 * replaces items with the filter result, so after filtering, binding, row clicks and the popup all
 * resolve positions against the filtered list. Taps on supported entries and finished zip jobs
 * reach the host through FileActionListener.
 */
package com.valmeza.android.storepulse.project.filebrowser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.model.LibraryFileModel;
import com.valmeza.android.storepulse.project.storage.FileProvidersHelper;
import com.valmeza.android.storepulse.project.zip.ZipHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter
implements Filterable{

    /**
     * The list on screen. It starts as the caller's own list and is replaced by each filter
     * result.
     */
    ArrayList<LibraryFileModel> items;
    /**
     * Full snapshot that every query searches; nothing here changes it, so an empty query brings
     * back the whole starting list.
     */
    ArrayList<LibraryFileModel> filteredItems;
    private final FileActionListener clickListener;

    /**
     * onClick receives an entry the user opened; onCompressed is called when a zip job reports
     * completion.
     */
    public interface FileActionListener{
        void onClick(LibraryFileModel item);
        void onCompressed();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder holder1 = (FileViewHolder) holder;
        bindItem(holder1, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FileListAdapter(ArrayList<LibraryFileModel> items, FileActionListener callback){
        this.items = items;
        // A new ArrayList copy, so later changes to the caller's list do not reach this snapshot,
        // while items still refers to the caller's list.
        filteredItems = new ArrayList<>(items);
        this.clickListener = callback;
    }

    public FileViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false));
    }

    public void bindItem(FileViewHolder holder, final int position){
        LibraryFileModel item = items.get(position);
        holder.title.setText(item.getName());
        holder.date.setText(item.getFormattedDate());

        if (item.isDirectory()) {
            // For directories the button is only ever made visible, and only when zipping is
            // allowed. Otherwise a recycled holder keeps whatever visibility it had before.
            if(FileProvidersHelper.getInstance().isZipAllowed()) {
                holder.popupButton.setVisibility(View.VISIBLE);
            }
            if(item.getType() != -1){
                holder.icon.setImageResource(item.getType());
            } else {
                holder.icon.setImageResource(R.drawable.ic_local_folder);
            }
            if (item.countItems() > 0) {
                // A count of 1 gives "1 Item" and 5 gives "5 Items"; a count of 0 or less falls to
                // "Empty".
                holder.size.setText(String.format("%d Item%s", item.countItems(), item.countItems()>1?"s":""));
            } else {
                holder.size.setText("Empty");
            }
        } else {
            holder.popupButton.setVisibility(View.GONE);
            Drawable placeHolder = FileProvidersHelper.getInstance().getFileIcon(holder.icon.getContext(), item.getAbsolutePath());
            Glide.with(holder.icon.getContext()).load(item.getAbsolutePath()).error(placeHolder).into(holder.icon);
            holder.size.setText(item.getFormattedSize());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {

        // A fresh Filter object is built on every call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                ArrayList<LibraryFileModel> filtered;
                // An empty query returns the snapshot list itself rather than a copy, so items
                // then refers to filteredItems.
                if (charSequence.toString().isEmpty()) {
                    filtered = filteredItems;
                } else {
                    filtered = new ArrayList<>();
                    for (LibraryFileModel item : filteredItems) {
                        // The match is a case-sensitive substring test on the name: "Doc" matches
                        // "MyDocs.pdf" but not "mydocs.pdf".
                        if (item.getName().contains(charSequence)) {
                            filtered.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android's Filter runs performFiltering on a worker thread and publishResults on
                // the main thread, so items is only replaced on the main thread. The whole list is
                // then redrawn.
                items = (ArrayList<LibraryFileModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    //shows the popup menu offering to compress the item at the given position
    private void showPopupMenu(final View view, final int pos) {
        // A holder that is not bound to any position reports NO_POSITION, and no menu is shown for
        // it.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        final LibraryFileModel target = items.get(pos);
        // inflate menu
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_compress:
                        // target is the item at the adapter position taken when the popup button
                        // was clicked, not when the menu item is picked.
                        compressFile(target, view.getContext());
                        break;
                    default:
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        popup.show();
    }

    class FileViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon, popupButton;
        public TextView title, date, size;

        public FileViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon_thumb);
            popupButton = (ImageView) itemView.findViewById(R.id.button_popup);
            title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            size = (TextView) itemView.findViewById(R.id.size);

            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the button is tapped and passed on to
                    // showPopupMenu.
                    showPopupMenu(v, getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LibraryFileModel item = items.get(position);
                    // Unsupported entries show a toast and are never passed to the listener.
                    if(item.isSupported()){
                        clickListener.onClick(item);
                    } else {
                        StorePulseUtils.showToast(v.getContext(), "File Not Allowed");
                    }
                }
            });
        }
    }




    /**
     * The directory is zipped through ZipHelper's async call, and the listener's onCompressed is
     * called from the callback's onComplete. The context is passed through to ZipHelper.
     */
    private void compressFile(LibraryFileModel item, Context context){
        ZipHelper zipper = new ZipHelper(new ZipHelper.ZipCallback() {
            @Override
            public void onComplete() {
                clickListener.onCompressed();
            }
        });

        // The output file sits beside the directory, named by its path plus wall-clock time in
        // milliseconds. For example "/sdcard/Docs" at 48213 ms gives "/sdcard/Docs48213.zip". This
        // is wall-clock time, so separate runs produce different names.
        zipper.zipDirectoryAsync(item.getAbsolutePath(), String.format("%s%d.zip", item.getAbsolutePath(), System.currentTimeMillis()), context);


    }
}
