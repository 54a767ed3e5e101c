/*
 * EventBus message carrying one flag, posted as true by CategoryListFragment on tablets.
 */
package com.valmeza.android.storepulse.project.document.event;

public class VisibilityEvent
{
    public boolean visible;

    public VisibilityEvent(boolean visible)
    {
        this.visible = visible;
    }
}
