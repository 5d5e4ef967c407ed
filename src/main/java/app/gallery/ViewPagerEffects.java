/*
 * Provides pager page effects: a transformer that slides side pages towards the centre and shrinks
 * them vertically, and a helper that swaps a TextView's text and animates it down from above while
 * fading it in.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import rallarel.wallpaper.magenta.R;

public class ViewPagerEffects {

    public static ViewPager2.PageTransformer createPageTransformer(Context context)
    {
        // Shift per page is the visible peek plus one and a half margins: with a peek of 40px and
        // a margin of 16px, the distance is 40 + 16 + 8 = 64px.
        final float distance = context.getResources().getDimension(R.dimen.viewpager_next_item_visible)
        + context.getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin)
                + context.getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin) / 2;
        // The distance is computed once here and captured by the lambda, so it is not read from
        // resources on every frame.
        return (page, position) -> transformPage(distance, page, position);
    }

    // Shifts neighbouring pages towards the current one and shrinks them vertically
    private static void transformPage(final float distance, View page, float position) {
        // Pulling a page by distance times its offset from the centre leaves part of the
        // neighbouring page visible beside the current one.
        page.setTranslationX(-distance*position);
        final float normalizedposition = Math.abs(position);
        // Height scales linearly with distance from centre: position 0 keeps 1.0, and position ±1
        // gives 0.75.
        page.setScaleY(1 - 0.25f * normalizedposition);
    }

    public static void fadeInText(TextView textView, String newText) {
        textView.setAlpha(0f);
        // Before the view is laid out, getHeight is 0, so the text only fades and does not slide.
        textView.setTranslationY(-textView.getHeight()); // Hide above the visible area
        textView.setText(newText);
        textView.animate()
                .translationY(0f) // Bring it to position
                .alpha(1f);  // Fade in
    }
}
