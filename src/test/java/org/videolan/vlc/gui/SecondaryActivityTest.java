/*
 * Opens each secondary screen the way a user would. MainActivityTest's helper taps a drawer entry,
 * and the intent it records is started with Robolectric while the main screen is paused and
 * stopped; back() then brings the main screen to the front again. The tests check what each screen
 * changes: an equalizer band level, the main background with its analytics log line, and the count
 * shown after a rescan.
 */
package org.videolan.vlc.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.hero.MainActivityTest;
import com.music.hero.music.player.mp3.free.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecondaryActivityTest {
    /**
     * One helper instance carries the main activity and its controller across setup, the test and
     * teardown.
     */
    final MainActivityTest main = new MainActivityTest();

    /** MainActivity started as in MainActivityTest, the splash over. */
    @Before
    public void start() throws Exception {
        main.start();
        main.splash();
    }

    @After
    public void reset() {
        main.reset();
    }

    /** The drawer entry opens the screen; main pauses while it shows. */
    SecondaryActivity open(String key) {
        main.tap(key);
        Intent intent = main.next();
        // Main is paused and stopped before the new screen is built, matching its lifecycle when
        // another screen covers it.
        main.controller.pause().stop();
        return Robolectric.buildActivity(SecondaryActivity.class, intent).setup().get();
    }

    /** Back on the main screen, then left again: the theme shows and its change is logged. */
    void back() {
        main.controller.restart().resume();
        main.idle();
    }

    @Test
    public void equalizerShowsBandsAndSetsLevel() {
        // the device's equalizer: -15..15 dB
        SecondaryActivity.equalizer = new Equalizer(0, 0);
        // The two shorts, -1500 and 1500, set the band level range in millibels.
        SecondaryActivity.equalizer.setParameter(1, AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
        // All five bands start flat at 0, so only the moved bar changes a level.
        for (short b = 0; b < 5; b++) SecondaryActivity.equalizer.setBandLevel(b, (short) 0);
        SecondaryActivity screen = open("equalizer");
        assertEquals(11, screen.layout.getChildCount());
        // Child 6 is the bar that drives band 2.
        SeekBar band = (SeekBar) screen.layout.getChildAt(6);
        // The bar spans the whole range: 1500 - (-1500) = 3000.
        assertEquals(3000, band.getMax());
        band.setProgress(2000);
        // Progress maps to a level by adding the lower bound: 2000 + (-1500) = 500.
        assertEquals(500, SecondaryActivity.equalizer.getBandLevel((short) 2));
    }

    @Test
    public void themesBuiltInAndOwnPictureApplyOnMainScreen() throws Exception {
        SecondaryActivity screen = open("themes");
        // Picking a built-in theme closes the screen straight away.
        screen.layout.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        back();
        assertEquals(R.drawable.theme_bg_2, shadowOf(main.activity.mainView.getBackground()).getCreatedFromResId());
        // Main is paused before the analytics log is read.
        main.controller.pause();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("change_theme: theme_bg_2")));

        screen = open("themes");
        // Child 5 asks another app for a picture instead of applying a built-in theme.
        screen.layout.getChildAt(5).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7×5 PNG gives the background a width that can only come from this picture.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://pictures/1");
        // The shadow resolver serves the PNG bytes when the screen opens the returned content URI.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(screen.isFinishing());
        back();
        // The background is now a bitmap decoded from the picked picture, 7 pixels wide.
        assertEquals(7, ((BitmapDrawable) main.activity.mainView.getBackground()).getBitmap().getWidth());
        main.controller.pause();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("change_theme: use_own_file")));
    }

    @Test
    public void scanMusicRescansAndShowsCount() throws Exception {
        main.song("Delta", 60, 2);
        SecondaryActivity screen = open("scan_music");
        main.waitScan();
        main.idle();
        // The label in child 1 must read the scan_count string filled with 4, the number the
        // rescan reports.
        assertEquals(screen.getString(R.string.scan_count, 4), ((TextView) screen.layout.getChildAt(1)).getText().toString());
    }
}
