/*
 * Base activity that mirrors lifecycle and action-mode callbacks into flags, a task manager and
 * the event bus so that subclasses and other components can react to them. Each lifecycle override
 * calls super first and then does its own work. onStart and onStop toggle the started flag and
 * notify TaskManager, while onCreate, onResume and onDestroy post events and, when
 * DebugFlags.enabled is set, also call into a_2. The menu icon colour list is resolved from the
 * theme once and then cached on the instance.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.DebugFlags;

import task.TaskManager;

import dialogs.BusDialogHost;

import events.ActivityCreatedEvent;
import events.ActivityDestroyedEvent;
import events.ActivityResumedEvent;

import com.google.android.gms.common.GoogleApiAvailability;

import theme.ThemeUtils;

import z2.a_2;

import de.greenrobot.event.EventBus;

/**
 * Tracks the started and action-mode flags and passes created, resumed and destroyed events to
 * EventBus.getDefault().post.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * started is true between onStart and onStop; actionModeActive is true between the support
     * action-mode started and finished callbacks. Both begin false on a new instance.
     */
    private boolean started = false, actionModeActive = false;

    /**
     * Dismiss listener handed to the error dialog built in confirmLeave, so closing that dialog
     * finishes this activity.
     */
    private void onDismissDialog(DialogInterface dialog) {
        finish();
    }

    private ColorStateList menuIconColors;

    /**
     * Resolved from R.attr.menuItemIconColor on the first call, with Color.BLACK passed as the
     * default, then cached so later calls return the same instance.
     */
    protected ColorStateList getMenuIconColors() {
        if (menuIconColors == null) {
            menuIconColors = ThemeUtils.resolveColorStateList(this, R.attr.menuItemIconColor, Color.BLACK);
        }
        return menuIconColors;
    }

    protected boolean confirmLeave(boolean show) {
        GoogleApiAvailability dialogHelper;
        dialogHelper = GoogleApiAvailability.getInstance();
        boolean canLeave = false;
        // The status is always 0, so this always returns true
        if (0 == 0) {
            canLeave = true;
        } else if (show && dialogHelper.isUserResolvableError(0)) {
            Dialog dialog = dialogHelper.getErrorDialog(this, 0, 0, this::onDismissDialog);
            dialog.show();
        }
        return canLeave;
    }

    protected boolean isInActionMode() {
        return actionModeActive;
    }


    protected boolean isStarted() {
        return started;
    }

    protected void showShortToast(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    protected void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionModeActive = true;
    }

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);

        if (DebugFlags.enabled) {
            a_2.m(this).h(this);
        }

        // Posted after super.onCreate, so subscribers receive an activity that the framework has
        // already initialised.
        EventBus.getDefault().post(new ActivityCreatedEvent(this));

        // Runs on every onCreate, including when the activity is recreated.
        BusDialogHost.attachIfAbsent(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (DebugFlags.enabled) {
            a_2.m(this).o(this);
        }

        EventBus.getDefault().post(new ActivityDestroyedEvent(this));
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (DebugFlags.enabled) {
            a_2.m(this).r(this);
        }

        // Unlike the created and destroyed events, the resume event carries only the class name,
        // not the activity instance.
        EventBus.getDefault().post(new ActivityResumedEvent(this.getClass().getName()));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart, so isStarted reports true only once the framework start has
        // finished.
        started = true;
        TaskManager.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared together with the TaskManager stop notification, so both views of the state stay
        // in step.
        started = false;
        TaskManager.getInstance().onActivityStopped(this);
    }

    @Override
    public void onSupportActionModeFinished(androidx.appcompat.view.ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        actionModeActive = false;
    }
}
