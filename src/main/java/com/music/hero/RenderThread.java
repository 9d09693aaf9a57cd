/*
 * Runs a drawing loop: each pass locks the surface's canvas, lets the view fetch data and draw
 * while holding the holder's lock, and then posts the frame.
 */
package com.music.hero;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** Draws VisualizerView frames on its surface until running is cleared. */
public class RenderThread extends Thread {
    /**
     * Volatile, so a stop set from another thread is seen by the loop.
     */
    public volatile boolean running;
    public SurfaceHolder holder;
    public VisualizerView view;

    public RenderThread(SurfaceHolder holder, VisualizerView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                // lockCanvas returns null while the surface is unavailable; the loop then tries
                // again at once.
                continue;
            }
            try {
                synchronized (holder) {
                    view.getData();
                    view.onDraw(canvas);
                }
            } finally {
                // Posting in finally unlocks the surface even when drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
