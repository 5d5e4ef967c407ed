/*
 * Shows one wallpaper collection: the title, quote, background URL and wallpaper list arrive as
 * intent extras, fill the header, and the list goes to a WallpaperAdapter bound to the
 * RecyclerView. When the collapsing toolbar is first laid out, it is enlarged to two thirds of the
 * screen height and animated back down to its measured height. While the activity is resumed, a
 * connectivity receiver shows or hides a no-internet banner. A NetworkWatcher also runs then, but
 * only if the live wallpaper is active. Both are torn down in onPause. The static interactionCount
 * is a counter that ActivityWallpaper changes.
 */
package com.rallarel.wallpaper.gallery;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.WallpaperPageFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.rallarel.wallpaper.main.ActivityMain;

import util.DisplayUtils;
import util.NetworkUtils;
import util.NetworkWatcher;
import util.OptionsMenu;

import adapter.WallpaperAdapter;

import java.util.List;

import rallarel.wallpaper.magenta.R;

public class ActivityGallery extends AppCompatActivity
{
	/**
	 * Shared static counter that starts at 8. ActivityWallpaper adds 1 on each resume and 2 on a
	 * video's first frame, and subtracts 10 on each set-wallpaper tap. Nothing in this class reads
	 * it.
	 */
	public static int interactionCount = 8;

	private String title;
	private String quote;
	private String backgroundUrl;
	private List<String> wallpapers;
	private WallpaperAdapter adapter;
	private LinearLayout noInternetView;
	private NetworkWatcher networkWatcher;
	private boolean headerAnimated = false;

	/**
	 * Built once with the activity and reused across every resume and pause cycle: onResume
	 * registers it and onPause removes it.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onConnectivityChanged(context);
		}
	};

	/*__

	LIFECYCLE

	__*/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// Get Intent Values
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// Keys f1 to f4 carry the title, background URL, quote and wallpaper list. Without
			// extras all four fields stay null.
			title = extras.getString("f1");
			backgroundUrl = extras.getString("f3");

			quote = extras.getString("f2");
			wallpapers = extras.getStringArrayList("f4");
		}

		// initial work
		initViews();
		initHeader();
		initRecyclerView();
	}

	@Override
	protected void onPause()
	{
		/*__ Stop Network Watcher Service __*/

		if (networkWatcher != null)
		{
			networkWatcher.stop();
			// Clearing the field lets the next onResume decide again whether a watcher is needed.
			networkWatcher = null;
		}

		/*__ UnregisterReceiver __*/

		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. The exception is caught and logged so the pause still completes.
			unregisterReceiver(connectivityReceiver);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// When the live wallpaper is not active, networkWatcher stays null, and onPause checks for
		// that.
		if (NetworkUtils.isLiveWallpaperActive(this))
		{
			networkWatcher = new NetworkWatcher(this);
			networkWatcher.start();
		}

		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/*__

	PRIVATE WORK

	__*/

	private void onConnectivityChanged(Context context)
	{
		if (NetworkUtils.isConnected(context))
		{
			setConnected(true);
		}
		else
		{
			setConnected(false);
		}
	}

	private void initHeader()
	{
		final ImageView iv = findViewById(R.id.activity_gallery_iv_background);

		// set default bg color == iconBg color
		iv.setBackgroundColor(ActivityMain.iconBackgroundColor);

		// wait until the toolbar has been measured
		final CollapsingToolbarLayout toolbar = findViewById(R.id.activity_gallery_ctl);

		ViewTreeObserver vto = toolbar.getViewTreeObserver();
		// This listener fires on every layout pass, including the ones that requestLayout triggers
		// during the animation. The headerAnimated flag lets only the first pass start it.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// animate only once
				if (headerAnimated == true)
					return;

				animateHeader(toolbar);
			}
		});

		// Until the image arrives, the icon background colour set above fills the header.
		WallpaperPageFragment.loadImage(this, backgroundUrl, iv);
	}

	private void initRecyclerView()
	{
		RecyclerView rv = findViewById(R.id.activity_gallery_rv);

		adapter = new WallpaperAdapter(this, rv, wallpapers);

		// initialize runs before load, on the same adapter that was built from the intent's list.
		adapter.initialize();

		adapter.load(this);
	}

	private void initViews()
	{
		noInternetView = findViewById(R.id.activity_gallery_no_internet);

		((TextView) findViewById(R.id.activity_gallery_title)).setText(title);
		((TextView) findViewById(R.id.activity_gallery_tv_quote)).setText(quote);

		((TextView) findViewById(R.id.activity_gallery_tv_count)).setText(wallpapers.size() + " wallpapers");

		findViewById(R.id.activity_gallery_iv_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		findViewById(R.id.activity_gallery_iv_more).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new OptionsMenu(ActivityGallery.this).show();
			}
		});
	}

	/**
	 * Copies the animator's current Integer into the toolbar's layout height. It then requests a
	 * layout so the new height is drawn on the next frame.
	 */
	private static void applyAnimatedHeight(final CollapsingToolbarLayout toolbar, ValueAnimator animation)
	{
		Integer value = (Integer) animation.getAnimatedValue();

		toolbar.getLayoutParams().height = value;
		toolbar.requestLayout();
	}

	private void setConnected(boolean connected)
	{
		// Guards against a broadcast that arrives before initViews has looked up the banner.
		if(noInternetView == null)
			return;

		if (connected)
			noInternetView.setVisibility(View.GONE);
		else
			noInternetView.setVisibility(View.VISIBLE);
	}

	private void animateHeader(final CollapsingToolbarLayout toolbar)
	{
		// Set first, so the layout passes triggered below return early in onGlobalLayout.
		headerAnimated = true;

		final int heightSmall = toolbar.getHeight();
		// Example: on a screen 1920 px tall, 1920 / 1.5 = 1280. The header jumps to 1280 px, then
		// shrinks to heightSmall. The cast drops any fraction.
		final int heightBig = (int) (DisplayUtils.getScreenHeight() / 1.5);

		AppBarLayout.LayoutParams lp = new AppBarLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				heightBig);
		// The new params replace the toolbar's old ones, so the header is already at heightBig
		// when the animation begins.
		toolbar.setLayoutParams(lp);

		// shrink from the enlarged height back to the measured one
		ValueAnimator va = ValueAnimator.ofInt(heightBig, heightSmall).setDuration(500);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				applyAnimatedHeight(toolbar, animation);
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		// The interpolator set on the AnimatorSet applies to va. Playback starts after 100 ms and
		// lasts 500 ms.
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.play(va);
		animatorSet.setStartDelay(100);
		animatorSet.start();

	}
}
