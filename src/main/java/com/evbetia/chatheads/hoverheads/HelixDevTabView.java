/*
 * Draws a tab as a background drawable that fills the whole view, with an icon drawable inset 10dp
 * on every side on top of it. Both drawables are tinted through SRC_ATOP color filters. The icon's
 * bounds are always taken from the background's current bounds, so onSizeChanged sizes the
 * background first and then recomputes the icon. setIcon also recomputes the icon bounds and
 * reapplies any foreground tint.
 */
package com.evbetia.chatheads.hoverheads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class HelixDevTabView extends View {

    /**
     * Pixel insets of the icon inside the background; init sets all four to the same 10dp value.
     */
    private int mIconInsetTop;
    private int mIconInsetBottom;
    private int mIconInsetRight;
    private int mIconInsetLeft;

    private int mBackgroundColor;
    /**
     * Boxed so that null can mean "no tint"; setIcon reapplies the tint to a new icon only when
     * this is non-null.
     */
    private Integer mForegroundColor;

    private Drawable mCircleDrawable;
    private Drawable mIconDrawable;
    private String tabName;
    private boolean isActive=true;

    String TAG = "HDNL(TabView)";

    public HelixDevTabView(Context context, Drawable background, Drawable icon, String tabName) {
        super(context);

        mCircleDrawable = background;
        mIconDrawable = icon;
        this.tabName = tabName;

        init();
    }


    /**
     * Runs the view's click handling as if it were tapped; on Android 6 (API 23) and later it also
     * runs the context-click path.
     */
    public void setActive(){
        performClick();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            performContextClick();
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        return super.onTouchEvent(e);
    }

    private void init() {

        // Converts 10dp to pixels with the display density, e.g. density 3.0 gives 30px; the cast
        // truncates any fraction.
        int insetsPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getContext().getResources().getDisplayMetrics());
        mIconInsetTop = mIconInsetBottom = mIconInsetRight = mIconInsetLeft = insetsPx;
        isActive = true;

        Log.d(TAG, "init(), insetsPx = "+insetsPx);
    }



    public void setTabBackgroundColor(int color) {
        mBackgroundColor = color;
        // SRC_ATOP paints the color only where the drawable is already opaque, so the background
        // keeps its shape.
        mCircleDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void setTabForegroundColor(Integer color) {
        mForegroundColor = color;
        if (mForegroundColor != null) {
            mIconDrawable.setColorFilter(mForegroundColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            // A null filter removes the tint, so the icon shows its own colors again.
            mIconDrawable.setColorFilter(null);
        }
    }

    public void setIcon(Drawable icon) {
        mIconDrawable = icon;

        // A new drawable does not carry the old filter, so the stored tint is applied again here.
        if (mForegroundColor != null && mIconDrawable != null) {
            mIconDrawable.setColorFilter(mForegroundColor, PorterDuff.Mode.SRC_ATOP);
        }

        updateIconBounds();
        invalidate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The background must be sized before updateIconBounds, which reads these bounds.
        mCircleDrawable.setBounds(0, 0, w, h);

        updateIconBounds();

        invalidate();
    }


    private void updateIconBounds() {
        if (mIconDrawable != null) {
            // Works on a copy so the background's bounds stay unchanged; a 100x100 view with 20px
            // insets gives icon bounds (20,20,80,80).
            Rect iconBounds = new Rect(mCircleDrawable.getBounds());
            iconBounds.set(
                    iconBounds.left + mIconInsetLeft,
                    iconBounds.top + mIconInsetTop,
                    iconBounds.right - mIconInsetRight,
                    iconBounds.bottom - mIconInsetBottom);

            mIconDrawable.setBounds(iconBounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn first so the icon paints over it.
        mCircleDrawable.draw(canvas);

        if (mIconDrawable != null) {
            mIconDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
