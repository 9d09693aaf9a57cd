/*
 * Renders live audio as one of twenty animated patterns on a SurfaceView. When the surface
 * appears, surfaceCreated builds a VisualizerSource (mode 1 when useMic is set, mode 0 otherwise)
 * and enables its effect. It then takes a first capture through getData and starts a RenderThread
 * bound to this view's holder; surfaceDestroyed releases the source and waits for that thread to
 * end. getData fills the waveform array, and onDraw paints a background chosen by theme and
 * colorScheme, then the pattern that style selects from that array. Several patterns carry state
 * from frame to frame in history, points, peaks, smoothedLevel and waveHistory, so they animate
 * only while onDraw keeps being called with fresh captures.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class VisualizerView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Shared by every pattern. The stroke patterns switch it to STROKE and back to FILL at the end
     * of their block, but colour and stroke width carry over into later frames and styles.
     */
    public Paint paint = new Paint();
    /**
     * Created in surfaceCreated only when null, and set back to null in surfaceDestroyed, so each
     * new surface gets a fresh source.
     */
    public VisualizerSource visualizer = null;
    /**
     * Set in surfaceCreated before the first getData call; every drawing block checks it before
     * reading waveform.
     */
    public boolean ready = false;
    /**
     * Loop flag used only inside getData; it is false again by the time getData returns.
     */
    public boolean dataReady = false;
    public boolean useMic = true;
    /**
     * Selects one drawing block in onDraw, numbered 0 to 19; any other value draws only the
     * background.
     */
    public int style = 2;
    /**
     * Passed to VisualizerSource as its capture size and used as the sample count in the onDraw
     * loops. The colour ramps use i / 2 as a channel value, which stays within 0..255 only while
     * this is at most 512. Several blocks also use 511 and 509 as fixed last indices.
     */
    public int captureSize = 512;
    /**
     * Background alpha for theme 0. Each style block overwrites it after the background is
     * painted, so a new value only shows on the following frame.
     */
    public int alpha = 100;
    public int theme = 0;
    public int colorScheme = 0;
    /**
     * Trail of the last 50 values of waveform[0], newest at index 0, shifted once per frame by
     * styles 10 to 18. All of those styles share it, so switching between them keeps the trail.
     */
    public int[] history = new int[50];
    /**
     * x,y pairs for style 12, aged in step with history so that points[i] and history[i] come from
     * the same frame.
     */
    public int[][] points = new int[50][2];
    public Context context;
    /**
     * Number of frames kept in waveHistory for style 19. It must not exceed the first dimension of
     * waveHistory, because the shift loop indexes up to historyDepth - 1.
     */
    public int historyDepth = 1;
    /**
     * Sized from captureSize when the object is built, so a later change to captureSize does not
     * resize it.
     */
    public int[][] waveHistory = new int[1][captureSize];
    /**
     * Per-band peak marker position for style 4, measured in pixels of bar length.
     */
    public int[] peaks = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Style 11 level: it jumps up to the current average and otherwise falls by 0.3 per frame.
     */
    public double smoothedLevel = 0;


    /**
     * Created and started in surfaceCreated; stopped and joined in surfaceDestroyed.
     */
    public RenderThread renderThread;

    /**
     * Only stores the settings and registers for surface callbacks; no audio source is opened
     * until surfaceCreated runs.
     */
    public VisualizerView(Context c, int newStyle, int newTheme, int newColorScheme, boolean newUseMic) {
        super(c);

        context = c;
        useMic = newUseMic;
        style = newStyle;
        theme = newTheme;
        colorScheme = newColorScheme;
        getHolder().addCallback(this);
    }

    /**
     * Latest capture from getData, null until the first successful capture. onDraw reads it
     * without a null check whenever ready is true.
     */
    public int[] waveform;

    /**
     * Replaces waveform with a fresh capture. While ready is true and a source exists, it keeps
     * calling capture(1, 1) until one call returns without a NullPointerException, so the caller
     * blocks until data arrives. If ready is false or the source is null, waveform keeps its
     * previous value.
     */
    public void getData() {
        if (ready && visualizer != null) {
            // retry until the source delivers a capture
            while (!dataReady) {
                try {

                    waveform = visualizer.capture(1, 1);
                    dataReady = true;
                } catch (NullPointerException e) {
                }
            }
        }
        // Clearing the flag outside the if means the next call always re-enters the retry loop
        // rather than skipping the capture.
        dataReady = false;
    }

    /**
     * Paints the background, then the pattern for style. Every pattern reads waveform by index
     * with no length check once ready is true, so the last capture must hold at least captureSize
     * samples.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // alpha here still holds the value the previous frame's style block set (100 before any
        // frame), so this dark fill is translucent for most styles.
        if (theme == 0) {
            canvas.drawARGB(alpha, 0, 4, 20);
        }
        // With colorScheme 1, the dark blue fill above is painted first and this warm tint is laid
        // over it.
        if (theme == 0 && colorScheme == 1) {
            canvas.drawARGB(alpha, 20, 4, 0);
        }
        // Theme 1 fills are opaque, so the style's alpha has no effect on them.
        if (theme == 1) {
            canvas.drawARGB(255, 230, 255, 255);

        }
        if (theme == 1 && colorScheme == 1) {
            canvas.drawARGB(255, 255, 231, 200);
        }
        // Style 0 draws mirrored horizontal bars, one row per sample from the bottom up, widening
        // toward the top. With captureSize 512, a = i / 128 + 1, so at i = 256 a sample of 10
        // spreads 10 * 2 * 3 = 60 px either side of centre. Each row is height / captureSize tall,
        // for example 2 px on a 1024 px canvas.
        if (style == 0) {
            alpha = 200;


            if (ready) {
                for (int i = 0; i < captureSize; i++) {

                    // Red rises and blue falls as i grows: i = 0 gives cyan (0, 255, 255), while i
                    // = 511 gives (255, 255, 0). The same ramp recurs in most of the per-sample
                    // styles.
                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    double a = i / (double) (captureSize / 4) + 1;

                    canvas.drawRect(canvas.getWidth() / 2 + (int) (waveform[i] * 2 * a), canvas.getHeight() - canvas.getHeight() * i / captureSize, canvas.getWidth() / 2 - (int) (waveform[i] * 2 * a), canvas.getHeight() - canvas.getHeight() * i / captureSize - canvas.getHeight() / captureSize, paint);

                }
            }
        }


        // Style 1 stacks circles up the centre line with radius waveform[i] * (i / 50 + 1); at i =
        // 100, a sample of 8 gives a radius of 24.
        if (style == 1) {
            alpha = 200;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    double a = i / 50.0 + 1;

                    canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() - canvas.getHeight() * i / captureSize, (int) (waveform[i] * a), paint);

                }
            }
        }


        // Style 2 draws one 10 px dash per row, offset from centre by waveform[i] * 2a + a, where
        // a = i / 16 + 1. At i = 32, a = 3, so a sample of 5 puts the dash's right end 33 px right
        // of centre and its left end 23 px right.
        if (style == 2) {
            alpha = 50;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    double a = i / (double) (captureSize / 32) + 1;

                    canvas.drawRect(canvas.getWidth() / 2 + (int) (waveform[i] * 2 * a + a), canvas.getHeight() - canvas.getHeight() * i / captureSize, canvas.getWidth() / 2 + (int) (waveform[i] * 2 * a + a) - 10, canvas.getHeight() - canvas.getHeight() * i / captureSize - canvas.getHeight() / captureSize - 1, paint);

                }
            }
        }


        // Style 3 draws full-width strips whose opacity follows the sample. a runs from 1 toward
        // 1.2, and alpha = |a * 5 * waveform[i]|, so a sample of 20 at i = 0 gives alpha 100.
        if (style == 3) {
            alpha = 100;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    double a = i / (double) captureSize / 5 + 1;

                    if (colorScheme == 0) {
                        paint.setColor(Color.argb((int) Math.abs(a * 5 * waveform[i]), i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb((int) Math.abs(a * 5 * waveform[i]), 255, i / 2, 0));
                    }


                    // Strip i spans from height * i / captureSize to height * (i + 1) /
                    // captureSize, measured up from the bottom, so adjacent strips share edges
                    // with no gaps.
                    canvas.drawRect(0, canvas.getHeight() - canvas.getHeight() * i / captureSize, canvas.getWidth(), canvas.getHeight() - canvas.getHeight() * (1 + i) / captureSize, paint);

                }
            }
        }


        // Style 4 draws eight level bars growing leftward from the right edge, each with a falling
        // peak marker. Each bar covers one block of captureSize / 8 samples (64 at 512), with band
        // 0 at the bottom.
        if (style == 4) {

            alpha = 255;
            // The integer division happens before the conversion to double, so any remainder of
            // height / 8 is left unpainted at the top.
            double bandHeight = canvas.getHeight() / 8;

            if (ready) {
                for (int i = 0; i < 8; i++) {
                    int k;
                    int max = 0;


                    // With captureSize 512, band i scans samples 64 * i through 64 * i + 63 for
                    // the largest magnitude.
                    for (k = captureSize / 8 * i; k < i * captureSize / 8 + captureSize / 8; k++) {
                        if (Math.abs(waveform[k]) > max) {
                            max = Math.abs(waveform[k]);
                        }

                    }

                    // The lowest band's peak is quartered before scaling.
                    if (i == 0) {
                        max /= 4;
                    }
                    if (colorScheme == 0) {
                        // Blue drops by 32 per band: 255 for band 0, down to 31 for band 7.
                        paint.setColor(Color.argb(255, 0, 255, 255 - i * 32));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, 255 - i * 32, 0));
                    }
                    // Each unit of peak adds 12 px of bar, so a peak of 30 gives 360 px. The cap
                    // at width - 10 leaves room for the 10 px marker.
                    int barLength = max * 12;
                    if (barLength > canvas.getWidth() - 10) {
                        barLength = canvas.getWidth() - 10;
                    }
                    canvas.drawRect(canvas.getWidth() - barLength, canvas.getHeight() - (int) (i * bandHeight + bandHeight - 1), canvas.getWidth(), canvas.getHeight() - (int) (i * bandHeight), paint);
                    // Whenever the bar reaches past the marker, the marker is pushed out to the
                    // bar's end; otherwise it keeps decaying.
                    if (peaks[i] < barLength) {
                        peaks[i] = barLength;
                    }

                    // falling peak marker
                    canvas.drawRect(canvas.getWidth() - 10 - peaks[i], canvas.getHeight() - (int) (i * bandHeight + bandHeight - 1), canvas.getWidth() - peaks[i], canvas.getHeight() - (int) (i * bandHeight), paint);

                    // The marker drops 6 px per frame while it is positive.
                    if (peaks[i] > 0) {
                        peaks[i] -= 6;
                    }
                }
            }
        }


        // Style 5 is style 0 without the growth factor: each bar's half-width is waveform[i] * 2.
        if (style == 5) {
            alpha = 255;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }


                    canvas.drawRect(canvas.getWidth() / 2 + waveform[i] * 2, canvas.getHeight() - canvas.getHeight() * i / captureSize, canvas.getWidth() / 2 - waveform[i] * 2, canvas.getHeight() - canvas.getHeight() * i / captureSize - canvas.getHeight() / captureSize, paint);

                }
            }
        }


        // Style 6 draws a polyline through the samples around the screen centre, stepping 0.25 rad
        // per sample with radius 2 * waveform[i]. Negative samples land on the opposite side of
        // the centre.
        if (style == 6) {
            alpha = 255;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    // The loop stops before 511 because each segment reads waveform[i + 1], and
                    // 511 is the last index when captureSize is 512.
                    if (i < 511) {

                        double angle = 0.25 * i;
                        double angle2 = 0.25 * (i + 1);

                        // The cosine is used for x and the sine for y.
                        double cosine = Math.cos(angle);
                        double sine = Math.sin(angle);

                        double cosine2 = Math.cos(angle2);
                        double sine2 = Math.sin(angle2);


                        canvas.drawLine((int) (canvas.getWidth() / 2 + cosine * 2 * waveform[i]), (int) (canvas.getHeight() / 2 + sine * 2 * waveform[i]), (int) (canvas.getWidth() / 2 + cosine2 * 2 * waveform[i + 1]), (int) (canvas.getHeight() / 2 + sine2 * 2 * waveform[i + 1]), paint);


                    }

                }
            }
        }
        // In style 7, k is the next sample for i below 255 and wraps to sample 0 from there on.
        // The angle 1.40625 * i goes straight to cos and sin, which take radians.
        if (style == 7) {
            alpha = 255;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    int k = 0;
                    if (i < 255) {
                        k = i + 1;
                    } else {
                        k = 0;
                    }

                    double angle = 1.40625 * i;
                    double angle2 = 1.40625 * i;

                    double cosine = Math.cos(angle);
                    double sine = Math.sin(angle);

                    double cosine2 = Math.cos(angle2);
                    double sine2 = Math.sin(angle2);

                    canvas.drawLine((int) (canvas.getWidth() / 2 + cosine * 2 * waveform[i]), (int) (canvas.getHeight() / 2 + sine * 2 * waveform[i]), (int) (canvas.getWidth() / 2 + cosine2 * 2 * waveform[k]), (int) (canvas.getHeight() / 2 + sine2 * 2 * waveform[k]), paint);


                }
            }
        }

        // Style 8 draws a ring with radius 4 * |sample|. Steps of 0.703125 degrees over 512
        // samples make exactly 360 degrees, so one capture fills one turn.
        if (style == 8) {
            alpha = 255;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    if (i < 511) {

                        double angle = 0.703125 * i;
                        double angle2 = 0.703125 * (i + 1);

                        double cosine = Math.cos(Math.toRadians(angle));
                        double sine = Math.sin(Math.toRadians(angle));

                        double cosine2 = Math.cos(Math.toRadians(angle2));
                        double sine2 = Math.sin(Math.toRadians(angle2));


                        canvas.drawLine((int) (canvas.getWidth() / 2 + cosine * 4 * Math.abs(waveform[i])), (int) (canvas.getHeight() / 2 + sine * 4 * Math.abs(waveform[i])), (int) (canvas.getWidth() / 2 + cosine2 * 4 * Math.abs(waveform[i + 1])), (int) (canvas.getHeight() / 2 + sine2 * 4 * Math.abs(waveform[i + 1])), paint);


                    }

                }
            }
        }

        // Style 9 draws a ring of radius 150 + sample around the centre, with steps of 360 / 514
        // degrees. The +90 start puts sample 0 straight below the centre, because screen y grows
        // downward.
        if (style == 9) {
            alpha = 255;

            if (ready) {
                for (int i = 0; i < captureSize + 2; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }

                    int k = 0;
                    if (i < 509) {
                        k = i + 1;
                    } else {
                        k = 0;
                    }

                    double angle = (360 / (double) (captureSize + 2)) * i + 90;
                    double angle2 = (360 / (double) (captureSize + 2)) * k + 90;

                    double cosine = Math.cos(Math.toRadians(angle));
                    double sine = Math.sin(Math.toRadians(angle));

                    double cosine2 = Math.cos(Math.toRadians(angle2));
                    double sine2 = Math.sin(Math.toRadians(angle2));

                    // The loop runs two steps past captureSize only for the angle spacing; this
                    // check keeps the waveform reads inside the array.
                    if (i < captureSize) {
                        canvas.drawLine((int) (canvas.getWidth() / 2 + cosine * (150 + waveform[i])), (int) (canvas.getHeight() / 2 + sine * (150 + waveform[i])), (int) (canvas.getWidth() / 2 + cosine2 * (150 + waveform[k])), (int) (canvas.getHeight() / 2 + sine2 * (150 + waveform[k])), paint);
                    }
                }
            }
        }

        // Style 10 turns the history trail into a cross of horizontal and vertical lines that
        // spreads out from the centre with age.
        if (style == 10) {

            alpha = 255;

            if (ready) {

                // This copy-then-shift pattern recurs in styles 10 to 18. The copy is needed
                // because a forward in-place loop would fill every entry with the newest value;
                // the oldest entry, history[49], is dropped.
                int[] holder = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder[i] = history[i];
                }
                history[0] = waveform[0];
                for (int i = 1; i < 50; i++) {
                    history[i] = holder[i - 1];
                }

                for (int i = 0; i < 50; i++) {

                    if (colorScheme == 0) {
                        // Opacity is twice the sample's magnitude. Age i drives the colour ramp in
                        // steps of 5, so entry 49 reaches 245.
                        paint.setColor(Color.argb(Math.abs(history[i]) * 2, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 2, 255, i * 5, 0));
                    }

                    // Entry i sits 10 + i * (height / 2) / 50 px above and below the centre; on a
                    // 1000 px tall canvas, entry 10 lies 110 px away.
                    canvas.drawLine(0, (int) ((canvas.getHeight() / 2) + 10 + ((canvas.getHeight() / 2) / 50.0) * i), canvas.getWidth(), (int) (canvas.getHeight() / 2 + 10 + ((canvas.getHeight() / 2) / 50.0) * i), paint);
                    canvas.drawLine(0, (int) ((canvas.getHeight() / 2) - 10 - ((canvas.getHeight() / 2) / 50.0) * i), canvas.getWidth(), (int) (canvas.getHeight() / 2 - 10 - ((canvas.getHeight() / 2) / 50.0) * i), paint);

                    // The vertical lines use the same height-based spacing, so horizontal and
                    // vertical gaps match.
                    canvas.drawLine((int) ((canvas.getWidth() / 2) + 10 + ((canvas.getHeight() / 2) / 50.0) * i), 0, (int) (canvas.getWidth() / 2 + 10 + ((canvas.getHeight() / 2) / 50.0) * i), canvas.getHeight(), paint);
                    canvas.drawLine((int) ((canvas.getWidth() / 2) - 10 - ((canvas.getHeight() / 2) / 50.0) * i), 0, (int) (canvas.getWidth() / 2 - 10 - ((canvas.getHeight() / 2) / 50.0) * i), canvas.getHeight(), paint);
                }
            }
        }

        // Style 11 draws rings around the bottom-right corner, lit up to the smoothed loudness.
        // The stroke width is 1.5 * height / 50 minus 5, so a 1000 px tall canvas gives d = 30 and
        // a width of 25.
        if (style == 11) {
            paint.setStyle(Style.STROKE);
            double d = 1.5 * canvas.getHeight() / 50.0;
            paint.setStrokeWidth((int) d - 5);
            alpha = 150;


            if (ready) {
                // average is the sum of |sample| divided by captureSize * 2; with 512 samples, a
                // sum of 20480 gives 20.
                int average = 0;
                for (int i2 = 0; i2 < captureSize; i2++) {

                    average += Math.abs(waveform[i2]);

                }

                average /= captureSize * 2;
                // The level rises at once to a louder average but falls by only 0.3 per frame, so
                // a drop from 20 to 0 takes about 67 frames to fade.
                if (smoothedLevel < average) {
                    smoothedLevel = average;
                } else {
                    if (smoothedLevel > 0) {
                        smoothedLevel = smoothedLevel - .3;
                    }

                }

                int[] holder3 = new int[50];
                for (int i2 = 0; i2 < 50; i2++) {
                    holder3[i2] = history[i2];
                }
                history[0] = waveform[0];
                for (int i2 = 1; i2 < 50; i2++) {
                    history[i2] = holder3[i2 - 1];
                }

                for (int i2 = 0; i2 < 50; i2++) {

                    // Rings with an index below the level get colour; the rest are fully
                    // transparent. A level of 20 lights rings 0 to 19.
                    if (smoothedLevel > i2) {

                        if (colorScheme == 0) {
                            paint.setColor(Color.argb(Math.abs(history[i2]) * 5, i2 * 5, 255, 255 - i2 * 5));
                        }
                        if (colorScheme == 1) {
                            paint.setColor(Color.argb(Math.abs(history[i2]) * 5, 255, i2 * 5, 0));
                        }
                    } else
                        paint.setColor(Color.argb(0, 0, 0, 0));
                    // The rings are centred on the bottom-right corner and spaced 1.5 * height /
                    // 50 apart, so only a quarter of each ring lands on the canvas.
                    canvas.drawCircle(canvas.getWidth(), canvas.getHeight(), (float) (((canvas.getHeight() * 1.5) / 50.0) * i2), paint);


                }
            }
            // Resetting to FILL restores the filled look of styles 0 to 10; the stroke width set
            // above stays in the paint.
            paint.setStyle(Style.FILL);

        }


        // Style 12 spawns expanding rings at random spots when the current sample jumps.
        if (style == 12) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(10);
            alpha = 200;


            if (ready) {


                int[] holder2 = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder2[i] = history[i];
                }
                history[0] = waveform[0];
                for (int i = 1; i < 50; i++) {
                    history[i] = holder2[i - 1];
                }

                int[][] holder3 = new int[50][2];
                for (int i = 0; i < 50; i++) {
                    holder3[i][0] = points[i][0];
                    holder3[i][1] = points[i][1];
                }

                // After the shift, history[1] and history[2] hold the previous two frames'
                // samples. A new point appears only when the current magnitude beats both by more
                // than 20: previous values of 10 and 15 need more than 35, so 40 spawns one.
                if (Math.abs(waveform[0]) > Math.abs(history[1]) + 20 && Math.abs(waveform[0]) > Math.abs(history[2]) + 20) {

                    // Math.random returns a value in [0, 1), so the point lands inside the canvas.
                    points[0][0] = (int) (Math.random() * canvas.getWidth());
                    points[0][1] = (int) (Math.random() * canvas.getHeight());
                } else {

                    // park the point off screen
                    points[0][0] = -10000;
                    points[0][1] = -10000;
                }

                for (int i = 1; i < 50; i++) {
                    points[i][0] = holder3[i - 1][0];
                    points[i][1] = holder3[i - 1][1];
                }

                for (int i = 0; i < 50; i++) {

                    // This local variable shadows the alpha field. It fades by 5 per frame of age
                    // and is clamped at 0, so a sample of 30 at age 10 gives 120 - 50 = 70.
                    int alpha = Math.abs(history[i]) * 4 - (i * 5);
                    if (alpha < 0) alpha = 0;
                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(alpha, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(alpha, 255, i * 5, 0));
                    }

                    // Radius grows by (height / 2) / 50 per frame of age, so each spawned point
                    // becomes a ring that widens as it fades.
                    canvas.drawCircle(points[i][0], points[i][1], (float) (((canvas.getHeight() / 2) / 50.0) * i), paint);


                }
            }

            paint.setStyle(Style.FILL);

        }


        // Style 13 draws nested square outlines around the centre, newest outermost.
        if (style == 13) {
            alpha = 255;
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(3);

            if (ready) {


                int[] holder2 = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder2[i] = history[i];
                }
                history[0] = waveform[0];
                for (int i = 1; i < 50; i++) {
                    history[i] = holder2[i - 1];
                }


                for (int i = 0; i < 50; i++) {

                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, 255, i * 5, 0));
                    }

                    // The half-size shrinks quadratically with age. On a 1000 px tall canvas, i =
                    // 0 gives 501, i = 25 gives 126 and i = 49 gives 1.2.
                    double h = (50 - i) / 50.0;
                    double size = ((canvas.getHeight() / 2) / 50.0) * (50 - i) * h + 1;

                    // These four lines are the square's bottom, top, right and left edges.
                    canvas.drawLine((int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 + size), (int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 + size), paint);
                    canvas.drawLine((int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 - size), (int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 - size), paint);
                    canvas.drawLine((int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 - size), (int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 + size + 1), paint);
                    canvas.drawLine((int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 - size), (int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 + size), paint);

                }
            }
            paint.setStyle(Style.FILL);
        }


        // Style 14 draws two rings centred a quarter of the height above and below the screen
        // middle, fading along their length as alpha falls from 255 by i / 2.
        if (style == 14) {
            alpha = 255;

            if (ready) {
                for (int i = 0; i < captureSize; i++) {


                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255 - i / 2, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255 - i / 2, 255, i / 2, 0));
                    }

                    int k = 0;
                    if (i < 511) {
                        k = i + 1;
                    } else {
                        k = 0;
                    }

                    // Steps of 0.703125 degrees over 512 samples make one full turn; the +90
                    // starts at the bottom of the ring.
                    double angle = 0.703125 * i + 90;
                    double angle2 = 0.703125 * k + 90;

                    double cosine = Math.cos(Math.toRadians(angle));
                    double sine = Math.sin(Math.toRadians(angle));

                    double cosine2 = Math.cos(Math.toRadians(angle2));
                    double sine2 = Math.sin(Math.toRadians(angle2));

                    // The base radius is a quarter of the height, and each sample pushes the ring
                    // out or in from it.
                    int radius = canvas.getHeight() / 4;
                    int radius2 = canvas.getHeight() / 4;

                    radius += waveform[i];
                    radius2 += waveform[k];

                    // Only for sample 0, a line joins the two rings' starting points through the
                    // screen centre.
                    if (i == 0) {
                        canvas.drawLine((int) (canvas.getWidth() / 2 + cosine * radius), (int) (canvas.getHeight() / 2 - canvas.getHeight() / 4 + sine * radius), (int) (canvas.getWidth() / 2 - cosine * radius), (int) (canvas.getHeight() / 2 + canvas.getHeight() / 4 - sine * radius), paint);

                    }

                    // upper ring and its mirrored lower ring
                    canvas.drawLine((int) (canvas.getWidth() / 2 + cosine * radius), (int) (canvas.getHeight() / 2 - canvas.getHeight() / 4 + sine * radius), (int) (canvas.getWidth() / 2 + cosine2 * radius2), (int) (canvas.getHeight() / 2 - canvas.getHeight() / 4 + sine2 * radius2), paint);
                    // The lower ring negates both offsets around its own centre, which makes it
                    // the upper ring turned 180 degrees about the screen centre.
                    canvas.drawLine((int) (canvas.getWidth() / 2 - cosine * radius), (int) (canvas.getHeight() / 2 + canvas.getHeight() / 4 - sine * radius), (int) (canvas.getWidth() / 2 - cosine2 * radius2), (int) (canvas.getHeight() / 2 + canvas.getHeight() / 4 - sine2 * radius2), paint);


                }
            }
        }

        // Style 15 draws growing squares, each turned a little further than the last.
        if (style == 15) {
            alpha = 255;
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(3);

            if (ready) {


                int[] holder2 = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder2[i] = history[i];
                }
                history[0] = waveform[0];
                for (int i = 1; i < 50; i++) {
                    history[i] = holder2[i - 1];
                }


                for (int i = 0; i < 50; i++) {

                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, 255, i * 5, 0));
                    }

                    double h = i / 50.0;
                    // The half-size grows quadratically with age: on a 1000 px tall canvas it is
                    // 12 * i * i / 50 + 1, which gives 577 at i = 49.
                    double size = ((canvas.getHeight() * 0.6) / 50.0) * i * h + 1;

                    canvas.drawLine((int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 + size), (int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 + size), paint);
                    canvas.drawLine((int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 - size), (int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 - size), paint);
                    canvas.drawLine((int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 - size), (int) (canvas.getWidth() / 2 + size), (int) (canvas.getHeight() / 2 + size + 1), paint);
                    canvas.drawLine((int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 - size), (int) (canvas.getWidth() / 2 - size), (int) (canvas.getHeight() / 2 + size), paint);

                    // The rotations accumulate across iterations, so square i is drawn turned 3 *
                    // i degrees, and the 50 squares span 150 degrees.
                    canvas.rotate(3, canvas.getWidth() / 2, canvas.getHeight() / 2);

                }
            }
            paint.setStyle(Style.FILL);

        }

        // Style 16 draws full-width lines at height - (height / 50 * i * i / 50 + 1), bunched near
        // the bottom. On a 1000 px tall canvas, i = 10 sits 41 px up and i = 49 sits about 961 px
        // up.
        if (style == 16) {
            alpha = 255;
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(4);

            if (ready) {


                int[] holder2 = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder2[i] = history[i];
                }
                history[0] = waveform[0];
                for (int i = 1; i < 50; i++) {
                    history[i] = holder2[i - 1];
                }


                for (int i = 0; i < 50; i++) {

                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, 255, i * 5, 0));
                    }

                    double h = i / 50.0;

                    canvas.drawLine(0, (int) (canvas.getHeight() - (((canvas.getHeight()) / 50.0) * i * h + 1)), canvas.getWidth(), (int) (canvas.getHeight() - (((canvas.getHeight()) / 50.0) * i * h + 1)), paint);


                }
            }
            paint.setStyle(Style.FILL);

        }

        // Style 17 draws evenly spaced full-width lines; each is height / 50 thick after integer
        // division, so neighbouring bands nearly touch.
        if (style == 17) {
            alpha = 255;
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(canvas.getHeight() / 50);

            if (ready) {


                int[] holder2 = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder2[i] = history[i];
                }
                history[0] = waveform[0];
                for (int i = 1; i < 50; i++) {
                    history[i] = holder2[i - 1];
                }


                for (int i = 0; i < 50; i++) {

                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(Math.abs(history[i]) * 4, 255, i * 5, 0));
                    }

                    canvas.drawLine(0, (int) (canvas.getHeight() - ((canvas.getHeight()) / 50.0) * i), canvas.getWidth(), (int) (canvas.getHeight() - ((canvas.getHeight()) / 50.0) * i), paint);


                }
            }
            paint.setStyle(Style.FILL);

        }

        // Style 18 lays out 50 circles in a grid, each showing one history entry.
        if (style == 18) {
            alpha = 150;
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(3);

            if (ready) {


                int[] holder2 = new int[50];
                for (int i = 0; i < 50; i++) {
                    holder2[i] = history[i];
                }
                history[0] = waveform[0];

                // At this point history[0] holds the new sample, but the shift has not run yet, so
                // history[1] and history[2] still hold the samples from two and three frames back.
                // A jump of more than 15 over both zeroes the new entry, which makes that frame's
                // circle transparent.
                if (Math.abs(waveform[0]) > Math.abs(history[1]) + 15 && Math.abs(waveform[0]) > Math.abs(history[2]) + 15) {
                    history[0] = 0;
                }

                for (int i = 1; i < 50; i++) {
                    history[i] = holder2[i - 1];
                }

                for (int i = 0; i < 50; i++) {

                    int alpha = Math.abs(history[i]) * 4;
                    if (alpha < 0) alpha = 0;
                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(alpha, i * 5, 255, 255 - i * 5));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(alpha, 255, i * 5, 0));
                    }

                    // space is a tenth of the width. i / 10 picks column 0..4 and i % 10 picks row
                    // 0..9, giving a 5 by 10 grid; at width 1000, centres fall at x = 100..900 and
                    // y = 100..1900.
                    int space = (int) (canvas.getWidth() / 10.0);


                    canvas.drawCircle((i / 10) * (2 * space) + space, (i % 10) * (2 * space) + space, space - 5, paint);


                }
            }
            paint.setStyle(Style.FILL);

        }

        // Style 19 draws the latest capture as a vertical trace down the screen.
        if (style == 19) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2f);
            alpha = 255;

            if (ready) {

                // The array holds references: waveHistory[0] becomes the waveform array itself,
                // not a copy, so it changes whenever getData assigns a new array.
                int[][] holder = new int[historyDepth][captureSize];
                for (int i = 0; i < historyDepth; i++) {
                    holder[i] = waveHistory[i];
                }
                waveHistory[0] = waveform;
                for (int i = 1; i < historyDepth; i++) {
                    waveHistory[i] = holder[i - 1];
                }


                for (int i = 0; i < captureSize; i++) {
                    if (colorScheme == 0) {
                        paint.setColor(Color.argb(255, i / 2, 255, 255 - i / 2));
                    }
                    if (colorScheme == 1) {
                        paint.setColor(Color.argb(255, 255, i / 2, 0));
                    }
                    int k;
                    // k wraps to 0 at the last index of a 512-sample capture.
                    if (i < 511) {
                        k = i + 1;
                    } else {
                        k = 0;
                    }


                    // x is the screen centre plus the sample, and y advances height / captureSize
                    // per sample, so 512 samples span the full height.
                    canvas.drawLine(canvas.getWidth() / 2 + waveHistory[0][i], (float) ((canvas.getHeight() / (double) captureSize) * i), canvas.getWidth() / 2 + waveHistory[0][k], (float) ((canvas.getHeight() / (double) captureSize) * (i + 1)), paint);
                }
            }
            paint.setStyle(Style.FILL);

        }


    }

    public Canvas getCanvas() {


        return null;
    }

    public void setLayout(RelativeLayout rp) {


    }

    /**
     * Returns true for every event, so this view claims every touch gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            event.getX();
            event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            event.getX();
            event.getY();
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Sets ready, opens or reuses the source, enables it, takes one capture and starts drawing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ready = true;
        if (visualizer == null) {
            if (useMic) {
                visualizer = new VisualizerSource(1, captureSize, 0);
            } else {
                visualizer = new VisualizerSource(0, captureSize, 0);
            }
        }
        // Only the source's inner effect is enabled here; an IllegalStateException from getEnabled
        // or setEnabled is swallowed so startup continues.
        if (visualizer.visualizer != null) {
            try {
                if (visualizer.visualizer.getEnabled() == false) {
                    visualizer.visualizer.setEnabled(true);
                }
            } catch (IllegalStateException e) {
            }
        }
        // Taking one capture before the thread starts ensures waveform is non-null once ready is
        // true; getData loops until that capture succeeds.
        getData();
        renderThread = new RenderThread(getHolder(), this);
        // running is set before start, so the thread sees it as true from its first check.
        renderThread.running = true;
        renderThread.start();

    }


    /**
     * Disables and releases the source, then stops the render thread and waits for it to finish.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (visualizer != null) {
            if (visualizer.visualizer != null) {
                try {
                    if (visualizer.visualizer.getEnabled() == true) {
                        visualizer.visualizer.setEnabled(false);
                    }
                } catch (IllegalStateException e) {
                }
            }

            // The effect is disabled before it is released; nulling the field stops later checks
            // from touching the released object.
            if (visualizer.visualizer != null) {
                visualizer.visualizer.release();
                visualizer.visualizer = null;
            }
            // mode 1: the microphone stops recording
            if (visualizer.recorder != null) {
                visualizer.recorder.stop();
                visualizer.recorder.release();
            }
            // Dropping the source makes the next surfaceCreated build a new one.
            visualizer = null;

        }
        // After running is cleared, join blocks until the render thread ends; an interrupt ends
        // the wait early and is ignored.
        renderThread.running = false;
        {
            try {
                renderThread.join();
            } catch (InterruptedException e) {
            }
        }
    }
}
