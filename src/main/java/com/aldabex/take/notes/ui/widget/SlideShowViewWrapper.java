/*
 * A placeholder frame that stays GONE and draws nothing until it is first made VISIBLE or
 * INVISIBLE. At that point it inflates layoutResource as its child. After that, visibility calls
 * no longer touch the wrapper and go to the inflated child, which is held through a weak
 * reference. Anchor and gravity values are only read from XML and returned by getters.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import com.aldabex.take.notes.R;

public class SlideShowViewWrapper extends FrameLayout {
    private Context context;
    private int inflatedId;
    /**
     * Zero means no layout is set, and inflate2 throws while it stays so.
     */
    private int layoutResource = 0;
    private WeakReference<View> inflatedView;
    private LayoutInflater layoutInflater;
    private OnInflateListener inflateListener;
    private int layoutAnchorViewId;
    /**
     * Taken only from XML; inflate2 does not change it, so it can disagree with isComplete.
     */
    private boolean inflated;
    private int relativeAnchorPosition;
    private int anchorGravity;

    private void init(Context context) {
        this.context = context;
        this.setVisibility(GONE);
        this.setWillNotDraw(true);
    }

    /**
     * Each call inflates a new child, adds it and replaces the weak reference, so two calls leave
     * two children. Inflating with this frame as parent but without attaching resolves the root's
     * layout parameters for a FrameLayout before addView. An inflatedId of -1 keeps the id from
     * the layout. The listener runs after the child is attached.
     */
    public View inflate2() {
        if (layoutResource == 0) {
            throw new IllegalArgumentException("ViewStub must have a valid layoutResource");
        } else {
            LayoutInflater factory;
            if (this.layoutInflater != null) {
                factory = this.layoutInflater;
            } else {
                factory = LayoutInflater.from(this.context);
            }

            View view = factory.inflate(layoutResource, this, false);
            if (this.inflatedId != -1) {
                view.setId(inflatedId);
            }

            addView(view);
            this.inflatedView = new WeakReference<>(view);
            if (this.inflateListener != null) {
                this.inflateListener.onInflate(this, view);
            }

            return view;
        }
    }

    /**
     * A slide is complete once its content has been inflated, that is once it has been shown.
     */
    public boolean isComplete() {
        // Stays true even after the weak reference has been cleared.
        return inflatedView != null;
    }

    public boolean isInflated() {
        return inflated;
    }

    public int getAnchorGravity() {
        return anchorGravity;
    }

    public int getInflatedId() {
        return inflatedId;
    }

    public int getLayoutAnchorViewId() {
        return layoutAnchorViewId;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public int getLayoutResource() {
        return layoutResource;
    }

    public int getRelativeAnchorPosition() {
        return relativeAnchorPosition;
    }

    public void setInflatedId(int inflatedId) {
        this.inflatedId = inflatedId;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    public void setOnInflateListener(OnInflateListener inflateListener) {
        this.inflateListener = inflateListener;
    }

    /**
     * Before inflation, VISIBLE or INVISIBLE inflates first and then applies the visibility to the
     * wrapper, while GONE only hides it. Once inflated, the wrapper's own visibility no longer
     * changes and only the child's does. If the child has been collected, it throws
     * IllegalStateException.
     */
    @Override
    public void setVisibility(int visibility) {
        if (this.inflatedView != null) {
            View view = this.inflatedView.get();
            if (view != null) {
                view.setVisibility(visibility);
            } else {
                throw new IllegalStateException("setVisibility called on un-referenced view");
            }
        } else {
            if (visibility == VISIBLE || visibility == INVISIBLE) {
                inflate2();
            }
            super.setVisibility(visibility);
        }
    }

    public void setmLayoutAnchorViewId(int layoutAnchorViewId) {
        this.layoutAnchorViewId = layoutAnchorViewId;
    }

    public SlideShowViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styleable indices are positions in the SlideShowViewWrapper attributes; missing ids default
     * to -1 and the layout to 0. init runs last, so its initial GONE goes through the
     * not-yet-inflated branch of setVisibility.
     */
    public SlideShowViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideShowViewWrapper, defStyle, 0);
        this.inflatedId = a.getResourceId(3, -1);
        this.layoutResource = a.getResourceId(5, 0);
        this.layoutAnchorViewId = a.getResourceId(1, -1);
        this.inflated = a.getBoolean(2, false);
        this.relativeAnchorPosition = a.getInt(4, 0x33);
        this.anchorGravity = a.getInt(0, 0x33);
        a.recycle();
        this.init(context);
    }

    public interface OnInflateListener {
        void onInflate(SlideShowViewWrapper stub, View inflated);
    }
}
