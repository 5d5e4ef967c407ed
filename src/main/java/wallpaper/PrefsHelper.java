/*
 * Opens the one private preferences file that the credits, the events and the key view share.
 */
package wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }
}
