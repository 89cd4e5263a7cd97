/*
 * Hosts a single PageView, centres it at its measured size, and draws a shadow and a patterned
 * background behind it. onMeasure gives the page view an AT_MOST spec so that it can come out
 * smaller than the container, and onLayout and dispatchDraw then centre it the same way. When the
 * page view reports overflowing (a scrollable page scaled smaller than the viewport), the shadow
 * is drawn around the page and the background is clipped to the page rectangle; otherwise the
 * background fills the whole container. Scroll bar metrics are read from the page view's offsets.
 * getMinPageWidth and getMinPageHeight feed the page view's minimum zoom.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.databinding.PageViewBinding2;

import com.aldabex.take.notes.controller.InputController;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.takenotes.data.Page2;

import events.ZoomPopupEvent;

import shadow.ShadowDrawable;

import de.greenrobot.event.EventBus;

public class PageViewContainer extends FrameLayout {

	private static final String TAG = PageViewContainer.class.getSimpleName();
    
	private final ShadowDrawable shadowDrawable;

	private final int minPageMargin;

	// The rectangle representing the container padding
	private final Rect paddingRect = new Rect();

	private final Drawable background;

	private static final int SHADOW_COLOR = Color.parseColor("#4C000000");
	
	private InputController inputController;
	
	// The page view
	protected final PageView pageView;

	public PageViewContainer(Context context, AttributeSet attributes) {
		
		this(context, attributes, 0);
	}
    
	public PageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		setWillNotDraw(false);

		// Inflate the page view layout
		pageView = PageViewBinding2.inflate(LayoutInflater.from(context), this, false).pageView;
		
		// Add the page view
		addView(pageView);

		// Create the page shadow
		float dY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		float dO = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		shadowDrawable = new ShadowDrawable(0, dY, 0, dO, SHADOW_COLOR, 0);

		// Get the background padding
		shadowDrawable.getPadding(paddingRect);
        
		if (DebugFlags.DEBUG) {
            
			Log.d(TAG, "Page Background Padding: " + paddingRect.toString());
		}

		// Set the minimum page margin to 24dp
		minPageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

		// Set the background drawable
		background = new AlphaPatternDrawable(getResources());
	}
	
	public void setPage(Page2 page) {
		
		// A null page is ignored, so the current page stays shown.
		if (page != null) {
			pageView.setPage(page);

		}
	}
	
	public void updateScrollBars() {
        
		// An axis that the page cannot scroll always keeps its bar enabled; a scrollable axis
		// shows one only while the page extends past the view.
		setHorizontalScrollBarEnabled(!pageView.isHorizontalScrollable() || pageView.getExcessWidth() > 0);
		setVerticalScrollBarEnabled(!pageView.isVerticalScrollable() || pageView.getExcessHeight() > 0);
		awakenScrollBars();
	}
	
	public void postZoomState(boolean immediate) {

		// The percentage combines the committed zoom with the live pinch scale, e.g. zoom 1.5
		// during a 1.2 gesture gives 180.
		EventBus.getDefault().post(new ZoomPopupEvent(immediate, pageView.getFitMode(), Math.round(pageView.getZoom() * pageView.getScaleX() * 100.0f)));
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		
		return (int) pageView.getApparentWidth() - 1;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		
		return Math.round(pageView.getHorizontalOffset());
	}

	@Override
	protected int computeHorizontalScrollRange() {

		// The range is the excess plus the visible size, so the offset can run from 0 up to range
		// minus extent.
		return Math.round(pageView.getExcessWidth() + pageView.getApparentWidth());
	}

	@Override
	protected int computeVerticalScrollExtent() {
		
		return (int) pageView.getApparentHeight() - 1;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		
		return Math.round(pageView.getVerticalOffset());
	}

	@Override
	protected int computeVerticalScrollRange() {
		
		return Math.round(pageView.getExcessHeight() + pageView.getApparentHeight());
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
        
		if (pageView.isOverflowing()) {
            
			// Get the page bounds
			int width = Math.round(pageView.getScaledPageWidthPixels());
			int height = Math.round(pageView.getScaledPageHeightPixels());
			// Integer centring: in a 1080 px container with an 800 px page, x = 540 - 400 = 140.
			int x = getWidth() / 2 - width / 2;
			int y = getHeight() / 2 - height / 2;
            
			// The bounds are grown by the drawable's own padding so that the shadow falls outside
			// the page edges.
			shadowDrawable.setBounds(
					x - paddingRect.left,
					y - paddingRect.top,
					x + width + paddingRect.right,
					y + height + paddingRect.bottom);

			shadowDrawable.draw(canvas);
			// Save the canvas state
			int state = canvas.save();
			// Clip the canvas to the page area
			canvas.clipRect(x, y, x + width, y + height);
			// Draw the background
			background.draw(canvas);
            
			// Pop the canvas save state
			canvas.restoreToCount(state);
            
		} else {
            
			// Draw the background full bound
			background.draw(canvas);
		}

		// Draw the view components
		super.dispatchDraw(canvas);
		}
	
	public int getMinPageHeight() {

		// PageView.computeMinZoom divides this height by the page height in pixels, so removing
		// the shadow padding and the 24dp margin keeps the smallest zoomed page clear of both.
		return getHeight() - paddingRect.top - paddingRect.bottom - minPageMargin;
	}
	
	public int getMinPageWidth() {

		return getWidth() - paddingRect.left - paddingRect.right - minPageMargin;
	}

	public PageView getPageView() {
		
		return pageView;
	}
	
	// Touch event intercept
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// The input controller gets the first chance; once it claims a gesture, the page view's
		// children stop receiving it.
		return inputController != null && inputController.interceptTouch(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int width = pageView.getMeasuredWidth();
		int height = pageView.getMeasuredHeight();
		
		// This is the same centring as dispatchDraw, so the shadow and the clipped background line
		// up with the laid-out page view.
		int x = getWidth() / 2 - width / 2;
		int y = getHeight() / 2 - height / 2;
		
		pageView.layout(x, y,
				x + width,
				y + height);
 
        background.setBounds(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure to the maximum dimensions
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// AT_MOST lets the page view return its own pixel size when that is smaller;
		// PageView.fitDimension falls back to the full container size otherwise.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);

		pageView.measure(childWidthSpec, childHeightSpec);

		// Set the size as the target dimensions
		setMeasuredDimension(parentWidth, parentHeight);
	}

	public void setInputController(InputController inputController) {

		this.inputController = inputController;
		// The same controller also handles touches that reach this container through
		// onTouchListener, including ones it intercepted.
		setOnTouchListener(inputController);
	}
}
