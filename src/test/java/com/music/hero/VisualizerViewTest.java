/*
 * Exercises the visualizer in its two capture modes. The view test feeds the shadow microphone a
 * constant level and checks that surfaceCreated builds a recorder-backed source and starts the
 * render thread. It then draws once per style index and checks that surfaceDestroyed ends the
 * thread and drops the source. The source test wraps a session Visualizer instead and checks how
 * its unsigned bytes become signed samples.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class VisualizerViewTest {
    /**
     * The microphone source is held statically by the shadow, so it is cleared after each test.
     */
    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void surfaceStartsCaptureAndRenderingThenStopsAndReleases() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every sample is 0x1000, a flat signal that makes the first waveform value
                // predictable.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 0x1000);
                return sizeInShorts;
            }
        });
        VisualizerView view = new VisualizerView(RuntimeEnvironment.getApplication(), 2, 0, 0, true);
        view.surfaceCreated(view.getHolder());
        assertNotNull(view.visualizer.recorder);
        assertEquals(512, view.waveform.length);
        // The sample 0x1000 arrives in the waveform as 0x10, a factor of 256 smaller.
        assertEquals(0x10, view.waveform[0]);
        assertTrue(view.renderThread.isAlive());

        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // Styles 0 to 19 each draw a frame onto a 200×300 bitmap; the test passes as long as none
        // of them throws.
        for (int style = 0; style < 20; style++) {
            view.style = style;
            view.getData();
            view.onDraw(new Canvas(bitmap));
        }

        // Held before the surface is destroyed so the same thread can be checked afterwards.
        RenderThread thread = view.renderThread;
        view.surfaceDestroyed(view.getHolder());
        // The thread is already dead when surfaceDestroyed returns, so that call waits for it to
        // end.
        assertFalse(thread.isAlive());
        assertNull(view.visualizer);
    }

    @Test
    public void outputModeWrapsTheSessionVisualizerAndCentresItsBytes() {
        VisualizerSource source = new VisualizerSource(0, 256, 0);
        assertNotNull(source.visualizer);
        assertNull(source.recorder);
        ShadowVisualizer shadow = shadowOf(source.visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // Alternates 228 and 28, which are stored in the signed byte array as -28 and
                    // 28.
                    waveform[i] = (byte) (i % 2 == 0 ? 128 + 100 : 128 - 100);
                }
                return 0;
            }
        });
        // A platform Visualizer returns waveform data only while it is enabled.
        source.visualizer.setEnabled(true);
        int[] samples = source.capture(1, 1);
        assertEquals(256, samples.length);
        // Each byte is read unsigned and centred on 128: 228 - 128 gives 100, and 28 - 128 gives
        // -100.
        assertEquals(100, samples[0]);
        assertEquals(-100, samples[1]);
    }
}
