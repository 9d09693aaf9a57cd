/*
 * Holds two small helpers: a static permission check that returns ContextCompat's granted or
 * denied code, and one shared helper that sets the start-side shadow of a drawer.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.music.hero.music.player.mp3.free.R;

public class PermissionUtils {
    public static final DrawerShadowHelper drawerShadowHelper = new DrawerShadowHelper();

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static class DrawerShadowHelper {
        /** Sets the shadow of the activity's drawer (R.id.root_container); context is that activity. */
        public void applyShadow(Context context, int resId) {
            // The cast and the lookup need an Activity whose layout has root_container as a
            // DrawerLayout; any other context or layout throws here.
            DrawerLayout drawerLayout = ((Activity) context).findViewById(R.id.root_container);
            drawerLayout.setDrawerShadow(resId, GravityCompat.START);
        }
    }
}
