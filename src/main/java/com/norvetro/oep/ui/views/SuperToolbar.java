/*
 * A Toolbar that adds setItemColor, which paints the title, subtitle and navigation and overflow
 * icons in one colour. The three constructors pass straight to Toolbar so it can be built in code
 * or from XML.
 */
package com.norvetro.oep.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * A toolbar whose title, subtitle and icons take one colour.
 */
public class SuperToolbar extends Toolbar {

    public SuperToolbar(Context context) {
        super(context);
    }

    public SuperToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * color is an ARGB int. SRC_ATOP paints the colour over the icon's opaque pixels only, so the
     * icon keeps its shape. An icon that is not set yet is skipped, so this should be called after
     * the icons are in place.
     */
    public void setItemColor(int color) {
        setTitleTextColor(color);
        setSubtitleTextColor(color);

        Drawable navigationIcon = getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflowIcon = getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
