package org.videolan.vlc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.music.hero.DrawerControl;

/** The main screen's DrawerLayout: takes no swipe while its activity does not allow one (the splash). */
public class HackyDrawerLayout extends DrawerLayout {
    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getContext() instanceof DrawerControl && !((DrawerControl) getContext()).isDrawerSwipeAllowed()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
