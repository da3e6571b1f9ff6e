package np.com.nepalipatro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.Utils;

/**
 * A horizontally scrolling row of tabs, one TextView per page title of a ViewPager, with a bar
 * under the selected tab. The bar follows the pager while it is swiped, the row scrolls to keep
 * the selected tab in view, and a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    private static final int TITLE_OFFSET_DIPS = 24;

    private final TabStrip tabStrip;
    private final int titleOffset;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Few tabs share the whole width; many tabs scroll.
        setFillViewport(true);
        titleOffset = Utils.dpToPixel(context, TITLE_OFFSET_DIPS);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set before this call, and follows
     * the pager from then on.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        tabStrip.setSelection(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setSingleLine(true);
        int padding = Utils.dpToPixel(context, TAB_PADDING_DIPS);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab, moved on by offset pixels, sits titleOffset from the left edge
     * (the first tab at the very left).
     */
    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int scrollX = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            scrollX -= titleOffset;
        }
        scrollTo(scrollX, 0);
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.setSelection(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            scrollToTab(position, (int) (positionOffset * tab.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A tap or setCurrentItem without a swipe moves the bar here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelection(position, 0f);
                scrollToTab(position, 0);
            }
        }
    }

    /**
     * The row of tab views; draws the bar under the selected tab, sliding toward the next tab by
     * the swipe's offset.
     */
    private final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = Utils.dpToPixel(context, INDICATOR_HEIGHT_DIPS);
            indicatorPaint.setColor(ContextCompat.getColor(context, R.color.deep_orange_500));
        }

        void setSelection(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
