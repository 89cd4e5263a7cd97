package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.presentation.BackgroundWithDrawer;
import com.aldabex.take.notes.presentation.ConnectNoteEvent;
import com.aldabex.take.notes.presentation.LayerWithDrawer;
import com.aldabex.take.notes.presentation.PageInfo;
import com.aldabex.take.notes.presentation.ToolWithDrawer;
import com.aldabex.take.notes.tools.HighlighterTool;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.takenotes.data.Page2;

import ink.InkRenderer;
import ink.InkView;
import ink.StrokeBuffer;
import ink.StrokePoint;

import events.ToolFinishedEvent;
import events.ToolMovedEvent;
import events.ToolPressedEvent;
import events.ToolCancelledEvent;

import de.greenrobot.event.EventBus;

/**
 * 
 * ページ本体を表示するウィジットであり、これがページの拡大縮小や移動に応じて、ページコンテンツの表示範囲を再配置しています。
 * これには背景ビューのインスタンスとレイヤービューのインスタンス、ツールビューのインスタンスが内包されています。
 * 
 *
 * Widget responsible for displaying the page when scrolling and zooming.
 * Contains a background view, a layer view and a tool view. This class is a
 * layout responsible for sizing and placement of these sub views.
 */
public class PageView extends FrameLayout {

	// The minimum zoom level
	private float minZoom = 0.1f;
	
	// The page
	private Page2 page;
	
	// The current zoom and scroll state
	private PageViewport zoomState;
	// The state shared with the content views
	private final PageViewport pageState;
	
	// The dimensions of the view
	private int viewWidth, viewHeight;
	// The dimensions of the page in page units and pixels
	private float pageWidthPixels = 0f;
	
	private float pageHeightPixels = 0f;
    
	private float pageHeightUnits = 0.0f;
	
	
	private float pageWidthUnits = 0.0f;
 
	// Whether layout is suspended while scaling
	private boolean layoutSuspended = false;
	
	// Is there a layout pass that has not yet completed
	private boolean layoutPending = false;
	
	// Do not scroll unless the page is larger than vieweport.
	
	private boolean horizontalScrollable = false;
	
	private boolean verticalScrollable = false;
	
	// Requests a layout, for posting
	private final Runnable requestLayoutTask = this::requestLayout;
	
	// Views
    
	private final BackgroundView backgroundView;
	
	private final LayerView layerView;
	
	private final ToolLayerView toolView;
	
	private InkRenderer zoomModel;
	
	private InkView zoomer;
	
	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = new float[9];
	
	/**
	 * Field initializers run after the FrameLayout constructor, so getContext() is already
	 * available here.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	
	// Settings
	private final String separatorPosKey = getContext().getString(R.string.pref_key_maintain_sep_page_pos);
	
	public PageView(Context context, AttributeSet attrs) {
		
		this(context, attrs, 0);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);

		// Scaling pivots on the top-left corner, so the translation maths in scaleAround can
		// measure everything from getLeft()/getTop() plus the matrix translation.
		setPivotX(0.0f);
		setPivotY(0.0f);
        
		// Create the background
		backgroundView = new BackgroundView(context);
		// Create the main drawing layers
		layerView = new LayerView(context);
		// Add a tool layer to render the active stroke as it is being input.
		toolView = new ToolLayerView(context);

		// Add the layers
        
		addView(backgroundView);
		addView(layerView);
		addView(toolView);

		// Associate the page state
		pageState = new PageViewport();
		backgroundView.setPageState(pageState);
		layerView.setPageState(pageState);
		toolView.setPageState(pageState);

		// Add an overlay for zero latency ink, if enabled
		if (AppUtils.isZeroLatencyInkEnabled()) {
			// zoomModel and zoomer exist only when zero latency ink is enabled; otherwise both
			// stay null.
			zoomModel = new InkRenderer(pageState);
			zoomer = new InkView(context, zoomModel, new StrokeBuffer(25));
			addView(zoomer);
		}
	}
	
	/**
	 * Recomputes zoom and scroll for the given fit mode, clamps zoom to [minZoom, 10] and pushes
	 * the result into pageState. It returns true only when a new layout was requested, and callers
	 * rely on that to leave layoutPending set. Passing defer=true posts the layout request and
	 * skips the immediate redraw, which is what onLayout needs.
	 */
	private boolean applyFitMode(RepoAccess.PageEntry.FitMode fitMode, boolean defer) {
        
		// Update page dimensions if they have changed
		pageWidthUnits = page.getPageWidth();
		pageHeightUnits = page.getPageHeight();

		// Get the current zoom and offsets
		float zoom = zoomState.getZoom();
		
		float scrollX = zoomState.getOffsetX();
		
		float scrollY = zoomState.getOffsetY();
        
		switch (fitMode) {
		case WIDTH:
			// Fit zoom to page to screen width
			zoom = getWidthFitZoom();
            
			// Keeps the same relative vertical position at the new zoom, e.g. zoom 1 to 2 turns
			// scrollY 300 into 600.
			scrollY *= zoom / zoomState.getZoom();
			scrollX = 0;
			break;
		case HEIGHT:
			// Fit zoom to page to screen height
			zoom = getHeightFitZoom();

			scrollX *= zoom / zoomState.getZoom();
			scrollY = 0;
			break;
		case SCREEN:
			// Fit zoom to page within screen
			zoom = Math.min(getWidthFitZoom(), getHeightFitZoom());
			scrollX = 0;
			scrollY = 0;
			break;
		default:
			// Fixed zoom
			break;
		}

		// Apply the zoom
		if (zoom < minZoom) {
			zoom = minZoom;
			
		} else if (zoom > 10) {
			zoom = 10;
		}

		boolean invalidated = false;
		boolean layout = false;
		
		// Page pixel sizes are only recomputed when zoom actually changes, so an unchanged zoom
		// leaves the previous values in place.
		if (zoom != zoomState.getZoom()) {
			zoomState.setZoom(zoom);
			pageWidthPixels = pageWidthUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
			pageHeightPixels = pageHeightUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
			invalidated = true;
            
			if (needsScrolling()) {
				// During onLayout a direct requestLayout would be issued inside the running pass,
				// so the request is posted to run after it.
				if (defer) {
					// Request layout asynchronously as layout will change scroll x and y
					
                    post(requestLayoutTask);

				} else {
					// Request layout synchronously as it will change scroll x and y
					requestLayout();
				}
                // Set in both branches so the pre-draw listener cancels drawing until onLayout
                // sees a settled fit.
                layoutPending = true;
                layout =true;
			}
		}

		// Set the required scroll position, applying scroll bounds. Some content my be clipped if extending into unavailable space but cannot be seen.
		if (horizontalScrollable && scrollX != 0) {

			// clampOffset returns a limit here, not a clamped offset; only an offset above it is
			// pulled back.
			float maxX = clampOffset(horizontalScrollable, pageWidthPixels, getWidth(), scrollX);
            
			if (scrollX > maxX) {
                
				scrollX = maxX;
                
			}
		}
		
		if (verticalScrollable && scrollY != 0) {
            
			float maxY = clampOffset(verticalScrollable, pageHeightPixels, getHeight(), scrollY);
            
			if (scrollY > maxY) {
                
				scrollY = maxY;
			}
		}
        
		if (scrollX != zoomState.getOffsetX()) {
			zoomState.setOffsetX(scrollX);
			invalidated = true;
		}

		if (scrollY != zoomState.getOffsetY()) {
			zoomState.setOffsetY(scrollY);
			invalidated = true;
		}

		// Copy the updated state
		zoomState.setViewSize(getWidth(), getHeight());
		// Content views read pageState, not zoomState, so they only see values copied at this
		// point or in dispatchDraw.
		pageState.copyFrom(zoomState);

		// If invalidated and no layout is pending, refresh the content now unless deferred
		if (invalidated && !layout && !defer) {
			invalidateAll();
		}
		
		// Return true if layout required
		return layout;
		
	}
    
	/**
	 * 
	 * 表示範囲の高さをフィットさせるのに適用するズーム値を取得します。
	 * 
	 */
	private float getHeightFitZoom() {

		float height = page.getPageHeight();

		// A zero height would divide by zero below, so the configured default zoom is used
		// instead.
		if (height == 0) {
			// Default page height
			return PageConfigUtils.getDefaultZoom(getContext(), page.hasFixedSize());

		} else {if (!verticalScrollable) {

			// Half a centimetre of slack is added when the height is not fixed. Example:
			// viewHeight 2000, height 29.7 cm, 60 px/cm gives 2000 / 1812 ≈ 1.10.
			height += 0.5f;
		}
			return viewHeight / (height * DisplayUnits.pixelsPerCm);
		}
		
	}

	/**
	 * 
	 *  表示範囲の幅をフィットさせるのに適用するズーム値を取得します。
	 * 
	 */
	private float getWidthFitZoom() {

		float width = page.getPageWidth();

		// A zero width falls back to the default zoom, for the same divide-by-zero reason as the
		// height fit.
		if (width == 0) {
			// Default page width
			return PageConfigUtils.getDefaultZoom(getContext(), page.hasFixedSize());

		} else {
			// Adjust width to fill screen if width fixed
			if (!horizontalScrollable) {

				width += 0.5f;
			}

			return viewWidth / (width * DisplayUnits.pixelsPerCm);
		}
	}
	
	/**
	 * 
	 * 最小横幅とページサイズの関係により、最小の拡大率を取得します。
	 * 
	 */
	private float computeMinZoom() {
		
		// Requires the parent to be a PageViewContainer; the cast fails otherwise. Example: min
		// width 1000 px over a 21 cm page at 50 px/cm (1050 px) gives 0.952.
		if (horizontalScrollable && verticalScrollable) {
			
			// Keep the page at least as large as the container allows, less padding and margin
			PageViewContainer parent = (PageViewContainer) getParent();

			// Compute the minimum zoom from this
			float minZoom = Math.min(
					parent.getMinPageWidth() / (pageWidthUnits * DisplayUnits.pixelsPerCm),
					parent.getMinPageHeight() / (pageHeightUnits * DisplayUnits.pixelsPerCm));

			// Do not exceed full scale
			if (minZoom > 1) {
				minZoom = 1;
			}

			return minZoom;

		} else {
			
			return 0.1f;
		}
	}
	
	/**
	 * Returns a scale factor, not a zoom. Example: zoom 2 with scale 6 gives 12, above max 10, so
	 * 5 is returned.
	 */
	private static float clampZoom(float scale, float zoom, float min, float max) {
		
		float z = zoom * scale;
		
		if (z < min) {
			// Set at minimum zoom
			return min / zoom;
		}
		
		if (z > max) {	
			//  Set at maximum zoom
			return max / zoom;
		}
		
		return scale;
	}

	/**
	 * 
	 * Compute the maximum scroll offset for a dimension, based on whether the page has a fixed size in it.
	 * スクロール可能条件にもとづいて、坐標の移動量を最大および最小となるクランプした移動量に調整します。
	 * 
	 * @param scrollable Whether the page has a fixed size in this dimension
	 * @param pagePixels The page dimension 
	 * @param viewPixels The view-port dimension
	 * @param offset The offset from the page origin
	 * @return The maximum offset
	 */
	public static float clampOffset(boolean scrollable, float pagePixels, float viewPixels, float offset) {
		
		// With scrollable set, the result ignores offset: 0 when the page is smaller than the
		// view, otherwise the excess. Example: page 1200, view 800 gives 400. Otherwise the result
		// is the larger of the excess and offset, so offset 100 gives 400 and offset 500 gives
		// 500.
		float range = pagePixels - viewPixels;
		
		if (scrollable) {
			
			if (range < 0) {
				
				offset = 0f;
				
			} else {
                
				// Clamp to content size
				offset = range;
			}
            
		} else {
            
			// Clamp to range of scrolling
			if (!(range < offset)) {

				offset = range;
			}
		}
		return offset;
	}
	
	/**
	 * Offset that centres the page in the view. Example: view 1000, page 600 gives 200 - y.
	 */
	private static float centerOffset(float pagePixels, float viewPixels, float y) {
		
		return ((viewPixels - pagePixels) / 2) - y;
	}
	
	/**
	 * Keeps y + z within [0, max]. Example: y -50, z 20 gives -20; y 90, z 20, max 100 gives 80.
	 */
	private static float clampTranslation(float y, float z, float max) {
		
		if (y + z < 0) {
			
			return -z;
			
		} else if (y + z > max) {
			
			return max - z;
			
		} else {
			
			return y;
		}
	}
    
	/**
	 * A dimension that is not fixed, or is larger than the parent, fills the parent; otherwise the
	 * page size is rounded, e.g. 812.6 becomes 813.
	 */
	private static int fitDimension(boolean scrollable, float dimension, int parentDimension) {
        
		if (!scrollable || dimension > parentDimension) {
			
			return parentDimension;
            
		} else {
			
			return Math.round(dimension);
		}
	}
	
	private void setFitMode(RepoAccess.PageEntry.FitMode mode) {

		if (zoomState.getFitMode() != mode) {

			zoomState.setFitMode(mode);
		}
	}
    
	/**
	 * Used as the pre-draw listener; returning false cancels the frame while a layout is pending.
	 */
	private boolean isLayoutSettled() {
		
		return !layoutPending;
	}
	
	private void invalidateAll() {
		
		backgroundView.invalidate();
		// The layer view is refreshed before it is invalidated, so the redraw uses the updated
		// content.
		layerView.refresh();
		layerView.invalidate();
		toolView.invalidate();
    }
    
	private void refreshPageState() {

		// Override the page state properties
		horizontalScrollable = page.hasFixedWidth();
		verticalScrollable = page.hasFixedHeight();

		// Update page dimensions if they have changed
		pageWidthUnits = page.getPageWidth();
		pageHeightUnits = page.getPageHeight();
		pageWidthPixels = pageWidthUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
		pageHeightPixels = pageHeightUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();

		// Refresh the page background
		backgroundView.setBackground(this.page.getBackground());
		
		// Mirrors setPage; layoutPending stays set until onLayout clears it.
		requestLayout();
		layoutPending = true;
	}
	
	/**
	 * True when a fixed dimension, at its current scale, is smaller than the view. The container
	 * then draws the shadow and clips its background to the page.
	 */
	boolean isOverflowing() {

		return horizontalScrollable && (int) (pageWidthPixels * getScaleX()) < viewWidth
				|| verticalScrollable && (int) (pageHeightPixels * getScaleY()) < viewHeight;
	}
	
	/**
	 * Only pages fixed in both dimensions qualify, and only when the page or this view is smaller
	 * than the parent view in either direction.
	 */
	private boolean needsScrolling() {
		return horizontalScrollable && verticalScrollable
				&& ( pageWidthPixels < viewWidth || getWidth() < viewWidth || pageHeightPixels < viewHeight
				|| getHeight() < viewHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Copy the current state to the content views unless layout is suspended
		if (!layoutSuspended) {
			int width = getWidth();
			int height = getHeight();
			zoomState.setViewSize(width, height);
			pageState.copyFrom(zoomState);
		}

		super.dispatchDraw(canvas);
	}

	float getApparentHeight() {
		return verticalScrollable ? Math.min(pageHeightPixels * getScaleY(), viewHeight) : viewHeight;
	}

	float getApparentWidth() {
		return horizontalScrollable ? Math.min(pageWidthPixels * getScaleX(), viewWidth) : viewWidth;
	}
    
	float getExcessHeight() {
        
		return clampOffset(verticalScrollable, pageHeightPixels * getScaleY(), viewHeight, getVerticalOffset());
	}

	float getExcessWidth() {
        
		return clampOffset(horizontalScrollable, pageWidthPixels * getScaleX(), viewWidth, getHorizontalOffset());
	}
	
	public BackgroundView getBackgroundView() {
		
		return backgroundView;
	}
	
	public RepoAccess.PageEntry.FitMode getFitMode() {

		return zoomState.getFitMode();
	}
	
	public LayerView getLayerView() {
		
		return layerView;
	}
	
	public float getOffsetX() {

		return zoomState.getOffsetX();
	}

	public float getOffsetY() {
		
		return zoomState.getOffsetY();
	}
	
	/**
	 * A fixed page narrower than the view is centred and reports no offset.
	 */
	public float getHorizontalOffset() {
        
		if (horizontalScrollable && (int) (pageWidthPixels * getScaleX()) < viewWidth) {
            
			return 0f;
            
		} else {
			return zoomState.getOffsetX() * getScaleX() - getLeft() - getTranslationX();
		}
	}
	
	public Page2 getPage(){
		
		return page;
	}
	
	float getPageHeightPixels() {
		
		return pageHeightPixels;
	}

	float getPageWidthPixels() {
		
		return pageWidthPixels;
	}

	
	public float getScaledPageHeightPixels() {
		
		return pageHeightPixels * getScaleY();
	}

	public float getScaledPageWidthPixels() {
		
		return pageWidthPixels * getScaleX();
	}

	public ToolLayerView getToolView() {
		
		return toolView;
	
	}

	public float getVerticalOffset() {

		if (verticalScrollable && (int) (pageHeightPixels * getScaleY()) < viewHeight) {
            
			return 0f;
            
		} else {
			return zoomState.getOffsetY() * getScaleY() - getTop() - getTranslationY();
		}
	}
	
	public float getZoom() {
		
		return zoomState.getZoom();
	}
	
	public boolean isHorizontalScrollable() {

		return horizontalScrollable;
	}
	
	public boolean isLayoutSuspended() {

		return layoutSuspended;
	}
	
	public boolean isVerticalScrollable() {

		return verticalScrollable;
	}
	
	/**
	 * The fit mode is stored only for a fixed height, but the fit is applied either way.
	 */
	public boolean fitHeight() {

		if (verticalScrollable) {
			setFitMode(RepoAccess.PageEntry.FitMode.HEIGHT);
		}

		return applyFitMode(RepoAccess.PageEntry.FitMode.HEIGHT, false);		
	}

	public boolean fitScreen() {

		if (horizontalScrollable && verticalScrollable) {
			// Can fit to height or width
			setFitMode(RepoAccess.PageEntry.FitMode.SCREEN);
		}

		return applyFitMode(RepoAccess.PageEntry.FitMode.SCREEN, false);		
	}

	public boolean fitWidth() {
		
		if (horizontalScrollable) {
			setFitMode(RepoAccess.PageEntry.FitMode.WIDTH);
		}

		return applyFitMode(RepoAccess.PageEntry.FitMode.WIDTH, false);
	}
	
	/**
	 * Folds the temporary view scale and translation into zoom and offsets, then resets them.
	 * Example: zoom 1.5 with scaleX 2 commits zoom 3.0. Returns true if a layout was requested.
	 */
	public boolean resetScaleToState() {

		// Commit scale
		float zoom = zoomState.getZoom();
		float offsetX = zoomState.getOffsetX();
		float offsetY = zoomState.getOffsetY();

		zoomState.setZoom(getScaleX() * zoom);
		// Offsets must be read before scale and translation are reset, because
		// getHorizontalOffset/getVerticalOffset depend on both.
		zoomState.setOffsetX(getHorizontalOffset());
		zoomState.setOffsetY(getVerticalOffset());
		
		zoomState.setViewSize(getWidth(), getHeight());
        
		// Commit the updated state
		pageState.copyFrom(zoomState);
        
		// Update page dimensions
		pageWidthPixels = pageWidthUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
		// Pixel sizes must reflect the new zoom before needsScrolling is checked below.
		pageHeightPixels = pageHeightUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
		
		
		// Resume layout
		layoutSuspended = false;

		// Reset the scroll scale
		setScaleX(1.0f);
		setScaleY(1.0f);
		setTranslationX(0);
		setTranslationY(0);
		boolean layout = false;
		
		// Request a layout if the size has changed.
		if (zoom != zoomState.getZoom()) {
			if (needsScrolling()) {
				// Layout will invalidateAll
				requestLayout();
				layoutPending = true;
				layout = true;
			} else {

				invalidateAll();
			}

		} else if (offsetX != zoomState.getOffsetX() || offsetY != zoomState.getOffsetY()) {
			invalidateAll();
		}
		return layout;
	}
    
	/**
	 * Applies a pan (dx, dy) and a zoom factor sz around (x, y) using only view scale and
	 * translation; resetScaleToState commits the result. A call with no movement and sz 1 does
	 * nothing.
	 */
	public void scaleAround(float dx, float dy, float sz, float x, float y) {
        
		if (dx != 0 || dy != 0 || sz != 1.0f) {
            
			// Set resizing mode
			if (sz != 1.0f || (!horizontalScrollable && !verticalScrollable)) {
				// Zoom fixed
				setFitMode(RepoAccess.PageEntry.FitMode.NONE);
			}
            
			float scrollX = zoomState.getOffsetX();
			float scrollY = zoomState.getOffsetY();
			float zoom = zoomState.getZoom();

			matrix.set(getMatrix());
			// Scale
			float scale = getScaleX() * sz;
			// The combined scale is limited so zoom stays within [minZoom, 10], and sz is
			// recomputed so the matrix scales by the same clamped amount.
			float z = clampZoom(scale, zoom, minZoom, 10.0f);
			
			if (z != scale) {
				sz = z / getScaleX();
			}
			
			matrix.postScale(sz, sz, x , y);

			// Dimensions that are not fixed get no upper scroll limit. For fixed ones the limit is
			// the page excess at the new scale, or 0 if the page fits.
			float maxScrollX = !horizontalScrollable ? Float.MAX_VALUE : clampOffset(horizontalScrollable, pageWidthPixels * z, viewWidth, 0f);
			float maxScrollY = !verticalScrollable ? Float.MAX_VALUE : clampOffset(verticalScrollable, pageHeightPixels * z, viewHeight, 0f);

			float translationX;
			float translationY;
			
			// Scroll

			if (horizontalScrollable && pageWidthPixels * z < viewWidth) {
				translationX = centerOffset(pageWidthPixels * z, viewWidth, getLeft() - scrollX * z);
				
			} else {
				matrix.postTranslate(-dx, 0);
				matrix.getValues(matrixValues);
				translationX = -(getLeft() + clampTranslation(-(getLeft() + matrixValues[Matrix.MTRANS_X]), scrollX * z, maxScrollX));
			}
            
			if (verticalScrollable && pageHeightPixels * z < viewHeight) {
				translationY = centerOffset(pageHeightPixels * z,
						viewHeight,
						getTop() - scrollY * z);
				
			} else {
				matrix.postTranslate(0, -dy);
				matrix.getValues(matrixValues);
				translationY = -(getTop() + clampTranslation(-(getTop() + matrixValues[Matrix.MTRANS_Y]), scrollY * z, maxScrollY));
			}
            
			// Apply matrix
			setScaleX(z);
			setScaleY(z);
			setTranslationX(translationX);
			setTranslationY(translationY);
            
			// Invalidate the parent to update the overscroll effect
			((View) getParent()).invalidate();
		}
	}

	/**
	 * Only dimensions that are not fixed reload their size from the page here.
	 */
	public void suspendLayout() {

		layoutSuspended = true;
		
		if (!horizontalScrollable) {
			
	    	pageWidthUnits = page.getPageWidth();
	    	pageWidthPixels = pageWidthUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
		}
		
		if (!verticalScrollable) {
			
			pageHeightUnits = page.getPageHeight();
			pageHeightPixels = pageHeightUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
		}
	}

    @Override
	protected void onAttachedToWindow() {
        
		super.onAttachedToWindow();
        EventBus.getDefault().register(this);
		getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
		// Remove the preDrawListener
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
	}
    
	/** Publish the page size and the content views to subscribers. */
    
    public void onEvent(ConnectNoteEvent event) {
        
        EventBus.getDefault().post(new PageInfo(this, getWidth(), getHeight()));
        EventBus.getDefault().post(new BackgroundWithDrawer(backgroundView, backgroundView));
        EventBus.getDefault().post(new LayerWithDrawer(layerView, layerView));
        EventBus.getDefault().post(new ToolWithDrawer(toolView, toolView));
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Layout the children in their frame
		int width = getWidth();
		int height = getHeight();
        
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, width, height);
		}
        
		// Refresh the view dimensions to allow correct adjustment of the viewport
		viewWidth = ((View) getParent()).getWidth();
		viewHeight = ((View) getParent()).getHeight();

		// Update the minimum zoom level
		minZoom = computeMinZoom();
		
		// If is fit mode, ensure it is completed
		if (!applyFitMode(zoomState.getFitMode(), true)) {

			// Invalidate content
			invalidateAll();
			
			// If fit mode unchanged, ensure that scroll bars are updated
			((View) getParent()).invalidate();

			// Reset the layout pending flag
			layoutPending = false;
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Children are measured to exactly this size and laid out at 0,0 in onLayout.
		int measuredWidth = fitDimension(horizontalScrollable, pageWidthPixels, viewWidth);
		int measuredHeight = fitDimension(verticalScrollable, pageHeightPixels, viewHeight);

		setMeasuredDimension(measuredWidth, measuredHeight);
		
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);

		EventBus.getDefault().post(new PageInfo(this, w, h));
	}

	// Cancel drawing while a layout pass is pending
	private final ViewTreeObserver.OnPreDrawListener preDrawListener = this::isLayoutSettled;

	public void onEventMainThread(ToolFinishedEvent event) {
		if (zoomer == null) return; // no ink overlay without zero-latency ink
		
		zoomer.endStroke();

		// Highlighter strokes with alpha below 255 are finished through the translucent path; all
		// other strokes use the opaque path.
		if (event.tool instanceof  HighlighterTool && ((HighlighterTool) event.tool).getStroke().getAlpha() < 255) {
			zoomer.finishTranslucent();

		} else {
			zoomer.finishOpaque();
		}
	}

	public void onEventMainThread(ToolMovedEvent event) {
		if (zoomer == null) return; // no ink overlay without zero-latency ink

		// Tool coordinates in centimetres are mapped to pixels with the committed offset and zoom;
		// any temporary view scale is not included.
		zoomer.addPoint(new StrokePoint(event.time, DisplayUnits.offsetCmToPixels(event.x, zoomState.getOffsetX(), zoomState.getZoom()),
				DisplayUnits.offsetCmToPixels(event.y, zoomState.getOffsetY(), zoomState.getZoom()), event.pressure));
	}

	public void onEventMainThread(ToolCancelledEvent event) {
		if (zoomer == null) return; // no ink overlay without zero-latency ink

		zoomer.clear();
	}

	public void onEventMainThread(ToolPressedEvent event) {
		if (zoomer == null) return; // no ink overlay without zero-latency ink

		zoomModel.setTool(event.tool);

		zoomer.beginStroke(new StrokePoint(event.time, DisplayUnits.offsetCmToPixels(event.x, zoomState.getOffsetX(), zoomState.getZoom()),
				DisplayUnits.offsetCmToPixels(event.y, zoomState.getOffsetY(), zoomState.getZoom()), event.pressure));
	}

	public void setPage(final Page2 page) {
		
		// Passing the page already shown only refreshes its dimensions and background; the layer
		// and stored state are left untouched.
		if (this.page != page) {
			this.page = page;
			zoomState = page.getMetadata();
            
			// With the preference off, the page's saved position is replaced by offset 0,0 and the
			// default zoom and fit mode.
			if (!preferences.getBoolean(separatorPosKey, true)) {
                
				zoomState.setState(0f, 0f, PageConfigUtils.getDefaultZoom(getContext(), page.hasFixedSize()), PageConfigUtils.getDefaultZoomFitMode(getContext(), page.hasFixedSize()));
			}
			
			// Override the page state properties
			horizontalScrollable = page.hasFixedWidth();
			verticalScrollable = page.hasFixedHeight();
			
			// Update page dimensions if they have changed
			pageWidthUnits = this.page.getPageWidth();
			pageHeightUnits = this.page.getPageHeight();
			pageWidthPixels = pageWidthUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
			pageHeightPixels = pageHeightUnits * DisplayUnits.pixelsPerCm * zoomState.getZoom();
			
			// Refresh the page background
			backgroundView.setBackground(this.page.getBackground());
			
			// Specify page layer to layer view
			layerView.setLayer(this.page.getLayer());
			
			requestLayout();
			
			// Cancels drawing through the pre-draw listener until onLayout applies the fit mode.
			layoutPending = true;

		} else {
			
			refreshPageState();
		}
	}
}
