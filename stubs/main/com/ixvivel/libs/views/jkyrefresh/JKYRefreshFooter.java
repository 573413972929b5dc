package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's views library (not served by any registry): the load-more footer of
 * JKYRefreshListView, a progress image (shown while loading) and a text. When hidden its content
 * is gone, so it takes no height.
 */
public class JKYRefreshFooter extends LinearLayout {
    private final LinearLayout content;
    private final ImageView progress;
    private final TextView text;

    public JKYRefreshFooter(Context context) {
        this(context, null);
    }

    public JKYRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        progress = new ImageView(context);
        text = new TextView(context);
        text.setPadding(pad / 2, 0, 0, 0);
        content.addView(progress, new LayoutParams(2 * pad, 2 * pad));
        content.addView(text);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLoading(false);
    }

    public ImageView getProgressCircleView() {
        return progress;
    }

    void setShown(boolean shown) {
        content.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        text.setText(loading ? "正在加载" : "加载更多");
    }
}
