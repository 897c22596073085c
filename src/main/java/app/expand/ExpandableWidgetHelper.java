/*
 * Tracks an expandable widget's expanded flag and a component id hint, and saves both into a
 * Bundle and reads them back. When a restore finds the widget expanded, it notifies a parent
 * CoordinatorLayout so that dependent views can update. Any other kind of parent gets no notice.
 */
package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableWidgetHelper {

    private final View widget;

    private boolean expanded = false;

    private int expandedComponentIdHint = 0;

    public ExpandableWidgetHelper(ExpandableWidget widget) {
        // Assumes the widget is also a View; any other implementation throws ClassCastException
        // here.
        this.widget = (View) widget;
    }

    // Lets the enclosing CoordinatorLayout react to the widget's expanded state.
    private void dispatchExpandedStateChanged() {
        ViewParent parent = this.widget.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.widget);
        }
    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        // Missing keys fall back to collapsed and a hint of 0, so an empty Bundle restores the
        // default state.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        if (this.expanded) {
            dispatchExpandedStateChanged();
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }

    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }
}
