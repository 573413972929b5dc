package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Stand-in for the maker's views library (not served by any registry): an EditText with a clear
 * control on the right, shown only while it has focus and text. A touch on the control empties the
 * text, and also the other EditText if one was set with setClearOtherEditText.
 */
public class ClearEditText extends EditText {
    private Drawable clear;
    private boolean clearOther;
    private EditText other;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        updateClear();
    }

    public void setClearOtherEditText(boolean clearOther, EditText other) {
        this.clearOther = clearOther;
        this.other = other;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            if (clearOther && other != null) {
                other.setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    // Called from the EditText constructor too, before clear is set.
    private void updateClear() {
        if (clear == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], show ? clear : null, d[3]);
    }
}
