/*
 * Builds one of three screens in code, chosen by the intent's "fragment" extra: bars that set band
 * levels on a shared Equalizer, pictures that set the theme preferences, or a library rescan that
 * polls until it finishes and then shows the song count. Every screen adds its rows to one
 * vertical LinearLayout, which is wrapped in a ScrollView afterwards. A theme choice, built-in or
 * a picked picture copied into the app's files, goes through saveTheme, which stores two
 * preferences and finishes the activity. The rescan poll runs on the main-thread handler, and
 * onDestroy clears it.
 */
package org.videolan.vlc.gui;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.hero.MediaLibrary;
import com.music.hero.ThemeDefaults;
import com.music.hero.music.player.mp3.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The screens opened from the main screen; the extra "fragment" names one: equalizer, theme or scan. */
public class SecondaryActivity extends AppCompatActivity {
    /** The equalizer on the output mix; kept while the app runs. */
    public static Equalizer equalizer;
    public LinearLayout layout;
    public TextView scanText;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        layout.setPadding(padding, padding, padding, padding);
        // A missing or unknown extra matches no branch and leaves an empty scrolling screen.
        String fragment = getIntent().getStringExtra("fragment");
        if ("equalizer".equals(fragment)) {
            showEqualizer();
        }
        else if ("theme".equals(fragment)) {
            showThemes();
        }
        else if ("scan".equals(fragment)) {
            showScan();
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    public int dp(int value) {
        // Multiplies by the display density and truncates: at density 2.75, dp(16) is 44 and dp(8)
        // is 22.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Appends a text row with vertical padding and returns it so callers can restyle it, as the
     * headings do with text size 22.
     */
    public TextView addText(CharSequence text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setPadding(0, dp(8), 0, dp(8));
        layout.addView(textView);
        return textView;
    }

    /** A SeekBar for each band; moving it sets the band's level. */
    public void showEqualizer() {
        addText(getString(R.string.equalizer)).setTextSize(22);
        // The equalizer is created only once, on audio session 0 at priority 0. Later visits reuse
        // it, so the bars show the levels set before.
        if (equalizer == null) {
            equalizer = new Equalizer(0, 0);
            // it starts flat
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                equalizer.setBandLevel(band, (short) 0);
            }
        }
        equalizer.setEnabled(true);
        // Band levels are in millibels and a SeekBar starts at zero, so progress is the level
        // minus minLevel. For a range of -1500 to 1500, max is 3000 and a flat band sits at
        // progress 1500.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. The integer division
            // drops the fraction.
            addText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            final short thisBand = band;
            // The listener is attached after setProgress, so placing the bar at the current level
            // does not write that level back.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Adding minLevel back turns the zero-based progress into a level. Progress
                    // never exceeds max minus min, so the result fits in a short.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seekBar);
        }
    }

    /** The built-in backgrounds (theme_pref_type 2) and the choice of an own picture (type 1). */
    public void showThemes() {
        addText(getString(R.string.menu_themes)).setTextSize(22);
        for (final String name : ThemeDefaults.builtInPics) {
            ImageView imageView = new ImageView(this);
            // Resolves each name as a drawable of this package; a name with no drawable resolves
            // to id 0.
            imageView.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(name);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(80));
            params.bottomMargin = dp(8);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type 2, the resource name itself is stored as the picture path.
                    saveTheme(2, name);
                }
            });
            layout.addView(imageView);
        }
        Button ownPicture = new Button(this);
        ownPicture.setText(R.string.theme_own_picture);
        ownPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
        layout.addView(ownPicture);
    }

    /**
     * Writes both preferences in one asynchronous apply and closes the screen. Each theme choice,
     * built-in or picked, ends here.
     */
    public void saveTheme(int type, String picPath) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("theme_pref_type", type)
                .putString("theme_pref_pic_path", picPath)
                .apply();
        finish();
    }

    /** The chosen picture is copied to a file of the app; theme_pref_pic_path is its path. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick, or a result without a content Uri leaves the theme
        // as it was.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Each pick overwrites the same file, so only the latest picture is kept.
        File file = new File(getFilesDir(), "theme_picture");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream. The loop stops on any count of 0 or less
            // and writes only the bytes actually read.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        catch (IOException e) {
            Log.w("SecondaryActivity", "picture not read", e);
            // On a read or write error the preferences are not changed and the screen stays open.
            return;
        }
        // For type 1, the stored path is the app's copy, not the picked Uri.
        saveTheme(1, file.getPath());
    }

    /** Scans the library again and shows how many songs it holds. */
    public void showScan() {
        addText(getString(R.string.menu_scan_music)).setTextSize(22);
        scanText = addText(getString(R.string.scanning));
        final MediaLibrary library = MediaLibrary.getInstance(this);
        library.rescan(true);
        // Polls every 300 ms on the main thread. While the library reports scanning, the runnable
        // reposts itself; once scanning is over, it writes the item count once and stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (library.isScanning()) {
                    handler.postDelayed(this, 300);
                }
                else {
                    scanText.setText(getString(R.string.scan_count, library.mediaItems.size()));
                }
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending poll so it cannot touch the views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
