/*
 * Listens to the DrawerLayout and drives a DrawerArrowDrawable. Slide offsets move the icon
 * between menu and arrow, and the opened and closed events set it to either end and swap the home
 * button's accessibility description through the activity's drawer toggle delegate.
 */
package com.music.hero;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

/** The home button's drawer arrow, following its DrawerLayout. */
public class DrawerToggle implements DrawerLayout.DrawerListener {
    public final ActionBarDrawerToggle.Delegate activityImpl;
    public final DrawerLayout drawerLayout;
    public final DrawerArrowDrawable slider;
    /**
     * When false, the descriptions are left alone; the icon still follows the drawer.
     */
    public boolean drawerIndicatorEnabled = true;
    public final int openDrawerContentDescRes;
    public final int closeDrawerContentDescRes;
    public boolean warnedForDisplayHomeAsUp = false;

    public DrawerToggle(AppCompatActivity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activityImpl = activity.getDrawerToggleDelegate();
        this.drawerLayout = drawerLayout;
        // A themed context, so the arrow takes the action bar's colours.
        this.slider = new DrawerArrowDrawable(activityImpl.getActionBarThemedContext());
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** 0 shows the menu icon, 1 the back arrow. */
    public void setPosition(float position) {
        // The mirror flag flips only at the two ends, so the arrow turns one way while opening and
        // the other way while closing.
        if (position == 1.0F) {
            slider.setVerticalMirror(true);
        }
        else if (position == 0.0F) {
            slider.setVerticalMirror(false);
        }
        slider.setProgress(position);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The offset is clamped to 0..1, e.g. 1.2 becomes 1 and -0.1 becomes 0.
        setPosition(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1.0F);
        if (drawerIndicatorEnabled) {
            // Once the drawer is open the button closes it, so it gets the close description.
            activityImpl.setActionBarDescription(closeDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0.0F);
        if (drawerIndicatorEnabled) {
            activityImpl.setActionBarDescription(openDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
