package com.braroza.component;

import android.view.View;

/**
 * Told by MyScrollLayout when another page becomes the current one.
 */
public interface OnViewChangeListener {
    /**
     * @param isShort whether the page's image is already shown
     * @param view    the page now current
     * @param Sel     its index
     */
    public void OnViewChange(boolean isShort, View view, int Sel);
}
