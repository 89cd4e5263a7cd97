/*
 * Drives a tutorial slide show laid over an activity's content view and reports its progress to
 * analytics. A show request made before markReady is stored in a flag and replayed once markReady
 * is called, so the caller must eventually call markReady for anything to appear. The slide show
 * reports back through the listener callbacks, which keep the current slide index. stopTutorial
 * dismisses the view, logs that index as the last step reached and resets it to -1. The activity
 * and parent view are held weakly, so each path that shows or builds UI first checks that they
 * still exist.
 */
package com.aldabex.take.notes.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.TutorialSlideShowView;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import java.lang.ref.WeakReference;

public class TutorialController implements TutorialSlideShowView.SlideShowEventListener {

    /**
     * Stays false until markReady is called; while it is false, showSlideShow only records a
     * pending request.
     */
    private boolean ready = false;
    private boolean pendingShow = false;

    /**
     * Last slide reported by the slide show, or -1 when no tutorial is running; stopTutorial logs
     * it, so stopping with -1 logs "unknown index".
     */
    private int index = -1;

    /**
     * Held weakly so this controller does not keep a finished activity or its views alive; either
     * reference may read null later.
     */
    private WeakReference<View> viewRef;
    private WeakReference<Activity> activityRef;

    private TutorialSlideShowView slideShow;

    public TutorialController(Activity activity, View parentView) {
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(parentView);
    }

    private void onCloseDialogAction(MaterialDialog dialog, DialogAction action) {
        stopTutorial();
    }

    @Override
    public void onSlideShowStarted(int numSlides) {
        AnalyticsEvents.logEventParam("Tutorial", "collapse", describeIndex(numSlides));
    }

    @Override
    public void onSlideShowEnded() {
        stopTutorial();;
    }

    @Override
    public void onSlideShowPageChanged(int page) {
        index = page;
    }

    @Override
    public void onSlideShowSlideChanged(int index) {
        this.index = index;
    }

    @Override
    public void onSlideShowExpanded(int index) {
        AnalyticsEvents.logEventParam("Tutorial", "expand", describeIndex(index));
    }

    @Override
    public void onSlideShowShown(int index) {
        this.index = index;
        AnalyticsEvents.logVisit();
    }

    /**
     * Can run when no slide show exists: the null check skips dismissal, but the step is still
     * logged. Clearing the field lets a later showSlideShow build a fresh view.
     */
    public void stopTutorial() {
        if (slideShow != null) {
            slideShow.dismiss();
            slideShow = null;
        }

        AnalyticsEvents.logStep(describeIndex(index));

        index = -1;
    }

    public boolean isTutorialActive() {
        return slideShow != null && slideShow.isAttached();
    }

    /**
     * Returns true only when the confirm dialog was actually shown; returns false when no tutorial
     * is attached or the activity has been collected. Only the positive button stops the tutorial.
     */
    public boolean showCloseDialog() {
        if (isTutorialActive()) {
            final Context context = activityRef.get();
            if (context != null) {
                new MaterialDialog.Builder(context)
                        .content(R.string.tutorial_dialog_close_text)
                        .positiveText(R.string.tutorial_dialog_close_btn_close)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog,action) -> onCloseDialogAction(dialog,action))
                        .show();
                return true;
            }
        }

        return false;

    }

    /**
     * Replays a show request that arrived early; a repeat call does not create a second view,
     * because showSlideShow checks whether slideShow is null.
     */
    public void markReady() {
        ready = true;
        if (pendingShow) {
            showSlideShow();
        }
    }

    public void showSlideShow() {
        if (!ready) {
            pendingShow = true;
            return;
        }

        // Only one slide show can exist at a time, so a repeat call while one exists does nothing.
        // The listener is registered before show() so that events raised from then on reach this
        // controller.
        if (slideShow == null) {
            final Activity activity = activityRef.get();
            final View parentView = viewRef.get();

            // Skips silently if the activity or the view has been collected, or if the activity is
            // finishing.
            if (activity != null && parentView != null && !activity.isFinishing()) {
                slideShow = new TutorialSlideShowView(activity);
                slideShow.attachTo((ViewGroup)activity.findViewById(android.R.id.content), parentView);
                slideShow.setSlideShowEventListener(this);
                slideShow.show();
            }
        }
    }

    public void showSlideShowDelayed(long delayMillis) {
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // a thread that has one. The delayed call still goes through the ready check.
        new Handler().postDelayed(this::showSlideShow, delayMillis);
    }

    /**
     * Maps a slide index to the label sent to analytics, from 0 "welcome" to 10 "done". Any other
     * value, including the reset value -1, gives "unknown index".
     */
    private static String describeIndex(int index) {
        switch (index) {
            case 0: return "welcome";
            case 1: return "note name";
            case 2: return "tool picker";
            case 3: return "color picker";
            case 4: return "undo redo";
            case 5: return "pan zoom";
            case 6: return "page settings";
            case 7: return "page navigation";
            case 8: return "page actions";
            case 9: return "misc";
            case 10: return "done";
            default: return "unknown index";
        }
    }
}
