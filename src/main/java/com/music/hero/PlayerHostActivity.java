package com.music.hero;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.music.hero.music.player.mp3.free.R;

import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.audio.widget.SlidingPaneLayout;

/** Base of the main screen: holds the player panel and its fragment, and binds the PlaybackService to it. */
public class PlayerHostActivity extends AppCompatActivity {
    public AudioPlayerFragment audioPlayer = new AudioPlayerFragment();
    /** The player panel: 0 hidden, 1 collapsed (mini player), 2 expanded. */
    public SlidingPaneLayout slidingPane;
    public ActionBar actionBar;
    public PlaybackService playbackService;
    public SharedPreferences settings;
    public ActionBarHelper actionBarHelper;
    public ViewGroup contentRoot;
    public Toolbar toolbar;
    public final WindowHelper windowHelper = new WindowHelper();

    public class ActionBarHelper {
        public void setDisplayHomeAsUp(boolean enabled) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }

        public void setHomeEnabled(boolean enabled) {
            actionBar.setHomeButtonEnabled(enabled);
        }

        /** The expanded player covers the screen without the action bar; otherwise the bar shows. */
        public void sync() {
            if (slidingPane.getState() == 2) {
                actionBar.hide();
            }
            else {
                actionBar.show();
            }
        }
    }

    public class WindowHelper {
        public boolean setFeature(int feature) {
            return supportRequestWindowFeature(feature);
        }
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playbackService = ((PlaybackService.LocalBinder) binder).getService();
            audioPlayer.onConnected(playbackService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    };

    /** The drawer is locked while the player is expanded; the player is visible to the user only then. */
    public final SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelExpanded() {
            ((DrawerControl) PlayerHostActivity.this).lockDrawer();
            audioPlayer.setUserVisibleHint(true);
            actionBarHelper.sync();
        }

        @Override
        public void onPanelCollapsed() {
            ((DrawerControl) PlayerHostActivity.this).unlockDrawerOnPanel();
            audioPlayer.setUserVisibleHint(false);
            actionBarHelper.sync();
        }

        @Override
        public void onPanelHidden() {
            ((DrawerControl) PlayerHostActivity.this).unlockDrawerOnSlide();
            audioPlayer.setUserVisibleHint(false);
            actionBarHelper.sync();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindService(new Intent(this, PlaybackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    public WindowHelper getWindowHelper() {
        return windowHelper;
    }

    public ActionBarHelper createActionBarHelper() {
        return new ActionBarHelper();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
    }

    /** Folds an expanded player; true when it did. */
    public boolean collapsePlayer() {
        if (slidingPane.getState() == 2) {
            slidingPane.collapse();
            setPlayerFolded(true);
            return true;
        }
        return false;
    }

    /** Shows the mini player when the panel was hidden. */
    public void showAudioPlayer() {
        if (slidingPane.getState() == 0) {
            slidingPane.collapse();
            setPlayerFolded(true);
        }
    }

    /** The player's buttons for the mini (folded) or the expanded player; expanding shows the controls and playing list that back hid. */
    public void setPlayerFolded(boolean folded) {
        audioPlayer.miniMode = folded;
        audioPlayer.playPauseMiniVisible = folded;
        audioPlayer.progressVisible = folded;
        audioPlayer.advFunctionVisible = !folded;
        audioPlayer.playlistSwitchVisible = !folded;
        if (!folded) {
            // the playing list only when the player's switcher shows it, as ViewSwitcher would
            audioPlayer.playbackBar.setVisibility(View.VISIBLE);
            audioPlayer.playlistView.setVisibility(audioPlayer.viewSwitcher.getDisplayedChild() == 1 ? View.VISIBLE : View.GONE);
        }
        audioPlayer.updateButtonVisibility();
    }

    /** Refreshes what the main screen shows, e.g. the song list after a scan. */
    public void updateScreenState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        if (fragment instanceof MusicFragment) {
            ((MusicFragment) fragment).updateList();
        }
    }
}
