/*
 * Shows the rows of a content-provider query as file entries in a RecyclerView. The constructor
 * runs the query once and attaches the resulting cursor with swapCursor. bindCursor passes each
 * row it is given to populateItem, which reads the path from the column named by pathColumn, wraps
 * it in a LibraryFileModel and fills a holder inflated from file_item_layout. A click on a row
 * moves the same cursor to that row's position, rebuilds the model from its path and passes it to
 * the listener, so adapter positions must line up with cursor rows.
 */
package com.valmeza.android.storepulse.project.filebrowser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.views.CursorRecyclerAdapter;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.model.LibraryFileModel;
import com.valmeza.android.storepulse.project.storage.FileProvidersHelper;

public class CursorFileAdapter extends CursorRecyclerAdapter{

    /**
     * Name of the cursor column holding each file's path; populateItem and getItemAt both look up
     * its index by name on every call.
     */
    private String pathColumn = "";
    /**
     * Receives the model of a clicked row; this adapter only ever calls its onClick.
     */
    private FileListAdapter.FileActionListener clickListener;


    @Override
    protected void bindCursor(RecyclerView.ViewHolder vh, Cursor cursor) {
        CursorFileViewHolder holder = (CursorFileViewHolder) vh;
        populateItem(holder, cursor);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public CursorFileAdapter(Context context, Uri uri, String[] projection, String pathColumn, String where, String[] argsWhere, String sortOrder, FileListAdapter.FileActionListener callback){
        // The base adapter starts with no cursor. The fields are assigned before swapCursor runs,
        // so pathColumn and the listener are already set when the cursor is attached.
        super(null);
        this.pathColumn = pathColumn;
        this.clickListener = callback;
        // The query runs synchronously on the calling thread, and whatever the resolver returns,
        // including null, goes straight to swapCursor.
        swapCursor(context.getContentResolver().query(uri, projection, where, argsWhere, sortOrder));
    }

    public CursorFileAdapter(Context context, Uri uri, String[] projection, String pathColumn, FileListAdapter.FileActionListener callback){
        // Passes null selection, arguments and sort order, so every row comes back in the
        // provider's default order.
        this(context, uri, projection, pathColumn, null, null, null, callback);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public CursorFileViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        return new CursorFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false));
    }


    /**
     * Directories get their type icon, or the folder icon when getType is -1, plus an item count.
     * Files get an icon from FileProvidersHelper, which Glide shows as its error image if loading
     * the path fails.
     */
    protected void populateItem(final CursorFileViewHolder holder, Cursor cursor){

        // getColumnIndex returns -1 when the query's projection does not include the pathColumn
        // name.
        int pathColumnIndex = cursor.getColumnIndex(pathColumn);
        String path = cursor.getString(pathColumnIndex);
        final LibraryFileModel item = new LibraryFileModel(path);

        holder.title.setText(item.getName());
        holder.date.setText(item.getFormattedDate());

        if (item.isDirectory()) {
            if(item.getType() != -1){
                holder.icon.setImageResource(item.getType());
            } else {
                holder.icon.setImageResource(R.drawable.ic_local_folder);
            }
            // A count of 0 or less shows "Empty".
            if (item.countItems() > 0) {
                // The plural "s" is added only above one: a count of 1 gives "1 Item" and 3 gives
                // "3 Items". countItems is called up to three times here.
                holder.size.setText(String.format("%d Item%s", item.countItems(), item.countItems()>1?"s":""));
            } else {
                holder.size.setText("Empty");
            }
        } else {
            Drawable placeHolder = FileProvidersHelper.getInstance().getFileIcon(holder.icon.getContext(), item.getAbsolutePath());
            Glide.with(holder.icon.getContext()).load(item.getAbsolutePath()).error(placeHolder).into(holder.icon);
            holder.size.setText(item.getFormattedSize());
            holder.size.setText(item.getFormattedSize());
        }
    }

    class CursorFileViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon, popupButton;
        public TextView title, date, size;

        public CursorFileViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon_thumb);
            popupButton = (ImageView) itemView.findViewById(R.id.button_popup);
            title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            size = (TextView) itemView.findViewById(R.id.size);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1). moveToPosition(-1) returns
                    // false, so the listener then receives null.
                    clickListener.onClick(getItemAt(getAdapterPosition()));
                }
            });
        }
    }


    /**
     * Moves the shared cursor to pos and builds a model from its path column, or returns null when
     * pos is outside the cursor's rows. The move leaves the cursor at pos for anything that reads
     * it next.
     */
    private LibraryFileModel getItemAt(int pos){
        if (getCursor().moveToPosition(pos)) {
            int pathColumnIndex = getCursor().getColumnIndex(pathColumn);
            String path = getCursor().getString(pathColumnIndex);
            return new LibraryFileModel(path);

        } else {
            return null;
        }
    }

}
