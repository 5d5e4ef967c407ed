/*
 * Shows one category as a page with a still background image, a video over it, a quote and a
 * wallpaper count, and opens a follow-up screen when tapped. newInstance packs the category into
 * arguments, and onCreate reads them back. onViewCreated binds the views and loads the background,
 * onResume starts a fresh video controller and onPause releases it, and the inner controller hides
 * or shows the background as playback starts or stops. A pageType of 0 marks the saved-wallpapers
 * page: it skips thumbnail preloading and the network check, and refreshes its count from
 * SavedWallpapers in onStart.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

import com.rallarel.wallpaper.gallery.ActivityGallery;
import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;
import com.rallarel.wallpaper.saved.ActivitySaved;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import data.Category;
import data.DataFetcher;
import image.ImageCache;
import player.BaseVideoPlayer;
import util.NetworkUtils;
import util.SavedWallpapers;

import rallarel.wallpaper.magenta.R;

public class WallpaperPageFragment extends Fragment implements View.OnClickListener {
    
    private PlayerView playerView;
    private ImageView backgroundView;
    private TextView quoteView;
    private TextView countView;
    
    /**
     * 0 selects the saved-wallpapers behaviour in onStart, onResume and onClick; any other value
     * is a remote category.
     */
    private int pageType;
    // The number of wallpapers that should be cached
    private final int previewCount = 10;
    private String name, quote, fileName;
    /**
     * Non-null from onResume until onPause; a new instance is made on each resume.
     */
    private VideoPlayerController videoController;
    /**
     * URL of the last background image requested, forwarded to the gallery screen as "f3".
     */
    private String mediaUrl;
    
    /**
     * Comes from the arguments; on the saved page onStart may replace it with the current saved
     * list.
     */
    private List<String> wallpaperIds;

    
    // Preloads the thumbnails of the first wallpapers
    private void cacheThumbnails()
    {
        // Nothing to preload when the list is absent or empty.
        if(wallpaperIds == null || wallpaperIds.size() < 1) return;

        
        // Preloads at most previewCount entries: 4 ids give 4 preloads, and 25 ids give 10.
        for(int i = 0; i < Math.min(previewCount, wallpaperIds.size()); i++) {
            String thumbnailUrl = DataFetcher.getThumbnailBaseUrl(requireContext()) + wallpaperIds.get(i) + ".webp";
            ImageCache.preload(requireContext(), thumbnailUrl);
        }

    }
    
    private void loadBackground()
    {
        // BUILT_IN is a sentinel that is passed straight to Glide with no cache lookup; other
        // names become base URL + name + ".jpg" and go through the file cache. fileName must be
        // non-null here.
        if(fileName.equals(SavedWallpapers.BUILT_IN)) {
            loadDirectImage(requireContext(), SavedWallpapers.BUILT_IN, backgroundView);
        }
        else {
            loadCachedImage(requireContext(), DataFetcher.getMediaBaseUrl(requireContext()) + fileName + ".jpg", backgroundView);
        }
    }

    private void bindViews(View view)
    {
        playerView = view.findViewById(R.id.activity_main_item_video);
        // Taps on either the video surface or the still image reach onClick.
        playerView.getVideoSurfaceView().setOnClickListener(this);
        backgroundView = view.findViewById(R.id.activity_main_item_background);
        backgroundView.setOnClickListener(this);
        quoteView = view.findViewById(R.id.activity_main_item_tv_quote);
        quoteView.setText(quote);
        countView = view.findViewById(R.id.activity_main_item_tv_count);
        // Chooses singular only for exactly one: 1 gives "1 wallpaper", while 0 or 3 give "0
        // wallpapers" and "3 wallpapers".
        countView.setText(wallpaperIds.size() == 1 ? "1 wallpaper" : wallpaperIds.size() + " wallpapers");
    }

    /**
     * Skips both Glide caches, so the image is decoded afresh each time; frame(0L) asks for the
     * first frame if the source is a video.
     */
    private void loadDirectImage(Context context, String url, ImageView view) {
        mediaUrl = url;

        Glide.with(context)
                .load(mediaUrl)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .skipMemoryCache(true)
                .apply(new RequestOptions().frame(0L))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    private void loadCachedImage(Context context, String url, ImageView view) {
        mediaUrl = url;
        loadImage(context, mediaUrl, view);
    }

    /**
     * A cache hit loads the stored local path; otherwise the network URL is loaded and the decoded
     * bitmap is written to ImageCache on success. The image is written only when it is a
     * BitmapDrawable and the URL does not contain BUILT_IN. Glide's own memory and disk caches are
     * disabled on both paths, so ImageCache is the only persistence.
     */
    public static void loadImage(final Context context, final String url, final ImageView view) {
        if (ImageCache.isCached(context, url)) {
            String uri = ImageCache.getCachedPath(context, url);
            Glide.with(context)
                    .load(uri)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .skipMemoryCache(true)
                    .apply(new RequestOptions().frame(0L))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        } else {
            Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions().frame(0L))
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {

                            // Returning false lets Glide handle the failure on the target as
                            // usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            // Save downloaded images so they can be loaded from the cache next time
                            if (!url.contains(SavedWallpapers.BUILT_IN)) {
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                    ImageCache.save(context, url, bitmapDrawable.getBitmap());
                                }
                            }

                            // Returning false lets Glide still set the drawable on the view after
                            // it has been saved.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        }
    }
    
    public static WallpaperPageFragment newInstance(int pageType, Category category)
    {
        WallpaperPageFragment fragment = new WallpaperPageFragment();
        Bundle args = new Bundle();
        // Keys f0 to f4 must match those read back in onCreate.
        args.putInt("f0", pageType);
        args.putString("f1", category.name);
        args.putString("f2", category.quote);
        args.putString("f3", category.fileName);
        // Copied into an ArrayList because onCreate reads it back with getStringArrayList and the
        // bundle needs a serializable list.
        args.putSerializable("f4", new ArrayList<>(category.wallpaperIds));
        fragment.setArguments(args);
        return fragment;
    }

    private void releaseVideo()
    {
        // Null-safe, so a pause without a prior start, or a second call, does nothing.
        if(videoController != null) {
            videoController.release();
        }
        videoController = null;
    }

    private void startVideo()
    {
        // Pairs with releaseVideo in onPause; each resume builds a new player instead of reusing
        // the old one.
        videoController = new VideoPlayerController(requireContext(), playerView);
        if(fileName.equals(SavedWallpapers.BUILT_IN)) {
            videoController.play(SavedWallpapers.BUILT_IN, true);
        }
        else {
            videoController.play(DataFetcher.getMediaBaseUrl(requireContext()) + fileName + ".mp4", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults, so pageType is 0.
        if(getArguments() != null) {
            pageType = getArguments().getInt("f0");
            name = getArguments().getString("f1");
            quote = getArguments().getString("f2");
            fileName = getArguments().getString("f3");
            wallpaperIds = getArguments().getStringArrayList("f4");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_main_item, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only cache if it's not the default page
        if(pageType != 0) {
            cacheThumbnails();
        }
        // Runs on every resume, including after returning from the screens opened by onClick.
        startVideo();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The saved list can change while another screen is in front. Only the size is compared,
        // so the ids and count are replaced only when the number of saved wallpapers changed.
        // countView is already bound here because onViewCreated runs before onStart.
        if(pageType == 0) {
            List<String> freshIds = SavedWallpapers.getIds(requireContext());
            if(wallpaperIds.size() != freshIds.size()) {
                wallpaperIds = freshIds;
                countView.setText(wallpaperIds.size() == 1 ? "1 wallpaper" : wallpaperIds.size() + " wallpapers");
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first so backgroundView is set before the image is loaded into it.
        loadBackground();
    }

    @Override
    public void onClick(View v) {
        // Only remote categories need a connection; the saved page continues offline.
        if(pageType != 0 && !NetworkUtils.isConnected(requireContext())) {
            NetworkUtils.showNoConnection(requireContext());
            return;
        }
        if(pageType == 0) {
            // Show potential multi-wallpaper gallery if > 1
            if(wallpaperIds.size() > 1) {
                startActivity(new Intent(getActivity(), ActivitySaved.class));
            }
            // Else go directly to the preview
            else {
                // With zero or one saved wallpaper, all three extras carry the BUILT_IN sentinel.
                Intent intent = new Intent(getActivity(), ActivityWallpaper.class);
                intent.putExtra("u1", SavedWallpapers.BUILT_IN);
                intent.putExtra("u2", SavedWallpapers.BUILT_IN);
                intent.putExtra("u3", SavedWallpapers.BUILT_IN);
                startActivity(intent);
            }
        }
        else {
            // Start the Activity
            Intent i = new Intent(getActivity(), ActivityGallery.class);
            i.putExtra("f1", name);
            i.putExtra("f2", quote);
            i.putExtra("f3", mediaUrl);
            // A fresh copy is sent so the gallery does not share this fragment's list.
            i.putExtra("f4", new ArrayList<>(wallpaperIds));
            startActivity(i);
        }
    }

    /**
     * Hides the background while a video plays and shows it on release, so the still image covers
     * the player otherwise. Each video start increments ActivityGallery.interactionCount.
     */
    private class VideoPlayerController extends BaseVideoPlayer {

       public VideoPlayerController(Context context, PlayerView playerView)
       {
           super(context, playerView);
       }

        /**
         * The still image is made visible before the player is torn down, so the page never shows
         * an empty surface.
         */
        @Override
        public void release() {
            backgroundView.setVisibility(View.VISIBLE);
            super.release();
        }

        @Override
        public void onVideoStarted() {
            // Hiding the background lets the video show once frames are actually playing.
            backgroundView.setVisibility(View.GONE);
            ActivityGallery.interactionCount++;
            super.onVideoStarted();
        }
    }
}
