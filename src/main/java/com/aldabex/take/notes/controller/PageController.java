/*
 * Controls zoom, panning, flinging and undo/redo for the PageView held by a PageViewContainer.
 * Every scale or pan step goes through applyZoom, which checks the zoom preference (default true),
 * scales the view around a point, refreshes the scroll bars and posts the zoom state to the
 * container. The inner FlingRunner steps an Android Scroller on the view's message queue and
 * passes each position change to applyZoom as a pure pan with scale 1. zoomAt and the fit methods
 * cancel any running fling first, so a fling and a zoom never move the page together. The undo and
 * redo calls go to the current page's layer and give false when there is no page.
 */
package com.aldabex.take.notes.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Scroller;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.widget.PageView;
import com.aldabex.take.notes.ui.widget.PageViewContainer;
import com.aldabex.takenotes.data.Page2;

public class PageController {
    private final SharedPreferences prefs;

    private final PageViewContainer container;
    private final PageView pageView;
    private final FlingRunner flingRunner;

    /**
     * The view and the fling scroller are taken from the container once, so this controller always
     * drives the same PageView.
     */
    public PageController(PageViewContainer container) {
        prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        this.container = container;

        pageView = container.getPageView();
        flingRunner = new FlingRunner(container.getContext());
    }

    /**
     * targetZoom is absolute and is turned into a relative factor. For example, a current zoom of
     * 2.0 and a target of 3.0 gives 1.5. The zero offsets make this a pure scale around the centre
     * point, and invalidatePage then resets the view's scale state.
     */
    public void zoomAt(final float targetZoom,
                       final float centerX,
                       final float centerY)
    {
        stopAll();
        float scaleFactor = targetZoom / pageView.getZoom();
        applyZoom(0, 0, scaleFactor, centerX,
                centerY);
        invalidatePage();
        container.postZoomState(true);
    }

    /**
     * Suspending layout is what isZoomed later reports.
     */
    public void stopAll() {
        flingRunner.cancel();
        pageView.suspendLayout();
    }

    public boolean undo() {
        Page2 page = getPage();
        // With no page, or nothing to undo, this returns false.
        return page != null && page.getLayer().undo();
    }

    /**
     * If zoom is turned off in the preferences, only the zoom state is posted. Otherwise the fit
     * mode depends on whether the page has a fixed size, and only NONE uses the given centre
     * point.
     */
    public void fitPage(float centerX, float centerY) {
        boolean isZoomEnabled = prefs.getBoolean(pageView.getContext().getString(R.string.pref_key_zoom), true);
        if (isZoomEnabled) {
            boolean hasFixedSize = getPage().hasFixedSize();
            switch (PageConfigUtils.getTwoFingerFitMode(pageView.getContext(), hasFixedSize)) {

                case NONE:
                    zoomAt(PageConfigUtils.getTwoFingerZoom(pageView.getContext(), hasFixedSize), centerX, centerY);
                    break;
                case WIDTH:
                    zoomToWidth();
                    break;
                case HEIGHT:
                    zoomToHeight();
                    break;
                case SCREEN:
                    zoomToScreen();
                    break;
            }
        } else {
            container.postZoomState(true);
        }
    }

    public void stopFling() {
        flingRunner.cancel();
    }

    /**
     * An offset with scaleFactor 1 is a pan. scaleChanged is taken from the requested factor
     * before the preference check, so a refused scale still posts true. With zoom off the offsets
     * still apply, so panning keeps working.
     */
    public void applyZoom(float offsetX,
                          float offsetY,
                          float scaleFactor,
                          float centerX,
                          float centerY)
    {
        boolean scaleChanged = scaleFactor != 1f;
        boolean isZoomEnabled = prefs.getBoolean(pageView.getContext().getString(R.string.pref_key_zoom), true);

        if (!isZoomEnabled) {
            scaleFactor = 1f;
            centerX = 0;
            centerY = 0;
        }

        pageView.scaleAround(offsetX, offsetY, scaleFactor, centerX, centerY);
        container.updateScrollBars();
        container.postZoomState(scaleChanged);
    }

    public void invalidatePage() {
        pageView.resetScaleToState();
    }

    public void zoomToHeight() {
        flingRunner.cancel();
        pageView.fitHeight();
        container.postZoomState(true);
    }

    public void zoomToScreen() {
        flingRunner.cancel();
        pageView.fitScreen();
        container.postZoomState(true);
    }

    public void zoomToWidth() {
        flingRunner.cancel();
        pageView.fitWidth();
        container.postZoomState(true);
    }

    public void fling(int velocityX, int velocityY) {
        flingRunner.cancel();
        flingRunner.start(velocityX, velocityY);
    }

    public int getPageLeft() {
        return pageView.getLeft();
    }

    public int getPageTop() {
        return pageView.getTop();
    }

    /**
     * Half the view width in pixels is converted to centimetres using the view's offset and zoom.
     * For a 1080-pixel-wide view that is pixel 540.
     */
    public float getCenterX() {
        int centerPixels = pageView.getWidth() / 2;
        return DisplayUnits.offsetPixelsToCm(centerPixels, pageView.getOffsetX(), pageView.getZoom());
    }

    public float getCenterY() {
        int centerPixels = pageView.getHeight() / 2;
        return DisplayUnits.offsetPixelsToCm(centerPixels, pageView.getOffsetY(), pageView.getZoom());
    }

    public float getOffsetX() {
        return pageView.getOffsetX();
    }

    public float getOffsetY() {
        return pageView.getOffsetY();
    }

    public Page2 getPage() {
        return pageView.getPage();
    }

    public PageView getPageView() {
        return pageView;
    }

    public float getScaledHeight() {
        return DisplayUnits.pixelsToCm(pageView.getHeight(), pageView.getZoom());
    }

    public float getScaledWidth() {
        return DisplayUnits.pixelsToCm(pageView.getWidth(), pageView.getZoom());
    }

    public float getZoom() {
        return pageView.getZoom();
    }

    public boolean canUndo() {
        Page2 page = getPage();
        return page != null && page.getLayer().canUndo();
    }

    public boolean canRedo() {
        Page2 page = getPage();
        return page != null && page.getLayer().canRedo();
    }

    /**
     * True once stopAll has suspended layout.
     */
    public boolean isZoomed() {
        return pageView.isLayoutSuspended();
    }

    public boolean redo() {
        Page2 page = getPage();
        return page != null && page.getLayer().redo();
    }

    /**
     * Zooms around the middle of the view, for example (540, 960) for a 1080 by 1920 view.
     */
    public void setZoom(float zoom) {
        zoomAt(zoom, pageView.getWidth() / 2, pageView.getHeight() / 2);
    }

    /**
     * lastX and lastY hold the scroller position from the previous frame, so each frame applies
     * only the change since then.
     */
    private class FlingRunner implements Runnable {
        private int lastX = 0;
        private int lastY = 0;

        private final Scroller scroller;
        FlingRunner(Context context) {
            scroller = new Scroller(context);
        }

        /**
         * Pending frames are always removed. The scale reset happens only when a fling was still
         * running.
         */
        void cancel() {
            pageView.removeCallbacks(this);
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                invalidatePage();
            }
        }

        /**
         * The fling starts from the current offsets. For a scrollable axis, the upper bound comes
         * from clampOffset using the scaled page size and the container size. An axis that is not
         * scrollable keeps Integer.MAX_VALUE as its bound, and the lower bound is 0.
         */
        void start(int velocityX, int velocityY) {
            int startX = Math.round(pageView.getHorizontalOffset());
            int startY = Math.round(pageView.getVerticalOffset());
            int maxX = Integer.MAX_VALUE, maxY = Integer.MAX_VALUE;

            boolean horizontal = pageView.isHorizontalScrollable();
            if (horizontal) {
                maxX = Math.round(PageView.clampOffset(horizontal, pageView.getScaledPageWidthPixels(),
                        container.getWidth(), 0f));
            }

            boolean vertical = pageView.isVerticalScrollable();
            if (vertical) {
                maxY = Math.round(PageView.clampOffset(vertical, pageView.getScaledPageHeightPixels(),
                        container.getHeight(), 0f));
            }

            scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY);
            lastX = startX;
            lastY = startY;
            // Schedules the first frame. Each later frame re-posts itself while the scroller keeps
            // moving.
            pageView.post(this);
        }

        @Override
        public void run() {
            // A fling stopped by forceFinished, or one that has ended, resets the scale state once
            // and posts no more frames.
            if (scroller.isFinished()) {
                invalidatePage();
                return;
            }

            boolean shouldContinue = scroller.computeScrollOffset();
            if (shouldContinue) {
                int currX = scroller.getCurrX();
                int currY = scroller.getCurrY();
                int deltaX = currX - lastX;
                int deltaY = currY - lastY;

                // Frames with no movement skip applyZoom but keep the loop going.
                if (deltaX != 0 || deltaY != 0) {
                    applyZoom(deltaX, deltaY, 1f, 0, 0);
                    lastX = currX;
                    lastY = currY;
                }
                pageView.post(this);
            } else {
                cancel();
            }
        }
    }
}
