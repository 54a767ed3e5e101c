/*
 * Drives a photo grid in a RecyclerView, with an optional camera tile in front of the photos. When
 * showCamera is set the camera takes position 0, so each adapter position maps to photos index
 * position minus 1. In selection mode 2 a tap hands the photo and its list index to the listener.
 * In any other mode, or when no listener is set, a tap toggles the photo in selectedPhotos,
 * bounded by maxSelection and, if enforceSizeLimit is set, by the configured attachment size.
 * Selection is matched by file path rather than by object identity. The check view's selected
 * flag, set by setItemSelected, carries each row's current state between binding and toggling.
 */
package com.valmeza.android.components.views.imagepicker.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.views.imagepicker.model.ImageFile;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class PhotoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean showCamera = true;
    private boolean allowMultiple = true;
    /**
     * Only the value 2 is treated specially, as a single pick; any other value allows toggling.
     */
    private int selectionMode = 1;
    private List<ImageFile> photos = new ArrayList<>();
    /**
     * Holds the caller's list once setSelectedPhotos is used, and getSelectedPhotos returns this
     * same list, so outside edits and the adapter's own edits are shared.
     */
    private List<ImageFile> selectedPhotos = new ArrayList<ImageFile>();
    private Context context;
    private OnPhotoActionListener listener;
    /**
     * Upper bound on selectedPhotos.size(); it is checked only when adding a photo.
     */
    private int maxSelection;
    private boolean enforceSizeLimit = false;

    public PhotoPickerAdapter(Context context, int maxSelection, int selectionMode, boolean showCamera, boolean allowMultiple, boolean enforceSizeLimit) {
        this.context = context;
        this.selectionMode = selectionMode;
        this.maxSelection = maxSelection;
        this.showCamera = showCamera;
        this.allowMultiple = allowMultiple;
        this.enforceSizeLimit = enforceSizeLimit;
    }

    public void setPhotos(List<ImageFile> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setSelectedPhotos(List<ImageFile> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
        notifyDataSetChanged();
        // Tells the listener at once, so its count or UI matches a selection that was set from
        // outside.
        if (listener != null) {
            listener.onSelectionChanged(this.selectedPhotos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the camera tile and 2 is a photo; only position 0 can be the camera, and
        // only when showCamera is true.
        if (showCamera && position == 0) {
            return 1;
        } else {
            return  2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
            return new PhotoViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int adapterPosition = position;
        // The type is worked out again from the position, so it must match what onCreateViewHolder
        // received for the cast below to hold.
        int itemViewType = getItemViewType(adapterPosition);
        if (itemViewType == 1) {
            CameraViewHolder cameraHolder = (CameraViewHolder)holder;
            cameraHolder.cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
        } else {
            final PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            // Skips the camera slot: with showCamera set, position 5 binds photos.get(4); without
            // it, position 5 binds photos.get(5).
            final ImageFile photo = photos.get(showCamera ? adapterPosition - 1 : adapterPosition);
            Glide.with(context)
                    .load(new File(photo.getPath()))
                    .centerCrop()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .dontAnimate()
                    .into(photoHolder.picture);
            // Selection mode 2 is single pick: no check mark
            if (selectionMode == 2) {
                // The check is only hidden here, never made visible again, so a holder reused in
                // another mode stays hidden.
                photoHolder.check.setVisibility(View.GONE);
            }
            // Recycled holders keep their old check state and overlay, so each bind resets them
            // from selectedPhotos by path.
            setItemSelected(photoHolder, isSelected(photo));
            photoHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 2 with no listener falls through to toggling, which behaves like a
                    // multi-pick tap.
                    if (selectionMode == 2 && listener != null) {
                        listener.onPhotoClick(photo, showCamera ? adapterPosition - 1 : adapterPosition);
                    } else {
                        toggleSelection(photoHolder, photo);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The camera tile adds one to the count, e.g. 10 photos with showCamera give 11 items.
        return showCamera ? photos.size() + 1 : photos.size();
    }

    private void toggleSelection(PhotoViewHolder holder, ImageFile photo) {
        // The row's check flag, not a lookup in selectedPhotos, decides whether this tap adds or
        // removes the photo.
        boolean isSelected = holder.check.isSelected();
        final Attachment attachment = new Attachment(photo.getPath());
        // The size is computed on every tap, including taps that only deselect.
        final long size = attachment.getSizeRecursive();
        // The count limit only blocks adding, so a photo can still be deselected at the cap. When
        // enforceSizeLimit is set, the size check likewise only blocks adding.
        if (selectedPhotos.size() >= maxSelection && !isSelected) {
            StorePulseUtils.showToast(context, context.getString(R.string.MESSAGE_MAX_NUM));
            return;
        } else if (!isSelected && enforceSizeLimit && size > SetupParser.getInstance().getAttachmentSize()) {
            StorePulseUtils.showToast(context, "You exceeded the maximum permissible file size limit. Please Try Again");
            return;
        }
        if (isSelected) {
            // Removal matches by path, so an equal-path entry is removed even if it is a different
            // ImageFile object.
            for (ImageFile item : selectedPhotos) {
                if (item.getPath().equals(photo.getPath())) {
                    selectedPhotos.remove(item);
                    // The break must follow the removal, because going on with the for-each loop
                    // after removing from the list would throw ConcurrentModificationException.
                    break;
                }
            }
        } else {
            selectedPhotos.add(photo);
        }
        // Only this row's check and overlay change; no other rows are redrawn.
        setItemSelected(holder, !isSelected);
        if (listener != null) {
            listener.onSelectionChanged(selectedPhotos);
        }
    }

    public List<ImageFile> getSelectedPhotos() {
        return selectedPhotos;
    }

    public List<ImageFile> getPhotos() {
        return photos;
    }

    /**
     * Linear scan by path, so each bind costs time proportional to the number of selected photos.
     */
    public boolean isSelected(ImageFile photo) {
        for (ImageFile item : selectedPhotos) {
            if (item.getPath().equals(photo.getPath())) {
                return true;
            }
        }
        return false;
    }

    public void setItemSelected(PhotoViewHolder holder, boolean isSelected) {
        // The selected flag on the check view is what toggleSelection reads back on the next tap.
        holder.check.setSelected(isSelected);
        if (isSelected) {
            // SRC_ATOP tints the picture with the selected overlay color; the other branch applies
            // the unselected color, so every bound row carries one overlay or the other.
            holder.picture.setColorFilter(ContextCompat.getColor(context, R.color.image_overlay2), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.picture.setColorFilter(ContextCompat.getColor(context, R.color.image_overlay), PorterDuff.Mode.SRC_ATOP);
        }
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView picture;
        ImageView check;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            picture = (ImageView) itemView.findViewById(R.id.picture);
            check = (ImageView) itemView.findViewById(R.id.check);
        }
    }

    static class CameraViewHolder extends RecyclerView.ViewHolder{
        View cameraView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cameraView = itemView;
        }
    }

    public static interface OnPhotoActionListener {
        void onCameraClick();
        void onSelectionChanged(List<ImageFile> selectedList);
        /**
         * selectedIndex is the index into photos, with the camera offset already removed.
         */
        void onPhotoClick(ImageFile imageFile, int selectedIndex);
    }


    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }
    
}
