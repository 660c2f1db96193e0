package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The player sheet's behaviour: a bottom sheet whose dragging can be turned off, so it moves only
 * when the screen sets its state.
 */
public class YPYBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public YPYBottomSheetBehavior() {
        super();
    }

    public YPYBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While false, the sheet ignores touches and nested scrolls.
     */
    public void setAllowDragging(boolean allowDragging) {
        setDraggable(allowDragging);
    }
}
