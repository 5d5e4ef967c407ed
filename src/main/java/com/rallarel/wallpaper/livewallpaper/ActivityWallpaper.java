/*
 * Preview screen for a single live wallpaper. It reads three URLs from the intent and shows a
 * still preview through Glide. On each resume it starts DownloadHelper on wallpaperUrl, and
 * onVideoReady then plays the result in a WallpaperPlayer that hides the preview on its first
 * frame. updateButton switches the main button between two modes: an unlock mode, where UnlockTask
 * runs and onUnlocked consumes one credit, and a set mode through WallpaperAdLauncher. Set mode
 * applies once WallpaperStore returns an unlocked path. onPause cancels the download, releases the
 * player and removes the connectivity receiver.
 */
package com.rallarel.wallpaper.livewallpaper;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.media3.ui.PlayerView;

import app.pritatra.UnlockKeyView;
import app.pritatra.WallpaperAdLauncher;

import com.rallarel.wallpaper.gallery.ActivityGallery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import download.DownloadCallbacks;
import download.DownloadHelper;
import download.UnlockTask;
import download.WallpaperSessionUtils;

import player.BaseVideoPlayer;

import wallpaper.UnlockCredits;
import wallpaper.WallpaperPrefs;

import util.NetworkUtils;
import util.SavedWallpapers;
import util.WallpaperStore;

import rallarel.wallpaper.magenta.R;

public class ActivityWallpaper extends AppCompatActivity implements DownloadCallbacks.Listener, UnlockTask.Listener
{
	private LinearLayout noInternetView;
	private UnlockKeyView unlockKeyView;
	private WallpaperAdLauncher adLauncher;
	private String wallpaperUrl;
	private String sourceUrl;
	private String previewUrl;

	private ImageView previewImage;
	private RelativeLayout setWallpaperButton;
	private TextView buttonTitle;
	private TextView buttonIcon;
	private TextView buttonSubtitle;

	private WallpaperPlayer player;
	private DownloadHelper downloadHelper;
	private UnlockTask unlockTask;
	
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Request code passed with the notification permission request in onUnlocked.
	 */
	private int notificationPermissionRequestCode = 2115;

	/*__

	INITIALIZE

	__*/

	private void initViews()
	{
		noInternetView = findViewById(R.id.activity_wallpaper_no_internet);
		unlockKeyView = new UnlockKeyView(this, findViewById(R.id.activity_wallpaper_key));
		previewImage = findViewById(R.id.activity_wallpaper_iv);
		setWallpaperButton = findViewById(R.id.activity_wallpaper_setwallpaper);
		buttonTitle = findViewById(R.id.activity_wallpaper_setwallpaper_tv);
		buttonIcon = findViewById(R.id.activity_wallpaper_setwallpaper_tv1);
		buttonSubtitle = findViewById(R.id.activity_wallpaper_setwallpaper_tv2);

		/*__ Get intent __*/

		sourceUrl = getIntent().getStringExtra("u1");
		// Keys u1, u2 and u3 hold the source, preview and wallpaper URLs. updateButton overwrites
		// all three with the local unlocked path.
		previewUrl = getIntent().getStringExtra("u2");
		wallpaperUrl = getIntent().getStringExtra("u3");
	}

	private void initContent()
	{
		/*__ Raise button when there are no hardware keys __*/

		boolean hasMenuKey = ViewConfiguration.get(this)
				.hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// This applies only when neither key is reported. The bottom margin then grows by half,
		// for example (int) (40 × 1.5f) = 60 px.
		if (hasMenuKey == false && hasBackKey == false)
		{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) setWallpaperButton
					.getLayoutParams();
			params.setMargins(params.leftMargin, params.topMargin,
					params.rightMargin, (int) (params.bottomMargin * 1.5f));
			setWallpaperButton.setLayoutParams(params);
		}

		/*__ Ads & Progress __*/

		downloadHelper = new DownloadHelper(this, this, findViewById(R.id.activity_wallpaper_info_download_wallpaper));
		// Created once here and released in onDestroy. initWithWallpaper binds it to a path only
		// after unlock. Below, Glide decodes a still from previewUrl at frame time 500
		// microseconds and cross-fades it in over 1000 ms.
		adLauncher = new WallpaperAdLauncher(this);

		/*__ Load __*/

		Glide.with(this)
				.load(previewUrl)
				.apply(new RequestOptions()
						.frame(500))
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.transition(DrawableTransitionOptions.withCrossFade(1000))
				.into(previewImage);
	}

	private void updateButton()
	{
		/*__

		UNLOCKED

		__*/

		if (WallpaperStore.getUnlockedPath(this, wallpaperUrl) != null)
		{
			// The local path replaces all three URLs, so the receiver check and
			// downloadHelper.start in onResume work on the local copy.
			wallpaperUrl = WallpaperStore.getUnlockedPath(this, wallpaperUrl);
			sourceUrl = wallpaperUrl;
			previewUrl = wallpaperUrl;

			adLauncher.initWithWallpaper(wallpaperUrl);

			String prefWallpaper = WallpaperPrefs.getWallpaper(this);

			// "Your Wallpaper" shows only while the live wallpaper is active and its saved
			// preference equals this path. Otherwise the button offers to set it.
			if(NetworkUtils.isLiveWallpaperActive(this) && prefWallpaper.equals(wallpaperUrl))
			{
				buttonTitle.setText("Your Wallpaper");
				buttonIcon.setText("");

				buttonSubtitle.setText("");
			}
			else
			{
				buttonTitle.setText("Set Wallpaper");
				buttonIcon.setText("");

				buttonSubtitle.setText(" - Ad");
				buttonSubtitle.setTextColor(Color.parseColor("#80808080"));
				buttonSubtitle.setTextSize(12);
			}

			setWallpaperButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(adLauncher != null)
						adLauncher.openWallpaper();

					// Rebuilding right away refreshes the label and the listener.
					updateButton();

					// Example: the counter starts at 8, a resume makes it 9, and one tap here
					// makes it -1.
					ActivityGallery.interactionCount = ActivityGallery.interactionCount - 10;
				}
			});
		}

		/*__

		LOCKED

		__*/

		else
		{
			// An AsyncTask can execute only once, so updateButton builds a fresh task each time, and
			// a tap after a failed unlock builds another. The RUNNING check drops taps while one is in flight.
			unlockTask = new UnlockTask(this,this, wallpaperUrl);

			buttonTitle.setText("Unlock");

			buttonIcon.setText("\uD83D\uDD13");

			buttonSubtitle.setText("(-1\uD83D\uDD11)");

			setWallpaperButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (unlockTask.getStatus() == AsyncTask.Status.RUNNING)
						return;

					// Credits are only checked here. They are deducted in onUnlocked, after a
					// successful unlock.
					int credits = UnlockCredits
							.getCredits(getApplicationContext());

					// no keys left
					if(credits < 1)
					{
						ActivityWallpaper.this.unlockKeyView.showNoKeys();
						return;
					}

					if (unlockTask.getStatus() == AsyncTask.Status.FINISHED)
						unlockTask = new UnlockTask(ActivityWallpaper.this, ActivityWallpaper.this, wallpaperUrl);

					// A successful unlock reports back through onUnlocked.
					unlockTask.execute();
				}
			});
		}
	}

	private void registerConnectivityReceiver()
	{
		// no network check for the bundled default wallpaper
		if(wallpaperUrl.equals(SavedWallpapers.BUILT_IN))
		{
			return;
		}

		// Stored wallpapers need no network. connectivityReceiver stays null, and onPause checks
		// for that.
		if (WallpaperStore.isLocal(this, wallpaperUrl))
		{
			return;
		}

		// A new receiver is registered on each resume, and onPause removes it and clears the
		// field.
		connectivityReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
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
		};
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/*__

	LIFECYCLE

	__*/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper);

		initViews();
		initContent();
	}

	@Override
	protected void onDestroy()
	{
		WallpaperSessionUtils.cleanup(this);

		/*__ Released Ads __*/

		if (adLauncher != null)
		{
			adLauncher.release();
		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Cancelled here and restarted in onResume by downloadHelper.start.
		downloadHelper.cancel();

		/*__ Destory Player __*/

		releasePlayer();

		/*__ UnregisterReceiver __*/

		if (connectivityReceiver != null)
		{
			try
			{
				unregisterReceiver(connectivityReceiver);
				connectivityReceiver = null;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		/*__ Pause Key View __*/

		unlockKeyView.pause();

		/*__ Stop WallpaperAd __*/

		if (adLauncher != null)
		{
			adLauncher.hideLoading();
		}

		super.onPause();
	}

	@Override
	public void onResume()
	{
		/*__ Refresh wallpaper state __*/

		updateButton();
		
		/*__ Visual Check __*/

		registerConnectivityReceiver();

		/*__ Counter __*/

		ActivityGallery.interactionCount = ActivityGallery.interactionCount + 1;

		/*__ Ads & Progress __*/

		unlockKeyView.resume();
		// Runs after updateButton, so an unlocked wallpaper starts from its local path rather than
		// the remote URL.
		downloadHelper.start(this.wallpaperUrl);

		super.onResume();
	}

	/*__

	CALLBACKS

	__*/

	@Override
	public void onUnlocked()
	{
		Toast.makeText(this, "Wallpaper Unlocked", Toast.LENGTH_LONG).show();

		// Exactly one credit is spent per successful unlock.
		UnlockCredits.consume(this, 1);

		// Asks only on API 33 and above, and only when notifications are disabled and
		// POST_NOTIFICATIONS is not granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
				!((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled() &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationPermissionRequestCode);
		}

		// WallpaperStore now returns a path, so the button switches to set mode.
		updateButton();
	}
	
	@Override
	public void onDownloadCancelled()
	{
	}
	
	@Override
	public void onVideoReady(String url)
	{
		player = new WallpaperPlayer(this,
				findViewById(R.id.activity_wallpaper_sv));
		player.play(url);
	}

	/*__

	PRIVATE WORK

	__*/

	private void releasePlayer()
	{
		if (player == null)
			return;

		// The preview is shown again by the WallpaperPlayer override of release.
		player.release();
		player = null;
	}
	
	public void setConnected(boolean connected)
	{
		if(noInternetView == null)
			return;

		if (connected == true)
			noInternetView.setVisibility(View.GONE);
		else
			noInternetView.setVisibility(View.VISIBLE);
	}

	/*__

	SUBCLASS

	__*/

	private class WallpaperPlayer extends BaseVideoPlayer
	{
		public WallpaperPlayer(Context context, PlayerView videoView)
		{
			super(context, videoView);
		}

		@Override
		public void onReady()
		{
			super.onReady();

			// The download indicator is hidden once playback is ready.
			downloadHelper.hide();
		}

		@Override
		public void release()
		{
			// Restores the still image before the video surface stops, so the screen is not left
			// blank.
			previewImage.setVisibility(View.VISIBLE);

			super.release();
		}

		@Override
		public void onFirstFrame()
		{
			// The first decoded frame replaces the still, and the shared counter grows by 2.
			previewImage.setVisibility(View.GONE);

			downloadHelper.hide();

			ActivityGallery.interactionCount += 2;
		}
	}
}
