package com.braroza.component.custom;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Contract for a view that wraps another view of type T and adds a pull-to-refresh gesture.
 * getRefreshableView returns the wrapped T, and the pull and refresh listeners are typed on the
 * same T, so a listener built for one view type cannot be attached to a wrapper of another.
 * getMode is the mode the view is set to use, while getCurrentMode is the side the user actually
 * started pulling from. Each label and drawable setter has two forms: one that takes a Mode to
 * choose which loading layouts get the value, and one that does not. setOnRefreshListener is
 * overloaded for OnRefreshListener and OnRefreshListener2, so a bare null argument does not
 * compile and needs a cast to pick one. setRefreshing() is the no-argument form of
 * setRefreshing(boolean doScroll), where doScroll says whether the view scrolls to show its
 * refreshing view. onRefreshComplete marks the current refresh as done. The scrolling, overscroll,
 * touch-filter and show-while-refreshing flags each come as a getter and setter pair.
 */
public interface IPullToRefresh<T extends View> {

    /**
     * Gets whether an Overscroll should be performed when pulling to refresh.
     *
     * @return - true if an Overscroll should be performed when pulling to
     * refresh
     * @see #setPullToRefreshOverScrollEnabled(boolean)
     */
    public boolean isPullToRefreshOverScrollEnabled();

    /**
     * Returns whether the Touch Events are filtered to remove duplicate events.
     * See {@link #setFilterTouchEvents(boolean)} for more information.
     *
     * @return - true if the Touch Events are filtered
     */
    public boolean getFilterTouchEvents();

    /**
     * Get the Wrapped Refreshable View.
     *
     * @return The View which is currently wrapped
     */
    public T getRefreshableView();

    /**
     * Returns whether the scrolling of the Refreshable View is disabled when
     * refreshing. See {@link #setDisableScrollingWhileRefreshing(boolean)}
     * for more information.
     *
     * @return true if scrolling is disabled while refreshing
     */
    public boolean isDisableScrollingWhileRefreshing();


    /**
     * Returns whether the Refreshable View can be pulled to Refresh or not.
     *
     * @return true if the gesture is enabled to pull to Refresh
     */
    public boolean isPullToRefreshEnabled();


    /**
     * Returns whether the the Refreshable View is current refreshing or not.
     *
     * @return true if the Refreshable View is currently refreshing
     */
    public boolean isRefreshing();

    /**
     * Returns the current state of this View.
     *
     * @return the current State
     */
    public PullToRefreshBase.State getState();


    /**
     * Set whether Pull-to-Refresh should be used when the Refreshable View has
     * been pulled all the way down.
     *
     * @param enabled - true if should be enabled
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled);


    /**
     * Whether Touch Events should be filtered to remove duplicates.
     *
     * @param filterEvents - true to enable the filtering
     */
    public void setFilterTouchEvents(boolean filterEvents);

    /**
     * Set the drawable used in the loading layout for the given mode.
     *
     * @param drawable - Drawable to display
     * @param mode     - Controls which Loading Layouts should have Drawable applied to
     *                 them.
     */
    public void setLoadingDrawable(Drawable drawable, PullToRefreshBase.Mode mode);

    /**
     * Set the text to be displayed when the view being pulled.
     *
     * @param pullLabel - CharSequence to display
     * @param mode      - Controls which Loading Layouts should have Pull Label set.
     */
    public void setPullLabel(CharSequence pullLabel, PullToRefreshBase.Mode mode);

    /**
     * Set the text to be displayed when the view being refreshed.
     *
     * @param refreshingLabel - CharSequence to display
     * @param mode            - Controls which Loading Layouts should have Refreshing
     *                        Label set.
     */
    public void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshBase.Mode mode);

    /**
     * Set the text to be displayed when the view is ready to be refreshed due
     * to Pull.
     *
     * @param releaseLabel - CharSequence to display
     * @param mode         - Controls which Loading Layouts should have Release Label
     *                     set.
     */
    public void setReleaseLabel(CharSequence releaseLabel, PullToRefreshBase.Mode mode);

    /**
     * Set the drawable used in the loading layout.
     *
     * @param drawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * Set the scroll animation interpolator to use when scrolling the View
     *
     * @param interpolator - Interpolator to use
     */
    public void setScrollAnimationInterpolator(Interpolator interpolator);

    /**
     * Set the text to be displayed when the view being pulled.
     *
     * @param pullLabel - CharSequence to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to be displayed when the view being refreshed.
     *
     * @param refreshingLabel - CharSequence to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to be displayed when the view is ready to be refreshed due
     * to Pull.
     *
     * @param releaseLabel - CharSequence to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Returns the Mode that this View is currently in
     *
     * @return Mode that the view is currently in
     */
    public PullToRefreshBase.Mode getCurrentMode();

    /**
     * Set the text to be displayed as the last updated value.
     *
     * @param label - CharSequence to display
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set the pull event listener for this View
     *
     * @param listener - Listener to be used when an event occurs from this View.
     */
    public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> listener);

    /**
     * Sets the Mode of Pull-to-Refresh that this view will use.
     *
     * @param mode - Mode to set this view to
     */
    public void setMode(PullToRefreshBase.Mode mode);

    /**
     * Returns the Mode that this View is currently set to use. To determine
     * which side/direction the user has initiated the pull, use
     * {@link #getCurrentMode()
     * currentMode}.
     *
     * @return Mode that the view is currently set to use.
     */
    public PullToRefreshBase.Mode getMode();

    /**
     * Set OnRefreshListener for the Pull-to-Refresh View
     *
     * @param listener - Listener to be used when the Pull-to-Refresh View is
     *                 refreshed.
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> listener);

    /**
     * Set OnRefreshListener2 for the Pull-to-Refresh View
     *
     * @param listener - Listener to be used when the Pull-to-Refresh View is
     *                 refreshed.
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> listener);

    /**
     * A mutator to enable/disable whether the scrolling of the Refreshable View
     * should be disabled while the Pull-to-Refresh View is refreshing.
     *
     * @param disableScrollingWhileRefreshing - true if you want to disable scrolling while
     *                                        refreshing
     */
    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

    /**
     * Returns whether the view is shown while refreshing.
     *
     * @return true if the view is shown while refreshing
     */
    public boolean getShowViewWhileRefreshing();

    /**
     * Sets whether the view should be shown while refreshing.
     *
     * @param show - true to enable, false to disable.
     */
    public void setShowViewWhileRefreshing(boolean show);

    /**
     * Mark the current Refresh as complete.
     */
    public void onRefreshComplete();

    /**
     * Sets the Refreshing state manually
     */
    public void setRefreshing();

    /**
     * Sets the Refreshing state manually.
     *
     * @param doScroll - true if you want the View to scroll to show it's Refreshing
     *                 View.
     */
    public void setRefreshing(boolean doScroll);
}
