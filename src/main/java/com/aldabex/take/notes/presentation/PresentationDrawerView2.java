/*
 * PresentationDrawerView that, once registered with the greenrobot EventBus, receives DrawerHolder
 * events on the main thread and passes each holder's drawer to setPresentationDrawer. All
 * constructors chain to the three-argument form.
 */
package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.util.AttributeSet;

public class PresentationDrawerView2 extends PresentationDrawerView {

    public PresentationDrawerView2(Context context) {
        this(context, null);
    }

    public PresentationDrawerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresentationDrawerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onEventMainThread(DrawerHolder e) {
        setPresentationDrawer(e.drawer);
    }

}
