/*
 * Opens one capture source in the constructor and returns a new array of captureSize samples from
 * each capture() call. The Visualizer's unsigned 8-bit bytes and the microphone's 16-bit PCM are
 * both brought to a signed 8-bit range around 0.
 */
package com.music.hero;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;

/**
 * Waveform source of VisualizerView: mode 0 captures the output of an audio session through
 * android.media.audiofx.Visualizer, mode 1 reads the microphone.
 */
public class VisualizerSource {
    public Visualizer visualizer;
    public AudioRecord recorder;
    /**
     * The length of each returned array; in mode 0 it is also the Visualizer capture size, which
     * must lie within Visualizer.getCaptureSizeRange().
     */
    public int captureSize;

    public VisualizerSource(int mode, int captureSize, int session) {
        this.captureSize = captureSize;
        if (mode == 0) {
            // session is the audio session id whose output is captured.
            visualizer = new Visualizer(session);
            visualizer.setCaptureSize(captureSize);
        } else {
            // Records mono 16-bit audio at 44100 Hz; the buffer holds at least captureSize × 2
            // bytes, so one read of captureSize shorts fits (1024 samples need 2048 bytes).
            int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, captureSize * 2));
            // Recording starts here, so capture() can read straight away.
            recorder.startRecording();
        }
    }

    /** One waveform of captureSize signed samples centred on 0 (the arguments are the caller's, unused). */
    public int[] capture(int type, int channel) {
        int[] samples = new int[captureSize];
        if (visualizer != null) {
            byte[] bytes = new byte[captureSize];
            visualizer.getWaveForm(bytes);
            for (int i = 0; i < captureSize; i++) {
                // Turns an unsigned byte from 0 to 255 into a value from -128 to 127; byte 0x80,
                // which is silence, becomes 0.
                samples[i] = (bytes[i] & 0xFF) - 128;
            }
        } else {
            short[] pcm = new short[captureSize];
            // read can return fewer than captureSize, or a negative error code; only the entries
            // read are filled, and the rest stay 0.
            int read = recorder.read(pcm, 0, captureSize);
            for (int i = 0; i < read; i++) {
                // Keeps the high byte so the range matches mode 0: 4660 (0x1234) becomes 18.
                samples[i] = pcm[i] >> 8;
            }
        }
        return samples;
    }
}
