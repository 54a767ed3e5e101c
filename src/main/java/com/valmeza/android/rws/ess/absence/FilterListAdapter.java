/*
 * Expandable list adapter for absence filter groups that shows a check icon beside each selected
 * child and keeps the selection in the Absence filter preferences under the key filtered. The
 * stored value is a List.toString string; loadSavedFilter turns it into a plain comma-separated
 * normalizedFilter, which getChildView splits to decide each icon. Tapping a row toggles that
 * value in the list, commits it and re-reads it at once. The apply button writes pendingSelection,
 * sets the filter flag and finishes the host activity.
 */
package com.valmeza.android.rws.ess.absence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FilterListAdapter extends BaseExpandableListAdapter {

    Button applyButton,resetButton;

    public FilterListAdapter(Context context, List<String> groupNames, HashMap<String, List<String>> childrenByGroup, Button apply, Button reset) {
        this.context = context;
        this.groups = groupNames;
        this.childrenMap = childrenByGroup;
        applyButton=apply;
        resetButton=reset;
        pendingSelection = new ArrayList<>();
        checkStates = new HashMap<>();
        // This is the same preferences file that the filter activity clears and rewrites on reset.
        prefs = this.context.getSharedPreferences("Absence filter", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
                // Must run after prefs is set, since it reads the stored filter at once.
                loadSavedFilter();
    }

    String savedFilter;

    public void loadSavedFilter() {

        // A missing key yields an empty filter; the three replaces turn [Sales, Approved] into
        // Sales,Approved.
        if (prefs.contains("filtered")) {
            savedFilter=prefs.getString("filtered",null);
        }
        else savedFilter = "";

        normalizedFilter=savedFilter.replace("[","");
        normalizedFilter=normalizedFilter.replace("]","");
        normalizedFilter=normalizedFilter.replace(", ",",");

    }

    List<String> pendingSelection;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String normalizedFilter;
    List<String> selectedItems;
    

    private HashMap<Integer, boolean[]> checkStates;

    public Object getChild(int groupPosition, int childPosition) {
        // Children are found by group name, so every entry in groups needs a key in childrenMap.
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);


        }

        final TextView itemText = (TextView) convertView.findViewById(R.id.department_item);;

        RelativeLayout modelLayout=(RelativeLayout)convertView.findViewById(R.id.model_layout);
        
        final ImageView checkIcon=(ImageView)convertView.findViewById(R.id.department_item_iv);

        itemText.setText(childText);

        // With an empty filter this block is skipped and pendingSelection keeps its previous
        // value; otherwise the stored filter is split again for every bind, and pendingSelection
        // is replaced by that list.
        if(!normalizedFilter.equalsIgnoreCase("")){
            // A value that itself contains a comma splits into pieces and never matches a row.
            selectedItems=new ArrayList<>(Arrays.asList(normalizedFilter.split(",")));
            if (selectedItems.contains(itemText.getText().toString().trim())) {
                checkIcon.setVisibility(View.VISIBLE);

                if (!selectedItems.contains(getChild(groupPosition, childPosition))) {
                    selectedItems.add((String)getChild(groupPosition, childPosition));
                }
            } else {
                checkIcon.setVisibility(View.GONE);
                if (selectedItems.contains(getChild(groupPosition, childPosition))) {
                    selectedItems.remove(getChild(groupPosition, childPosition));
                }
            }
            pendingSelection=selectedItems;
        }
        modelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // toggle selection and save to prefs;
                selectedItems=new ArrayList<>(Arrays.asList(normalizedFilter.split(",")));

                // Both branches do the same toggle: flip the icon, add the value when absent or
                // remove it when present, then commit and reload so later binds see it. With A,B
                // stored, a tap on B stores [A], which reloads as A. From an empty filter, split
                // yields one empty string, so a tap on X stores [, X] and reloads as ,X.
                if(selectedItems.contains(itemText.getText().toString().trim())){

                    if(checkIcon.getVisibility()==View.VISIBLE){
                        checkIcon.setVisibility(View.GONE);
                    }else {
                        checkIcon.setVisibility(View.VISIBLE);
                    }

                    if(!selectedItems.contains(getChild(groupPosition, childPosition))){
                        selectedItems.add((String)getChild(groupPosition, childPosition));
                    }else {
                        selectedItems.remove(getChild(groupPosition, childPosition));
                    }
                    prefsEditor.putString("filtered",selectedItems.toString());
                    prefsEditor.commit();
                    loadSavedFilter();
                    pendingSelection=selectedItems;

                }else {
                    if(checkIcon.getVisibility()==View.VISIBLE){
                        checkIcon.setVisibility(View.GONE);
                    }else {
                        checkIcon.setVisibility(View.VISIBLE);
                    }

                    if(selectedItems.contains(getChild(groupPosition, childPosition))){
                        selectedItems.remove(getChild(groupPosition, childPosition));
                    }else {
                        selectedItems.add((String)getChild(groupPosition, childPosition));
                    }
                    prefsEditor.putString("filtered",selectedItems.toString());
                    prefsEditor.commit();
                    loadSavedFilter();
                    pendingSelection=selectedItems;
                }


            }
        });

        // Every child bind installs a fresh listener on the shared button, so the listener of the
        // last bound row is the one that runs; each reads the adapter's current pendingSelection.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the pending list in the same bracketed form and raises the filter flag;
                // the context must be an Activity, since it is cast to finish the screen.
                prefsEditor.putString("filtered",pendingSelection.toString());
                prefsEditor.putBoolean("filter",true);
                prefsEditor.commit();
                ((Activity)context).finish();

            }
        });

        return convertView;
    }


    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(groupName);
        return convertView;
    }

    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as unstable.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private List<String> groups;

    private HashMap<String, List<String>> childrenMap;

    private Context context;

}
