/*
 * DataFetchTask downloads catalogue.json from the server into the app's files folder, trying up to
 * a given number of times, and calls its listener on the main thread only on success.
 * getCategories later parses that file into Category objects. The two share only the file, so
 * getCategories returns whatever the last successful fetch wrote. The thumbnail and media bases
 * are the server URL plus a fixed folder, and callers join ids to them.
 */
package data;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import download.DownloadHelper;

import rallarel.wallpaper.magenta.R;

/**
 * The catalogue of the wallpaper server (R.string.server_url): fetched into the app's files, and
 * read from there.
 */
public class DataFetcher {

    public interface Listener {
        void onDataLoaded();
    }

    public static String getThumbnailBaseUrl(Context context) {
        return context.getString(R.string.server_url) + "thumbnails/";
    }

    public static String getMediaBaseUrl(Context context) {
        return context.getString(R.string.server_url) + "media/";
    }

    private static File catalogueFile(Context context) {
        return new File(context.getFilesDir(), "catalogue.json");
    }

    // The categories of the last catalogue fetched; none before the first.
    public static List<Category> getCategories(Context context) {
        List<Category> categories = new ArrayList<>();
        try {
            // Any read or parse failure, including a missing file or key, stops the parsing:
            // categories already built stay in the list and the rest are dropped.
            JSONArray array = new JSONObject(new String(Files.readAllBytes(catalogueFile(context).toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                JSONArray idArray = category.getJSONArray("wallpaperIds");
                List<String> ids = new ArrayList<>();
                for (int j = 0; j < idArray.length(); j++)
                    ids.add(idArray.getString(j));
                categories.add(new Category(category.getString("name"), category.getString("quote"),
                        category.getString("fileName"), ids));
            }
        } catch (IOException | JSONException e) {
            // none kept yet
        }
        return categories;
    }

    /**
     * Fetches the catalogue, up to the given number of tries, and reports loaded once it is kept.
     */
    public static class DataFetchTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final int tries;
        private final Listener listener;

        public DataFetchTask(Context context, int tries, Listener listener) {
            // The application context keeps the background task from holding on to an activity.
            this.context = context.getApplicationContext();
            this.tries = tries;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each try writes through DownloadHelper.fetch, so a failed try leaves any earlier
            // catalogue in place; with tries set to 0 the task reports nothing.
            for (int i = 0; i < tries; i++) {
                if (DownloadHelper.fetch(context.getString(R.string.server_url) + "catalogue.json",
                        catalogueFile(context), null))
                    return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // On failure the listener is not called at all.
            if (loaded)
                listener.onDataLoaded();
        }
    }
}
