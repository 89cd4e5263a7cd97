/*
 * Lays a full-size overlay on a parent view and keeps a wrapper frame, holding a collapsible slide
 * view inflated from a layout, sized and placed exactly over an anchor view through margins
 * recomputed on each layout pass. attachTo must run before show, layout or touch handling, since
 * it sets the parent, anchor, wrapper and collapse view that those use. show adds the overlay and,
 * on its first pre-draw, offsets and expands the collapse view. Callbacks from the collapse view
 * are passed on to an optional SlideShowEventListener, and dismiss shrinks the view away and then
 * removes the overlay from its parent.
 */
package com.aldabex.take.notes.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.aldabex.take.notes.R;

import com.aldabex.take.notes.utils.GeometryUtils;

/**
 * Presents a short tutorial slide show over other views, placed on an anchor view.
 */
public class TutorialSlideShowView extends FrameLayout implements CircularCollapseView.SlideListener, View.OnLayoutChangeListener {
    private static final String TAG = TutorialSlideShowView.class.getSimpleName();

    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    private ViewGroup parentView;
    private View anchorView;
    private Rect anchorBounds = new Rect();

    /**
     * View that hosts the slideshow in the correct place.
     */
    private FrameLayout wrapperView;

    /**
     * View used for the animation and holding the {@link SlideShowViewWrapper}.
     */
    private CircularCollapseView collapseView;

    private SlideShowEventListener slideShowListener;

    private Handler handler = new Handler();

    /**
     * Both offsets are minus 100 dp in pixels, truncated to int; at density 2.0 each is -200, so
     * the collapse view starts up and to the left before it expands.
     */
    private final int initialTranslationX, initialTranslationY;

    public TutorialSlideShowView(Context context) {
        this(context, null);
    }

    public TutorialSlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialSlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any non-Activity context is rejected at construction, before any field is set.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException(TAG + " must have an Activity as a context.");
        }

        float displayDensity = getResources().getDisplayMetrics().density;
        initialTranslationX = (int) (-100 * displayDensity);
        initialTranslationY = initialTranslationX;
    }

    /**
     * Runs for every touch event on the overlay; returns false while collapsed so views beneath
     * still get the touch, and otherwise consumes it, advancing only when the current slide
     * wrapper reports complete.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        // A collapsed slideshow lets touches pass through.
        if (collapseView.isCollapsed()) {
            return false;
        }

        // Forward to nested slideshow
        if (collapseView.getCurrentSlideShowViewWrapper().isComplete()) {
            collapseView.advanceSlide();
        }

        // We consume the entire touched region.
        return true;
    }

    /**
     * Requesting layout on both views makes onLayout run again and recompute the wrapper margins
     * from the anchor's current bounds.
     */
    private void relayout() {
        requestLayout();
        collapseView.requestLayout();
    }

    @Override
    public void onCollapse(int slide) {
        if (slideShowListener != null) {
            slideShowListener.onSlideShowStarted(slide);
        }
    }

    @Override
    public void onFinished() {
        if (slideShowListener != null) {
            slideShowListener.onSlideShowEnded();
        }
    }

    @Override
    public void onPrevious(int newPage) {
        if (slideShowListener != null) {
            slideShowListener.onSlideShowPageChanged(newPage);
        }
    }

    @Override
    public void onNext(int newSlide) {
        if (slideShowListener != null) {
            slideShowListener.onSlideShowSlideChanged(newSlide);
        }
    }

    @Override
    public void onExpand(int slide) {
        if (slideShowListener != null) {
            slideShowListener.onSlideShowExpanded(slide);
        }
    }

    /**
     * Does nothing unless the overlay is still in the parent; the listener is cleared first so no
     * callbacks reach it while the 150 ms shrink runs, and the overlay leaves its parent only when
     * that animation ends.
     */
    public void dismiss() {
        if (isAttached()) {
            slideShowListener = null;
            collapseView.animate().scaleX(0F).scaleY(0F)
                    .setDuration(150)
                    .setInterpolator(collapseView.isCollapsed() ? ACCELERATE_INTERPOLATOR : new AnticipateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            parentView.removeView(TutorialSlideShowView.this);
                        }
                    });
        }
    }

    /**
     * The collapse view is inflated against the wrapper without attaching so it gets the wrapper's
     * layout params, then added by hand.
     */
    public void attachTo(ViewGroup parent, View anchorView) {
        this.parentView = parent;
        this.anchorView = anchorView;
        anchorView.addOnLayoutChangeListener(this);

        wrapperView = new FrameLayout(getContext());

        collapseView = (CircularCollapseView) LayoutInflater.from(getContext())
                .inflate(R.layout.tutorial_collapsable_view, wrapperView, false);

        collapseView.setCircularCollapseViewListener(this);

        wrapperView.addView(collapseView);
        addView(wrapperView);

        setOnTouchListener((view, event) -> handleTouch(view, event));
    }

    public boolean isAttached() {
        // True only after attachTo and while show's addView has not been undone by removal.
        return parentView != null && parentView.indexOfChild(this) >= 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The wrapper's params are FrameLayout params because it was added to this FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapperView.getLayoutParams();

        // The helper returns bounds with transforms applied; right and bottom are then reset from
        // the anchor's untransformed size so a scaled anchor does not shrink the box.
        Rect anchorBounds = GeometryUtils.getRelativeBounds(anchorView, this, this.anchorBounds);
        anchorBounds.right = anchorBounds.left + anchorView.getWidth();
        anchorBounds.bottom = anchorBounds.top + anchorView.getHeight();

        // Right and bottom margins use the parent's size, which matches this overlay because show
        // adds it with MATCH_PARENT; with a 1080 px parent, an anchor at left 100 and 200 wide
        // gives a right margin of 780.
        params.setMargins(anchorBounds.left, anchorBounds.top,
                parentView.getWidth() - anchorBounds.right, parentView.getHeight() - anchorBounds.bottom);

        wrapperView.setLayoutParams(params);
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Posting defers the relayout until after the anchor's current layout pass instead of
     * requesting layout from inside it.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // relayout on the next available frame.
        handler.post(() -> relayout());
    }

    /**
     * The pre-draw listener removes itself so it runs once, and returning false skips that first
     * frame so the offset collapse view is never drawn at its resting place.
     */
    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentView.addView(this, params);

        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);

                        collapseView.setTranslationX(initialTranslationX);
                        collapseView.setTranslationY(initialTranslationY);

                        if (slideShowListener != null) {
                            slideShowListener.onSlideShowShown(collapseView.getCurrentSlideIndex());
                        }
                        collapseView.expand();
                        return false;
                    }
                });
    }

    public void setSlideShowEventListener(SlideShowEventListener listener) {
        slideShowListener = listener;
    }

    /**
     * onSlideShowPageChanged is fed by onPrevious and onSlideShowSlideChanged by onNext;
     * onSlideShowShown fires just before the first expand.
     */
    public interface SlideShowEventListener {
        void onSlideShowStarted(int slide);

        void onSlideShowEnded();

        void onSlideShowPageChanged(int newPage);

        void onSlideShowSlideChanged(int newSlide);

        void onSlideShowExpanded(int slide);

        void onSlideShowShown(int currentSlideIndex);
    }
}
