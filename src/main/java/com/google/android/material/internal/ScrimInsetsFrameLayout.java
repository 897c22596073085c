/*
 * Paints a drawable over the strips of this frame that the system window insets cover, on top of
 * the children. The constructor reads the drawable from the insetForeground attribute and installs
 * an insets listener. The listener saves the inset sizes in insets, notifies the subclass through
 * onInsetsChanged, and turns drawing on only when there are insets and a drawable. draw then uses
 * the saved sizes to paint the strips. The attach and detach methods link the drawable's callback
 * to this view only while it is in a window.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

public abstract class ScrimInsetsFrameLayout extends FrameLayout {
    /**
     * The drawable painted into every strip. It is null when the style gives none, and then draw
     * paints nothing extra.
     */
    Drawable insetBackground;
    /**
     * Stays null until the first insets arrive, and draw skips the strips until then.
     */
    Rect insets;
    /**
     * Scratch rectangle reused for each strip's bounds, so draw allocates nothing per frame.
     */
    private Rect tempRect;
    /**
     * Both flags start true. Setting one to false gives that strip zero height instead of removing
     * it.
     */
    private boolean drawTopInsetForeground = true;
    private boolean drawBottomInsetForeground = true;

    /**
     * Runs inside the insets listener after insets is updated, so a subclass can read the new
     * sizes from the field.
     */
    protected abstract void onInsetsChanged(WindowInsetsCompat windowInsets);

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.tempRect = new Rect();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, R.style.Widget_Design_ScrimInsetsFrameLayout);
        this.insetBackground = typedArray.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        typedArray.recycle();
        // Drawing starts off, so draw is skipped until the listener sees both insets and a
        // drawable.
        setWillNotDraw(true);
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override // androidx.core.view.OnApplyWindowInsetsListener
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                if (ScrimInsetsFrameLayout.this.insets == null) {
                    ScrimInsetsFrameLayout.this.insets = new Rect();
                }
                ScrimInsetsFrameLayout.this.insets.set(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                ScrimInsetsFrameLayout.this.onInsetsChanged(windowInsets);
                // For example, insets present but no drawable gives willNotDraw true; insets and a
                // drawable give false.
                ScrimInsetsFrameLayout.this.setWillNotDraw(!windowInsets.hasSystemWindowInsets() || ScrimInsetsFrameLayout.this.insetBackground == null);
                // Asks for a redraw on the next animation frame so the strips match the new sizes.
                ViewCompat.postInvalidateOnAnimation(ScrimInsetsFrameLayout.this);
                // The returned value comes from windowInsets.consumeSystemWindowInsets() rather than
                // the received insets, so children see that result and not the original insets.
                return windowInsets.consumeSystemWindowInsets();
            }
        });
    }

    /** NavigationView turns the top or bottom strip off when it does not reach that edge. */
    public void setDrawTopInsetForeground(boolean drawTopInsetForeground) {
        this.drawTopInsetForeground = drawTopInsetForeground;
    }

    public void setDrawBottomInsetForeground(boolean drawBottomInsetForeground) {
        this.drawBottomInsetForeground = drawBottomInsetForeground;
    }

    @Override // android.view.View
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (this.insets != null && this.insetBackground != null) {
            int saveCount = canvas.save();
            // Shifting by the scroll offset keeps the strips on the view's visible edges when its
            // content is scrolled. restoreToCount undoes both the shift and the save.
            canvas.translate(getScrollX(), getScrollY());
            this.tempRect.set(0, 0, width, this.drawTopInsetForeground ? this.insets.top : 0);
            this.insetBackground.setBounds(this.tempRect);
            this.insetBackground.draw(canvas);
            // With height 1000 and insets.bottom 48, the strip spans y 952 to 1000. With the flag
            // false, top equals height and the strip is empty.
            this.tempRect.set(0, this.drawBottomInsetForeground ? height - this.insets.bottom : height, width, height);
            this.insetBackground.setBounds(this.tempRect);
            this.insetBackground.draw(canvas);
            // The side strips run only between the top and bottom insets, so the corners are not
            // painted twice. With top 24, bottom 48 and height 1000, the strip spans y 24 to 952.
            this.tempRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
            this.insetBackground.setBounds(this.tempRect);
            this.insetBackground.draw(canvas);
            this.tempRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
            this.insetBackground.setBounds(this.tempRect);
            this.insetBackground.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.insetBackground != null) {
            // While attached, invalidations from the drawable, such as animation frames, redraw
            // this view. The callback is cleared on detach so the drawable stops calling into a
            // detached view.
            this.insetBackground.setCallback(this);
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.insetBackground != null) {
            this.insetBackground.setCallback(null);
        }
    }
}
