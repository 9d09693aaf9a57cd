package com.music.hero;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the fade of the spectrum arrows: once faded out they no longer take clicks, until
 * AudioPlayerFragment.cancelSpectrumHide enables them again.
 */
public class SpectrumAnimatorListener extends AnimatorListenerAdapter {
    public View leftView;
    public View rightView;

    public SpectrumAnimatorListener(View leftView, View rightView) {
        this.leftView = leftView;
        this.rightView = rightView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        leftView.setEnabled(false);
        rightView.setEnabled(false);
    }
}
