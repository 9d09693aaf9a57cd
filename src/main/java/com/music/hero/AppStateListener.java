package com.music.hero;

/** Told by BaseApplication as the app as a whole comes and goes. */
public interface AppStateListener {
    void onAppCreate();

    void onAppStart();

    void onAppResume();

    void onAppPause();

    void onAppStop();

    void onAppDestroy();
}
