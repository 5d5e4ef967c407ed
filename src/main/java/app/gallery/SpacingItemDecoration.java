/*
 * Gives every item in a RecyclerView the same left and right offset, read once from a dimension
 * resource in the constructor, and leaves the top and bottom offsets unchanged.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rallarel.wallpaper.magenta.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(Context context) {
        // getDimension returns pixels as a float, and the cast drops any fraction.
        spacing = (int)context.getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State s) {
        outRect.right = spacing;
        outRect.left = spacing;
    }
}
