/*
 * Aspect-ratio frame that stacks a splash drawer view, a content drawer view and a
 * PresentationDrawerView2 in that add order, so later children paint above earlier ones. While
 * attached it takes its ratio from ResourcePair bus events, including one posted sticky earlier;
 * onMeasure only adds a debug log after the parent's measuring.
 */
package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.aldabex.take.notes.utils.DebugFlags;
import de.greenrobot.event.EventBus;

public class PresentationPageView extends AspectRatioFrameLayout {

    private static final String TAG = PresentationPageView.class.getSimpleName();

    public PresentationPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresentationPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View splashView = new SplashDrawerView(context);
        addView(splashView);

        View presentationView = new ContentDrawerView(context);
        addView(presentationView);

        View touchView = new PresentationDrawerView2(context);
        addView(touchView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister(this) in onDetachedFromWindow.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ResourcePair event) {
        // Ratio is titleRes divided by iconRes, e.g. 1920 / 1080 gives about 1.78; setAspectRatio
        // throws for a nonpositive ratio and requests layout only when the value changes.
        double aspectRatio = (double) event.titleRes / event.iconRes;
        setAspectRatio(aspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All sizing is done by AspectRatioFrameLayout; the log shows its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (DebugFlags.DEBUG) {
            Log.d(TAG, String.format("onMeasure - measuredWidth: %d measuredHeight: %d",
                    getMeasuredWidth(), getMeasuredHeight()));
        }
    }

}
