/*
 * Reads a package name, an id, a deep-link flag and a link string from the launching intent, then
 * hands them to id_2. If deep linking is off or the link is empty, id_2.q runs with a landing-page
 * flag read from the "ab" config value; otherwise id_2.p runs with the link.
 */
package com.ss.android.downloadlib.activity;

import android.content.Intent;
import android.text.TextUtils;

import supads.id_2;
import supads.kn;
import supads.pm;
import supads.ul;

public class JumpKllkActivity extends TTDelegateActivity {
  @Override
  public void a() {
    Intent intent = getIntent();
    if (getIntent() == null) {
      pm.b().c("handleIntent is null");
    } else {
      final String packageName = intent.getStringExtra("p");
      final long id = intent.getLongExtra("id", 0);
      if (TextUtils.isEmpty(packageName) || id == 0) {
        pm.b().c("getPackage or id is null");
        ul.q(this);
      }
      final boolean deepLink = intent.getBooleanExtra("dl", false);
      final String appLink = intent.getStringExtra("bk");
      if (!deepLink || TextUtils.isEmpty(appLink)) {
        int ab_test = kn.z().optInt("ab", 0);
        // Only an "ab" value of 1 sets the flag; a missing key defaults to 0.
        boolean isUseLandingPage =
            ab_test == 1;
        id_2.q(
            this,
            packageName,
            id,
            isUseLandingPage);
        // With the flag set, ul.q is skipped here and the method returns.
        if (!isUseLandingPage) ul.q(this);
        return;
      }
      id_2.p(this, packageName, id, appLink, true);
    }
    ul.q(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // ul.q also runs each time the activity pauses.
    ul.q(this);
  }
}
