/*
 * Shows a floating popup inside an activity's content container, placed relative to a point and
 * animated in and out. The popup's content sits in a frame that is the single child of a full-size
 * PopupLayout. Showing adds that layout to the parent container; dismissing plays an exit
 * animation and removes the layout after the animation ends. showAtLocation converts a point from
 * a given view's window coordinates into the parent's coordinates, and the layout then offsets the
 * frame by the popup direction and clamps it inside its bounds. setContentView must be called
 * before showing.
 */
package com.aldabex.take.notes.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.DialogWhenLargeActivity;

public class AbsolutePopupView
{
    /**
     * Selects both the placement of the frame against the anchor point in PopupLayout.onLayout and
     * the enter and exit animations in setDirection. The FADE variants are placed like CENTER and
     * DOWN but use fade animations. NONE applies no offset, so the frame's top-left corner sits on
     * the anchor.
     */
    public static enum PopupDirection
    {
        NONE,

        CENTER,

        UP,
        DOWN,
        LEFT,
        RIGHT,

        CENTER_FADE,

        DOWN_FADE
    }

    public static interface OnDismissListener
    {
        void onDismiss();
    }

    /**
     * A single shared instance, so cancelDismiss can remove a delayed dismissal that onOuterTouch
     * posted earlier.
     */
    private final Runnable dismissRunnable = this::dismiss;

    private final PopupLayout popupLayout;
    private final ViewGroup frame;
    private final ViewGroup parentView;

    /**
     * Reused for every show: showAt rewrites its anchor and direction fields, and
     * PopupLayout.onLayout reads them.
     */
    private final PopupLayout.PopupLayoutParams layoutParams = new PopupLayout.PopupLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private View contentView;

    /**
     * showing turns false as soon as dismiss starts, while dismissing stays true until the exit
     * animation has finished and the removal step has run.
     */
    private boolean showing;
    private boolean dismissing;

    private boolean dismissOnTouch = true;
    private boolean consumeTouch = false;
    private boolean fitSystemWindows = true;

    private View.OnTouchListener touchListener;
    private OnDismissListener dismissListener;

    private Context context;

    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Milliseconds between an outside touch and the dismissal it schedules; 0 still posts the
     * dismissal rather than running it at once.
     */
    private int dismissDelay = 0;

    /**
     * Milliseconds used only by the bounds animation in animateBounds; the enter and exit
     * animations take their timing from their resources.
     */
    private int animationDuration = 200;

    /**
     * Scratch buffer for getLocationInWindow, reused by each showAtLocation call.
     */
    private final int[] location = new int[2];

    public AbsolutePopupView(Activity activity)
    {
        this.context = activity;

        // Inside that activity type the popup is placed in its dedicated content view rather than
        // in the window's content root.
        if (activity instanceof DialogWhenLargeActivity)
        {
            this.parentView = activity.findViewById(R.id.dialog_when_large_content);
        }
        else
        {
            this.parentView = activity.findViewById(android.R.id.content);
        }

        this.popupLayout = new PopupLayout(context);

        this.frame = new TouchFrameLayout(context);
        this.popupLayout.addView(frame, layoutParams);

        // The frame carries the background, not the full-size layout, so only the popup area is
        // drawn.
        this.setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_full_holo_light));
        // The outer layout fills the parent, so any touch that misses the frame lands here. The
        // frame's listener returns true so that touches on the frame do not fall through to it.
        this.popupLayout.setOnTouchListener(this::onOuterTouch);
        this.frame.setOnTouchListener(AbsolutePopupView::ignoreTouch);

        // Loads a default pair of fade animations, so exitAnimation is already set before the
        // first show.
        setDirection(PopupDirection.NONE);
    }

    public void setDismissDelay(int dismissDelay)
    {
        this.dismissDelay = dismissDelay;
    }


    /**
     * Common path for every show. It returns early if the popup is already showing, and it
     * requires a content view. If the layout is still attached from a dismissal whose exit
     * animation has not finished, that animation is cancelled and the layout removed so it can be
     * added again.
     */
    private void showAt(PopupDirection direction, int x, int y, boolean hasAnchor)
    {
        if (isShowing()) return;

        if (contentView == null)
        {
            throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
        }

        if (popupLayout.isAttachedToWindow())
        {
            exitAnimation.cancel();
            parentView.removeView(popupLayout);
        }

        // Forces onLayout to place the frame from the new anchor even when hasAnchor is false;
        // without it, a popup shown again would keep its old position.
        popupLayout.markNeedsLayout();

        onPreShow();

        showing = true;
        // A dismissal scheduled by an earlier outside touch would otherwise close the popup that
        // has just been shown.
        cancelDismiss();

        setDirection(direction);

        layoutParams.anchorX = x;
        layoutParams.anchorY = y;
        layoutParams.direction = direction;
        layoutParams.hasAnchor = hasAnchor;

        popupLayout.updateViewLayout(frame, layoutParams);
        popupLayout.setFitsSystemWindows(fitSystemWindows);

        // Starts the enter animation on the first draw after the layout is attached, once the
        // frame has been measured and placed. The listener removes itself, so it runs once per
        // show.
        frame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                frame.getViewTreeObserver().removeOnPreDrawListener(this);

                enterAnimation.reset();
                frame.startAnimation(enterAnimation);

                return true;
            }
        });

        try
        {
            parentView.addView(popupLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        catch (IllegalStateException e)
        {
            // Thrown if the popup layout still has a parent; ignored
        }
    }

    private void setDirection(PopupDirection direction)
    {
        switch (direction)
        {
            case CENTER:
                enterAnimation = loadAnimation(R.anim.grow_from_center);
                exitAnimation = loadAnimation(R.anim.shrink_to_center);
                break;

            case UP:
                enterAnimation = loadAnimation(R.anim.grow_from_bottom);
                exitAnimation = loadAnimation(R.anim.shrink_to_bottom);
                break;

            case DOWN:
                enterAnimation = loadAnimation(R.anim.grow_from_top);
                exitAnimation = loadAnimation(R.anim.shrink_to_top);
                break;

            case RIGHT:
                enterAnimation = loadAnimation(R.anim.grow_from_left);
                exitAnimation = loadAnimation(R.anim.shrink_to_left);
                break;

            case LEFT:
                enterAnimation = loadAnimation(R.anim.grow_from_right);
                exitAnimation = loadAnimation(R.anim.shrink_to_right);
                break;

            case NONE:
            case CENTER_FADE:
            case DOWN_FADE:
            default:
                enterAnimation = loadAnimation(R.anim.fade_in);
                exitAnimation = loadAnimation(R.anim.fade_out);
                break;
        }
    }

    /**
     * Animates the frame's edges from its current bounds to the bounds after the pending relayout.
     * setupStartValues records the current edge values now, and setupEndValues in the pre-draw
     * listener records them after layout has run.
     */
    private void animateBounds()
    {
        PropertyValuesHolder left = PropertyValuesHolder.ofInt("left", 0, 1);
        PropertyValuesHolder top = PropertyValuesHolder.ofInt("top", 0, 1);
        PropertyValuesHolder right = PropertyValuesHolder.ofInt("right", 0, 1);
        PropertyValuesHolder bottom = PropertyValuesHolder.ofInt("bottom", 0, 1);

        Animator boundsAnimator = ObjectAnimator.ofPropertyValuesHolder(frame, left, top, right, bottom);
        boundsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        boundsAnimator.setupStartValues();
        boundsAnimator.setDuration(animationDuration);

        frame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                frame.getViewTreeObserver().removeOnPreDrawListener(this);

                boundsAnimator.setupEndValues();
                boundsAnimator.start();

                return true;
            }
        });
    }

    /**
     * Posts the dismissal instead of calling it directly, so that dismissDelay applies and
     * cancelDismiss can still stop it. Returning consumeTouch decides whether the touch is marked
     * handled or passed on to views under the popup.
     */
    private boolean onOuterTouch(View v, MotionEvent event)
    {
        if (dismissOnTouch)
        {
            popupLayout.postDelayed(dismissRunnable, dismissDelay);
        }

        return consumeTouch;
    }

    private Animation loadAnimation(int animationResId)
    {
        return AnimationUtils.loadAnimation(context, animationResId);
    }

    /**
     * Converts x and y from coordinates relative to v into coordinates relative to parentView,
     * using both views' window positions. Example: v at (100, 300) in the window, the parent at
     * (0, 80) and a point (20, 10) in v give (120, 310) minus (0, 80), which is (120, 230).
     */
    public void showAtLocation(View v, PopupDirection direction, int x, int y, boolean hasAnchor)
    {
        v.getLocationInWindow(location);

        x += location[0];
        y += location[1];

        parentView.getLocationInWindow(location);

        x -= location[0];
        y -= location[1];

        showAt(direction, x, y, hasAnchor);
    }

    /**
     * Acts only while showing: it remeasures and relays the frame, for example after its content
     * has changed, and animates from the old bounds to the new ones.
     */
    public void update()
    {
        if (isShowing() && contentView != null && frame != null)
        {
            popupLayout.requestLayout();
            animateBounds();
        }
    }

    public void cancelDismiss()
    {
        popupLayout.removeCallbacks(dismissRunnable);
    }

    /**
     * showing is cleared at once, so a new show is accepted during the exit animation. The finally
     * block clears the insets and fires onDismissed and the listener even if starting the
     * animation throws.
     */
    public void dismiss()
    {
        if (isShowing() && frame != null)
        {
            showing = false;
            dismissing = true;

            try
            {
                exitAnimation.reset();
                exitAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    private void removeIfDetached()
                    {
                        // Remove the popup layout from the parent view unless it was shown again meanwhile
                        if (popupLayout.isAttachedToWindow() && !isShowing())
                        {
                            parentView.removeView(popupLayout);
                        }

                        dismissing = false;
                    }


                    @Override
                    public void onAnimationStart(Animation animation)
                    { }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Posted, so the removal runs after the current callback returns instead
                        // of inside the animation callback.
                        popupLayout.post(this::removeIfDetached);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    { }
                });

                frame.startAnimation(exitAnimation);
            }
            finally
            {
                // fitSystemWindows grows the insets by taking the maximum, so they are reset here
                // to be collected afresh on the next show.
                popupLayout.clearInsets();

                onDismissed();

                if (dismissListener != null)
                {
                    dismissListener.onDismiss();
                }
            }
        }
    }

    public View getContentView()
    {
        return contentView;
    }

    protected Context getContext()
    {
        return context;
    }

    public int getAnimationDuration()
    {
        return animationDuration;
    }

    public boolean isDismissing()
    {
        return dismissing;
    }

    public boolean isShowing()
    {
        return showing;
    }

    public void setBackground(Drawable background)
    {
        frame.setBackground(background);
    }

    public void setConsumeTouch(boolean consume)
    {
        consumeTouch = consume;
    }

    /**
     * Ignored while showing, in which case it returns the current content; otherwise the previous
     * content is replaced. Inflating with the frame as parent but without attaching lets the
     * layout's own layout params apply.
     */
    public View setContentView(int layoutResId)
    {
        if (isShowing())
        {
            return contentView;
        }

        if (contentView != null)
        {
            frame.removeView(contentView);
        }

        contentView = LayoutInflater.from(context).inflate(layoutResId, frame, false);
        frame.addView(contentView);

        return contentView;
    }

    /**
     * Same rule as the resource variant. The given view must not already have a parent, since
     * addView rejects a view that has one.
     */
    public View setContentView(View contentView)
    {
        if (isShowing())
        {
            return this.contentView;
        }

        if (this.contentView != null)
        {
            frame.removeView(this.contentView);
        }

        this.contentView = contentView;
        this.frame.addView(this.contentView);

        return this.contentView;
    }

    /**
     * Subclass hook called in dismiss after the exit animation has been started and before the
     * dismiss listener runs.
     */
    protected void onDismissed()
    { }

    /**
     * Subclass hook called by TouchFrameLayout for each event that reaches the frame and is not
     * consumed by touchListener.
     */
    protected void onOutsideTouch()
    { }

    /**
     * Subclass hook called in showAt before the popup is marked as showing.
     */
    protected void onPreShow()
    { }

    private static boolean ignoreTouch(View frame, MotionEvent event)
    {
        return true;
    }

    /**
     * Gives touchListener the first look at each event in the frame. When the listener is absent
     * or declines, the event continues through normal dispatch to the content.
     */
    private class TouchFrameLayout extends FrameLayout
    {
        public TouchFrameLayout(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            if (touchListener == null || !touchListener.onTouch(this, event))
            {
                onOutsideTouch();
                return super.dispatchTouchEvent(event);
            }

            return true;
        }
    }

    /**
     * Full-size container whose first child, the frame, is placed at an absolute position computed
     * from PopupLayoutParams.
     */
    private static class PopupLayout extends ViewGroup
    {
        private boolean pendingLayout = false;
        /**
         * Attachment flag behind isAttachedToWindow, kept up to date by the attach and detach
         * callbacks.
         */
        private boolean attached = false;

        private final Rect insets = new Rect();

        public PopupLayout(Context context)
        {
            super(context);
        }

        public void clearInsets()
        {
            insets.setEmpty();
        }

        public void markNeedsLayout()
        {
            pendingLayout = true;
        }

        @Override
        protected PopupLayoutParams generateDefaultLayoutParams()
        {
            return new PopupLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        /**
         * Keeps the largest inset seen on each side and returns true to mark the insets as
         * consumed; onMeasure subtracts them from the space the child may use.
         */
        @Override
        protected boolean fitSystemWindows(Rect insets)
        {
            this.insets.left = Math.max(this.insets.left, insets.left);
            this.insets.top = Math.max(this.insets.top, insets.top);
            this.insets.right = Math.max(this.insets.right, insets.right);
            this.insets.bottom = Math.max(this.insets.bottom, insets.bottom);

            return true;
        }

        @SuppressLint("Override")
        @Override
        public boolean isAttachedToWindow()
        {
            return attached;
        }

        @Override
        protected void onAttachedToWindow()
        {
            attached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow()
        {
            attached = false;
            super.onDetachedFromWindow();
        }

        /**
         * Places the first child only. With no pending layout and no anchor, the child keeps its
         * current position; otherwise it is offset from the anchor according to direction.
         * Example: UP with anchor (200, 500) and a 100x40 child gives (150, 460), so the child
         * sits centred above the point.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            if (getChildCount() == 0) return;

            View child = getChildAt(0);
            if (child.getVisibility() == GONE) return;

            PopupLayoutParams params = (PopupLayoutParams)child.getLayoutParams();

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int x;
            int y;
            if (!pendingLayout && !params.hasAnchor)
            {
                x = child.getLeft();
                y = child.getTop();
            }
            else
            {
                x = params.anchorX;
                y = params.anchorY;

                switch (params.direction)
                {
                    case CENTER:
                    case CENTER_FADE:
                        x -= width / 2;
                        y -= height / 2;
                        break;

                    case UP:
                        x -= width / 2;
                        y -= height;
                        break;

                    case DOWN:
                    case DOWN_FADE:
                        x -= width / 2;
                        break;

                    case RIGHT:
                        y -= height / 2;
                        break;

                    case LEFT:
                        x -= width;
                        y -= height / 2;
                        break;
                }
            }

            // Keep the child inside the layout bounds
            if (x >= l)
            {
                // Example: with r = 1080, x = 1000 and a width of 200, the overflow of 120 moves x
                // to 880.
                int overflow = (x + width) - r;
                if (overflow > 0)
                {
                    x -= overflow;
                }
            }
            else
            {
                x = l;
            }

            // The vertical pass follows the same rule, using t and b.
            if (y >= t)
            {
                int overflow = (y + height) - b;
                if (overflow > 0)
                {
                    y -= overflow;
                }
            }
            else
            {
                y = t;
            }

            child.layout(x, y, x + width, y + height);

            // Cleared, so later layout passes keep the placed position unless the popup has an
            // anchor.
            pendingLayout = false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Takes the full size offered and lets the child use at most that size minus the
            // recorded insets. Example: 1080x1920 with a top inset of 60 and a bottom inset of 120
            // lets the child be at most 1080x1740.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int maxWidth = width - (insets.left + insets.right);
            int maxHeight = height - (insets.top + insets.bottom);

            if (getChildCount() > 0)
            {
                View child = getChildAt(0);
                child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                              MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Carries the placement inputs from showAt to onLayout.
         */
        private static class PopupLayoutParams extends ViewGroup.LayoutParams
        {
            public int anchorX;
            public int anchorY;

            public boolean hasAnchor;

            public PopupDirection direction;

            public PopupLayoutParams(int width, int height)
            {
                super(width, height);
            }
        }
    }
}
