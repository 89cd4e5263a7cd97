/*
 * View that renders one note Layer through a LayerViewDrawer, which is created lazily and
 * re-pointed when the layer or viewport changes. While attached, it listens on the default
 * EventBus for item-added and layer-modified events about its own layer. It converts their
 * centimetre bounds to pixel rectangles and forwards them to the drawer. Drawing happens in
 * onDraw, which then runs queued actions and posts a LayerWithDrawer event, or in drawPresentation
 * on an external canvas scaled to the viewport. The layer and page state must be set before the
 * first draw, because the drawer and the coordinate conversions read both.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.aldabex.take.notes.presentation.LayerWithDrawer;
import com.aldabex.take.notes.presentation.PresentationDrawer;
import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.takenotes.data.Layer;

import annotation.BaseItem;

import events.LayerItemAddedEvent;
import events.LayerModifiedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

public class LayerView extends View implements PresentationDrawer {
	private static final String TAG = LayerView.class.getSimpleName();
	/**
	 * Actions queued by invalidateArea; they run after the drawer has painted in the next onDraw
	 * and are then cleared.
	 */
	private final List<Action> pendingDrawers = new ArrayList<>();
	private PageViewport pageState;
	private Layer layer;
	private LayerViewDrawer drawer;
	/**
	 * Set by setLayer and setPageState; tells ensureDrawer to hand the drawer the new layer and
	 * viewport the next time it is used.
	 */
	private boolean needsRebuild;
	private Rect clipRect; // only used for DEBUG

	public LayerView(Context context) {
		this(context, null);
	}

	public LayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		if (DebugFlags.DEBUG) {
			clipRect = new Rect();
		}
	}

	private void initDrawer() {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "initializing drawer");
		}
		drawer = LayerViewDrawer.create(this, getWidth(), getHeight(), layer, pageState);
		needsRebuild = false;
	}

	private void addDrawers(Action[] drawers, int left, int top, int right, int bottom) {
		// the queued actions run after the next onDraw()
		Collections.addAll(pendingDrawers, drawers);
		invalidate(left, top, right, bottom);
	}

	private float toPageX(float cmX) {
		return DisplayUnits.offsetCmToPixels(cmX, pageState.getOffsetX(), pageState.getZoom());
	}

	private float toPageY(float cmY) {
		return DisplayUnits.offsetCmToPixels(cmY, pageState.getOffsetY(), pageState.getZoom());
	}

	/**
	 * Returns true when the drawer was just created or re-pointed at a new layer and viewport, and
	 * false when nothing changed; the callers here ignore the result.
	 */
	private boolean ensureDrawer() {
		boolean redraw = true;
		if (drawer == null) {
			initDrawer();
		} else if (needsRebuild) {
			drawer.setPage(layer, pageState);
			needsRebuild = false;
		} else {
			redraw = false;
		}
		return redraw;
	}

	@Override
	public void drawPresentation(Canvas canvas) {
		if (DebugFlags.VERBOSE_CANVAS) {
			Log.d(TAG, "canvas width: " + canvas.getWidth());
			Log.d(TAG, "canvas height: " + canvas.getHeight());
			Log.d(TAG, "page state width: " + pageState.getViewWidth());
			Log.d(TAG, "page state height: " + pageState.getViewHeight());
			Log.d(TAG, "density: " + canvas.getDensity());
			Log.d(TAG, "hardware accelerated: " + canvas.isHardwareAccelerated());
		}

		int saveCount = canvas.save();
		float hScale = (float) canvas.getWidth() / pageState.getViewWidth();
		float vScale = (float) canvas.getHeight() / pageState.getViewHeight();
		canvas.scale(hScale, vScale);

		ensureDrawer();
		drawer.draw(canvas);

		canvas.restoreToCount(saveCount);
	}

	public void refresh() {
		ensureDrawer();
		drawer.invalidate(true);
	}

	public void invalidateArea(int left, int top, int right, int bottom, final Action[] drawers) {
		if (drawers.length == 0) {
			postInvalidate(left, top, right, bottom);
		} else {
			// Drawers are queued through post so that pendingDrawers is touched only on the UI
			// thread; when there are no drawers, only the area is invalidated.
			post(() -> addDrawers(drawers, left, top, right, bottom));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "onAttachedToWindow");
		}
		EventBus.getDefault().register(this);

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "onDetachedFromWindow");
		}
		EventBus.getDefault().unregister(this);

		// The drawer is released and cleared on detach, so a later draw or event creates a fresh
		// one through ensureDrawer.
		if (drawer != null) {
			drawer.release();
			drawer = null;
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "clipBounds: " + (canvas.getClipBounds(clipRect) ? clipRect : "empty"));
		}
		ensureDrawer();
		drawer.draw(canvas);
		for (Action action : pendingDrawers) {
			action.execute();
		}
		pendingDrawers.clear();

		super.onDraw(canvas);

		// announce this view as the layer's presentation drawer
		EventBus.getDefault().post(new LayerWithDrawer(this, this));
	}

	public void onEventMainThread(LayerItemAddedEvent event) {
		if (layer != event.layer) {
			return;
		}

		BaseItem item = event.item;
		final RectF bounds = item.getBounds();
		// Item bounds are in centimetres. They are mapped to pixels with the viewport offset and
		// zoom, widened by 5 px on each side and rounded outward; e.g. a left edge mapping to
		// 103.4 px gives floor(98.4) = 98.
		int left = (int) Math.floor(toPageX(bounds.left) - 5);
		int top = (int) Math.floor(toPageY(bounds.top) - 5);
		int right = (int) Math.ceil(toPageX(bounds.right) + 5);
		int bottom = (int) Math.ceil(toPageY(bounds.bottom) + 5);
		if (DebugFlags.DEBUG) {
			Log.d(TAG, String.format("onLayerNewItemAdded: %s (%d, %d - %d, %d)",
					item.getClass().getSimpleName(), left, top, right, bottom));
		}
		ensureDrawer();
		drawer.addItem(item, true, event.actions);
	}

	public void onEventMainThread(LayerModifiedEvent event) {
		if (layer != event.layer) {
			return;
		}

		// Builds the same widened, outward-rounded pixel rectangle as for added items, here from
		// the event's centimetre edges.
		int left = (int) Math.floor(toPageX(event.left) - 5);
		int top = (int) Math.floor(toPageY(event.top) - 5);
		int right = (int) Math.ceil(toPageX(event.right) + 5);
		int bottom = (int) Math.ceil(toPageY(event.bottom) + 5);
		if (DebugFlags.DEBUG) {
			Log.d(TAG, String.format("onLayerModified: (%d, %d - %d, %d)", left, top, right, bottom));
		}
		ensureDrawer();
		drawer.invalidateRegion(left, top, right, bottom, true, event.actions);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		ensureDrawer();
		drawer.updateSize(w, h, false);
	}

	/**
	 * Only marks the drawer for a rebuild; the layer is applied at the next ensureDrawer call,
	 * which comes from a draw, a size change, an event or refresh.
	 */
	public void setLayer(Layer layer) {
		needsRebuild = true;
		this.layer = layer;
	}

	public void setPageState(PageViewport pageState) {
		needsRebuild = true;
		this.pageState = pageState;
	}
}
