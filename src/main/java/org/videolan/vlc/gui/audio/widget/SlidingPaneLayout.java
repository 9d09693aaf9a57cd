/*
 * Lays out two children itself: the content from the top, and the panel at the pane's full size,
 * pushed down by a top offset that depends on the state. hide, collapse and expand all go through
 * setState, which toggles the panel's visibility, asks for a new layout and tells the listener.
 * onMeasure measures the panel before the content, because the collapsed content height comes from
 * the measured height of the header inside the panel.
 */
package org.videolan.vlc.gui.audio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.music.hero.music.player.mp3.free.R;

/**
 * The main content (child 0) with the player panel (child 1) over it. State 0: the panel is
 * hidden; 1 collapsed: only the player's header (R.id.audio_player_header) shows at the bottom,
 * under the content; 2 expanded: the panel fills the pane.
 */
public class SlidingPaneLayout extends ViewGroup {
    public int state = 0;
    public PanelSlideListener listener;

    public interface PanelSlideListener {
        void onPanelExpanded();

        void onPanelCollapsed();

        void onPanelHidden();
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
        listener = panelSlideListener;
    }

    public int getState() {
        return state;
    }

    public void hide() {
        setState(0);
    }

    public void collapse() {
        setState(1);
    }

    public void expand() {
        setState(2);
    }

    public void setState(int newState) {
        // Setting the current state again does nothing, so the listener hears only real changes.
        if (newState == state) {
            return;
        }
        state = newState;
        // Reads child 1 directly. The panel is GONE only in state 0; both other states show it.
        getChildAt(1).setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        requestLayout();
        if (listener != null) {
            if (state == 2) {
                listener.onPanelExpanded();
            } else if (state == 1) {
                listener.onPanelCollapsed();
            } else {
                listener.onPanelHidden();
            }
        }
    }

    /** Top of the panel: below the pane when hidden, the player's header height above the bottom when collapsed. */
    public int getPanelTop(int height) {
        View header = findViewById(R.id.audio_player_header);
        if (state == 2) {
            return 0;
        } else if (state == 1 && header != null) {
            return height - header.getMeasuredHeight();
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // When expanded, the content keeps the full height behind the panel. Otherwise it ends
        // where the panel starts: 1850 in the collapsed example, the full height when hidden.
        int contentHeight = state == 2 ? height : getPanelTop(height);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, r - l, content.getMeasuredHeight());
        int top = getPanelTop(b - t);
        // The panel always gets the full pane height. When top equals the pane height it lies
        // entirely below the visible area.
        getChildAt(1).layout(0, top, r - l, top + b - t);
    }
}
