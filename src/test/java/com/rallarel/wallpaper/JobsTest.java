/*
 * Drives the real app under Robolectric, from the launcher through the main screen, gallery,
 * preview, saved list and live wallpaper. A WallpaperServer is started before each test and
 * stopped after it, on the port of R.string.server_url. Background tasks run on real threads while
 * the main looper is paused, so idleUntil alternates short real sleeps with simulated looper time
 * until a condition holds. next opens the activity that the previous one last started and checks
 * its class. The original network info is kept so that setOnline can switch between it and none
 * and broadcast the change.
 */
package com.rallarel.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rallarel.wallpaper.engine.LWPService;
import com.rallarel.wallpaper.gallery.ActivityGallery;
import com.rallarel.wallpaper.launcher.ActivityLauncher;
import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;
import com.rallarel.wallpaper.main.ActivityMain;
import com.rallarel.wallpaper.saved.ActivitySaved;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import download.UnlockTask;
import image.ImageCache;
import rallarel.wallpaper.magenta.R;
import server.WallpaperServer;
import util.SavedWallpapers;
import util.WallpaperStore;
import wallpaper.PrefsHelper;
import wallpaper.UnlockCredits;
import wallpaper.WallpaperPrefs;

/**
 * Each job of the app, from its start at the launcher, against the server replacement in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured at construction so that setOnline(true) can restore the same network object.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    /**
     * Every expected URL is built from this base, such as base + "media/neon.mp4".
     */
    private final String base = context.getString(R.string.server_url);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server on the app's configured port, so the app's own URLs reach
        // it.
        server = WallpaperServer.start(Uri.parse(base).getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // Runs the main looper, a little simulated time at once, while background work goes on.
    static void idleUntil(BooleanSupplier done) {
        // Gives up after 1000 rounds, about 10 s of real sleep and 10 s of simulated time, after
        // which the final assertTrue fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                // The real sleep lets the task threads work, and the looper step then delivers
                // their results and any delayed posts that have come due.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is passed on so the new activity sees the extras it was started with,
        // and setup takes it through to resumed.
        return Robolectric.buildActivity(type, intent).setup();
    }

    // Starts the app at its launcher and follows it to the main screen.
    static ActivityController<ActivityMain> startApp() {
        ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // Waiting for isFinishing covers the launcher's background loading and any delayed
        // hand-off to the main screen.
        idleUntil(launcher::isFinishing);
        return next(launcher, ActivityMain.class);
    }

    static View page(ActivityMain main, int position) {
        ((ViewPager2) main.findViewById(R.id.activity_main_vp)).setCurrentItem(position, false);
        // Idling lets ViewPager2 create and attach the fragment for the new position.
        shadowOf(getMainLooper()).idle();
        // FragmentStateAdapter tags its fragments "f" plus the item id, which equals the position
        // here because the adapter keeps the default ids.
        return main.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    static int pages(ActivityMain main) {
        return ((ViewPager2) main.findViewById(R.id.activity_main_vp)).getAdapter().getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String playing(Player player) {
        // Reads the URI of the current media item, and throws if no item is set.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private void setOnline(boolean online) {
        // A null active network makes NetworkUtils.isConnected return false.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
        // The broadcast reaches any NetworkWatcher the activity under test has started, and idle
        // delivers it before returning.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    private void setLiveWallpaperActive() throws Exception {
        // The permission is granted first because setting a wallpaper component requires it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, LWPService.class));
    }

    // From the launcher to the preview of the first wallpaper of the first category.
    private ActivityController<ActivityWallpaper> openPreview() {
        ActivityMain main = startApp().get();
        // Page 1 is the first catalogue category, since page 0 holds the saved wallpapers.
        page(main, 1).findViewById(R.id.activity_main_item_background).performClick();
        ActivityGallery gallery = next(main, ActivityGallery.class).get();
        ((RecyclerView) gallery.findViewById(R.id.activity_gallery_rv)).getChildAt(0).performClick();
        // The first grid cell holds the category's first id, so the preview is of that wallpaper.
        return next(gallery, ActivityWallpaper.class);
    }

    // Unlocks a wallpaper of the server with the app's own task and answers its stored path.
    private String unlocked(String id) {
        String url = base + "media/" + id + ".mp4";
        // The listener is empty because the test polls the stored path instead.
        new UnlockTask(context, () -> { }, url).execute();
        // getUnlockedPath becomes non-null as soon as the renamed file exists in WallpaperStore.
        idleUntil(() -> WallpaperStore.getUnlockedPath(context, url) != null);
        return WallpaperStore.getUnlockedPath(context, url);
    }

    private void unlock(View button) {
        button.performClick();
        // The toast text is the sign that the preview's unlock has finished.
        idleUntil(() -> "Wallpaper Unlocked".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startOpensMainOnceCatalogueIsInAndAdClosed() {
        long started = SystemClock.uptimeMillis();
        ActivityMain main = startApp().get();
        // Measured in simulated uptime, which moves forward only as the looper is idled.
        assertTrue(SystemClock.uptimeMillis() - started < 5000);
        // Three pages means the saved page plus two served categories.
        assertEquals(3, pages(main));
    }

    @Test
    public void offlineStartOpensMainAtTimeoutWithSavedPageOnly() {
        // The launcher starts with no active network.
        setOnline(false);
        ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // Expected to be still open at 4.9 s of simulated time and handed over by 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(launcher.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // With no catalogue kept, only the saved page exists.
        assertEquals(1, pages(next(launcher, ActivityMain.class).get()));
    }

    @Test
    public void onlineStartWithoutCatalogueRetriesThenOpensMainAtEightSeconds() throws Exception {
        // With the server down every fetch try fails, while the device still counts as online.
        server.stop(0);
        ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // Expected to be still open at 7.9 s and handed over at 8 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertFalse(launcher.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pages(next(launcher, ActivityMain.class).get()));
        // Restarted so that stopServer after the test has a server to stop.
        server = WallpaperServer.start(Uri.parse(base).getPort());
    }

    @Test
    public void mainPagesShowTheirCategoryAndPlayTheResumedOne() {
        ActivityMain main = startApp().get();
        // Page 0 counts only the built-in wallpaper, because nothing is unlocked yet, and the
        // count uses the singular form.
        assertEquals("1 wallpaper", text(page(main, 0), R.id.activity_main_item_tv_count));
        View page = page(main, 1);
        assertEquals("Light finds a way", text(page, R.id.activity_main_item_tv_quote));
        assertEquals("2 wallpapers", text(page, R.id.activity_main_item_tv_count));
        // The category page's player is loaded with the remote video URL, not with a session copy.
        assertEquals(base + "media/neon.mp4", playing(((PlayerView) page.findViewById(R.id.activity_main_item_video)).getPlayer()));
        ImageView background = page.findViewById(R.id.activity_main_item_background);
        // Waits until the cover image has loaded and been hidden, the title has faded to "Neon",
        // and the second thumbnail has been preloaded into ImageCache.
        idleUntil(() -> background.getVisibility() == View.GONE && background.getDrawable() != null
                && text(main.getWindow().getDecorView(), R.id.activity_main_title).equals("Neon")
                && ImageCache.isCached(main, base + "thumbnails/neon2.webp"));
    }

    @Test
    public void tappingACategoryOpensItsGalleryOnlyOnline() {
        ActivityMain main = startApp().get();
        View background = page(main, 1).findViewById(R.id.activity_main_item_background);
        // Going offline after the page is built shows that the tap itself checks the connection.
        setOnline(false);
        background.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        setOnline(true);
        background.performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        // The gallery extras f1, f3 and f4 carry the name, the header image URL and the ids.
        assertEquals("Neon", gallery.getStringExtra("f1"));
        assertEquals(base + "media/neon.jpg", gallery.getStringExtra("f3"));
        assertEquals(Arrays.asList("neon1", "neon2"), gallery.getStringArrayListExtra("f4"));
    }

    @Test
    public void galleryShowsItsCategoryAndOpensPreviewsMenuAndBack() {
        ActivityMain main = startApp().get();
        page(main, 1).findViewById(R.id.activity_main_item_background).performClick();
        ActivityGallery gallery = next(main, ActivityGallery.class).get();
        View root = gallery.getWindow().getDecorView();
        assertEquals("Neon", text(root, R.id.activity_gallery_title));
        assertEquals("Light finds a way", text(root, R.id.activity_gallery_tv_quote));
        assertEquals("2 wallpapers", text(root, R.id.activity_gallery_tv_count));
        ImageView header = gallery.findViewById(R.id.activity_gallery_iv_background);
        RecyclerView grid = gallery.findViewById(R.id.activity_gallery_rv);
        // Waits until the header is drawn and cached and both grid cells have thumbnails, so the
        // tap below hits a bound cell.
        idleUntil(() -> header.getDrawable() != null && ImageCache.isCached(gallery, base + "media/neon.jpg")
                && grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        grid.getChildAt(1).performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        // The second cell's intent carries the thumbnail and video built from id neon2.
        assertEquals(base + "thumbnails/neon2.webp", preview.getStringExtra("u2"));
        assertEquals(base + "media/neon2.mp4", preview.getStringExtra("u3"));

        View offline = gallery.findViewById(R.id.activity_gallery_no_internet);
        // The gallery's offline banner follows the connectivity broadcast in both directions.
        setOnline(false);
        assertEquals(View.VISIBLE, offline.getVisibility());
        setOnline(true);
        assertEquals(View.GONE, offline.getVisibility());

        gallery.findViewById(R.id.activity_gallery_iv_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the more menu opens ActivitySaved, which next then checks.
        next(gallery, ActivitySaved.class);
        gallery.findViewById(R.id.activity_gallery_iv_back).performClick();
        // Back finishes the gallery instead of starting another activity.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryWarnsOfALostConnectionWhileTheLiveWallpaperIsActive() throws Exception {
        // The warning is expected only while this app's live wallpaper is active.
        setLiveWallpaperActive();
        ActivityMain main = startApp().get();
        page(main, 1).findViewById(R.id.activity_main_item_background).performClick();
        next(main, ActivityGallery.class);
        // Clears the toasts from start-up so the assert sees only the one raised by going offline.
        ShadowToast.reset();
        setOnline(false);
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewPlaysItsSessionDownloadAndLeavingRemovesIt() {
        ActivityController<ActivityWallpaper> controller = openPreview();
        ActivityWallpaper preview = controller.get();
        ProgressBar progress = preview.findViewById(R.id.activity_wallpaper_info_download_wallpaper);
        PlayerView video = preview.findViewById(R.id.activity_wallpaper_sv);
        ImageView image = preview.findViewById(R.id.activity_wallpaper_iv);
        // The preview is ready once the player is attached, the progress bar is hidden and the
        // thumbnail is drawn.
        idleUntil(() -> video.getPlayer() != null && progress.getVisibility() == View.GONE
                && image.getDrawable() != null);
        // The session copy is named after the URL's last segment, inside the session folder of the
        // cache.
        File session = new File(preview.getCacheDir(), "session/neon1.mp4");
        // The preview plays the local session file, not the remote URL.
        assertEquals(session.getPath(), playing(video.getPlayer()));
        // Progress ends at 100 because the server sent a content length.
        assertEquals(100, progress.getProgress());
        setOnline(false);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_wallpaper_no_internet).getVisibility());
        // Destroying the preview is expected to empty the session folder.
        controller.pause().stop().destroy();
        assertFalse(session.exists());
    }

    @Test
    public void previewOfAMissingVideoHidesTheProgressPlaysNothingAndUnlocksNothingOnEachTap() {
        // u1 and u3 name a video that the server does not have.
        Intent intent = new Intent(context, ActivityWallpaper.class).putExtra("u1", base + "media/none.mp4")
                .putExtra("u2", base + "thumbnails/none.webp").putExtra("u3", base + "media/none.mp4");
        ActivityWallpaper preview = Robolectric.buildActivity(ActivityWallpaper.class, intent).setup().get();
        View progress = preview.findViewById(R.id.activity_wallpaper_info_download_wallpaper);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // getPlayer stays null because nothing was handed to a player.
        assertNull(((PlayerView) preview.findViewById(R.id.activity_wallpaper_sv)).getPlayer());
        for (int tap = 0; tap < 2; tap++) {
            preview.findViewById(R.id.activity_wallpaper_setwallpaper).performClick();
            AtomicBoolean tried = new AtomicBoolean();
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
            // any unlock task queued by the tap.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> tried.set(true));
            idleUntil(tried::get);
            // Delivers any result the unlock task posted before the next tap.
            shadowOf(getMainLooper()).idle();
        }
        // Still the starting 3 keys, so failed tries spend none.
        assertEquals(3, UnlockCredits.getCredits(preview));
        assertNull(WallpaperStore.getUnlockedPath(preview, base + "media/none.mp4"));
    }

    @Test
    public void unlockStoresTheWallpaperForOneKey() {
        ActivityController<ActivityWallpaper> controller = openPreview();
        ActivityWallpaper preview = controller.get();
        View button = preview.findViewById(R.id.activity_wallpaper_setwallpaper);
        ViewGroup keys = preview.findViewById(R.id.activity_wallpaper_key);
        assertEquals("Unlock", text(button, R.id.activity_wallpaper_setwallpaper_tv));
        // The key view's text ends with the count, " 3" for a new install.
        assertTrue(((TextView) keys.getChildAt(0)).getText().toString().endsWith(" 3"));
        unlock(button);
        // One unlock spends exactly one key, so 3 becomes 2.
        assertEquals(2, UnlockCredits.getCredits(preview));
        // The key view updates through the preference listener, with no resume needed.
        assertTrue(((TextView) keys.getChildAt(0)).getText().toString().endsWith(" 2"));
        assertTrue(new File(WallpaperStore.dir(preview), "neon1.mp4").exists());
        assertEquals("Set Wallpaper", text(button, R.id.activity_wallpaper_setwallpaper_tv));
        // The unlocked label holds across a pause and resume.
        controller.pause().resume();
        assertEquals("Set Wallpaper", text(button, R.id.activity_wallpaper_setwallpaper_tv));
        // Destroying the preview leaves the stored copy in place, unlike the session copy.
        controller.pause().stop().destroy();
        assertTrue(new File(WallpaperStore.dir(preview), "neon1.mp4").exists());
        // A new preview started with the same intent opens already unlocked.
        ActivityWallpaper again = Robolectric.buildActivity(ActivityWallpaper.class, preview.getIntent()).setup().get();
        assertEquals("Set Wallpaper", text(again.getWindow().getDecorView(), R.id.activity_wallpaper_setwallpaper_tv));
    }

    @Test
    public void unlockWithNoKeysLeftUnlocksNothing() {
        ActivityWallpaper preview = openPreview().get();
        // Spending all 3 keys leaves 0, the lowest value consume allows.
        UnlockCredits.consume(preview, 3);
        preview.findViewById(R.id.activity_wallpaper_setwallpaper).performClick();
        // A second of simulated time lets the toast appear and any queued work settle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No keys left", ShadowToast.getTextOfLatestToast());
        assertNull(WallpaperStore.getUnlockedPath(preview, base + "media/neon1.mp4"));
    }

    @Test
    public void setWallpaperSavesItShowsTheAdThenOpensThePickerOrSaysItIsActive() throws Exception {
        ActivityController<ActivityWallpaper> controller = openPreview();
        ActivityWallpaper preview = controller.get();
        View button = preview.findViewById(R.id.activity_wallpaper_setwallpaper);
        unlock(button);
        // Timed from the tap until the loading dialog closes, in simulated uptime.
        long tapped = SystemClock.uptimeMillis();
        button.performClick();
        // The choice is written at the tap, before the ad, and holds the stored path rather than
        // the URL.
        assertEquals(new File(WallpaperStore.dir(preview), "neon1.mp4").getPath(), WallpaperPrefs.getWallpaper(preview));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog closes once the ad flow ends.
        idleUntil(() -> !loading.isShowing());
        assertTrue(SystemClock.uptimeMillis() - tapped < 3000);
        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(preview, LWPService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The tap is counted once by WallpaperEvents under its event key.
        assertEquals(1, PrefsHelper.getPrefs(preview).getInt("event_2520", 0));

        // With the app's service now active, the button's label changes on resume and a tap only
        // shows a toast.
        setLiveWallpaperActive();
        controller.pause().resume();
        assertEquals("Your Wallpaper", text(button, R.id.activity_wallpaper_setwallpaper_tv));
        button.performClick();
        idleUntil(() -> "New Live Wallpaper!".equals(ShadowToast.getTextOfLatestToast()));
        // No picker is started the second time.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void savedPageCountsUnlockedWallpapersAndOpensThem() {
        ActivityController<ActivityMain> controller = startApp();
        ActivityMain main = controller.get();
        View saved = page(main, 0);
        assertEquals("1 wallpaper", text(saved, R.id.activity_main_item_tv_count));
        saved.findViewById(R.id.activity_main_item_background).performClick();
        View builtIn = next(main, ActivityWallpaper.class).get().getWindow().getDecorView();
        // The built-in wallpaper is always unlocked, so its preview offers Set Wallpaper.
        assertEquals("Set Wallpaper", text(builtIn, R.id.activity_wallpaper_setwallpaper_tv));

        // Two wallpapers are stored directly through UnlockTask, without going through the
        // preview.
        unlocked("neon1");
        unlocked("neon2");
        // After the restart the saved page counts the built-in wallpaper plus two stored ones,
        // which makes 3.
        controller.pause().stop().restart().start().resume();
        assertEquals("3 wallpapers", text(saved, R.id.activity_main_item_tv_count));
        saved.findViewById(R.id.activity_main_item_background).performClick();
        ActivitySaved list = next(main, ActivitySaved.class).get();
        // ActivitySaved's content is the bare RecyclerView it set as its content view.
        RecyclerView grid = (RecyclerView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Cell 2 is neon2, because the built-in wallpaper comes first and the stored names follow
        // in sorted order.
        grid.getChildAt(2).performClick();
        View unlocked = next(list, ActivityWallpaper.class).get().getWindow().getDecorView();
        // Its id is a bare name, so url joins it to the media base, and the preview finds that URL
        // unlocked by the file name neon2.mp4.
        assertEquals("Set Wallpaper", text(unlocked, R.id.activity_wallpaper_setwallpaper_tv));
    }

    @Test
    public void liveWallpaperPlaysTheChosenWallpaperWhileVisible() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LWPService.class).onCreateEngine();
        // A SurfaceView's holder gives the engine a surface for its player.
        engine.onSurfaceCreated(new SurfaceView(context).getHolder());
        // player is private to the engine, so reflection is used to read it and inspect playback.
        Field field = engine.getClass().getDeclaredField("player");
        field.setAccessible(true);
        ExoPlayer player = (ExoPlayer) field.get(engine);
        engine.onVisibilityChanged(true);
        // With nothing chosen yet, the engine is expected to play BUILT_IN.
        idleUntil(() -> player.isPlaying() && SavedWallpapers.BUILT_IN.equals(playing(player)));
        engine.onVisibilityChanged(false);
        // While hidden, the player keeps its media but no longer wants to play.
        assertFalse(player.getPlayWhenReady());
        String stored = unlocked("neon1");
        // The new choice is set while hidden and picked up by onVisibilityChanged(true), which
        // compares it with the loaded one.
        WallpaperPrefs.setWallpaper(context, stored);
        engine.onVisibilityChanged(true);
        idleUntil(() -> player.isPlaying() && stored.equals(playing(player)));
        engine.onDestroy();
        // onDestroy releases the player and sets the field to null.
        assertNull(field.get(engine));
    }
}
