package com.music.hero;

import java.util.Locale;

public class TimeFormatter {

    /** Formats a time as m:ss or h:mm:ss; a negative time (a remaining time) gets a leading minus. */
    public static String millisToString(long millis) {
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        String time;
        if (hours > 0) {
            time = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        } else {
            time = String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
        }
        return millis < 0 && seconds > 0 ? "-" + time : time;
    }
}
