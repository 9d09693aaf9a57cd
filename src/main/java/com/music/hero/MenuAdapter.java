/*
 * Feeds a ListView with the eleven entries added in the constructor, each shown as a menu_item
 * row. A row gets the accent colour and the selected state when its key equals selectedKey, which
 * the caller sets. Rows whose entry has a pressedKey show the menu_new mark until Analytics
 * reports that flag as true.
 */
package com.music.hero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.music.hero.music.player.mp3.free.R;

import java.util.ArrayList;
import java.util.List;

/** The side menu: screens (type 0) and actions (type 1); the shown screen is marked. */
public class MenuAdapter extends BaseAdapter {
    /**
     * One menu row: key is matched against selectedKey, and title is a string resource id given to
     * setText.
     */
    public static class MenuItemEntry {
        public final String key;
        public final int type;
        public final int title;
        /** The flag that ends the entry's "new" mark once set; null for none. */
        public final String pressedKey;

        public MenuItemEntry(String key, int type, int title, String pressedKey) {
            this.key = key;
            this.type = type;
            this.title = title;
            this.pressedKey = pressedKey;
        }
    }

    public final Context context;
    public final List<MenuItemEntry> entries = new ArrayList<MenuItemEntry>();
    /**
     * Key of the marked row; null marks none, because equals on each non-null key is then false.
     */
    public String selectedKey;
    public final SimpleArrayMap<String, Fragment> fragments = new SimpleArrayMap<String, Fragment>();

    public MenuAdapter(Context context) {
        this.context = context;
        entries.add(new MenuItemEntry("music", 0, R.string.menu_music, null));
        entries.add(new MenuItemEntry("directories", 0, R.string.menu_directories, null));
        entries.add(new MenuItemEntry("equalizer", 1, R.string.equalizer, null));
        // Four entries carry a pressed flag and so can show the new mark; the entries passing null
        // never show it.
        entries.add(new MenuItemEntry("themes", 1, R.string.menu_themes, "KEY_THEME_PRESSED"));
        entries.add(new MenuItemEntry("scan_music", 1, R.string.menu_scan_music, null));
        entries.add(new MenuItemEntry("sleep", 1, R.string.menu_sleep, null));
        entries.add(new MenuItemEntry("feedback", 1, R.string.feedback, null));
        entries.add(new MenuItemEntry("more_our_apps", 1, R.string.menu_more_apps, "KEY_MORE_PRESSED"));
        entries.add(new MenuItemEntry("free_music", 1, R.string.promote_free_music_title, "KEY_FREE_MUSIC_PRESSED"));
        entries.add(new MenuItemEntry("ringtone_maker", 1, R.string.menu_ringtone_maker, "KEY_RINGTONE_MAKER_PRESSED"));
        entries.add(new MenuItemEntry("privacy_policy", 1, R.string.privacy_policy, null));
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public MenuItemEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the order of entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled, so the colour, selected state and mark below are set both ways on
        // every bind, clearing whatever a previous entry left on the view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
        }
        MenuItemEntry entry = entries.get(position);
        TextView title = (TextView) view.findViewById(R.id.menu_title);
        title.setText(entry.title);
        boolean selected = entry.key.equals(selectedKey);
        title.setTextColor(ContextCompat.getColor(context, selected ? R.color.accent : R.color.text));
        view.setSelected(selected);
        // The flag is read at bind time with false as the default, so a flag never written keeps
        // the mark, and a change to it shows only once the row is bound again.
        boolean isNew = entry.pressedKey != null && !Analytics.getBoolean(PreferenceHelper.appContext, entry.pressedKey, false);
        view.findViewById(R.id.menu_new).setVisibility(isNew ? View.VISIBLE : View.GONE);
        return view;
    }
}
