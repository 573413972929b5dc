package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for the maker's views library (not served by any registry): a ListView with a
 * pull-to-refresh header as row 0 and a load-more footer as its last row. A pull down at the top
 * grows the header by half the finger's travel; a release past the header's full height starts a
 * refresh, any shorter pull goes back at once. When load more is on, the footer coming into view
 * starts a load. The list uses its own OnScrollListener for that. Both are off until turned on.
 */
public class JKYRefreshListView extends ListView {
    private final MLXCRefreshHeader header;
    private final JKYRefreshFooter footer;
    private final int touchSlop;
    private PullableViewListener listener;
    private boolean pullRefresh;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    private boolean footerInView;
    private float startY;

    public JKYRefreshListView(Context context) {
        this(context, null);
    }

    public JKYRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new MLXCRefreshHeader(context);
        footer = new JKYRefreshFooter(context);
        footer.setShown(false);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                boolean inView = visibleCount > 0 && first + visibleCount >= totalCount;
                if (inView && !footerInView && pullLoad && !loading && listener != null) {
                    loading = true;
                    footer.setLoading(true);
                    listener.onLoadMore();
                }
                footerInView = inView;
            }
        });
    }

    public View getHeadView() {
        return header;
    }

    public JKYRefreshFooter getFooterView() {
        return footer;
    }

    public void setPullableViewListener(PullableViewListener listener) {
        this.listener = listener;
    }

    public void setPullToRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setShown(enable);
        // The footer counts as not yet seen: the next scroll or layout that shows it starts a load.
        footerInView = false;
    }

    public void onFinishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        header.setState(MLXCRefreshHeader.STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !pulling) {
                    header.setVisibleHeight(0);
                    header.setState(MLXCRefreshHeader.STATE_PULL);
                }
            }
        }, 500);
    }

    public void onFinishLoadMore() {
        loading = false;
        footer.setLoading(false);
    }

    // Pulls are handled here, before the rows and the list see the moves: once a pull starts, they
    // get a cancel and no more events of that gesture.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    header.setVisibleHeight((int) ((y - startY) / 2));
                    header.setState(header.getVisibleHeight() >= header.fullHeight
                            ? MLXCRefreshHeader.STATE_RELEASE : MLXCRefreshHeader.STATE_PULL);
                    return true;
                }
                if (getFirstVisiblePosition() != 0) {
                    startY = y;
                } else if (pullRefresh && !refreshing && y - startY > touchSlop) {
                    pulling = true;
                    startY = y;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        if (header.getVisibleHeight() < header.fullHeight) {
            header.setVisibleHeight(0);
            header.setState(MLXCRefreshHeader.STATE_PULL);
            return;
        }
        refreshing = true;
        header.setVisibleHeight(header.fullHeight);
        header.setState(MLXCRefreshHeader.STATE_REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
