package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that remembers the last visibility set from outside, separately from visibility
 * changes applied internally.
 */
public abstract class VisibilityAwareImageButton extends ImageButton {
    private int userSetVisibility;

    /**
     * Passing z=false changes the visibility without recording it, so getUserSetVisibility still
     * returns the value the caller last chose.
     */
    public final void internalSetVisibility(int i, boolean z) {
        super.setVisibility(i);
        if (z) {
            this.userSetVisibility = i;
        }
    }

    public VisibilityAwareImageButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.userSetVisibility = getVisibility();
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    @Override // android.view.View
    public void setVisibility(int i) {
        internalSetVisibility(i, true);
    }
}
