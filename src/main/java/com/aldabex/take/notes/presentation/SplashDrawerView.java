/*
 * A PresentationDrawerView whose drawer comes from DrawerRef bus events on the main thread;
 * through its base class's sticky registration, it picks up a DrawerRef posted sticky before it
 * attached.
 */
package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.util.AttributeSet;

public class SplashDrawerView extends PresentationDrawerView {

    public SplashDrawerView(Context context) {
        this(context, null);
    }

    public SplashDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DrawerRef event) {
        setPresentationDrawer(event.drawer);
    }

}
