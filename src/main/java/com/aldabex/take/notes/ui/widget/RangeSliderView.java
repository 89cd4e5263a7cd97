/*
 * Discrete slider: rangeCount slots sit at equal spacing across the padded width, with a thumb on
 * the selected slot. The bar and slots up to the thumb use the filled color, and those beyond it
 * use the empty color. Bar height and radii are fractions of the view height, so updateSizes and
 * layoutSliders run on the first pre-draw and again on every size change. Touch down and move snap
 * the thumb to the nearest slot through setIndex, which notifies the listener only for a new valid
 * index. Only the index is kept across saved instance state.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.aldabex.take.notes.R;

public class RangeSliderView extends View {
    private static final int DEFAULT_FILLED_COLOR = Color.parseColor("#FFA500");
    private static final int DEFAULT_EMPTY_COLOR = Color.parseColor("#FF0000");

	/**
	 * Raw layout_height from XML, with WRAP_CONTENT (-2) as the default; measureHeight uses it
	 * whenever the spec is not EXACTLY.
	 */
	private int layoutHeightAttr;
	
	protected Paint paint;
	protected float sliderRadius;
	protected float slotRadius;
	
	private float sliderX;
	/**
	 * X centres of the slots in view pixels, one per range entry; sliderX is copied from the entry
	 * of the selected index.
	 */
	private float[] sliderPositions;
	private int index;
	/**
	 * True from touch down until touch up; while it is set, onDraw enlarges the thumb by 1.25.
	 */
	private boolean pressed = false;

    private int filledColor = DEFAULT_FILLED_COLOR;
	private int emptyColor = DEFAULT_EMPTY_COLOR;

    private int rangeCount = 5;
	
	private float barHeightPercent = 0.1f;
	private int barHeightPx;

	private float slotRadiusPercent = 0.125f;
	private float sliderRadiusPercent = 0.25f;
	
	private OnIndexChangeListener indexListener;

	
	public static interface OnIndexChangeListener {
		public void onIndexChanged(int index);
	}
	
	 /**
	  * The cast truncates toward zero, so 50 dp at density 1.33 gives 66, not 66.5.
	  */
	 static int dpToPx(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale);
	}
	
	/**
	 * Centres the bar vertically in the padded area. Halving both heights with shifts rounds down,
	 * so an odd bar height loses a pixel. With a padded height of 40 and barHeightPx 5, top = 20 -
	 * 2 = 18 and bottom = 20 + 2 = 22, a 4 px bar, both shifted by paddingTop.
	 */
	private void drawBar(Canvas canvas, int start, int stop, int color) {
		paint.setColor(color);
		
		// left, top, right, bottom
		int left = start;
		int top = getPaddingTop() + ((getHeightWithPadding() >> 1) - (barHeightPx >> 1));
		int right = stop;
		int bottom = getPaddingTop() + ((getHeightWithPadding() >> 1) + (barHeightPx >> 1));
		
		canvas.drawRect(left, top, right, bottom, paint);
	}
	
	/**
	 * Draws only slots strictly right of the thumb. drawFilledSlots takes those at or left of it,
	 * so each slot gets exactly one color.
	 */
	private void drawEmptySlots(Canvas canvas) {
		paint.setColor(emptyColor);
		int y = getPaddingTop() + (getHeightWithPadding() >> 1);
		
		for(int n = 0; n < rangeCount; n++) {
			if (sliderPositions[n] > sliderX) {
				canvas.drawCircle(sliderPositions[n], y, slotRadius, paint);
			}
		}
	}
	
	private void drawFilledSlots(Canvas canvas) {
		paint.setColor(filledColor);
		int y = getPaddingTop() + (getHeightWithPadding() >> 1);
		
		for(int n = 0; n < rangeCount; n++) {
			if (sliderPositions[n] <= sliderX) {
				canvas.drawCircle(sliderPositions[n], y, slotRadius, paint);
			}
		}
	}
	
	public int getHeightWithPadding() {
		return getHeight() - getPaddingBottom() - getPaddingTop();
	}
	
	public int getWidthWithPadding() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}
	
	/**
	 * Attribute indices are positions in the RangeSliderView styleable. Each value passes through
	 * its setter, so a percent outside (0, 1] from XML throws IllegalArgumentException here.
	 * sliderPositions is sized only after rangeCount is known. rangeCount must be at least 1,
	 * because layoutSliders and onDraw divide by it.
	 */
	private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.RangeSliderView);
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, new int[] { android.R.attr.layout_height });

            try {
                this.layoutHeightAttr = attributes.getLayoutDimension(0, -2);
                this.rangeCount = arr.getInt(3, 5);
                this.filledColor = arr.getColor(2, DEFAULT_FILLED_COLOR);
                this.emptyColor = arr.getColor(1, DEFAULT_EMPTY_COLOR);
                this.barHeightPercent = arr.getFloat(0, 0.1f);
                this.slotRadiusPercent = arr.getFloat(5, 0.125f);
                this.sliderRadiusPercent = arr.getFloat(4, 0.25f);
            } finally {
                arr.recycle();
                attributes.recycle();
            }
        }
        this.setBarHeightPercent(barHeightPercent);
        this.setRangeCount(rangeCount);
        this.setSlotRadiusPercent(slotRadiusPercent);
        this.setSliderRadiusPercent(sliderRadiusPercent);
        this.sliderPositions = new float[rangeCount];
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Sizes and slot positions need the real width and height, which are unknown in the
		// constructor. They are computed on the first pre-draw, and onSizeChanged recomputes
		// them whenever the size changes later.
		final ViewTreeObserver observer = this.getViewTreeObserver();
		final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Removing itself makes the sizing run once; returning true lets this draw go
				// ahead with the new positions.
				RangeSliderView.this.getViewTreeObserver().removeOnPreDrawListener(this);
				
				updateSizes(RangeSliderView.this.getHeight());
				layoutSliders();
				
				return true;
			}
		};
		
		observer.addOnPreDrawListener(listener);

		index = 0;
	}


	/**
	 * For non-exact specs, WRAP_CONTENT asks for 50 dp, MATCH_PARENT reuses the last measured
	 * height, and an explicit size is used as is. Padding plus 10 px is then added, and AT_MOST
	 * caps the total. Example: wrap at density 2 with no padding gives 100 + 10 = 110, and an
	 * AT_MOST of 80 yields 80.
	 */
	private int measureHeight(int measureSpecHeight) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpecHeight);
		
		if (View.MeasureSpec.getMode(measureSpecHeight) == View.MeasureSpec.EXACTLY) {
			// We where told on how much space we have
			result = specSize;
		} else {
			// Calculate height based on layout_height attribute
			int layoutResult;
			
            if (this.layoutHeightAttr == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutResult = dpToPx(getContext(), 50);
            } else if (this.layoutHeightAttr == ViewGroup.LayoutParams.MATCH_PARENT) {
            	layoutResult = this.getMeasuredHeight();
            } else {
            	layoutResult = this.layoutHeightAttr;
            }
			
			result = layoutResult + getPaddingTop() + getPaddingBottom() + 10;
			
			// If the layout is wrapped, constraint it with actual size
			if (View.MeasureSpec.getMode(measureSpecHeight) == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		
		return result;
	}
	
	/**
	 * For non-exact specs, padding, 10 px and the thumb diameter are added to the offered size,
	 * then AT_MOST caps the result back to that size. sliderRadius is still 0 before the first
	 * updateSizes.
	 */
	private int measureWidth(int measureSpecWidth) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpecWidth);
		
		if (View.MeasureSpec.getMode(measureSpecWidth) == View.MeasureSpec.EXACTLY) {
			// We where told on how much space we have
			result = specSize;
		} else {
			// Padding plus margin plus slider width
			result = getPaddingLeft() + specSize + getPaddingRight() + 10 + ((int)(sliderRadius * 2));
			
			// If the layout is wrapped, constraint it with actual size
			if (View.MeasureSpec.getMode(measureSpecWidth) == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		
		return result;
	}
	
	/**
	 * Each slot owns width / rangeCount pixels (integer division) and sits in the middle of its
	 * share. A padded width of 300 with 5 slots gives step 60 and centres at 30, 90, 150, 210 and
	 * 270 past paddingLeft; any remainder is left at the right. This also moves the thumb to the
	 * current index, which is how a restored index takes effect.
	 */
	private void layoutSliders() {
		final int width = getWidthWithPadding();
		final int height = getHeightWithPadding();
		final int step = width / rangeCount;
		
		final int offset = getPaddingTop();
		final int midHeight = height / 2;
		
		int curX = getPaddingLeft() + (step / 2);

		for (int i = 0; i < rangeCount; i++ ) {
			sliderPositions[i] = curX;
			if (i == index)
				sliderX = sliderPositions[i];
			curX += step;
		}
	}
	
	/**
	 * Find index with nearest X position
	 */
	private void selectNearestIndex(float x, float y) {
		// The comparison is strict, so ties keep the lower index. The result goes through
		// setIndex, so reselecting the current slot changes nothing.
		float nearestDistance = Float.MAX_VALUE;
		int nearestIndex = 0;
		
		for (int i = 0; i < rangeCount; i++) {
			float distance = Math.abs(x - sliderPositions[i]);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearestIndex = i;
			}
		}
		
		setIndex(nearestIndex);
	}
	
	/**
	 * With height 80 and the default percents: bar 8 px, thumb radius 20, slot radius 10. Only the
	 * bar height is truncated to an int.
	 */
	private void updateSizes(int height) {
		barHeightPx = (int) (barHeightPercent * height);
		sliderRadius = height * sliderRadiusPercent;
		slotRadius = height * slotRadiusPercent;
	}

	private void setRangeCount(int rangeCount) {
		this.rangeCount = rangeCount;
	}

	public float getBarHeightPercent() {
		return barHeightPercent;
	}
	
	public int getEmptyColor() {
		return emptyColor;
	}

	public int getFilledColor() {
		return filledColor;
	}

	public int getIndex() {
		return index;
	}

    public int getRangeCount(){
        return rangeCount;
    }

	public float getSliderRadiusPercent() {
		return sliderRadiusPercent;
	}
	
	public float getSlotRadiusPercent() {
		return slotRadiusPercent;
	}

	/**
	 * Draws the empty bar from the thumb to the last slot, then the filled bar from x to the
	 * thumb. x equals sliderPositions[0] because it uses the same step formula. The slots come
	 * next, and the thumb is drawn last so it covers them.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidthWithPadding();
		int height = getHeightWithPadding();
		
		int step = width / rangeCount;
		int x = getPaddingLeft() + (step >> 1);
		int y = getPaddingTop() + (height >> 1);
		
		drawBar(canvas, (int)sliderX, (int)sliderPositions[rangeCount - 1], emptyColor);
		drawBar(canvas, x, (int)sliderX, filledColor);
		
		drawEmptySlots(canvas);
		drawFilledSlots(canvas);
		
		paint.setColor(filledColor);
		canvas.drawCircle(sliderX, y, pressed ? sliderRadius * 1.25f : sliderRadius, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSizes(h);
		layoutSliders();
	}
	

	@Override
	public void onRestoreInstanceState(Parcelable state) {

        // If it's not our state instance, just call super
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		
		SavedState st = (SavedState) state;
		super.onRestoreInstanceState(st.getSuperState());
		
		// sliderX is not moved here. The thumb follows this index only when layoutSliders next
		// runs, and the listener is not notified.
		this.index = st.index;
	}


	/**
	 * Only the index is stored; values set in code, such as colors, are not saved.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState st = new SavedState(parcelable);

		st.index = index;

		return st;
	}
	
	
	/**
	 * Consumes every event, so move and up keep arriving after down. Down and move snap to the
	 * nearest slot. Up clears pressed and repaints so the thumb returns to its normal size.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			selectNearestIndex(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			selectNearestIndex(x, y);
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			invalidate();
			break;
		}
		
		return true;
	}


	
	/**
	 * value: 0 < value <= 1
	 */
	public void setBarHeightPercent(float value) {
		if (value <= 0 || value > 1)
			throw new IllegalArgumentException("Bar height percent must be in (0, 1]");
		this.barHeightPercent= value;
	}
	
	
	public void setEmptyColor(int emptyColor) {
		this.emptyColor = emptyColor;
		invalidate();
	}

	public void setFilledColor(int filledColor) {
		this.filledColor = filledColor;
		invalidate();
	}

	/**
	 * Ignores the current index and anything outside [0, rangeCount). On a change, sliderX jumps
	 * to that slot, and the listener hears the new index before the repaint is requested.
	 */
	public void setIndex(int index) {
		if (index != this.index && index >= 0 && index < rangeCount) {
			this.index = index;
			this.sliderX = sliderPositions[index];
			if (this.indexListener != null) {
				this.indexListener.onIndexChanged(index);
			}
			

			invalidate();
		}
	}

	public void setOnIndexChangeListener(OnIndexChangeListener listener) {
		this.indexListener = listener;
	}

	
	/**
	 * value: 0 < value <= 1
	 */
	public void setSliderRadiusPercent(float value) {
		if (value <= 0 || value > 1)
			throw new IllegalArgumentException("Slider radius percent must be in (0, 1]");
		this.sliderRadiusPercent = value;
	}
	
	/**
	 * value: 0 < value <= 1
	 */
	public void setSlotRadiusPercent(float value) {
		if (value <= 0 || value > 1)
			throw new IllegalArgumentException("Slot radius percent must be in (0, 1]");
		this.slotRadiusPercent = value;
	}
	
	public RangeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		readAttributes(context, attrs);
	}
	
	/**
	 * Writes the parent state first and then the index; the Parcel constructor reads them back in
	 * the same order, so both must change together.
	 */
	static class SavedState extends BaseSavedState {
		int index;

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			this.index = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.index);
		}
	}

}
