/*
 * Reads the full display height in pixels from the system resources.
 */
package util;

import android.content.res.Resources;

public class DisplayUtils {
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
