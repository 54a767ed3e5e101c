/*
 * Binds the choice rows of the document form: permission, type, icon, language and file. The
 * constructor looks up only the views for its own view type, so the other fields stay null and
 * bind() must dispatch on the same viewType. Each bind method fills text from the current item and
 * attaches this holder as click listener. onClick then reports the row's viewType to the listener,
 * either as a request to open a selector or, for the type radios, with a chosen value.
 */
package com.valmeza.android.storepulse.project.document.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.io.File;

public class SelectionViewHolder extends ItemViewHolder implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton fileRadio;
    private RadioButton folderRadio;

    private View imageLayout;
    private ImageView iconView;
    private View selectionLayout;
    private TextView selectionText;
    private View arrowView;
    private View fileSelectionLayout;
    private TextView fileSelectionText;
    private Button fileSelectButton;
    private View navigationLayout;

    // view types: 112 permission, 113 type, 114 icon, 115 language, 118 file
    public SelectionViewHolder(View itemView,int type) {
        super(itemView);
        viewType =type;
        // Types 112 and 115 share the selection views; a type outside these branches leaves every
        // holder-specific view null.
        if(type == 113) {
            radioGroup = itemView.findViewById(R.id.radioButtonLayout);
            fileRadio = itemView.findViewById(R.id.radioFile);
            folderRadio = itemView.findViewById(R.id.radioFolder);

        }else if(type == 114){
            imageLayout = itemView.findViewById(R.id.imageLayout);
            iconView = itemView.findViewById(R.id.iconView);

        } else if(type  == 115 || type == 112 ){
            selectionLayout = itemView.findViewById(R.id.selectionLayout);
            selectionText = itemView.findViewById(R.id.selectionTv);
            arrowView = itemView.findViewById(R.id.arrowView);
        } else if(type == 118){
            fileSelectionLayout = itemView.findViewById(R.id.fileSelectionLayout);
            navigationLayout = itemView.findViewById(R.id.navigationLayout);
            fileSelectionText = itemView.findViewById(R.id.fileSelectionTv);
            fileSelectButton = itemView.findViewById(R.id.fileSelectbtn);
        }
    }

    @Override
    public void bind() {
        // A viewType with no case binds nothing, leaving only the views set by the base
        // constructor.
        switch (viewType){
            case 112:
                bindPermission();
                break;
            case 115:
                bindLanguage();
                break;
            case 113:
                bindType();
                break;
            case 114:
                bindIcon();
                break;
            case 118:
                bindFile();
                break;
        }
    }

    private void bindLanguage() {
        selectionLayout.setVisibility(View.VISIBLE);
        ViewUtils.setTextFromResource(sectionText, R.string.LANGUAGE);
        // An empty language value shows the prompt instead.
        if(!StorePulseUtils.isEmptyString(getItem().getLanguage().getValue())) {
            selectionText.setText(getItem().getLanguage().getValue());
        }else{
            selectionText.setText("Please Select Language");
        }
        // Submitted or edit-mode items can't change language: the arrow is hidden and the click
        // listener is cleared here.
        if(getItem().isSubmitted() || getItem().isEditMode() ) {
            arrowView.setVisibility(View.GONE);
            selectionLayout.setOnClickListener(null);
        }else{
            arrowView.setVisibility(View.VISIBLE);
            selectionLayout.setOnClickListener(this);
        }
    }

    private void bindPermission() {
        selectionLayout.setVisibility(View.VISIBLE);
        sectionText.setText("Document Permission");
        // With 3 permissions the row reads "Permission 3 Selected", and an empty list shows the
        // prompt; the click listener is attached whatever the item's state.
        if(StorePulseUtils.isEmptyList(getItem().getPermissions())){
            selectionText.setText("Please Select Permission");
        }else
            selectionText.setText(String.format("Permission %d Selected", getItem().getPermissions().size()));
        selectionLayout.setOnClickListener(this);
    }

    private void bindIcon() {
        sectionText.setText("Icon");
        imageLayout.setVisibility(View.VISIBLE);

        // Without an icon path the attach drawable is shown. Otherwise Glide loads the server base
        // joined to the path with a slash, so base "srv" and path "img/a.png" load
        // "srv/img/a.png", with the same drawable shown while loading and on error.
        if(StorePulseUtils.isEmptyString(getItem().getIconPath()))
            iconView.setImageResource(R.drawable.ic_attach_file);
        else
            Glide.with(context)
                    .load(String.format("%s/%s", StorePulseUtils.getDocServerUrl(context), getItem().getIconPath()))
                    .placeholder(R.drawable.ic_attach_file)
                    .error(R.drawable.ic_attach_file)
                    .into(iconView);


        imageLayout.setOnClickListener(this);
    }

    private void bindFile(){
        fileSelectionLayout.setVisibility(View.VISIBLE);
        navigationLayout.setVisibility(View.VISIBLE);
        // Only the last name segment is shown, so a path of "/docs/x/report.pdf" displays
        // "report.pdf".
        if(StorePulseUtils.isEmptyString(getItem().getFilePath()))
            fileSelectionText.setText("Please Select File");
        else{
            File file = new File(getItem().getFilePath());
            fileSelectionText.setText(file.getName());
        }
        fileSelectButton.setOnClickListener(this);
    }

    private void bindType(){
        ViewUtils.setTextFromResource(sectionText, R.string.TYPE);
        radioGroup.setVisibility(View.VISIBLE);
        // Submitted or edit-mode items get both radios disabled, and listeners are attached only
        // when the item can be changed.
        if(getItem().isSubmitted() || getItem().isEditMode() ) {
            fileRadio.setEnabled(false);
            folderRadio.setEnabled(false);
        }else{
            fileRadio.setEnabled(true);
            folderRadio.setEnabled(true);
            fileRadio.setOnClickListener(this);
            folderRadio.setOnClickListener(this);
        }
        // The comparison ignores case and treats any other value, including null, as the folder
        // option, so "f" also checks the file radio.
        if("F".equalsIgnoreCase(getItem().getType()))
            fileRadio.setChecked(true);
        else
            folderRadio.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Icon, selection and file-button clicks ask the listener to open a selector for this row.
        // The radios instead send the chosen type, "F" for file and "D" for folder, which bindType
        // reads back.
        switch (v.getId()){
            case R.id.imageLayout:
                listener.onItemSelected(viewType);
                break;
            case R.id.selectionLayout:
                listener.onItemSelected(viewType);
                break;
            case R.id.radioFile:
                listener.onItemAction(viewType,"F");
                break;
            case R.id.radioFolder:
                listener.onItemAction(viewType,"D");
                break;
            case R.id.fileSelectbtn:
                listener.onItemSelected(viewType);
                break;
        }
    }
}
