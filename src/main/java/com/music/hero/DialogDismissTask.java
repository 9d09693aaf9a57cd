package com.music.hero;

/** Closes the loading dialog that follows an ad, then reports the show's result. */
public class DialogDismissTask implements Runnable {
    public final AppOpenShowOptions options;
    public final AppOpenShowListener listener;
    public final boolean loaded;

    public DialogDismissTask(AppOpenShowListener showListener, AppOpenShowOptions options, AppOpenShowListener listener,
            boolean loaded) {
        this.options = options;
        this.listener = listener;
        this.loaded = loaded;
    }

    @Override
    public void run() {
        options.loadingDialog.dismiss();
        if (listener != null) {
            listener.onShowResult(loaded);
        }
    }
}
