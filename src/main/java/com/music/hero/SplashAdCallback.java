package com.music.hero;

import android.view.View;

import com.music.hero.music.player.mp3.free.R;

/** Ends the splash once the open ad is done, whether it showed or not. */
public class SplashAdCallback implements AppOpenShowListener {
    public final MainActivity.SplashTask task;

    public SplashAdCallback(MainActivity.SplashTask task) {
        this.task = task;
    }

    @Override
    public void onShowResult(boolean loaded) {
        MainActivity activity = task.getActivity();
        activity.findViewById(R.id.layoutSplash).setVisibility(View.GONE);
        activity.findViewById(R.id.lyStatusSpace).setVisibility(View.VISIBLE);
        MainActivity.splash_in_progress = false;
    }
}
