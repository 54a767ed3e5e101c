/*
 * Shows a toolbar screen titled Inbox with a fixed subtitle and two menu entries. The toolbar
 * navigation click is routed to this fragment and goes back through the host. Both menu entries
 * share one action that only shows a toast.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.navigation.InflatedScreenBuilder;
import com.valmeza.android.storepulse.navigation.ToolbarBuilder;
import com.valmeza.android.storepulse.navigation.ToolbarFragment;
import com.valmeza.android.storepulse.menu.MenuAction;
import com.valmeza.android.storepulse.menu.MenuClickListener;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class InboxFragment extends ToolbarFragment implements View.OnClickListener {

    public InboxFragment() {
    }

    @Override
    protected View.OnClickListener getNavigationClickListener() {
        return this;
    }

    @Override
    protected ToolbarBuilder createBuilder() {
        InflatedScreenBuilder sb = InflatedScreenBuilder.forLayout(R.layout.fragment_storework_inbox)
                .withTitleBar();
        sb.setTitle("Inbox");
        sb.setSubtitle("Last update 2 min ago");
        sb.setNavigationIconType(1);
        // Each menu id gets its own listener instance, but both instances show the same toast.
        return sb.addMenu(R.menu.menu_storework_inbox, new MenuClickListener.Builder()
                .put(R.id.add, new InboxActionListener())
                .put(R.id.filter, new InboxActionListener())
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        host.onBackPressed();
    }

    /**
     * The class is an inner, non-static class so that run() can call the enclosing fragment's
     * getContext().
     */
    public class InboxActionListener implements MenuAction {
        @Override
        public void run() {
            StorePulseUtils.showToast(getContext(), "InboxAction");
        }
    }

}
