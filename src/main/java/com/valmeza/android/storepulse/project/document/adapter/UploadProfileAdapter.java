/*
 * Edits the read, write and delete flags of each permission profile and lets rows be removed. Rows
 * follow a key list copied from the profile map at construction. Binding mirrors a profile's
 * effective PermissionFlags into three checkboxes, and checkbox changes write straight back into
 * that same flags object inside the map. The delete icon drops the key from the adapter's own list
 * only, not from the map, and reports the key to ProfileDeleteListener.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentPermissionResponse;
import com.valmeza.android.storepulse.project.documents.model.PermissionFlags;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadProfileAdapter extends RecyclerView.Adapter<UploadProfileAdapter.UploadProfileViewHolder> {
    private HashMap<String, DocumentPermissionResponse.PermissionProfile> profiles;
    private final ArrayList<String> keys;
    private ProfileDeleteListener deleteListener;

    @Override
    public UploadProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UploadProfileViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public UploadProfileAdapter(HashMap<String, DocumentPermissionResponse.PermissionProfile> existingProfiles, ProfileDeleteListener deleteListener) {
        this.profiles = existingProfiles;
        // Fixes the row order. Deleting a row shrinks this list but leaves the map unchanged.
        keys = new ArrayList<>(profiles.keySet());
        this.deleteListener = deleteListener;
    }

    public UploadProfileViewHolder createHolder(ViewGroup parent, int viewtype) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new UploadProfileViewHolder(inflater.inflate(R.layout.document_upload_profile_item, parent, false));
    }

    public void bindHolder(UploadProfileViewHolder holder, int position) {
        final DocumentPermissionResponse.PermissionProfile entityType = profiles.get(keys.get(position));
        holder.profileNameText.setText(entityType.getProfileLabel());
        PermissionFlags permission = entityType.getEffectivePermission();
        // A profile without flags gets a new PermissionFlags stored back on it, so
        // onCheckedChanged has an object to write into.
        if(permission==null){
            permission = new PermissionFlags();
            entityType.setEffectivePermission(permission);
        }
        holder.readCheckBox.setChecked(permission.canRead());
        holder.writeCheckBox.setChecked(permission.canWrite());
        holder.deleteCheckBox.setChecked(permission.canDelete());
        // The checks are set before the listeners are attached, so a new holder's first bind does
        // not echo its initial state back through onCheckedChanged.
        holder.attachCheckListeners();
    }

    /**
     * Returns the live map rather than a copy, so it carries every checkbox edit.
     */
    public HashMap<String, DocumentPermissionResponse.PermissionProfile> getProfiles() {
        return profiles;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public interface ProfileDeleteListener{
        public void onProfileDeleted(String key);
    }

    class UploadProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        CheckBox readCheckBox, writeCheckBox, deleteCheckBox;
        TextView profileNameText;
        ImageView deleteButton;

        public UploadProfileViewHolder(View itemView) {
            super(itemView);
            profileNameText = (TextView) itemView.findViewById(R.id.profileTv);
            readCheckBox = (CheckBox) itemView.findViewById(R.id.checkboxRead);
            writeCheckBox = (CheckBox) itemView.findViewById(R.id.checkboxWrite);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkboxDelete);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleteProfile);
            deleteButton.setOnClickListener(this);
        }

        public void attachCheckListeners(){
            deleteCheckBox.setOnCheckedChangeListener(this);
            readCheckBox.setOnCheckedChangeListener(this);
            writeCheckBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Looks up the flags by the holder's current position each time, so a row reused for
            // another profile writes to that profile. Checked maps to 1 and unchecked to 0;
            // ticking Write calls setWrite(1).
            final PermissionFlags flags = profiles.get(keys.get(getAdapterPosition())).getEffectivePermission();
            switch (compoundButton.getId()){
                case R.id.checkboxRead:
                    flags.setRead(b?1:0);
                    break;
                case R.id.checkboxDelete:
                    flags.setDelete(b?1:0);
                    break;
                case R.id.checkboxWrite:
                    flags.setWrite(b?1:0);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            // A row that is being removed, or is not yet laid out, has no position; returning here
            // avoids removing the wrong index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // keys.remove(position) returns the removed key, which goes to the listener.
            // notifyItemRemoved then shifts the later rows up by one.
            deleteListener.onProfileDeleted(keys.remove(position));
            UploadProfileAdapter.this.notifyItemRemoved(position);
        }
    }
}
