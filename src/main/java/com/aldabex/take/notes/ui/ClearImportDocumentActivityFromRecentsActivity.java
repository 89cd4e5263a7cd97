/*
 * Finishes as soon as it is created, after BaseActivity setup runs, and shows nothing.
 */
package com.aldabex.take.notes.ui;

import android.os.Bundle;

public class ClearImportDocumentActivityFromRecentsActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    finish();
  }
}
