package com.music.hero;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

public class SpectrumAnimations {
    /** The running fade of the spectrum arrows, cancelled by AudioPlayerFragment.cancelSpectrumHide. */
    public static AnimatorSet fadeOutAnimator;

    /** Slides the main view aside to show the side menu behind it. */
    public static void openMenu(MainActivity activity, View menuView, View mainView) {
        activity.isMenuOpen = true;
        mainView.animate().translationX(getScreenWidth(activity) * 0.8f).setDuration(250L);
    }

    /** Slides the main view back and hides the side menu. */
    public static void closeMenu(MainActivity activity, final View menuView, View mainView) {
        activity.isMenuOpen = false;
        mainView.animate().translationX(0.0f).setDuration(250L).withEndAction(new Runnable() {
            @Override
            public void run() {
                menuView.setVisibility(View.GONE);
            }
        });
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
