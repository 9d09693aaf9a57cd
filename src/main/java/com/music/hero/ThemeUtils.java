package com.music.hero;

import android.content.Context;
import android.util.TypedValue;

import java.util.concurrent.atomic.AtomicInteger;

public class ThemeUtils {
    /** Next id handed to a focused view that has none (MainActivity's key handling). */
    public static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /** The drawable the current theme sets for the given attribute, e.g. R.attr.ic_play. */
    public static int getAttrResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
