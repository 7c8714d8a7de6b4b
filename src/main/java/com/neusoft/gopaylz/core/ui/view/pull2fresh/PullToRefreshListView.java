/*
 * Supplies a ListView as the pull target, reports it ready when its first row sits at the top, and
 * forwards the adapter and empty view to it.
 */
package com.neusoft.gopaylz.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down from its first row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        // Gives the list the framework's standard list id.
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // Ready when the list is not visible or has no children. Otherwise position 0 must be the
        // first visible row, with its top not scrolled above the top padding.
        return list.getVisibility() != VISIBLE || first == null
                || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
