/*
 * Activity base that wraps whatever content a subclass sets inside a dialog-style frame layout.
 * The frame is chosen from the theme's contentLayout attribute, with the fullscreen layout as the
 * fallback. Each setContentView overload inflates the frame, places the content inside
 * dialog_when_large_content and hands the frame to the superclass. It then configures the window:
 * outside touches finish the activity as the subclass decides, Up finishes, and a tinted close
 * icon is optional.
 */
package com.aldabex.take.notes.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import tint.DrawableTinter;

public abstract class DialogWhenLargeActivity extends ToolbarActivity {

	protected abstract boolean shouldFinishOnTouchOutside();

	protected boolean showCloseIcon() {
		return true;
	}

	private int getLayoutResId() {
		// The fallback applies both when the theme lacks the attribute and when lookup throws
		// NotFoundException; the exception is logged to analytics.
		int dialogWhenLargeLayoutId = R.layout.activity_dialog_when_large_fullscreen;
		try {
			TypedArray a = obtainStyledAttributes(new int[]{R.attr.contentLayout});
			dialogWhenLargeLayoutId = a.getResourceId(0, R.layout.activity_dialog_when_large_fullscreen);
			a.recycle();
		} catch (Resources.NotFoundException e) {
			AnalyticsEvents.logException(e);
		}
		return dialogWhenLargeLayoutId;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes this activity instead of navigating to a parent screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the frame's root layout params are not resolved until
		// super.setContentView attaches it.
		View dialogContentView = getLayoutInflater().inflate(getLayoutResId(), null);
		ViewGroup contentViewGroup = dialogContentView.findViewById(R.id.dialog_when_large_content);
		// attachToRoot is true, so the subclass layout is added directly as a child of the content
		// group.
		getLayoutInflater().inflate(layoutResID, contentViewGroup, true);
		// setupDialogWindow runs after the frame is installed, because it configures the action
		// bar obtained from getSupportActionBar, which must be non-null at that point.
		super.setContentView(dialogContentView);
		setupDialogWindow();
	}

	@Override
	public void setContentView(View view) {
		View dialogContentView = getLayoutInflater().inflate(getLayoutResId(), null);
		ViewGroup contentViewGroup = dialogContentView.findViewById(R.id.dialog_when_large_content);
		contentViewGroup.addView(view);
		super.setContentView(dialogContentView);
		setupDialogWindow();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		View dialogContentView = getLayoutInflater().inflate(getLayoutResId(), null);
		ViewGroup contentViewGroup = dialogContentView.findViewById(R.id.dialog_when_large_content);
		contentViewGroup.addView(view, params);
		super.setContentView(dialogContentView);
		setupDialogWindow();
	}

	private void setupDialogWindow() {
		// Asks the subclass on every setContentView, so the last call decides the outside-touch
		// behaviour.
		setFinishOnTouchOutside(shouldFinishOnTouchOutside());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (showCloseIcon()) {
			getSupportActionBar().setHomeAsUpIndicator(DrawableTinter.getTintedDrawable(this, R.drawable.ic_close_black_24dp,
					getMenuIconColors()));
		}
	}
}
