/*
 * Shows the saved wallpapers, with the built-in one first, in a WallpaperAdapter grid that fills
 * the screen. The list is read once per create, so wallpapers unlocked later appear only after the
 * activity is created again.
 */
package com.rallarel.wallpaper.saved;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import adapter.WallpaperAdapter;

import util.SavedWallpapers;

public class ActivitySaved extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// the gallery's grid, over the saved wallpapers
		RecyclerView rv = new RecyclerView(this);
		setContentView(rv);

		WallpaperAdapter adapter = new WallpaperAdapter(this, rv, SavedWallpapers.getIds(this));
		adapter.initialize();
		adapter.load(this);
	}
}
