/*
 * View that paints a page Background through PageDrawKt.drawBackground, both in its own onDraw
 * and, through drawPresentation, onto an external canvas scaled to match. Nothing is drawn until
 * setBackground and setPageState have both supplied non-null values. Each onDraw posts a
 * BackgroundWithDrawer event on the default EventBus so that subscribers can find this view as the
 * drawer for the background.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.aldabex.take.notes.presentation.BackgroundWithDrawer;
import com.aldabex.take.notes.presentation.PresentationDrawer;
import com.aldabex.take.notes.ui.drawers.PageDrawKt;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.takenotes.data.Background;

import de.greenrobot.event.EventBus;

public class BackgroundView extends View implements PresentationDrawer {
	private static final String TAG = BackgroundView.class.getSimpleName();

	private Background background;
	private PageViewport pageState;

	public BackgroundView(Context context) {
		this(context, null);
	}

	public BackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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

		if ((background == null) || (pageState == null)) {
			return;
		}

		// scale the background
		final int saveCount = canvas.save();
		// Scale factors map the viewport's view size onto the target canvas; e.g. a 2000 px wide
		// canvas over a 1000 px view gives hScale 2, so the page is drawn at double size.
		float hScale = (float) canvas.getWidth() / pageState.getViewWidth();
		float vScale = (float) canvas.getHeight() / pageState.getViewHeight();
		canvas.scale(hScale, vScale);
		// software canvases get the display density assigned
		if (!canvas.isHardwareAccelerated()) {
			canvas.setDensity(getResources().getDisplayMetrics().densityDpi);
		}

		PageDrawKt.drawBackground(background, pageState, canvas);

		// Restoring to the saved count undoes the scale and any other state pushed since save,
		// leaving the caller's canvas as it was.
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, "clipBounds: " + canvas.getClipBounds());
		}

		if ((background != null) && (pageState != null)) {
			PageDrawKt.drawBackground(background, pageState, canvas);
		}
		super.onDraw(canvas);

		// announce this view as the background's presentation drawer
		EventBus.getDefault().post(new BackgroundWithDrawer(this, this));
	}

	/**
	 * The value is only stored and the view is not invalidated, so the new background appears on
	 * the next draw.
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	public void setPageState(PageViewport pageState) {
		this.pageState = pageState;
	}
}
