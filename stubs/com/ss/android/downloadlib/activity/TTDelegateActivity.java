/*
 * Stand-in for the advertising SDK's delegate activity (not served by any registry; ad services are not
 * rebuilt). It hands its intent to the subclass's handler a() when created.
 */
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class TTDelegateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
    }

    /** Handles the intent this activity was started with. */
    public abstract void a();
}
