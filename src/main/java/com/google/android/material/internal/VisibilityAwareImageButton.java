/*
 * Image button that keeps the visibility last set through setVisibility apart from changes made
 * through internalSetVisibility with fromUser false. Callers can hide or show it temporarily and
 * later read getUserSetVisibility to learn the state it should return to.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class VisibilityAwareImageButton extends ImageButton {
    private int userSetVisibility;

    /**
     * Passing fromUser=false changes the visibility without recording it, so getUserSetVisibility
     * still returns the value the caller last chose.
     */
    public final void internalSetVisibility(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            this.userSetVisibility = visibility;
        }
    }

    public VisibilityAwareImageButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Seeds the recorded value from the inflated visibility, so it is defined before any
        // setter runs.
        this.userSetVisibility = getVisibility();
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        internalSetVisibility(visibility, true);
    }
}
