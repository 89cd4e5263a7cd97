/*
 * An entry activity with no UI of its own: it opens the landing page only when
 * AbstractApp.ensureLoaded returns true, then finishes in every case.
 */
package com.aldabex.take.notes.application;

import android.content.Intent;
import android.os.Bundle;

import com.aldabex.take.notes.ui.BaseActivity;
import com.aldabex.take.notes.ui.LandingPageActivity;

public class HeadlessMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AbstractApp.ensureLoaded(this)) {
            Intent i = new Intent(this, LandingPageActivity.class);
            startActivity(i);
        }
        finish();
    }
}
