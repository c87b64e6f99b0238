package com.fenlezo.android.tuan800.widget.pullrefreshview;

import android.view.View;

/**
 * Exposes a public empty-view setter alongside an internal variant of it.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the empty View.
     *
     * @param emptyView The empty View to set.
     */
    public void setEmptyView(View emptyView);

    /**
     * Internal variant of {@link #setEmptyView(android.view.View)}.
     *
     * @param emptyView The empty View to set.
     */
    public void setEmptyViewInternal(View emptyView);

}
