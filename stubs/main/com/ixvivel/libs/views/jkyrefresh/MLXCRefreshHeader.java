package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's views library (not served by any registry): the pull-to-refresh header
 * of JKYRefreshListView, a line of text of which the list shows the bottom part while it is pulled.
 */
public class MLXCRefreshHeader extends LinearLayout {
    static final int STATE_PULL = 0;
    static final int STATE_RELEASE = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    private final String[] tips = {"下拉刷新", "松开刷新", "正在刷新", "刷新完成"};
    private final TextView text;
    private int state;
    private int visibleHeight;
    final int fullHeight;

    public MLXCRefreshHeader(Context context) {
        this(context, null);
    }

    public MLXCRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullHeight = (int) (60 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, fullHeight));
        setState(STATE_PULL);
    }

    /** The texts shown on pull down, release to refresh, refreshing and done. */
    public void setRefreshTipsText(String pull, String release, String refreshing, String done) {
        tips[STATE_PULL] = pull;
        tips[STATE_RELEASE] = release;
        tips[STATE_REFRESHING] = refreshing;
        tips[STATE_DONE] = done;
        setState(state);
    }

    void setState(int state) {
        this.state = state;
        text.setText(tips[state]);
    }

    int getVisibleHeight() {
        return visibleHeight;
    }

    void setVisibleHeight(int height) {
        visibleHeight = Math.max(0, height);
        requestLayout();
    }

    // Only the bottom visibleHeight pixels show.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(visibleHeight, MeasureSpec.EXACTLY));
    }
}
