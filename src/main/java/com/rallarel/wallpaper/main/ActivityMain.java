/*
 * Builds a paging list of categories, shows each one in a WallpaperPageFragment, and fades the
 * title to the selected category's name. The list is filled once in onCreate: first an entry for
 * the saved wallpapers, then whatever DataFetcher reads from the last stored catalogue, so with no
 * catalogue only the saved page exists. The adapter and the page callback both index that same
 * list, so its order is the page order.
 */
package com.rallarel.wallpaper.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.SpacingItemDecoration;
import app.gallery.ViewPagerEffects;
import app.gallery.WallpaperPageFragment;

import data.Category;
import data.DataFetcher;

import java.util.ArrayList;
import java.util.List;

import util.SavedWallpapers;

import rallarel.wallpaper.magenta.R;

public class ActivityMain extends AppCompatActivity
{
	/**
	 * Shown behind images until they arrive, e.g. the gallery's header.
	 */
	public static int iconBackgroundColor;

	private final List<Category> categories = new ArrayList<>();

	/*__

	LIFECYCLE

	__*/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Set from resources on every create, so readers of this static field get 0 until the
		// first ActivityMain has been created.
		iconBackgroundColor = ContextCompat.getColor(this, R.color.magenta);

		// page 0 holds the saved wallpapers, then one page per category of the catalogue
		categories.add(new Category("My Wallpapers", "Your live wallpapers", SavedWallpapers.BUILT_IN,
				SavedWallpapers.getIds(this)));
		categories.addAll(DataFetcher.getCategories(this));

		final TextView title = findViewById(R.id.activity_main_title);
		ViewPager2 pager = findViewById(R.id.activity_main_vp);

		// the neighbours show at the sides
		pager.setOffscreenPageLimit(1);
		pager.setPageTransformer(ViewPagerEffects.createPageTransformer(this));
		pager.addItemDecoration(new SpacingItemDecoration(this));

		pager.setAdapter(new FragmentStateAdapter(this)
		{
			@NonNull
			@Override
			public Fragment createFragment(int position)
			{
				// Page 0 gets type 0 and every catalogue page gets type 1.
				return WallpaperPageFragment.newInstance(position == 0 ? 0 : 1, categories.get(position));
			}

			@Override
			public int getItemCount()
			{
				return categories.size();
			}
		});
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
		{
			@Override
			public void onPageSelected(int position)
			{
				ViewPagerEffects.fadeInText(title, categories.get(position).name);
			}
		});
	}
}
