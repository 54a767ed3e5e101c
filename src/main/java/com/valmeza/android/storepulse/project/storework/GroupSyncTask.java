/*
 * Propagates one group's selection state through the org tree on a background thread. syncGroup
 * copies the group's state to each child and recurses downward, then updates the group's parent.
 * Callers subclass it to react in onPostExecute, reading the group back with getGroup.
 */
package com.valmeza.android.storepulse.project.storework;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class GroupSyncTask extends ParamsTask<Void, Void, Void> {
    private OrgLevel group;

    public GroupSyncTask(OrgLevel group) {
        this.group = group;
    }

    public OrgLevel getGroup() {
        return group;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        syncGroup(group);
        return null;
    }

    private void syncGroup(OrgLevel parent) {

        // The child query runs only for groups flagged as having children.
        if (parent.hasChild()) {
            List<OrgLevel> children = DataFactory.getInstance().getOrgLevelDao().getChildren(parent.getProjectType(), parent.getDistributionId());
            if (!StorePulseUtils.isEmptyList(children)) {
                for (int i = 0; i < children.size(); i++) {
                    OrgLevel child = children.get(i);
                    // The parent's state is read again for each child. For example, a selected
                    // parent with children A and B selects both, and the recursion on A then
                    // selects A's own children.
                    if (SelectionManager.getInstance().isSelected(parent)) {
                        SelectionManager.getInstance().select(child);
                    } else {
                        SelectionManager.getInstance().deselect(child);
                    }

                    // Each recursive call also runs the parent step below for that child,
                    // re-checking its immediate parent.
                    syncGroup(child);
                }
            }
        }

        //Go for parent
        OrgLevel p = DataFactory.getInstance().getOrgLevelDao().getLevel(parent.getProjectType(), parent.getParentId());
        // Upward propagation goes one level only: p itself is not re-synced, so a grandparent is
        // not updated from here.
        if (p != null) {
            if (SelectionManager.getInstance().isSelected(parent)) {
                int selected = 0;
                List<OrgLevel> siblings = DataFactory.getInstance().getOrgLevelDao().getChildren(p.getProjectType(), p.getDistributionId());
                for (int i = 0; i < siblings.size(); i++) {
                    OrgLevel sibling = siblings.get(i);
                    if (SelectionManager.getInstance().isSelected(sibling)) {
                        selected++;
                    }
                }
                // The parent is selected only when every sibling is selected; for example, 3 of 3
                // selects p, while 2 of 3 leaves p as it was.
                if (siblings.size() == selected) {
                    SelectionManager.getInstance().select(p);
                }
            } else {
                // Deselecting any child always deselects the parent.
                SelectionManager.getInstance().deselect(p);
            }
        }
    }
}
