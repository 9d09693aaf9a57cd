package com.music.hero;

import androidx.fragment.app.Fragment;

import org.videolan.vlc.PlaybackService;

/**
 * Base of the player screen: holds the playback service the host activity hands over.
 */
public class BasePlayerFragment extends Fragment {
    public PlaybackService service;
}
