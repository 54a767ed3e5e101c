/*
 * Fixed menu entries for the notes editor, each pairing a drawable, a label and an integer type
 * code. The private constructor means instances come only from the two static builders, which
 * return fresh lists that NotesActionAdapter shows and hands back on tap.
 */
package com.valmeza.android.storepulse.project.notes;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class NotesAction {
    private int iconResId;
    private String title;
    public int type = -1;

    private NotesAction(int iconResId, String title, int type) {
        this.iconResId = iconResId;
        this.title = title;
        this.type = type;
    }

    int getIconResId() {
        return iconResId;
    }

    String getTitle() {
        return title;
    }

    public static ArrayList<NotesAction> buildLineItems(){
        ArrayList<NotesAction> lineActions = new ArrayList<>(0);
        // Type codes 222, 333 and 444 let a listener tell the actions apart.
        lineActions.add(new NotesAction(R.drawable.tab_approve, "Horizontal Line", 222));
        return lineActions;

    }


    public static ArrayList<NotesAction> buildBulletItems(){
        ArrayList<NotesAction> items = new ArrayList<>(0);
        items.add(new NotesAction(R.drawable.tab_form, "Number Bullet", 333));
        items.add(new NotesAction(R.drawable.tab_store_walk, "Symbol Bullet", 444));
        return items;

    }

}
