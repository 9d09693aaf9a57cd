/* Stand-in for Google Mobile Ads' AdActivity: the screen an ad would show in. */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
