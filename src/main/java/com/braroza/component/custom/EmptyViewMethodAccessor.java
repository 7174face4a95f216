package com.braroza.component.custom;

import android.view.View;

/**
 * Bridge between a target {@link android.widget.AdapterView} and the
 * Pull-to-Refresh view wrapping it.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls upto AdapterView.setEmptyView(View)
     *
     * @param emptyView - Empty View to be used
     */
    public void setEmptyView(View emptyView);

    /**
     * Set the Empty View to be shown when the adapter is empty. This is the
     * equivalent of {@link android.widget.AdapterView#setEmptyView(android.view.View)}, but
     * calls through to the top-level internal View.
     *
     * @param newEmptyView - Empty View to be used
     */
    public void setEmptyViewInternal(View newEmptyView);

}
