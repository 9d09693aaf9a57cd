/*
 * Base for activities that answer whether an ad may be shown over them.
 */
package com.music.hero;

import android.app.Activity;

public abstract class AdAwareActivity extends Activity {
    public abstract boolean canShowAd();
}
