/*
 * Builds a mailto intent to the address in resources, with the app name in the subject and the
 * Android release and device model in the body, and starts it.
 */
package com.music.hero;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.music.hero.music.player.mp3.free.R;

/** Opens an email to the feedback address, the subject naming the app. */
public final class FeedbackHelper {
    public static void sendFeedback(Activity activity, String appName) {
        // ACTION_SENDTO with a mailto uri lets only email apps handle the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + activity.getString(R.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\nAndroid " + Build.VERSION.RELEASE + ", " + Build.MODEL);
        // With no email app installed the request is dropped, and the user is not told.
        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ignored) {
        }
    }
}
