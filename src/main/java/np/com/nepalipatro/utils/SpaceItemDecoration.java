package np.com.nepalipatro.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty space of a dimension resource between the rows of a vertical list or grid, optionally also
 * above the first row and below the last one. In a grid, columns are set apart by the same space,
 * half on each side of an item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public SpaceItemDecoration(Context context, int dimenResId, boolean showFirstDivider, boolean showLastDivider) {
        this.space = context.getResources().getDimensionPixelSize(dimenResId);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
        int itemCount = state.getItemCount();
        int lastRowStart = itemCount - 1 - (itemCount - 1) % spanCount;

        // The space between two rows goes above the lower one.
        if (position < spanCount) {
            outRect.top = showFirstDivider ? space : 0;
        } else {
            outRect.top = space;
        }
        outRect.bottom = (showLastDivider && position >= lastRowStart) ? space : 0;
    }
}
