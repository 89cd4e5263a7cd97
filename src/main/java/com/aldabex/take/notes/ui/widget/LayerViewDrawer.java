package com.aldabex.take.notes.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import annotation.BaseItem;

import com.aldabex.take.notes.ui.drawers.Action;
import com.aldabex.take.notes.ui.drawers.PageDrawKt;
import com.aldabex.take.notes.ui.utils.BoundsMapper;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.takenotes.data.Layer;

import checks.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared drawer component used by LayerView.
 */
class LayerViewDrawer {

    /** The LayerView that owns this drawer. */
    private final LayerView owner;

	/** Current document being displayed. */
	private Layer page;

	/**
	 * Shared viewport, also read by addItem and invalidateRegion. The render thread never draws
	 * with it directly; it copies it into viewState under this object's monitor.
	 */
	private PageViewport pageState;

	/** Bitmap for cached drawing, must have size set. */
	private Bitmap bitmap;
	/** Canvas used to draw to bmp. */
	private final Canvas canvas;
	/** Monitor synchronizing canvas writing and bitmap copying. */
	private final Object lock = new Object();

	/**
	 * Render-thread snapshot of pageState, reused on every redraw. Its view size is then
	 * overwritten with the bitmap size, leaving pageState untouched.
	 */
	private PageViewport viewState = new PageViewport();

	/** Dirty region that needs to be redrawn. */
	private final Rect dirtyRegion = new Rect();
	/**
	 * While true, dirtyRegion takes over from pendingItems. addItem grows the region instead of
	 * queueing, and invalidateRegion folds queued items into it. So pendingItems is always empty
	 * whenever this is true.
	 */
	private boolean dirty;
	/** Items that need to be drawn. */
	private final List<BaseItem> pendingItems = new ArrayList<>();

	/**
	 * Scratch rects reused to avoid allocating per item. itemTmpRect is used under this object's
	 * monitor; boundsTmpRect and dirtyScratch are used only on the render thread.
	 */
	private final Rect itemTmpRect = new Rect();
	private final Rect boundsTmpRect = new Rect();
	private final Rect dirtyScratch = new Rect();

	/**
	 * Area drawn since the owner was last told. Touched only on the render thread, and it keeps
	 * growing across passes until no further redraw is queued.
	 */
	private final Rect updateRegion = new Rect();

	private static final String TAG = "r";

	/**
	 * Started by the constructor and stopped by release().
	 */
	private final RenderThread renderThread = new RenderThread();

	/**
	 * The canvas has to wrap the bitmap, so the bitmap is created first. The thread is started
	 * last so its handler exists before create() invalidates.
	 */
	private LayerViewDrawer(LayerView layerView, int maxWidth, int maxHeight, Layer page, PageViewport pageState) {
		owner = layerView;
		bitmap = createBitmap(maxWidth, maxHeight);
		this.page = page;
		this.pageState = pageState;
		canvas = new Canvas(bitmap);
		renderThread.start();
	}

    private static void drawItem(BaseItem i, PageViewport ctx, Canvas c) {
        i.getDrawer().drawOnCanvas(i, ctx, c);
    }

	/**
	 * Zero or negative sizes are raised to 1, because Bitmap.createBitmap rejects them. For
	 * example, (0, 300) gives a 1x300 bitmap and logs one error.
	 */
	private Bitmap createBitmap(int width, int height) {
		boolean needReport = false;
		if (width <= 0) {
			width = 1;
			needReport = true;
		}
		if (height <= 0) {
			height = 1;
			needReport = true;
		}
		if (needReport)
			AnalyticsEvents.logError("LayerViewDrawer found zero width/height");

		// DENSITY_NONE makes draw(Canvas) copy pixels 1:1 without density scaling.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setDensity(Bitmap.DENSITY_NONE);
		return result;
	}

	// creates the LayerviewDrawer and draws the document onto it
	public static LayerViewDrawer create(LayerView layerView, int maxWidth, int maxHeight, Layer page,
			PageViewport pageState) {
		LayerViewDrawer bgDrawer = new LayerViewDrawer(layerView, maxWidth, maxHeight, page, pageState);
		// Marks the whole bitmap dirty without scheduling, so nothing renders until some caller
		// schedules a redraw.
		bgDrawer.invalidate(false);
		return bgDrawer;
	}

	private class RenderThread extends HandlerThread {
		Handler handler;
		/**
		 * Actions passed with addItem and invalidateRegion, handed to the owner with the next
		 * invalidateArea call. They get their own monitor because callers run on other threads.
		 */
		List<Action> requests = new ArrayList<>();

		public RenderThread() {
			super(RenderThread.class.getSimpleName());
		}

		public void addRequest(Action a) {
			if (a == null)
				return;

			synchronized (requests) {
				requests.add(a);
			}
		}
		public Action[] takeRequests() {
			synchronized (requests) {
				Action[] r = requests.toArray(new Action[requests.size()]);
				requests.clear();
				return r;
			}
		}

		/**
		 * Needs start() to have set handler; unlike scheduleRedraw, this does not check for it.
		 */
		public boolean hasPending() {
			return handler.hasMessages(0);
		}

		public void scheduleRedraw() {
			if (handler == null)
				return;
			// At most one redraw message is queued, so a burst of edits costs one pass.
			if (!handler.hasMessages(0))
				handler.sendMessage(handler.obtainMessage(0));
		}

		@Override
		public synchronized void start() {
			super.start();
			// getLooper() waits until the thread's looper is ready, so redrawDirty always runs on
			// this thread.
			handler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						// Duplicates queued meanwhile are dropped; this pass reads the current
						// shared state anyway.
						removeMessages(0);
						redrawDirty();
						break;
					}
				}

			};
		}

	}

	/** 
	 * Redraws/copies to the drawer bitmap the parts that should be updated.
	 */
	private void redrawDirty() {
        boolean dirtyOnly = false;
        boolean newItemsOnly = false;
        dirtyScratch.setEmpty();
		Layer page;
		PageViewport localPageState;
		BaseItem[] pendingItemsCopy = null;
		// Shared state is snapshotted here, and drawing happens under lock. Callers of addItem and
		// invalidateRegion wait only for the copy, not for rendering.
		synchronized (this) {
			// copy shared data in one synchronized block
			page = this.page;
			this.viewState.copyFrom(pageState);
			localPageState = this.viewState;
			// A dirty pass repaints the whole region from the page. Because pending items are
			// empty while dirty is true, no queued item is skipped.
			if (dirty) {
				dirtyOnly = true;
				dirtyScratch.set(dirtyRegion);
				dirtyRegion.setEmpty();
				dirty = false;
			} else if (!pendingItems.isEmpty()) {
				newItemsOnly = true;
				pendingItemsCopy = pendingItems.toArray(new BaseItem[pendingItems.size()]);
				pendingItems.clear();
			}
		}

		// Keeps updateSize from swapping the bitmap, and draw(Canvas) from copying it, in the
		// middle of a render.
		synchronized (lock) {
			// update the viewport with the bitmap size
			localPageState.setViewSize(bitmap.getWidth(), bitmap.getHeight());

			if (dirtyOnly) {
                if (DebugFlags.DEBUG) Log.d(TAG, "redrawing dirty region");
				// draw whole dirty region at once
				drawPage(canvas, dirtyScratch, page, localPageState);
				updateRegion.union(dirtyScratch);
			}

			else if (newItemsOnly) {
				if (DebugFlags.DEBUG) Log.d(TAG, "drawing new items");
				// draw new items one by one, and keep track of bounds
				for (BaseItem i : pendingItemsCopy) {
					// New items are drawn on top without clearing. Only additions can use this
					// path; anything that changes existing pixels needs invalidateRegion.
					drawItem(i, localPageState, canvas);
					// keep track of bounds for all updated regions, they
					// will be invalidated once
					dirtyScratch.union(BoundsMapper.mapItemToRect(i, localPageState, boundsTmpRect));
				}
				updateRegion.union(dirtyScratch);
			}

			else {
				if (DebugFlags.DEBUG) Log.d(TAG, "Not drawing anything new");
			}
		}

        // The owner is told only when no pass is queued, so consecutive passes merge. For example,
        // (0,0,10,10) followed by (50,50,60,60) gives a single call with (0,0,60,60) plus every
        // action gathered so far.
        if (!updateRegion.isEmpty() && !renderThread.hasPending()) {
			owner.invalidateArea(updateRegion.left, updateRegion.top,
					updateRegion.right,	updateRegion.bottom,
					renderThread.takeRequests());
			updateRegion.setEmpty();
		}
	}

	/** Renders the document to c. */
	private static void drawPage(Canvas c, Rect dirty, Layer page, PageViewport pageState) {
		// must set the clipping rectangle so that not too many objects
		// are drawn
		int count = c.save();
		// The clip limits both the clear and the layer drawing to the dirty area. The rest of the
		// bitmap keeps its earlier pixels.
		c.clipRect(dirty);
		// Erases the clipped area to transparent so removed content disappears; CLEAR ignores the
		// colour value.
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		PageDrawKt.drawLayer(page, pageState, c);
        c.restoreToCount(count);
	}

	/** 
	 * Adds a page item to be drawn.
     * @param redraw If true, schedules a redraw with {@link RenderThread#scheduleRedraw}. 
     * 				 Set to false if you don't want to update the screen immediately.
	 */
	public synchronized void addItem(BaseItem i, boolean redraw, Action newAction) {
		// if dirtyregion is being used, update it instead.
		if (dirty) {
	        if (DebugFlags.DEBUG) Log.d(TAG, "updating dirty region with item bounds");
        	// No separate draw is queued here; the item's area is repainted from the page when the
        	// region is redrawn.
        	dirtyRegion.union(BoundsMapper.mapItemToRect(i, pageState, itemTmpRect));
		} else {
	        if (DebugFlags.DEBUG) Log.d(TAG, "adding new item");
			pendingItems.add(i);
		}
		// A null action is ignored by addRequest.
		renderThread.addRequest(newAction);
		if (redraw)
			renderThread.scheduleRedraw();
	}

	/** Sets page state to draw. */
	public synchronized void setPage(Layer p, PageViewport ps) {
		Preconditions.checkNotNull(p);
		Preconditions.checkNotNull(ps);
        if (DebugFlags.DEBUG) Log.d(TAG, "changing page");

		page = p;
		pageState = ps;
		// invalidate whole (new) page
		invalidate(false);
	}

	public void draw(Canvas c) {
		Preconditions.checkNotNull(c);

		// Same monitor as rendering, so the copy never shows a half-drawn frame or a bitmap that
		// is being replaced.
		synchronized (lock) {
			// copy cached rendering to c
			c.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public void release() {
		// Quitting the looper drops any redraw still queued, so pending actions are never handed
		// to the owner.
		renderThread.quit();
	}

	/** 
	 * Invalidates a specific region. All drawing operations that
	 * affect the area specified by the region will be redrawn later.
	 */
	public synchronized void invalidateRegion(int l, int t, int r, int b, boolean redraw, Action newAction) {
        if (DebugFlags.DEBUG) Log.d(TAG, String.format("updating dirty region with (%d, %d, %d, %d)", l, t, r, b));
		// apply all new items to dirty region
        if (!pendingItems.isEmpty()) {
			// The items' bounds join the region and the queue is emptied, which keeps pendingItems
			// empty while dirty is true.
			for (BaseItem i : pendingItems) {
				dirtyRegion.union(BoundsMapper.mapItemToRect(i, pageState, itemTmpRect));
			}
			pendingItems.clear();
		}
		// Rect.union ignores an empty rectangle, and adopts the given one when dirtyRegion is
		// empty.
		dirtyRegion.union(l, t, r, b);
		dirty = true;
		renderThread.addRequest(newAction);
		if (redraw)
			renderThread.scheduleRedraw();
	}

	/** Invalidates the whole drawer surface. The next draw will redraw the whole screen */
	public void invalidate(boolean redraw) {
		// The bitmap size is read under lock so it matches the bitmap updateSize has installed.
		synchronized(lock) {
			invalidateRegion(0, 0, bitmap.getWidth(), bitmap.getHeight(), redraw, null);
		}
	}

	public void updateSize(int maxWidth, int maxHeight, boolean redraw) {
		if (DebugFlags.DEBUG) Log.d(TAG, "updateSize");
		synchronized(lock) {
			// Same-size calls do nothing, not even invalidate.
			if (bitmap.getWidth() != maxWidth
					|| bitmap.getHeight() != maxHeight) {
				// recycle old bitmap
				bitmap.recycle();
				
				try {
					// The canvas must be pointed at the new bitmap before the full invalidate; the
					// new bitmap starts blank, so everything is repainted.
					bitmap = createBitmap(maxWidth, maxHeight);
				} catch (IllegalArgumentException e) {
					String error = "bitmap width " + maxWidth
							+ " height " + maxHeight;
					throw e;
				} catch (OutOfMemoryError e) {
					String error = "bitmap width " + maxWidth
							+ " height " + maxHeight;
					throw e;
				}

				// point the canvas at the new bitmap
				canvas.setBitmap(bitmap);
				// mark whole canvas dirty
				invalidate(redraw);
			}
		}
	}
}
