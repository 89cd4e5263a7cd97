/*
 * Shows a horizontally scrolling row of tabs, one per page of the attached ViewPager, and keeps
 * the row and the pager in step both ways. The tabs live in an inner LinearLayout that paints a
 * bar under the child at index selected after drawing its children. setViewPager builds the tabs
 * from the adapter's titles using the ids, colour and evenness set before it, and hooks the pager
 * so page changes move the underline and scroll. It also forwards every pager callback to an
 * optional listener. A tab click goes back to the pager, which then reports the selection.
 */
package com.zennerix.materialfilepicker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The picker's breadcrumb: one tab per pager page, titled by the adapter, with the selected tab
 * underlined and scrolled into view; a click on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private int tabLayout;
    private int tabTextId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * This is the index of the underlined tab, read by the strip each time it draws.
     */
    private int selected;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport makes the strip at least as wide as this view, so evenly spread
        // tabs use the full width.
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                View tab = getChildAt(selected);
                if (tab != null) {
                    // The bar is 3dp tall along the strip's bottom and spans the selected tab's
                    // left and right edges.
                    int h = Math.round(3 * getResources().getDisplayMetrics().density);
                    canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicator);
                }
            }
        };
        strip.setWillNotDraw(false);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * These ids must be set before setViewPager, which inflates tabs from them.
     */
    public void setTabViewIds(int layoutResId, int textViewId) {
        tabLayout = layoutResId;
        tabTextId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, so at least one must be passed.
        indicator.setColor(colors[0]);
        strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // This is read only while setViewPager builds the tabs, so set it beforehand.
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The listener is read at each callback, so it may be set before or after the pager.
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // The pager is hooked only when it changes, so calling again with the same pager rebuilds
        // the tabs without adding a second hook.
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    select(position);
                    if (listener != null) listener.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (listener != null) listener.onPageScrollStateChanged(state);
                }
            });
        }
        // The tabs are rebuilt on every call; a pager with no adapter is left with none.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Inflating with the strip as parent, but not attached, gives LinearLayout layout
            // params, which the cast below relies on.
            View tab = LayoutInflater.from(getContext()).inflate(tabLayout, strip, false);
            ((TextView) tab.findViewById(tabTextId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // A width of 0 with weight 1 makes every tab share the strip's width equally.
                lp.width = 0;
                lp.weight = 1;
            }
            // The loop index is copied into a final local so the click lambda can capture it.
            final int page = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            strip.addView(tab);
        }
        // This underlines and scrolls to the pager's current page once the tabs are built.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        // An index with no tab gives null, so nothing scrolls and no underline is drawn.
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Posting delays the scroll until after layout, when a freshly built tab has a valid
            // left edge; the scroll brings that edge to the view's start.
            post(() -> smoothScrollTo(tab.getLeft(), 0));
        }
        strip.invalidate();
    }
}
