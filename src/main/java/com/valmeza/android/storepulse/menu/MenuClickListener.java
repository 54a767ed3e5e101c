/*
 * Dispatches popup menu clicks to actions registered by item id. The Builder collects id-to-action
 * pairs, and build() hands its map to the listener, which runs the matching action and reports
 * whether the id was registered.
 */
package com.valmeza.android.storepulse.menu;

import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.MenuItem;

public class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

    private static final MenuAction noOpAction = new NoOpMenuAction();

    private final SparseArray<MenuAction> actions;

    private MenuClickListener(Builder b) {
        // The builder's array is shared, not copied, so puts on the builder after build() change
        // this listener.
        this.actions = b.actions;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        actions.get(id, noOpAction).run();
        // Unregistered ids run the shared no-op and return false; e.g. id 5 with no entry runs
        // nothing and returns false.
        return actions.indexOfKey(id) >= 0;
    }

    public static final class Builder {

        private final SparseArray<MenuAction> actions = new SparseArray<>();

        public Builder() {
        }

        public Builder put(int id, MenuAction action) {
            // A null action is stored as the no-op, so the id still counts as handled.
            actions.put(id, action == null ? noOpAction : action);
            return this;
        }

        public Builder putAll(Builder b) {
            return mergeFrom(b.actions);
        }


        /**
         * Entries from items overwrite any action already stored under the same id.
         */
        private Builder mergeFrom(SparseArray<MenuAction> items) {
            for (int i = 0; i < items.size(); i++) {
                this.actions.put(items.keyAt(i), items.valueAt(i));
            }
            return this;
        }

        public MenuClickListener build() {
            return new MenuClickListener(this);
        }
    }
}
