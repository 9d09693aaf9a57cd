/*
 * Builds the screen in code: a padded text view holding the policy string, inside a scroll view so
 * long text can scroll.
 */
package com.music.hero;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.hero.music.player.mp3.free.R;

/** Shows the privacy policy. */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.privacy_policy_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
