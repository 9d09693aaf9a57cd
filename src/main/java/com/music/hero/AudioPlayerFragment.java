/*
 * Drives the audio player panel from the playback service's state. onConnected stores the service
 * and registers this fragment as a callback, and onStop removes it again. update() rebuilds the
 * header, the song-info pages and the cover pages for the previous, current and next items,
 * redraws the play/pause and repeat icons, and copies the queue into the playlist adapter.
 * updateProgress() keeps the time texts and bars in step with playback. The skip buttons turn a
 * short press into a track change and a held press into a stepped seek, and the drag helper
 * reorders the adapter list and then passes the move to the service. The playback controls do
 * nothing while service is null, so they act only after onConnected has stored it.
 */
package com.music.hero;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.music.hero.music.player.mp3.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.gui.SecondaryActivity;
import org.videolan.vlc.gui.audio.widget.CoverMediaSwitcher;
import org.videolan.vlc.gui.audio.widget.HeaderMediaSwitcher;
import org.videolan.vlc.gui.audio.widget.MySongInfoOut;

/**
 * Acts as the service callback and as the click listener for playlistSaveButton. The service
 * reference used throughout is assigned in onConnected, and the view fields are bound in
 * onCreateView.
 */
public class AudioPlayerFragment extends BasePlayerFragment implements PlaybackService.Callback, View.OnClickListener {
    /**
     * Static, so every instance of the fragment in the process shares it. Only the first full
     * update() pushes the stored repeat mode to the service, starting shuffle for mode 0. A
     * fragment created later in the same process sees false and skips that push.
     */
    public static boolean firstLoad = true;
    /**
     * Request code passed to requestPermissions for RECORD_AUDIO and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_RECORD_AUDIO = 300;
    /**
     * Attached to timeline only inside update(), so the seek bar does not seek until the first
     * full refresh with a current media has run.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are passed to setTime. The setProgress calls in updateProgress() and
            // in the seek runnable also fire this callback, and without this check they would feed
            // back into setTime.
            if(fromUser && service != null) {
                service.setTime(progress);
                // Same elapsed/remaining rule as in updateProgress(): the remaining time is progress
                // minus the length, which is negative.
                timeText.setText(TimeFormatter.millisToString(showRemaining?progress-service.getLength():progress));
                headerTimeText.setText(TimeFormatter.millisToString(progress));
            }
        }

        // Nothing is needed when the touch starts or stops, because onProgressChanged already
        // calls setTime on every user-driven change during the drag.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Visibility flags read by updateButtonVisibility(); onCreateView sets their starting values
     * just before its first call.
     */
    public boolean playlistSwitchVisible;
    public boolean playPauseMiniVisible;
    public boolean progressVisible;
    public boolean advFunctionVisible;
    public View nowPlayingView;
    public HeaderMediaSwitcher headerSwitcher;
    public ImageButton nextButtonMini;
    public ImageButton playPauseMiniButton;
    /**
     * True shows the mini controls (playlistButton, nextButtonMini) and hides the spectrum and
     * equalizer buttons. With a service present it also shows headerSwitcher instead of
     * nowPlayingView.
     */
    public boolean miniMode;
    public TextView timeText;
    /**
     * When true, timeText shows time minus length, which is negative. For example, 30000 ms into a
     * 200000 ms track shows the value -170000.
     */
    public boolean showRemaining = false;
    public TextView headerTimeText;
    public ProgressBar progressBar;
    public MySongInfoOut songInfoView;
    public CoverMediaSwitcher coverSwitcher;
    public TextView lengthText;
    public ImageButton playPauseButton;
    public ImageButton nextButton;
    public ImageButton backButton;
    public ImageButton spectrumButton;
    public ImageButton shuffleButton;
    public ImageButton repeatButton;
    public ImageButton advFunctionButton;
    public ImageButton playlistSwitchButton;
    public ImageButton playlistButton;
    public ImageButton equalizerButton;
    public ImageButton playlistSaveButton;
    public SeekBar timeline;
    public ViewSwitcher viewSwitcher;
    /**
     * Set to true by SeekTouchListener on ACTION_DOWN and back to false on ACTION_UP or
     * ACTION_CANCEL. The seek runnable is then the only writer of the time views.
     */
    public boolean seeking = false;
    /**
     * Guards the automatic switch to video. It is cleared by event 258 and set after switchToVideo
     * runs from event 276 or from the "video_restore" path in update().
     */
    public boolean videoHandled = false;
    public RelativeLayout spectrumLayout;
    public RelativeLayout spectrumViewLayout;
    public ImageView spectrumLeftView;
    public ImageView spectrumRightView;
    /**
     * Created in onCreateView. Each spectrum timer is a delayed message 886 on this handler, and
     * cancelSpectrumHide removes any pending one before a new timer starts, so at most one fade is
     * queued.
     */
    public Handler hideHandler;
    public RelativeLayout teach1Layout;
    public TextView teachUpText;
    public ImageView teachNextImage;
    public RelativeLayout teach2Layout;
    public TextView teachLeftText;
    public TextView teachRightText;
    public TextView teachDownText;
    public ImageView teachDoneImage;
    public VisualizerView spectrumView;
    public PlaylistAdapter playlistAdapter;
    /**
     * Adapter position where the current drag began. Later onMove calls do not change it, because
     * it is written only while still -1.
     */
    public int dragFrom;
    /**
     * Target position of the most recent onMove in the current drag.
     */
    public int dropPosition;
    /**
     * Reorders the playlist by vertical drag. The adapter list is changed live during the drag,
     * and the service is told only once, when the item is released.
     */
    public ItemTouchHelper dragSortHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag flags allow up and down only, and the swipe flags are 0, so ItemTouchHelper
            // never starts a swipe and onSwiped stays empty.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Positions are taken per step. A long drag arrives as several onMove calls, each from
            // the item's current slot to the next target.
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (dragFrom == -1) {
                dragFrom = from;
            }
            dropPosition = to;
            PlaylistAdapter adapter = playlistAdapter;
            // Shifts the item by adjacent swaps so the items in between slide by one. For example,
            // moving from 2 to 5 swaps (2,3), (3,4) and (4,5), which leaves the dragged item at 5
            // and the old items 3 to 5 at 2 to 4.
            if (from < to) {
                for(int i = from; i < to; ++i) {
                    Collections.swap(adapter.items, i, i + 1);
                }
            } else {
                for(int i = from; i > to; --i) {
                    Collections.swap(adapter.items, i, i - 1);
                }
            }

            // Lets the RecyclerView animate the single move instead of redrawing the whole list on
            // every step.
            adapter.notifyItemMoved(from, to);
            ((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs once when the dragged item is released, after any onMove calls.
            super.clearView(recyclerView, viewHolder);
            // The full rebind is posted to run on a later turn of the message loop, after
            // clearView has returned.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                	playlistAdapter.notifyDataSetChanged();
                }
            });
            // With no service the adapter keeps the new order, but the service queue is not
            // changed.
            if(service != null) {
                // Downward moves pass one past the drop index to moveItem, upward moves pass the drop
                // index itself, and an equal pair makes no call.
                if(dragFrom < dropPosition) {
                    // Example: an item dragged from 2 down to 5 gives moveItem(2, 6), and an item
                    // dragged from 5 up to 2 gives moveItem(5, 2).
                    service.moveItem(dragFrom, dropPosition + 1);
                } else if(dragFrom > dropPosition) {
                    service.moveItem(dragFrom, dropPosition);
                }
            }

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A drag or swipe starting clears both markers to -1. If the item is released without
            // any onMove, both stay -1 and clearView calls moveItem with nothing.
            if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                dragFrom = dropPosition = -1;
            }

        }
    });
    /**
     * Always a PlayerFoldListener, because the field is final. That is why the click handlers can
     * cast it back and call onHeaderClicked.
     */
    public final MediaSwitcherBase.SwitcherListener headerSwitchListener = new PlayerFoldListener();
    /**
     * Handles swipes on the large cover.
     */
    public final CoverSwitcherBase.CoverSwitcherListener coverSwitchListener = new CoverSwitcherBase.CoverSwitcherListener() {
        public void onMediaSwitched(int mDirection) {
            if(service == null) {
                return;
            }

            // With a one-item queue, swipes on the cover do nothing. Direction 1 calls previous, the
            // call playPrevious makes; direction 3 calls next, as playNext does.
            if(service.getMediaList().size() == 1){
                return;
            }

            if(mDirection == 1) {
                service.previous();
            } else if(mDirection == 3) {
                service.next();
            }

        }
    };
    /**
     * Handed to whichever menu dialog advFunctionButton opens, as its listener.
     */
    public PlayerMenuListener moreMenuListener;
    public View playbackBar;
    public View playlistView;

    /**
     * Reads the time and length from the service on each call. Header time, length text and both
     * maxima are always written, so a new track's length takes effect at the next call.
     */
    @Override
    public void updateProgress() {
        if(service == null) {
        } else {
            // Milliseconds are narrowed to int because the progress and max values of SeekBar and
            // ProgressBar are ints.
            int time = (int)service.mediaPlayer.getTime();
            int length = (int)service.getLength();
            headerTimeText.setText(TimeFormatter.millisToString(time));
            lengthText.setText(TimeFormatter.millisToString(length));
            timeline.setMax(length);
            progressBar.setMax(length);
            // While a held seek is running, the seek runnable owns these three views.
            if (!seeking) {
            	timeText.setText(TimeFormatter.millisToString(showRemaining?time-length:time));
                timeline.setProgress(time);
                progressBar.setProgress(time);
            }
        }
    }

    /**
     * Reacts to three event type codes, and any other code is ignored.
     */
    @Override
    public void onMediaPlayerEvent(MediaPlayer.Event event) {
        switch(event.type) {
        // Allows the next 276 event to call switchToVideo again.
        case 258:
            videoHandled = false;
            break;
        case 262:
            // Works only while the fragment is attached to an activity. The cast requires the host
            // to be a PlayerHostActivity.
            PlayerHostActivity activity = (PlayerHostActivity)getActivity();
            if(activity != null) {
                activity.slidingPane.hide();
            }
            break;
        case 276:
            // switchToVideo runs at most once between two 258 events. It is skipped when bit 8 of
            // getCurrentMedia().getFlags() is set or the change type is not 1.
            boolean flag = (service.getCurrentMedia().getFlags()&8) != 0;

            // All three conditions must hold, so a repeated 276 event after a switch does nothing
            // until 258 clears videoHandled.
            if(!flag && !videoHandled && event.getEsChangedType() == 1) {
                service.switchToVideo();
                videoHandled = true;
            }
            break;
        default:
        }
    }

    /**
     * Registration and the contains check both run under the service's lock, the same lock onStop
     * uses, so a reconnect cannot add this fragment to callbacks twice.
     */
    @Override
    public void onConnected(PlaybackService service) {
        this.service = service;
        synchronized(service) {
            if(!service.callbacks.contains(this)) {
                service.callbacks.add(this);
                if(service.hasCurrentMedia()) {
                    // Sent only on the call that added the callback and only when there is a
                    // current media. A later onConnected while still registered skips it.
                    service.progressHandler.sendEmptyMessage(0);
                }
            }
        }

        // Runs on every connection, including one where the fragment was already registered.
        update();
    }

    /**
     * Full refresh of the panel. It returns without changes when service is null or the fragment
     * has no activity.
     */
    @Override
    public void update() {
        if(service == null) {
        } else {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null)
                return;
            // The player UI is filled only when there is a current media and the vout views are not
            // attached.
            // In every other case the player panel is hidden.
            if(service.hasCurrentMedia() && !service.mediaPlayer.getVLCVout().areViewsAttached()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
                // "video_restore" is consumed once: it is reset to false, switchToVideo runs, and the
                // rest of the refresh is skipped for this call.
                if (preferences.getBoolean("video_restore", false)) {
                    preferences.edit().putBoolean("video_restore", false).apply();
                    service.switchToVideo();
                    // Marks the switchToVideo call as done so a later 276 event does not repeat it.
                    videoHandled = true;
                    return;
                }
                PlayerHostActivity playerHostActivity = (PlayerHostActivity)getActivity();
                if(playerHostActivity != null) {
                    playerHostActivity.showAudioPlayer();
                }
                // The header is refreshed before the pages so it shows the current item even when
                // the pages below are rebuilt.
                headerSwitcher.updateMedia(service);
                MySongInfoOut mySongInfoOut = this.songInfoView;
                // Pages are rebuilt from nothing on each call. Without removeAllViews, every
                // refresh would add a new set of pages after the old ones.
                mySongInfoOut.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) mySongInfoOut.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (service.hasPrevious())
                	mySongInfoOut.addPage(inflater, service.getTitlePrev(), service.getArtistPrev());
                if (service.hasCurrentMedia())
                	mySongInfoOut.addPage(inflater, service.getTitle(), service.getArtist());
                if (service.hasNext())
                	mySongInfoOut.addPage(inflater, service.getTitleNext(), service.getArtistNext());

                // Views are added in previous, current, next order. When both a previous and a
                // current song are present, the current entry sits at index 1. Without a previous
                // song it is the first view added, so index 0.
                if (service.hasPrevious() && service.hasCurrentMedia()) {
                	mySongInfoOut.showPage(1);
                } else {
                	mySongInfoOut.showPage(0);
                }
                CoverMediaSwitcher coverMediaSwitcher = this.coverSwitcher;
                // Resets the page state before the rebuild. hasPreviousPage becomes true again
                // only if a previous page is actually added below.
                coverMediaSwitcher.removeAllViews();
                coverMediaSwitcher.hasPreviousPage = false;
                coverMediaSwitcher.shownPage = 0;

                inflater = (LayoutInflater)coverMediaSwitcher.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(service.hasPrevious()) {
                    // The fallback cover is re-picked only on every second refresh with a previous
                    // song, when the refresh count is even. Between picks the same bitmap is reused,
                    // and until the first pick it keeps whatever value it had before.
                    ++coverMediaSwitcher.previousRefreshCount;
                    // Example: counts 1, 2, 3 and 4 pick a new fallback on 2 and 4, and count 3
                    // reuses the bitmap picked at 2.
                    if (coverMediaSwitcher.previousRefreshCount % 2 == 0) {
                        Random randomNo = new Random();
                        // nextInt(5) returns 0 to 4, so paintType is 1 to 5 and selects
                        // default_cover1 to default_cover5.
                        int paintType = randomNo.nextInt(5)+1;
                        switch (paintType){
                            case 1:
                            	coverMediaSwitcher.previousDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover1);
                                break;
                            case 2:
                            	coverMediaSwitcher.previousDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover2);
                                break;
                            case 3:
                            	coverMediaSwitcher.previousDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover3);
                                break;
                            case 4:
                            	coverMediaSwitcher.previousDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover4);
                                break;
                            case 5:
                            	coverMediaSwitcher.previousDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover5);
                                break;
                            default:
                            	coverMediaSwitcher.previousDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover1);
                                break;
                        }
                    }
                    // A real cover from the service takes priority, and the fallback is used only
                    // when getCoverPrev() returns null.
                    Bitmap photo = service.getCoverPrev();
                    if (photo == null) {
                        photo = coverMediaSwitcher.previousDefaultCover;
                    }
                    // Cover pages are added in the same previous, current, next order as the
                    // song-info pages, so equal indexes refer to the same song in both switchers.
                    coverMediaSwitcher.addPage(inflater, service.getTitlePrev(), service.getArtistPrev(), photo);

                    coverMediaSwitcher.hasPreviousPage = true;
                }

                if (service.hasCurrentMedia()) {
                    Bitmap photo = service.getCover();
                    // Unlike the other two covers, this one falls back only to an existing default
                    // cover. If both are null, addPage receives a null photo.
                    if (photo == null && coverMediaSwitcher.currentDefaultCover != null) {
                    	photo = coverMediaSwitcher.currentDefaultCover;
                    }
                    coverMediaSwitcher.addPage(inflater, service.getTitle(), service.getArtist(), photo);
                }

                // The next page keeps its own counter and bitmap, so its fallback changes on its
                // own cadence and independently of the previous page.
                if (service.hasNext()) {
                    ++coverMediaSwitcher.nextRefreshCount;
                    if (coverMediaSwitcher.nextRefreshCount % 2 == 0) {
                        Random randomNo = new Random();
                        int paintType = randomNo.nextInt(5)+1;
                        switch (paintType){
                            case 1:
                            	coverMediaSwitcher.nextDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover1);
                                break;
                            case 2:
                            	coverMediaSwitcher.nextDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover2);
                                break;
                            case 3:
                            	coverMediaSwitcher.nextDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover3);
                                break;
                            case 4:
                            	coverMediaSwitcher.nextDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover4);
                                break;
                            case 5:
                            	coverMediaSwitcher.nextDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover5);
                                break;
                            default:
                            	coverMediaSwitcher.nextDefaultCover = BitmapFactory.decodeResource(
                            			coverMediaSwitcher.getResources(), R.drawable.default_cover1);
                                break;
                        }
                    }
                    Bitmap photo = service.getCoverNext();
                    if (photo == null) {
                        photo = coverMediaSwitcher.nextDefaultCover;
                    }
                    coverMediaSwitcher.addPage(inflater, service.getTitleNext(), service.getArtistNext(), photo);
                }

                // shownPage and the displayed index follow the same rule as the song info views
                // above: index 1 when both a previous and a current song are present.
                if (service.hasPrevious() && service.hasCurrentMedia()) {
                	coverMediaSwitcher.shownPage = 1;
                	coverMediaSwitcher.showPage(1);
                } else {
                	coverMediaSwitcher.showPage(0);
                }
                // Fetched again for the theme attribute lookups below.
                fragmentActivity = getActivity();
                // The full and mini buttons both get the icon for the opposite action: pause while
                // playing, play while stopped.
                if(this.service.isPlaying()) {
                	playPauseButton.setImageResource(ThemeUtils.getAttrResource(fragmentActivity, R.attr.ic_pause));
                	playPauseButton.setContentDescription(getString(R.string.pause));
                	playPauseMiniButton.setImageResource(R.drawable.apb_pause);
                	playPauseMiniButton.setContentDescription(getString(R.string.pause));
                } else {
                	playPauseButton.setImageResource(ThemeUtils.getAttrResource(fragmentActivity, R.attr.ic_play));
                	playPauseButton.setContentDescription(getString(R.string.play));
                	playPauseMiniButton.setImageResource(R.drawable.apb_play);
                	playPauseMiniButton.setContentDescription(getString(R.string.play));
                }

                // The stored "repeating" value overwrites service.repeatMode on every refresh. It
                // falls back to 0 when nothing is stored.
                SharedPreferences servicePreferences = PreferenceManager.getDefaultSharedPreferences(service);
                service.repeatMode = servicePreferences.getInt("repeating", 0);

                // Modes 0, 1 and 2 map to the shuffle, repeat-all and repeat-one icons. Any other
                // stored value leaves the icon as it was.
                switch(service.repeatMode) {
                case 0:
                    repeatButton.setImageResource(ThemeUtils.getAttrResource(fragmentActivity, R.attr.ic_shuffle));
                    repeatButton.setContentDescription(getResources().getString(R.string.shuffle_on));
                    // Only the first refresh pushes the mode into the service. Later refreshes
                    // just redraw.
                    if(firstLoad) {
                        this.service.startShuffle();
                        this.service.setRepeatMode(0);
                    }
                    break;
                case 1:
                    repeatButton.setImageResource(ThemeUtils.getAttrResource(fragmentActivity, R.attr.ic_repeat_all));
                    repeatButton.setContentDescription(getResources().getString(R.string.repeat_all));
                    if(firstLoad) {
                        this.service.setRepeatMode(1);
                    }
                    break;
                case 2:
                    repeatButton.setImageResource(ThemeUtils.getAttrResource(fragmentActivity, R.attr.ic_repeat_one));
                    repeatButton.setContentDescription(getResources().getString(R.string.repeat_single));
                    if(firstLoad) {
                        this.service.setRepeatMode(2);
                    }
                }
                
                // Cleared after the first refresh, so later calls to update() only redraw the icon.
                firstLoad = false;

                this.service.isShuffling();
                // Shuffle is reached through repeat mode 0, so its own button is kept hidden here.
                shuffleButton.setVisibility(View.GONE);
                // Attaching the listener is idempotent, since setOnSeekBarChangeListener replaces
                // any earlier listener.
                timeline.setOnSeekBarChangeListener(seekBarListener);

                if (this.service != null) {
	        		int currentPlaying = -1;
	        	 	// The queue is copied into a new list, so the drag swaps on adapter.items
	        	 	// never reorder the list returned by getMediaList().
	        	 	ArrayList<MediaWrapper> playinglist = new ArrayList<>();
	        	 	List<MediaWrapper> list = this.service.getMediaList();
	        	 	// The playing item is found by comparing locations, not by index.
	        	 	String nowPlaying = this.service.queue.getLocation(this.service.currentIndex);
	        	 	for (int inc = 0; inc < list.size(); inc++) {
	        	 		MediaWrapper mWrapper = list.get(inc);
	        	 		// If the same location appears more than once, the last match wins. If
	        	 		// nowPlaying is null or nothing matches, currentPlaying stays -1.
	        	 		if (nowPlaying != null && nowPlaying.equals(mWrapper.getLocation())) {
	        	 			currentPlaying = inc;
	        	 		}
	        	 		playinglist.add(mWrapper);
	        		}
	        		// The adapter gets the fresh copy and the index to highlight, then one full
	        		// rebind.
	        		playlistAdapter.items = playinglist;
	        		playlistAdapter.currentPosition = currentPlaying;
	        		playlistAdapter.notifyDataSetChanged();
	        	}
            } else {
                // Reached when there is no current media or the vout views are attached.
                PlayerHostActivity playerHostActivity = (PlayerHostActivity)getActivity();
                if(playerHostActivity != null) {
                    playerHostActivity.slidingPane.hide();
                }
            }
        } 
    }
    
    @Override
    public void onMediaEvent(Media.Event event) {
    }

    /**
     * Handles the item only while the fragment reports itself user-visible and the menu came from
     * an AdapterView. In every other case it returns false, so the item is offered elsewhere.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if(getUserVisibleHint() && menuItem.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
            if(info == null) {
                return super.onContextItemSelected(menuItem);
            }

            // The position comes straight from the menu info and is passed to remove unchanged; the
            // item is consumed even when there is no service.
            if(menuItem.getItemId() == R.id.audio_player_mini_remove) {
                // Writes the removed position to standard output.
                System.out.println("Context menu removing " + info.position);
                if(service != null) {
                    service.remove(info.position);
                }

                return true;
            }

            return super.onContextItemSelected(menuItem);
        } else {
            return false;
        }
    }

    /**
     * The adapter is created here with an empty list, before onCreateView attaches it to the
     * RecyclerView and before update() replaces its items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.playlistAdapter = new PlaylistAdapter(getActivity(), this, new ArrayList());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.audio_player, menu);
    }

    /**
     * Inflates the layout, binds every view field, wires the listeners and applies the starting
     * mini-mode visibility. update(), updateProgress() and the spectrum methods all depend on
     * these fields, so they are usable only after this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.layout_audio_player, container, false);
        RelativeLayout rlAudioPlayer = (RelativeLayout)fragmentView.findViewById(R.id.lyAllAudioPlayer);
        progressBar = fragmentView.findViewById(R.id.progressBar);
        headerSwitcher = (HeaderMediaSwitcher)fragmentView.findViewById(R.id.headerMediaSwitcher);
    	nowPlayingView = fragmentView.findViewById(R.id.audio_nowplaying);
    	// A tap on the now-playing row folds or unfolds the panel, as a tap on playlistButton
    	// does.
    	nowPlayingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			((PlayerFoldListener)headerSwitchListener).onHeaderClicked();
            }
        });
        headerSwitcher.setAudioMediaSwitcherListenerHeader(headerSwitchListener);
        songInfoView = (MySongInfoOut)fragmentView.findViewById(R.id.mySongInfo);
        coverSwitcher = (CoverMediaSwitcher)fragmentView.findViewById(R.id.cover_media_switcher);
        coverSwitcher.setAudioMediaSwitcherListenerCover(coverSwitchListener);

        // Timer texts use a font loaded from the application's assets.
        Typeface robotoRegular = Typeface.createFromAsset(VLCApplication.instance.getAssets(), "fonts/Roboto-Regular.ttf");
        timeText = (TextView)fragmentView.findViewById(R.id.time);
        timeText.setTypeface(robotoRegular);
        headerTimeText = (TextView)fragmentView.findViewById(R.id.header_time);
        nextButtonMini = (ImageButton)fragmentView.findViewById(R.id.btnNextAPB);
        lengthText = (TextView)fragmentView.findViewById(R.id.length);
        lengthText.setTypeface(robotoRegular);
        playPauseButton = (ImageButton)fragmentView.findViewById(R.id.play_pause);
        playPauseMiniButton = (ImageButton)fragmentView.findViewById(R.id.btnPlayPauseAPB);
        nextButton = (ImageButton)fragmentView.findViewById(R.id.next);
        spectrumButton = (ImageButton)fragmentView.findViewById(R.id.btnGoSpectrum);
        equalizerButton = (ImageButton)fragmentView.findViewById(R.id.goEq);
        backButton = (ImageButton)fragmentView.findViewById(R.id.back);
        shuffleButton = (ImageButton)fragmentView.findViewById(R.id.shuffle);
        repeatButton = (ImageButton)fragmentView.findViewById(R.id.repeat);
        advFunctionButton = (ImageButton)fragmentView.findViewById(R.id.adv_function);
        playlistSwitchButton = (ImageButton)fragmentView.findViewById(R.id.playlist_switch);
        playlistButton = (ImageButton)fragmentView.findViewById(R.id.btnGoPlaylistAPB);
        playlistSaveButton = (ImageButton)fragmentView.findViewById(R.id.playlist_save);
        timeline = (SeekBar)fragmentView.findViewById(R.id.timeline2);
        spectrumLayout = (RelativeLayout)fragmentView.findViewById(R.id.layoutSpectrum);
        spectrumViewLayout = (RelativeLayout)fragmentView.findViewById(R.id.layoutSpectrumView);
        spectrumLeftView = (ImageView)fragmentView.findViewById(R.id.ivSpectrumLeft);
        spectrumLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap on an arrow brings both arrows back to full opacity and restarts the 3 s
				// timer, so they fade 3 s after the last tap.
				cancelSpectrumHide();
				hideHandler.sendEmptyMessageDelayed(886, 3000L);
				// Cycles backwards through the 20 spectrum styles
				if (--spectrumView.style < 0) {
					spectrumView.style = 19;
				}
				Analytics.logValue(getContext(), "spectrum_type", spectrumView.style);
			}
		});
        spectrumRightView = (ImageView)fragmentView.findViewById(R.id.ivSpectrumRight);
        spectrumRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSpectrumHide();
				hideHandler.sendEmptyMessageDelayed(886, 3000L);
				// Wraps forward through the 20 styles. For example, 19 + 1 gives 20, which wraps
				// to 0. The left arrow wraps 0 - 1 to 19.
				if (++spectrumView.style >= 20) {
					spectrumView.style = 0;
				}
				Analytics.logValue(getContext(), "spectrum_type", spectrumView.style);
			}
		});
        // Fades out the spectrum arrows once the delayed message arrives
        hideHandler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ImageView spectrumLeftView = AudioPlayerFragment.this.spectrumLeftView;
                ImageView spectrumRightView = AudioPlayerFragment.this.spectrumRightView;
        		ObjectAnimator hideLeftAnimator = ObjectAnimator.ofFloat(spectrumLeftView, "alpha", 1.0f, 0.0f);
        		ObjectAnimator hideRightAnimator = ObjectAnimator.ofFloat(spectrumRightView, "alpha", 1.0f, 0.0f);
    			// The animator set is kept in a static field so cancelSpectrumHide can stop it.
    			// Each message replaces the previous set.
    			SpectrumAnimations.fadeOutAnimator = new AnimatorSet();
    			SpectrumAnimations.fadeOutAnimator.play(hideLeftAnimator).with(hideRightAnimator);
				SpectrumAnimations.fadeOutAnimator.addListener(new SpectrumAnimatorListener(spectrumLeftView, spectrumRightView));
    			// Both arrows fade from alpha 1 to 0 together over 3000 ms.
    			SpectrumAnimations.fadeOutAnimator.setDuration(3000L).start();
			}
        };

        // The visualizer is built in code, not inflated, and is placed inside spectrumViewLayout.
        spectrumView = new VisualizerView(VLCApplication.instance, 2, 0, 0, true);
        spectrumView.setLayout(spectrumViewLayout);
        spectrumViewLayout.addView(spectrumView);
        spectrumView.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent ev) {
        		// Only a finger lift restarts the fade timer. Returning false leaves the touch
        		// unconsumed.
        		if (ev.getAction() == MotionEvent.ACTION_UP) {
        			cancelSpectrumHide();
    				hideHandler.sendEmptyMessageDelayed(886, 3000L);
        		}
    		    return false;
    		}
        });
        Typeface instruction_typeface = Typeface.createFromAsset(VLCApplication.instance.getAssets(), "fonts/gothic_1.ttf");
        teach1Layout = (RelativeLayout)fragmentView.findViewById(R.id.layoutTeach1);
        teachUpText = (TextView)fragmentView.findViewById(R.id.tvTeachUp);
        teachNextImage = (ImageView)fragmentView.findViewById(R.id.ivTeachNext);
        teach2Layout = (RelativeLayout)fragmentView.findViewById(R.id.layoutTeach2);
        teachLeftText = (TextView)fragmentView.findViewById(R.id.tvTeachLeft);
        teachRightText = (TextView)fragmentView.findViewById(R.id.tvTeachRight);
        teachDownText = (TextView)fragmentView.findViewById(R.id.tvTeachDown);
        teachDoneImage = (ImageView)fragmentView.findViewById(R.id.ivTeachDone);
        teachUpText.setTypeface(instruction_typeface);
        teachLeftText.setTypeface(instruction_typeface);
        teachRightText.setTypeface(instruction_typeface);
        teachDownText.setTypeface(instruction_typeface);
        // Both tutorial layouts start hidden. teachNextImage moves from step 1 to step 2, and
        // teachDoneImage closes both.
        teach1Layout.setVisibility(View.GONE);
        teach2Layout.setVisibility(View.GONE);
        teachNextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	teach1Layout.setVisibility(View.GONE);
                teach2Layout.setVisibility(View.VISIBLE);
            }
        });
        teachDoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	teach1Layout.setVisibility(View.GONE);
                teach2Layout.setVisibility(View.GONE);
            }
        });

        RecyclerView rvPlayingList = (RecyclerView)fragmentView.findViewById(R.id.rvAudioPlaySongList);
        playlistView = rvPlayingList;
        playbackBar = fragmentView.findViewById(R.id.playback_bar);
        // The drag helper must be attached to the same RecyclerView that shows playlistAdapter,
        // because onMove swaps that adapter's items.
        rvPlayingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPlayingList.setAdapter(playlistAdapter);
        dragSortHelper.attachToRecyclerView(rvPlayingList);
        this.viewSwitcher = (ViewSwitcher)fragmentView.findViewById(R.id.view_switcher);
        // Switching between the cover child and the playlist child cross-fades.
        this.viewSwitcher.setInAnimation(getActivity(), android.R.anim.fade_in);
        this.viewSwitcher.setOutAnimation(getActivity(), android.R.anim.fade_out);

        // The panel starts in mini mode: mini play/pause, progress and the playlist button are
        // shown, and the full-panel extras are hidden. If service is still null here, the header
        // and now-playing visibility stays as the layout set it.
        advFunctionVisible = false;
        playlistSwitchVisible = false;
        playPauseMiniVisible = true;
        progressVisible = true;
        miniMode = true;
        updateButtonVisibility();

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches timeText between elapsed and remaining time; updateProgress() writes it at
                // once, paused or playing.
                showRemaining = !showRemaining;
        		updateProgress();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument logs under the max-player analytics category.
                AudioPlayerFragment.this.togglePlayPause(false);
            }
        });
        // Returning true consumes the long press, so the ordinary click does not also toggle
        // play/pause after the stop.
        playPauseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainActivity.maybeShowAd(getActivity());
                if(service != null) {
                    service.stop();
                }

                return true;
            }
        });
        playPauseMiniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerFragment.this.togglePlayPause(true);
            }
        });
        playPauseMiniButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainActivity.maybeShowAd(getActivity());
                if(service != null) {
                    service.stop();
                }

                return true;
            }
        });
        // Constructor order is (forward, upResId, downResId, mode). The second drawable is the
        // released image and the third is the pressed one. For example, nextButton shows ic_next2
        // while held and ic_next after release. Modes 0, 1 and 2 tell the mini next, full next and
        // full back buttons apart.
        nextButtonMini.setOnTouchListener(new AudioPlayerFragment.SeekTouchListener(true, R.drawable.apb_next, R.drawable.apb_next2, 0));
        nextButton.setOnTouchListener(new AudioPlayerFragment.SeekTouchListener(true, R.drawable.ic_next, R.drawable.ic_next2, 1));
        backButton.setOnTouchListener(new AudioPlayerFragment.SeekTouchListener(false, R.drawable.ic_back1, R.drawable.ic_back2, 2));
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.maybeShowAd(getActivity());
                if(service != null) {
                    // The cycle starts from the stored preference, not from the in-memory field,
                    // so the two cannot drift apart across clicks.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
                    service.repeatMode = preferences.getInt("repeating", 0);

                    // Each click advances the mode 0 → 1 → 2 → 0. The following update() reads
                    // "repeating" again to choose the icon.
                    switch(service.repeatMode) {
                    case 0:
                        if(service != null) {
                            // Leaving shuffle clears the played-index history and turns shuffling
                            // off, then publishes the state and recomputes previous and next
                            // before mode 1 is set.
                            service.playedIndexes.clear();
                            service.shuffling = false;
                            service.publishState();
                            service.updatePreviousAndNext(false);
                            service.setRepeatMode(1);
                        }
                        Toast.makeText(getContext(), R.string.repeat_all, Toast.LENGTH_SHORT).show();
                        Analytics.logEvent(getActivity(), "player_control_max", "list_cycle");
                        break;
                    case 1:
                        if(service != null) {
                            service.setRepeatMode(2);
                        }
                        Toast.makeText(getContext(), R.string.repeat_one, Toast.LENGTH_SHORT).show();
                        Analytics.logEvent(getActivity(), "player_control_max", "single");
                        break;
                    case 2:
                        if(service != null) {
                            // Going from repeat-one back to mode 0 starts shuffle again, matching
                            // what the first update() does for a stored 0.
                            service.startShuffle();
                            service.setRepeatMode(0);
                        }
                        Toast.makeText(getContext(), R.string.repeat_shuffle, Toast.LENGTH_SHORT).show();
                        Analytics.logEvent(getActivity(), "player_control_max", "shuffel");
                    }

                    update();
                }
            }
        });
        spectrumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the spectrum. When it is hidden, RECORD_AUDIO is checked first and a
				// missing permission leads to a request instead of showing it. When it is visible,
				// it is hidden.
				if (spectrumLayout.getVisibility() != View.VISIBLE) {
					if (PermissionUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						// The fragment's own requestPermissions is used so that the result reaches
						// this fragment's onRequestPermissionsResult with code 300.
						AudioPlayerFragment.this.requestPermissions(new String[]{
								Manifest.permission.RECORD_AUDIO},
								PERMISSION_RECORD_AUDIO);
					} else {
						Analytics.logEvent(getActivity(), "player_control_max", "display_spectrum");
	            		showSpectrum();
					}
				} else {
					Analytics.logEvent(getActivity(), "player_control_max", "display_album");
            		hideSpectrum(AudioPlayerFragment.this);
				}
			}
        });
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(getActivity(), "player_control_max", "equalizer");
                // SecondaryActivity receives the extra "fragment" set to "equalizer".
                Intent eqIntent = new Intent(VLCApplication.instance, SecondaryActivity.class);
                eqIntent.putExtra("fragment", "equalizer");
                startActivity(eqIntent);
            }
        });
        advFunctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(getActivity(), "player_control_max", "more");
                FragmentManager fragmentManager;
                // Child 1 of viewSwitcher is the playlist, so the playlist menu opens there and
                // the cover menu opens on any other child.
                if(viewSwitcher.getDisplayedChild() == 1) {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    PlaylistMenuDialog menuDialog = new PlaylistMenuDialog();
                    menuDialog.listener = moreMenuListener;
                    menuDialog.setArguments(new Bundle());
                    menuDialog.show(fragmentManager, "dialog_list");
                } else {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    CoverMenuDialog coverMenuDialog = new CoverMenuDialog();
                    coverMenuDialog.listener = moreMenuListener;
                    coverMenuDialog.setArguments(new Bundle());
                    coverMenuDialog.show(fragmentManager, "dialog_cover");
                }
            }
        });
        playlistSaveButton.setOnClickListener(this);
        playlistSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles to the other child first, so the following check reads the new child
                // when it picks the icon.
                viewSwitcher.showNext();
                hideSpectrum(AudioPlayerFragment.this);
                Analytics.logEvent(getActivity(), "player_control_max", "playinglist");
                if(viewSwitcher.getDisplayedChild() == 1) {
                	playlistSwitchButton.setImageResource(ThemeUtils.getAttrResource(getActivity(), R.attr.ic_playlist_off));
                } else {
                	playlistSwitchButton.setImageResource(ThemeUtils.getAttrResource(getActivity(), R.attr.ic_playlist_on));
                }
            }
        });
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(getActivity(), "player_control_mini", "playinglist");
                // Always opens the playlist child. After setDisplayedChild(1) the check sees 1, so
                // the icon becomes ic_playlist_off before the panel folds or unfolds.
                viewSwitcher.setDisplayedChild(1);
                hideSpectrum(AudioPlayerFragment.this);
                if(viewSwitcher.getDisplayedChild() == 1) {
                	playlistSwitchButton.setImageResource(ThemeUtils.getAttrResource(getActivity(), R.attr.ic_playlist_off));
                } else {
                	playlistSwitchButton.setImageResource(ThemeUtils.getAttrResource(getActivity(), R.attr.ic_playlist_on));
                }
                ((PlayerFoldListener)headerSwitchListener).onHeaderClicked();
            }
        });

        // Volume keys adjust the music stream while the host activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending long press on the root view, so a long-click cannot fire after the
        // fragment is paused.
        getView().cancelLongPress();
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Runtime permissions exist from API 23. Only the RECORD_AUDIO request code is handled.
    	if (Build.VERSION.SDK_INT >= 23 && requestCode == PERMISSION_RECORD_AUDIO) {
			// An empty result array, as from a cancelled request, counts as a denial and leads to
			// the dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(), R.string.perm_record_audio_grant_toast, Toast.LENGTH_SHORT).show();
        		showSpectrum();
			} else {
		        // On denial, a dialog offers to open this app's details page in system settings,
		        // started with request code 200.
		        new AlertDialog.Builder(getActivity())
		                .setMessage(R.string.perm_record_audio_not_grant_toast)
		                .setNegativeButton(R.string.perm_record_audio_no, null)
		                .setPositiveButton(R.string.perm_record_audio_yes, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        Intent intent = new Intent();
		                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
		                        intent.setData(uri);
		                        startActivityForResult(intent, 200);
		                    }
		                }).show();
			}
		}
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onStop() {
    	// Stops service callbacks to this fragment; onConnected() registers it again on the next
    	// connection.
    	if (service != null) {
	    	// Uses the same lock as onConnected, so removal cannot interleave with a registration.
	    	synchronized (service) {
	    		service.callbacks.remove(this);
	    	}
    	}
    	super.onStop();
    }
    
    /**
     * Shared by the skip button's short press and by a held seek released at or past the track's
     * end.
     */
    public void playNext() {
        MainActivity.maybeShowAd(getActivity());
        if(service == null) {
        } else {
            // Without a next song no call is made and a "last song" snackbar appears instead.
            if(service.hasNext()) {
                service.next();
            } else {
                Snackbar.make(getView(), R.string.lastsong, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Shared by the full and mini play/pause buttons.
     */
    public void togglePlayPause(boolean mini) {
        MainActivity.maybeShowAd(getActivity());
        if(service == null){
        } else {
            // The branch follows isPlaying(): pause is logged and called when it is true, play is
            // logged and called otherwise. The mini flag only selects the analytics category.
            if(service.isPlaying()) {
            	if (mini) {
            		Analytics.logEvent(getActivity(), "player_control_mini", "pause");
            	} else {
            		Analytics.logEvent(getActivity(), "player_control_max", "pause");
            	}
                service.pause();
            } else {
            	if (mini) {
            		Analytics.logEvent(getActivity(), "player_control_mini", "play");
            	} else {
            		Analytics.logEvent(getActivity(), "player_control_max", "play");
            	}
                service.play();
            }
        }
    }
    
    /**
     * Shared by the back button's short press and by a held backward seek released at 0.
     */
    public void playPrevious() {
        MainActivity.maybeShowAd(getActivity());
        if(service == null) {
        } else {
            // Without a previous song no call is made and a "first song" snackbar appears instead.
            if(service.hasPrevious()) {
                service.previous();
            } else {
                Snackbar.make(getView(), R.string.firstsong, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The hint is passed to super only while the fragment is attached to a FragmentManager.
     * Otherwise the call is dropped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
            return;
        }
    }

    /**
     * Listener for the header media switcher. It also provides onHeaderClicked, which the
     * now-playing row and playlistButton call through a cast.
     */
    private class PlayerFoldListener implements MediaSwitcherBase.SwitcherListener {

        /**
         * Same swipe rule as the cover listener: ignored for a one-item queue, 1 calls previous, 3
         * calls next.
         */
        public void onMediaSwitched(int direction) {
            if(service == null) {
                return;
            }
            if(service.getMediaList().size() == 1){
                return;
            }
            if(direction == 1) {
                service.previous();
            } else if(direction == 3) {
                service.next();
            }
        }

        // Folds the expanded player or unfolds the mini player
        public void onHeaderClicked() {
            // Pane state 2 collapses the pane and shows the action bar. State 1 expands it and
            // hides the action bar. Any other state, or a null playbackService, changes nothing
            // except hiding the spectrum.
            PlayerHostActivity playerHostActivity = (PlayerHostActivity)getActivity();
            HeaderMediaSwitcher mediaSwitcher = AudioPlayerFragment.this.headerSwitcher;
            if(playerHostActivity.playbackService != null) {
                if(playerHostActivity.slidingPane.getState() == 2) {
                    mediaSwitcher.updateMedia(playerHostActivity.playbackService);
                    playerHostActivity.actionBar.show();
                    playerHostActivity.slidingPane.collapse();
                    // The folded flag is kept in step with the pane: true after collapsing, false
                    // after expanding.
                    playerHostActivity.setPlayerFolded(true);
                    Analytics.logEvent(playerHostActivity, "player_control_max", "control_fold");
                } else if(playerHostActivity.slidingPane.getState() == 1) {
                    mediaSwitcher.updateMedia(playerHostActivity.playbackService);
                    playerHostActivity.actionBar.hide();
                    playerHostActivity.slidingPane.expand();
                    playerHostActivity.setPlayerFolded(false);
                    Analytics.logEvent(playerHostActivity, "player_control_mini", "control_unfold");
                }
            }
            hideSpectrum(AudioPlayerFragment.this);
            return;
        }
    }
    
    /**
     * Registered for playlistSaveButton. Every id falls to default and returns without action.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        default:
            return;
        }
    }
    
    /**
     * Static, and takes the fragment as an argument. It cancels the fade, hides the spectrum and
     * restores the spectrum icon.
     */
    public static void hideSpectrum(AudioPlayerFragment audioPlayerFragment) {
    	audioPlayerFragment.cancelSpectrumHide();
    	audioPlayerFragment.spectrumLayout.setVisibility(View.GONE);
		audioPlayerFragment.spectrumButton.setImageResource(R.drawable.apb_spectrum);
    }

    /**
     * Removes any queued 886 message, stops a running fade and restores both arrows to full
     * opacity and enabled. hideHandler and both arrow views must already be set, so it works only
     * after onCreateView.
     */
    public final void cancelSpectrumHide() {
    	hideHandler.removeMessages(886);
    	if (SpectrumAnimations.fadeOutAnimator != null)
		{
    		SpectrumAnimations.fadeOutAnimator.cancel();
		}
		spectrumLeftView.setAlpha(1.0f);
		spectrumLeftView.setEnabled(true);
		spectrumRightView.setAlpha(1.0f);
		spectrumRightView.setEnabled(true);
	}

	/**
	 * Every view is null-checked, so this can run before onCreateView has bound the fields.
	 */
	public final void updateButtonVisibility()
    {
        if(advFunctionButton != null) {
            advFunctionButton.setVisibility(advFunctionVisible?View.VISIBLE:View.GONE);
        }

        if(playlistSwitchButton != null) {
            playlistSwitchButton.setVisibility(playlistSwitchVisible?View.VISIBLE:View.GONE);
        }

        if(playlistButton != null) {
            playlistButton.setVisibility(miniMode?View.VISIBLE:View.GONE);
        }

        if(playlistSaveButton != null) {
            // The save button and the header time are always hidden, whatever the flags.
            playlistSaveButton.setVisibility(View.GONE);
        }

        if(playPauseMiniButton != null) {
            playPauseMiniButton.setVisibility(playPauseMiniVisible?View.VISIBLE:View.GONE);
        }

        if(progressBar != null) {
            progressBar.setVisibility(progressVisible?View.VISIBLE:View.GONE);
        }

        if(this.headerTimeText != null) {
            this.headerTimeText.setVisibility(View.GONE);
        }

        if(this.nextButtonMini != null) {
            this.nextButtonMini.setVisibility(miniMode?View.VISIBLE:View.GONE);
        }

        if(this.spectrumButton != null) {
            this.spectrumButton.setVisibility(miniMode?View.GONE:View.VISIBLE);
        }

        if(equalizerButton != null) {
            equalizerButton.setVisibility(miniMode?View.GONE:View.VISIBLE);
        }

        // The swap between headerSwitcher and nowPlayingView runs only when a service is present.
        // The two always end up with opposite visibility.
        if(this.headerSwitcher != null && service != null) {
            if(miniMode) {
                if(this.headerSwitcher != null) {
                    this.headerSwitcher.setVisibility(View.VISIBLE);
                }
                if(this.nowPlayingView != null) {
                	this.nowPlayingView.setVisibility(View.INVISIBLE);
                }
            } else {
                if(this.nowPlayingView != null) {
                	this.nowPlayingView.setVisibility(View.VISIBLE);
                }
                if(this.headerSwitcher != null) {
                    this.headerSwitcher.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Does nothing if the spectrum is already showing. Otherwise it shows it, sets the music icon
     * and starts the 3 s arrow fade timer.
     */
    public final void showSpectrum() {
		if (spectrumLayout.getVisibility() != View.VISIBLE) {
			cancelSpectrumHide();
			spectrumLayout.setVisibility(View.VISIBLE);
			spectrumButton.setImageResource(R.drawable.apb_music);
			hideHandler.sendEmptyMessageDelayed(886, 3000L);
		}
	}

    // Short press skips the track, holding the button seeks in 4 second steps
    public class SeekTouchListener implements View.OnTouchListener {
        /**
         * Seek target in milliseconds, taken from the player's time on each press.
         */
        public int seekValue;
        public boolean forward;
        public int downResId;
        public int upResId;
        public Handler seekHandler = new Handler();
        /**
         * Track length read on each press. It is -1 until the first press, and a value of 0 or
         * less means forward steps are not capped.
         */
        public long duration;
        /**
         * Makes the device vibrate once per press, on the first runnable tick.
         */
        public boolean vibrated;
        /**
         * 0 is the mini next button, 1 the full next button and 2 the full back button. It decides
         * which button's image changes and which analytics category is used.
         */
        public int mode;

        /**
         * First runs 1000 ms after the press, then reposts itself every 50 ms. For example,
         * holding for 3 s gives about 41 ticks, roughly 164 s of forward seek.
         */
        public Runnable seekRunnable = new Runnable() {
            @Override
            public void run() {
                if(!vibrated) {
                    ((Vibrator)VLCApplication.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(80);
                    vibrated = true;
                }

                if(forward) {
                    // Steps are added only while below the length, so the value can overshoot by
                    // less than one step. For example, with a length of 200000, 198000 becomes
                    // 202000 and then stays there.
                    if(duration <= 0L || (long)seekValue < duration) {
                        seekValue += 4000;
                    }
                } else if(seekValue > 4000) {
                    seekValue -= 4000;
                } else if(seekValue <= 4000) {
                    seekValue = 0;
                }

                // Uses the same remaining-time rule as updateProgress(), measured from the length
                // read at press time.
                timeText.setText(TimeFormatter.millisToString(showRemaining?seekValue-duration:seekValue));
                timeline.setProgress(seekValue);
                progressBar.setProgress(seekValue);
                // The loop stops only when ACTION_UP or ACTION_CANCEL calls removeCallbacks.
                seekHandler.postDelayed(seekRunnable, 50L);
            }
        };

        public SeekTouchListener(boolean forward, int upResId, int downResId, int mode) {
            this.forward = forward;
            this.upResId = upResId;
            this.downResId = downResId;
            this.duration = -1L;
            this.mode = mode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without a service the touch is not consumed, and nothing is seeked or skipped.
            if(service == null) {
                return false;
            } else {
                switch(event.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    // The full next and back buttons swap to their pressed image. The mini button
                    // does so only when it seeks forward.
                    if(mode == 1 || mode == 2) {
                        ImageButton targetButton = forward?nextButton:backButton;
                        targetButton.setImageResource(downResId);
                        if(forward) {
                            Analytics.logEvent(getActivity(), "player_control_max", "next_song");
                        } else {
                            Analytics.logEvent(getActivity(), "player_control_max", "last_song");
                        }
                    } else if(mode == 0 && forward) {
                        Analytics.logEvent(getActivity(), "player_control_mini", "next_song");
                        nextButtonMini.setImageResource(downResId);
                    }

                    // Seeking starts from the media player's current time, and the length serves as
                    // the upper bound for forward steps.
                    seekValue = (int)service.mediaPlayer.getTime();
                    // While seeking is true, updateProgress() stops writing playback time into timeText,
                    // timeline and progressBar, so the held seek position is not overwritten.
                    seeking = true;
                    vibrated = false;
                    duration = service.getLength();
                    // The delay equals the short-press threshold used on release. A press shorter
                    // than 1000 ms usually releases before the first seek step.
                    seekHandler.postDelayed(seekRunnable, 1000L);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(mode == 1|| mode == 2) {
                        ImageButton target = forward?nextButton:backButton;
                        target.setImageResource(upResId);
                    } else if(mode == 0 && forward) {
                        nextButtonMini.setImageResource(upResId);
                    }

                    seekHandler.removeCallbacks(seekRunnable);
                    seeking = false;
                    // A cancel (a parent took the gesture) ends the press without a skip or a seek.
                    if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // Example: a press of 600 ms skips the track. A press of 1500 ms seeks to
                    // seekValue instead.
                    if(event.getEventTime() - event.getDownTime() < 1000L) {
                        if(forward) {
                            playNext();
                        } else {
                            playPrevious();
                        }

                        return true;
                    }

                    // Releasing at or past the length moves to the next track instead of
                    // passing an out-of-range value to setTime. Going backward, a value clamped to 0
                    // moves to the previous track.
                    if(forward) {
                        // Compared against a fresh getLength() at release, not the length read at
                        // press time.
                        if(seekValue < service.getLength()) {
                            service.setTime(seekValue);
                        } else {
                            playNext();
                        }
                    } else if(seekValue > 0) {
                        service.setTime(seekValue);
                    } else {
                        playPrevious();
                    }
                    return true;
                }

                // Other actions, such as ACTION_MOVE, are not consumed.
                return false;
            }
        }
    }
}
