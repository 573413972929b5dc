package com.ixvivel.libs.views.jkyrefresh;

/**
 * Stand-in for the maker's views library (not served by any registry): what JKYRefreshListView
 * calls on a pull to refresh and on reaching its footer.
 */
public interface PullableViewListener {

    void onRefresh();

    void onLoadMore();
}
