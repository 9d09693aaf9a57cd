/*
 * Integer constants named after layout edges, visibility values and chain styles. Because they are
 * static final ints, the compiler inlines them into callers, so changing a value requires
 * recompiling every class that uses it.
 */
package com.music.hero;

public final class ViewIds {

  public static final int bottom = 2131361994;

  public static final int end = 2131362091;

  public static final int gone = 2131362131;

  public static final int invisible = 2131362156;

  public static final int left = 2131362224;

  public static final int packed = 2131362528;

  public static final int parent = 2131362531;

  public static final int percent = 2131362538;

  public static final int right = 2131362587;

  public static final int spread = 2131362656;

  public static final int spread_inside = 2131362657;

  public static final int start = 2131362663;

  public static final int top = 2131362733;

  public static final int wrap = 2131362819;
}
