/*
 * Runs the launcher flow through JobsTest.startApp against a WallpaperServer listening on the port
 * of the configured server URL. It then prints, for each pager page, the main title, that page's
 * quote and its wallpaper count. JobsTest.page switches the pager to each position before its
 * views are read.
 */
package com.rallarel.wallpaper;

import android.net.Uri;
import android.view.View;

import com.rallarel.wallpaper.main.ActivityMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rallarel.wallpaper.magenta.R;
import server.WallpaperServer;

/**
 * The README's start command, not a test (surefire runs it only by name): starts the app at its
 * launcher under Robolectric with the server replacement serving, and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The port is parsed from R.string.server_url so that the app's own requests reach this
        // server.
        HttpServer server = WallpaperServer.start(
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        ActivityMain main = JobsTest.startApp().get();
        System.out.println("Landed on " + main.getClass().getName());
        for (int i = 0; i < JobsTest.pages(main); i++) {
            View page = JobsTest.page(main, i);
            // The title lives in the activity's window, while the quote and count live in the page
            // fragment's view.
            System.out.println("Page " + i + ": " + JobsTest.text(main.getWindow().getDecorView(), R.id.activity_main_title)
                    + " | " + JobsTest.text(page, R.id.activity_main_item_tv_quote)
                    + " | " + JobsTest.text(page, R.id.activity_main_item_tv_count));
        }
        server.stop(0);
    }
}
