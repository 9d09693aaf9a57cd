package com.music.hero;

/** A list screen sorted by field 0 name, 1 length or 2 date. */
public interface SortableFragment {
    /** Sorts by the field; the current field again turns the direction. */
    void sortBy(int field);

    /** 1 when the field is the current ascending sort, -1 when descending, else 0. */
    int sortDirection(int field);
}
