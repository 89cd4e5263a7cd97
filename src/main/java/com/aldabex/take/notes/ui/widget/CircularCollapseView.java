/*
 * A floating slide-show panel that switches between a round icon state and a content state showing
 * a ViewAnimator of slides with try, previous and advance buttons. Every layout pass, onLayout
 * places the view by translation: in the icon state it sits in the parent's bottom-right corner,
 * and in the content state it sits next to an anchor view chosen by the current
 * SlideShowViewWrapper. The animate methods share one pattern. They capture the animator start
 * values, flip the expanded flag, wait for the next pre-draw so the new layout exists, capture the
 * end values, then start the animators one after another. The child views are looked up in
 * onAttachedToWindow, so navigation and state methods need the view to be attached first.
 */
package com.aldabex.take.notes.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;

import tint.DrawableTinter;
import com.aldabex.take.notes.utils.GeometryUtils;

/**
 * A view that can transition between circular and rectangular based on whether
 * it is "expanded" or "collapsed".
 */
public class CircularCollapseView extends ShadowLayout2 implements View.OnClickListener {

    /**
     * Callbacks for slide navigation and expand/collapse changes.
     */
    public interface SlideListener {
        /**
         * Each index passed is slideFlipper's displayed child after the change: onPrevious and
         * onNext come from showPreviousSlide and showNextSlide, and onCollapse and onExpand come
         * from toggle.
         */
        void onPrevious(int slideIndex);

        void onNext(int slideIndex);

        /**
         * Fired by advanceSlide only while the last slide is shown; the displayed slide does not
         * change.
         */
        void onFinished();

        void onCollapse(int stopIndex);

        void onExpand(int stopIndex);
    }

    /**
     * Animates the view's frame, its roundness and its translation together through property
     * setters. Callers call setupStartValues and setupEndValues, which read each named property
     * from the view as it is, so the animation runs between two laid-out states.
     */
    private static Animator createBoundsAnimator(View view) {
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofInt("left", 0, 1),
                PropertyValuesHolder.ofInt("top", 0, 1), PropertyValuesHolder.ofInt("right", 0, 1),
                PropertyValuesHolder.ofInt("bottom", 0, 1),
                PropertyValuesHolder.ofFloat("roundness", 0, 1), PropertyValuesHolder.ofFloat("translationX", 0, 1),
                PropertyValuesHolder.ofFloat("translationY", 0, 1));
    }

    /**
     * Moves the view only, without resizing it. No duration is set, so the animator default
     * applies rather than the 175 ms used by the bounds animators.
     */
    private static Animator createTranslationAnimator(View view) {

        Animator translationXAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", 0, 1));

        Animator translationYAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationY", 0, 1));

        // Only the X axis decelerates; Y keeps the default interpolator, so the path curves
        // instead of running straight.
        translationXAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator, translationYAnimator);
        return animatorSet;
    }

    /**
     * A 12 dp inset from the parent's edges in the icon state, converted to pixels and truncated;
     * for example, density 2.0 gives 24 px.
     */
    private final int edgeMargin;

    private TintedImageView advanceButton;

    private View collapsedIcon;

    /**
     * When true, collapsedIcon is shown, roundness is 1, the view rests in the corner and taps on
     * it toggle. When false, expandedContent is shown and the view is placed by the anchor.
     */
    private boolean expanded = true;

    private View expandedContent;

    private SlideListener listener;

    private TintedImageView previousButton;

    private ViewAnimator slideFlipper;

    private TextView tryButton;

    /**
     * Reused on every layout pass so that onLayout does not allocate.
     */
    private Rect anchorRect;

    private int[] anchorLocation;

    public CircularCollapseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularCollapseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.anchorRect = new Rect();
        this.anchorLocation = new int[2];

        final float density = getResources().getDisplayMetrics().density;
        edgeMargin = (int) (12 * density);
    }

    /**
     * True only if every bit of flag is set. Gravity.LEFT (0x03) and Gravity.RIGHT (0x05) both
     * contain Gravity.CENTER_HORIZONTAL (0x01), so callers test LEFT and RIGHT before CENTER.
     */
    private static boolean hasGravityFlag(int flag, int gravityFlags) {
        return (gravityFlags & flag) == flag;
    }

    /**
     * Fires "finished" callback if a {@link SlideListener} is configured.
     */
    private void notifyFinished() {
        if (listener != null)
            listener.onFinished();
    }

    /**
     * Computes the anchor point, relative to the parent, according to the
     * relative anchor position of the current slide. Falls back to the parent
     * when the anchor view cannot be found.
     *
     * @param target receives the x and y of the anchor point.
     */
    private void computeAnchorLocation(int[] target) {

        // With no SlideShowViewWrapper the id is -1, which findViewById treats as no id and
        // answers with null, so the parent becomes the anchor.
        View anchorView = getRootView().findViewById(getAnchoredViewId());

        // Without an anchor view, the parent is used as the anchor.
        if (null == anchorView)
            anchorView = ((View) getParent());

        // Get location of anchor relative to parent.
        Rect anchorRect = GeometryUtils.getRelativeBounds(anchorView, ((View) getParent()), this.anchorRect);

        int left = anchorRect.left;
        int top = anchorRect.top;

        int relativeAnchorPosition = getRelativeAnchorPosition();

        // Checked in this order so that RIGHT (0x05) is not caught by the CENTER_HORIZONTAL test
        // (0x05 & 0x01 == 0x01). For an anchor at (100, 200) sized 80x40 with RIGHT|BOTTOM, the
        // result is (180, 240).
        if (hasGravityFlag(Gravity.LEFT, relativeAnchorPosition)) {
            // DO NOTHING
        } else if (hasGravityFlag(Gravity.RIGHT, relativeAnchorPosition)) {
            left += anchorView.getWidth();
        } else if (hasGravityFlag(Gravity.CENTER_HORIZONTAL, relativeAnchorPosition)) {
            left += anchorView.getWidth() / 2;
        }

        if (hasGravityFlag(Gravity.TOP, relativeAnchorPosition)) {
            // DO NOTHING
        } else if (hasGravityFlag(Gravity.BOTTOM, relativeAnchorPosition)) {
            top += anchorView.getHeight();
        } else if (hasGravityFlag(Gravity.CENTER_VERTICAL, relativeAnchorPosition)) {
            top += anchorView.getHeight() / 2;
        }

        // Only negative values are clamped here; onLayout keeps the view from running past the
        // right and bottom edges.
        left = Math.max(0, left);
        top = Math.max(0, top);

        target[0] = left;
        target[1] = top;
    }

    /**
     * The path from icon to content state: the circle first travels to the centre of the rectangle
     * the content will fill, then its bounds grow from the circle into the content rectangle.
     */
    private void animateCollapse() {

        // requestLayout has not run yet, so the width and height read next are still the circle's.
        setExpandedState(false);

        final int width = getWidth();
        final int height = getHeight();

        final Animator boundsAnimator = createBoundsAnimator(this);
        boundsAnimator.setDuration(175);

        final Animator translationAnimator = createTranslationAnimator(this);
        // Records the circle's current translation as the starting point of the travel.
        translationAnimator.setupStartValues();

        // Returning false from each of these listeners skips drawing that frame, so the briefly
        // laid-out intermediate state never appears on screen.
        getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            public boolean onPreDraw() {
                // Disconnect listener.
                getViewTreeObserver().removeOnPreDrawListener(this);

                // Keep the view centered on its previous position after the size change.
                float translationX = getTranslationX() + (getWidth() - width) / 2f;
                // At this point onLayout has placed the content rectangle. Adding half the size
                // difference centres the circle on it; for content 300 wide at x = 40 and a 56 px
                // circle, x becomes 40 + 122 = 162.
                float translationY = getTranslationY() + (getHeight() - height) / 2f;

                setTranslationX(translationX);
                setTranslationY(translationY);

                // The centred point becomes the travel end, then the view returns to the circle
                // shape so that it travels as a circle.
                translationAnimator.setupEndValues();
                setExpandedState(true);

                // Wait until the new state has been laid out before animating.
                getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);

                        translationAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Runs after the travel: the circle's bounds become the growth
                                // start values, and the content layout supplies the end values on
                                // the next pre-draw.
                                boundsAnimator.setupStartValues();

                                setExpandedState(false);

                                getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        getViewTreeObserver().removeOnPreDrawListener(this);

                                        boundsAnimator.setupEndValues();
                                        boundsAnimator.start();
                                        return false;
                                    }
                                });
                            }
                        });

                        // Start the translationAnimator.
                        translationAnimator.start();
                        return false;
                    }
                });

                return false;
            }
        });
    }

    /**
     * Animates the bounds change, then moves the view to its final position.
     */
    private void animateExpand() {

        setExpandedState(true);

        final int width = getWidth();
        final int height = getHeight();

        final float translationX = getTranslationX();
        final float translationY = getTranslationY();

        final Animator horizontalBoundAnimator = createBoundsAnimator(this);
        // The start values are the content rectangle, including its roundness and translation.
        horizontalBoundAnimator.setupStartValues();
        horizontalBoundAnimator.setDuration(175);

        final Animator translationAnimator = createTranslationAnimator(CircularCollapseView.this);

        getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // Disconnect listener.
                getViewTreeObserver().removeOnPreDrawListener(this);

                // onLayout has already moved the circle to the corner, so that corner position
                // becomes the travel end.
                translationAnimator.setupEndValues();

                // Keep the view centered on its previous position after the size change.
                setTranslationX(translationX + (width - getWidth()) / 2f);
                setTranslationY(translationY + (height - getHeight()) / 2f);

                // The shrink ends with the circle centred on the old content rectangle; for
                // content 300 wide at x = 40, a 56 px circle ends at x = 162.
                horizontalBoundAnimator.setupEndValues();

                translationAnimator.setupStartValues();

                // Shrinking runs first; travel to the corner starts only when the bounds animation
                // ends, from the centred position captured just above.
                horizontalBoundAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        translationAnimator.start();
                    }
                });

                // Kickoff the horizontal bounds animator.
                horizontalBoundAnimator.start();
                return false;
            }
        });
    }

    /**
     * Moves between slides while the content is shown: the old content shrinks into a circle at
     * its own centre, the circle travels to the centre of the new slide's rectangle, and then it
     * grows into the new content.
     */
    private void animateSwitch() {

        // These values describe the old slide's layout; the caller has already changed slides but
        // layout has not run yet.
        final int width = getWidth();

        final int height = getHeight();

        final float translationX = getTranslationX();

        final float translationY = getTranslationY();

        final Animator horizontalBoundsAnimator = createBoundsAnimator(CircularCollapseView.this);
        horizontalBoundsAnimator.setupStartValues();
        horizontalBoundsAnimator.setDuration(175);

        final Animator verticalBoundsAnimator = createBoundsAnimator(CircularCollapseView.this);
        verticalBoundsAnimator.setDuration(175);

        final Animator translationAnimator = createTranslationAnimator(CircularCollapseView.this);

        getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            public boolean onPreDraw() {

                getViewTreeObserver().removeOnPreDrawListener(this);

                // The first pre-draw follows the new slide's layout, so these values hold the new
                // content's size and anchored position for later use.
                final int newWidth = CircularCollapseView.this.getWidth();
                final int newHeight = CircularCollapseView.this.getHeight();
                final float newTranslationX = getTranslationX();
                final float newTranslationY = getTranslationY();

                // Switches to the circle so the next layout yields the circle's size for the
                // shrink's end values.
                setExpandedState(true);

                // Wait until the new state has been laid out before animating.
                getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        getViewTreeObserver().removeOnPreDrawListener(this);

                        // Centres the circle on the old content rectangle, where the shrink ends
                        // and the travel begins.
                        final float adjustedTranslationX = translationX + (width - getWidth()) / 2f;
                        final float adjustedTranslationY = translationY + (height - getHeight()) / 2f;

                        setTranslationX(adjustedTranslationX);
                        setTranslationY(adjustedTranslationY);
                        horizontalBoundsAnimator.setupEndValues();

                        translationAnimator.setupStartValues();

                        // Bounds first, then translation, then the bounds back to the circle.
                        horizontalBoundsAnimator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // Centres the circle on the new content rectangle captured
                                // earlier; for new content 200 wide at x = 500 and a 56 px circle,
                                // the travel ends at x = 572.
                                setTranslationX(newTranslationX + (newWidth - getWidth()) / 2f);
                                setTranslationY(newTranslationY + (newHeight - getHeight()) / 2f);
                                translationAnimator.setupEndValues();

                                translationAnimator.addListener(new AnimatorListenerAdapter() {

                                    public void onAnimationEnd(Animator animation) {

                                        // Once the travel ends, the circle becomes the growth
                                        // start, and the new content layout on the next pre-draw
                                        // supplies the end values.
                                        verticalBoundsAnimator.setupStartValues();
                                        setExpandedState(false);

                                        // End values are taken once the new state has been laid out.
                                        getViewTreeObserver()
                                                .addOnPreDrawListener(new OnPreDrawListener() {
                                                    @Override
                                                    public boolean onPreDraw() {
                                                        getViewTreeObserver()
                                                                .removeOnPreDrawListener(this);
                                                        verticalBoundsAnimator.setupEndValues();
                                                        verticalBoundsAnimator.start();
                                                        return false;
                                                    }
                                                });
                                    }
                                });

                                translationAnimator.start();
                            }
                        });

                        horizontalBoundsAnimator.start();

                        return false;
                    }
                });
                return false;
            }
        });

    }

    /**
     * If the current child is not a SlideShowViewWrapper, tryButton keeps its current visibility.
     * INVISIBLE keeps the previous button's space so the other buttons do not shift on the first
     * slide.
     */
    private void updateButtons() {
        SlideShowViewWrapper slideContainer = getCurrentSlideShowViewWrapper();
        if (slideContainer != null)
            tryButton.setVisibility(slideContainer.isInflated() ? View.VISIBLE : View.GONE);

        previousButton.setVisibility(isFirstSlide() ? View.INVISIBLE : View.VISIBLE);
        advanceButton
                .setImageDrawable(DrawableTinter.getTintedDrawable(
                        getContext(), (isLastSlide() ? R.drawable.ic_check_black_24dp
                                : R.drawable.ic_arrow_right_black_24dp), Color.WHITE));
    }

    /**
     * Besides the visibility swap, the state decides placement and roundness in onLayout. The
     * requestLayout call is what the animations' pre-draw listeners wait for.
     */
    final void setExpandedState(boolean state) {
        expanded = state;

        if (expanded) {
            expandedContent.setVisibility(View.GONE);
            collapsedIcon.setVisibility(View.VISIBLE);
        } else {
            expandedContent.setVisibility(View.VISIBLE);
            collapsedIcon.setVisibility(View.GONE);
        }

        // setOnClickListener in onAttachedToWindow also makes the view clickable; this call
        // overrides it whenever the state changes.
        setClickable(expanded);

        requestLayout();
    }

    /**
     * Picks the collapse, expand or switch animation from the current and the
     * requested state.
     *
     * @param expandedTo the requested state
     */
    private void animateTransition(boolean expandedTo) {

        // Requesting false while expanded is true runs animateCollapse. So showNextSlide and
        // showPreviousSlide reach animateSwitch only when expanded is already false.
        final boolean collapsing = (expanded && !expandedTo);
        final boolean expanding = (!expanded && expandedTo);

        if (collapsing) {
            animateCollapse();
        } else if (expanding) {
            animateExpand();
        } else
            // No change in state: switching from one slide to another.
            animateSwitch();

    }

    /**
     * Used by onLayout to place the content relative to the anchor point; TOP|LEFT puts the view's
     * top-left corner on that point.
     */
    public int getAnchorGravity() {

        SlideShowViewWrapper currentSlide = getCurrentSlideShowViewWrapper();
        if (null != currentSlide) {
            return currentSlide.getAnchorGravity();
        }

        return Gravity.TOP | Gravity.LEFT;

    }

    /**
     * -1 makes computeAnchorLocation fall back to the parent.
     */
    public int getAnchoredViewId() {

        SlideShowViewWrapper currentSlide = getCurrentSlideShowViewWrapper();
        if (null != currentSlide) {
            return currentSlide.getLayoutAnchorViewId();
        }
        return -1;
    }

    protected SlideListener getCircularCollapseViewListener() {
        return listener;
    }

    public int getCurrentSlideIndex() {
        return slideFlipper.getDisplayedChild();
    }

    /**
     * Returns null when the displayed child is not a SlideShowViewWrapper or when there is no
     * child.
     */
    public SlideShowViewWrapper getCurrentSlideShowViewWrapper() {

        View child = slideFlipper.getCurrentView();

        if (child instanceof SlideShowViewWrapper)
            return (SlideShowViewWrapper) child;

        return null;
    }

    public int getRelativeAnchorPosition() {
        SlideShowViewWrapper currentSlide = getCurrentSlideShowViewWrapper();
        if (null != currentSlide) {
            return currentSlide.getRelativeAnchorPosition();
        }
        return Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Toggles only while expanded is true, which runs animateCollapse and shows expandedContent;
     * otherwise it does nothing.
     */
    public void expand() {
        if (expanded)
            toggle();
    }

    /**
     * Returns the expanded field as it stands: true while collapsedIcon is shown.
     */
    public boolean isCollapsed() {
        return expanded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // These lookups fill fields that other methods use without null checks; calling navigation
        // or state methods before attach would throw.
        slideFlipper = (ViewAnimator) findViewById(R.id.sfi_slide_list);
        expandedContent = findViewById(R.id.sfi_expand_content);
        collapsedIcon = findViewById(R.id.sfi_collapsed_icon);

        tryButton = (TextView) findViewById(R.id.sfi_button_try);
        advanceButton = (TintedImageView) findViewById(R.id.sfi_button_advance);
        previousButton = (TintedImageView) findViewById(R.id.sfi_button_previous);

        tryButton.setOnClickListener(this);
        advanceButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        setOnClickListener(this);

        updateButtons();
    }

    @Override
    public void onClick(View v) {
        // Checked first because this view's own id is not among the cases below.
        if (v == this) {
            toggle();
            return;
        }

        switch (v.getId()) {
            case R.id.sfi_button_try:
                toggle();
                break;
            case R.id.sfi_button_advance:
                advanceSlide();
                break;
            case R.id.sfi_button_previous:
                showPreviousSlide();
                break;
            case R.id.sfi_collapsed_icon:
                toggle();
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Repositions the view on every layout pass.

        float targetX = 0;
        float targetY = 0;
        final int width = getWidth();
        final int height = getHeight();

        final View parent = ((View) getParent());

        if (expanded) {
            // Rest in the bottom-right corner of the parent, inset by the edge margin.
            targetX = parent.getWidth() - width - edgeMargin;
            // For example, with a 1080x1920 parent, a 56 px circle and a 24 px margin, the target
            // is (1000, 1840).
            targetY = parent.getHeight() - height - edgeMargin;
        } else {

            // Position relative to the anchor according to the anchor gravity.
            this.computeAnchorLocation(anchorLocation);
            int anchorGravity = getAnchorGravity();
            // For an anchor point at (180, 240) with RIGHT|BOTTOM gravity and a 300x200 view, the
            // target is (-120, 40); the clamp below moves x to 0.
            targetX = anchorLocation[0];
            targetY = anchorLocation[1];

            if (hasGravityFlag(Gravity.LEFT, anchorGravity)) {
                // DO NOTHING
            } else if (hasGravityFlag(Gravity.RIGHT, anchorGravity)) {
                // Same test order as in computeAnchorLocation, so RIGHT and BOTTOM are not
                // mistaken for their CENTER flags.
                targetX -= width;
            } else if (hasGravityFlag(Gravity.CENTER_HORIZONTAL, anchorGravity)) {
                targetX -= width / 2f;
            }

            if (hasGravityFlag(Gravity.TOP, anchorGravity)) {
                // DO NOTHING
            } else if (hasGravityFlag(Gravity.BOTTOM, anchorGravity)) {
                targetY -= height;
            } else if (hasGravityFlag(Gravity.CENTER_VERTICAL, anchorGravity)) {
                targetY -= height / 2f;
            }
        }

        // Keep the view inside the parent.
        if (targetX + width > parent.getWidth())
            targetX = parent.getWidth() - width;

        // The right and bottom limits are applied before the zero limits, so a view larger than
        // the parent ends up aligned to the top-left.
        if (targetY + height > parent.getHeight())
            targetY = parent.getHeight() - height;

        if (targetY < 0)
            targetY = 0;

        if (targetX < 0)
            targetX = 0;

        // Set on every pass, so the pre-draw listeners in the animate methods read this freshly
        // computed target through getTranslationX and getTranslationY.
        setTranslationX(targetX);
        setTranslationY(targetY);
        setRoundness(expanded ? 1 : 0);

        super.onLayout(changed, left, top, right, bottom);
    }

    public boolean isFirstSlide() {
        return slideFlipper.getDisplayedChild() == 0;
    }

    /**
     * With no slides, getDisplayedChild returns 0 and the child count minus one is -1, so this is
     * false while isFirstSlide is true.
     */
    public boolean isLastSlide() {
        return slideFlipper.getDisplayedChild() == slideFlipper.getChildCount() - 1;
    }

    protected void setCircularCollapseViewListener(SlideListener slideListener) {
        listener = slideListener;
    }

    /**
     * The advance button's step: the next slide, or "finished" on the last one.
     */
    public void advanceSlide() {
        // Keeps the advance button from wrapping to the first slide; on the last slide it reports
        // completion instead.
        if (isLastSlide())
            notifyFinished();
        else
            showNextSlide();
    }

    public void showNextSlide() {
        // ViewAnimator wraps from the last child to the first, so a direct call on the last slide
        // shows slide 0; showPrevious likewise wraps from the first slide to the last.
        slideFlipper.showNext();
        updateButtons();
        // Buttons are updated before animating so the new slide's controls take part in the layout
        // the animation measures.
        animateTransition(false);
        if (listener != null)
            listener.onNext(slideFlipper.getDisplayedChild());
    }

    public void showPreviousSlide() {
        slideFlipper.showPrevious();
        updateButtons();
        animateTransition(false);
        if (listener != null)
            listener.onPrevious(slideFlipper.getDisplayedChild());
    }

    public void toggle() {
        // animateCollapse and animateExpand change expanded before returning, so the check below
        // reads the new value: starting from true, expanded is now false and onExpand fires.
        animateTransition(!expanded);
        if (listener != null) {
            if (expanded)
                listener.onCollapse(slideFlipper.getDisplayedChild());
            else
                listener.onExpand(slideFlipper.getDisplayedChild());
        }
    }
}
