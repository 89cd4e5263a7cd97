package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Fits the largest box with the set width/height ratio inside the given size, padding excluded. A
 * set ratio wins over the source; with neither, it measures like a plain FrameLayout.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private double aspectRatio = 0.0;
    private AspectRatioSource aspectRatioSource = null;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        double aspectRatio = this.aspectRatio;
        // The source is read only while no ratio is set, and only when its height is positive,
        // which rules out dividing by zero.
        if (aspectRatio == 0.0
                && aspectRatioSource != null
                && aspectRatioSource.getHeight() > 0) {
            aspectRatio = (double) aspectRatioSource.getWidth() / aspectRatioSource.getHeight();
        }

        // If aspect ratio still not set, use regular measuring
        if (aspectRatio == 0.0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = originalWidth - horizontalPadding;
        int contentHeight = originalHeight - verticalPadding;

        // Example with ratio 2.0: content 1000x400 wants width 800, which is less than 1000, so
        // the width becomes 800. Content 600x400 gives 600, which is not more than 800, so the
        // height becomes 300.
        if (contentHeight > 0) {
            // See if width or height is "driving factor"
            double desiredContentWidth = aspectRatio * contentHeight;
            if (contentWidth > desiredContentWidth) {
                // Adding 0.5 rounds to the nearest pixel instead of truncating.
                contentWidth = (int) (desiredContentWidth + 0.5);
            } else {
                contentHeight = (int) (contentWidth / aspectRatio + 0.5);
            }
        }
        // If pre-aspect ratio height is 0, calculate height from width
        else {
            // Example: width 600 at ratio 1.5 gives height 400.
            contentHeight = (int) (contentWidth / aspectRatio + 0.5);
        }

        int width = contentWidth + horizontalPadding;
        int height = contentHeight + verticalPadding;

        // Make sure not set to nonsense
        if (height < 0) height = 0;
        if (width < 0) width = 0;

        // Both sides are forced to EXACTLY, so children are measured to the fitted box whatever
        // the parent's mode was.
        int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthSpec, newHeightSpec);
    }

    /**
     * Sets the desired aspect ratio (width / height).
     *
     * @param ratio The desired aspect ratio
     * @throws IllegalArgumentException if ratio is nonpositive
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        // A layout is requested only when the ratio actually changes.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * Set source for aspect ratio. It is used when no aspect ratio has been set.
     *
     * @param view The source view
     */
    public void setAspectRatioSource(View view) {
        aspectRatioSource = new ViewAspectRatioSource(view);
    }

    /**
     * Set source for aspect ratio. It is used when no aspect ratio has been set.
     *
     * @param source The source object
     */
    public void setAspectRatioSource(AspectRatioSource source) {
        aspectRatioSource = source;
    }

    public interface AspectRatioSource {

        int getHeight();

        int getWidth();

    }

    /**
     * Reads the view's size on every measure. A view not yet laid out reports height 0, so it is
     * skipped.
     */
    private static class ViewAspectRatioSource implements AspectRatioSource {

        private View view = null;

        ViewAspectRatioSource(View view) {
            this.view = view;
        }

        @Override
        public int getHeight() {
            return view.getHeight();
        }

        @Override
        public int getWidth() {
            return view.getWidth();
        }

    }

}
