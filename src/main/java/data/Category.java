/*
 * Holds one page's name, quote, file name and wallpaper ids; the fields are final, but the id list
 * is kept as passed.
 */
package data;

import java.util.List;

public class Category {
    public final String name;
    public final String quote;
    public final String fileName;
    public final List<String> wallpaperIds;

    public Category(String name, String quote, String fileName, List<String> wallpaperIds) {
        this.name = name;
        this.quote = quote;
        this.fileName = fileName;
        this.wallpaperIds = wallpaperIds;
    }
}
