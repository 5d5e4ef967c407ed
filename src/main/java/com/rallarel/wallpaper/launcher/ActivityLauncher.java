/*
 * Splash screen that opens ActivityMain once two things have happened: the data fetch has finished
 * and the "OpenApp" interstitial has closed. Each callback sets its own flag and calls openMain
 * only if the other flag is already set. Each onResume starts a timeout that opens ActivityMain
 * anyway. onPause cancels that timer, and openMain does nothing unless the activity is at least
 * STARTED and not finishing.
 */
package com.rallarel.wallpaper.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.rallarel.wallpaper.main.ActivityMain;

import core.AdsInitializer;

import data.DataFetcher;

import util.InterstitialLoader;
import util.NetworkUtils;

import rallarel.wallpaper.magenta.R;

public class ActivityLauncher extends AppCompatActivity implements DataFetcher.Listener,
		InterstitialLoader.InterstitialListener
{
	/**
	 * Delay before the timeout check runs. With three one-second retries, the longest wait is 5000
	 * + 3 × 1000 = 8000 ms.
	 */
	public final int timeoutMillis = 5000;

	private InterstitialLoader interstitialLoader;
	private Handler handler;
	private boolean dataLoaded;
	private boolean adsDone;
	private int retryCount;

	/*__

	LIFECYCLE

	__*/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AdsInitializer.initialize(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		/*__

		VARIABLE

		__*/

		retryCount = 0;
		dataLoaded = false;
		adsDone = false;

		/*__

		ADS - ONCREATE

		__*/

		interstitialLoader = new InterstitialLoader(this, "OpenApp", this);
	}

	@Override
	protected void onPause()
	{
		cancelTimeout();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		/*__

		ADS - ONRESUME

		__*/

		if (adsDone == false)
		{
			// Loading repeats on every resume until an ad has been closed. onInterstitialLoaded
			// then shows it.
			interstitialLoader.load();
		}

		/*__

		VARIABLE

		__*/

		if (dataLoaded == false && NetworkUtils.isConnected(this))
		{
			// The fetch runs only while online and only if data is still missing. Its result
			// arrives in onDataLoaded.
			new DataFetcher.DataFetchTask(this, 3,
					this).execute();
		}

		/*__

		TIMEOUT

		__*/

		startTimeout();
	}

	/*__

	BACK BUTTON

	__*/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// consume every key except back
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return true;

		// Back reaches super here, but the onBackPressed override then ignores it.
		return super.onKeyDown(keyCode, event);
	}

	/*__

	CALLBACK - DATAFETCHER / INTERSTITIAL

	__*/

	@Override
	public void onInterstitialClosed()
	{
		adsDone = true;

		if (dataLoaded == true)
			openMain();// jump to next routine
	}

	@Override
	public void onInterstitialLoaded()
	{
		// If the activity is not visible, the ad is not shown. adsDone stays false, so the next
		// onResume loads again.
		if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(
				Lifecycle.State.STARTED))
			return;

		interstitialLoader.show();
	}

	@Override
	public void onBackPressed()
	{
		// avoid user stay in this activity
		return;
	}

	@Override
	public void onDataLoaded()
	{
		dataLoaded = true;

		if (adsDone == true)
			openMain();// jump to next routine
	}

	/*__

	PRIVATE WORK

	__*/

	private void startTimeout()
	{
		/*__

		TIMEOUT

		__*/

		handler = new Handler();

		// Example: offline at 5 s, it opens main at once. Online with data still missing, it
		// re-checks at 6, 7 and 8 s and then opens main regardless. retryCount is only reset in
		// onCreate, so retries used before a pause are not granted again.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// still waiting for data while online: retry a few times
				if (dataLoaded == false && NetworkUtils.isConnected(ActivityLauncher.this) == true)
				{
					if (retryCount < 3)
					{
						retryCount = retryCount + 1;

						// add retry timeout 1 second
						handler.postDelayed(this, 1000);
						return;
					}
				}

				// go to main activity
				openMain();
			}
		}, timeoutMillis);
	}

	private void cancelTimeout()
	{
		if (handler != null)
		{
			// A null token removes every pending callback, including a scheduled retry.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private void openMain()
	{
		// Cancelling first stops the timer from calling openMain again after a callback has done
		// so. If the early return below is taken, the next onResume starts a new timer.
		cancelTimeout();

		// proceed to main activity

		if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(
				Lifecycle.State.STARTED))
			return;

		Intent i = new Intent(this, ActivityMain.class);
		startActivity(i);
		// Finishing removes the splash from the back stack.
		finish();
	}
}
