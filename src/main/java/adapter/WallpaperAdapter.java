/*
 * Shows each id of a list as a cell in a three-column grid, with its thumbnail, and tapping a cell
 * starts ActivityWallpaper with the video and thumbnail URLs as extras. initialize must run before
 * load, because load attaches this adapter to the RecyclerView that initialize gave the grid
 * layout. Both URLs come from url, so an id that is already a URI passes unchanged while a plain
 * id is joined to the server's thumbnail or media base.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.WallpaperPageFragment;

import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;

import data.DataFetcher;

import java.util.List;

import rallarel.wallpaper.magenta.R;

/**
 * A grid of wallpaper thumbnails; tapping one opens its preview.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final RecyclerView recyclerView;
    /**
     * The list is held as passed, not copied, and its size is the item count, so the RecyclerView
     * sees a changed list only once it is notified.
     */
    private final List<String> ids;

    public WallpaperAdapter(Activity activity, RecyclerView recyclerView, List<String> ids) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.ids = ids;
    }

    public void initialize() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    // Fills the grid, whose thumbnails then load through the image cache.
    public void load(Activity activity) {
        recyclerView.setAdapter(this);
    }

    // An id that is a whole URI, like the built-in wallpaper's, stands for itself.
    private static String url(String base, String id, String extension) {
        // For id "neon1" with the thumbnail base and ".webp" this gives base + "neon1.webp", while
        // the BUILT_IN id is returned whole.
        return id.contains("://") ? id : base + id + extension;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract, and the
        // cast in onBindViewHolder requires the layout's root view to be an ImageView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.activity_gallery_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String thumbnail = url(DataFetcher.getThumbnailBaseUrl(activity), ids.get(position), ".webp");
        String video = url(DataFetcher.getMediaBaseUrl(activity), ids.get(position), ".mp4");
        WallpaperPageFragment.loadImage(activity, thumbnail, (ImageView) holder.itemView);
        // Extras u1 and u3 both carry the video URL and u2 the thumbnail URL.
        holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, ActivityWallpaper.class)
                .putExtra("u1", video).putExtra("u2", thumbnail).putExtra("u3", video)));
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }
}
