/*
 * Lists the saved wallpaper ids for the first page and for ActivitySaved; BUILT_IN points at the
 * raw resource packaged with the app.
 */
package util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rallarel.wallpaper.magenta.R;

public class SavedWallpapers {
    public static final String BUILT_IN = "android.resource://rallarel.wallpaper.magenta/" + R.raw.wallpaper;

    // The built-in wallpaper, then the id of every wallpaper unlocked into WallpaperStore.
    public static List<String> getIds(Context context) {
        List<String> ids = new ArrayList<>();
        ids.add(BUILT_IN);
        String[] names = WallpaperStore.dir(context).list();
        // Sorting by name gives a stable order, since File.list promises no order; neon2.mp4 and
        // neon1.mp4 become ids neon1, neon2.
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".mp4"))
                ids.add(name.substring(0, name.length() - 4));
        }
        return ids;
    }
}
