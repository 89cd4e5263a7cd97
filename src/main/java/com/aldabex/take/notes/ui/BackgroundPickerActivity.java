/*
 * Lets the user choose a page background and returns the choice to the caller. onCreate installs
 * PageConfigFragment2 once. The fragment calls back through the PageConfigListener methods to show
 * or hide tabs bound to its ViewPager and to report the chosen type. selectType sends that type
 * back as the "background" extra, which getBackgroundTypeExtra reads.
 */
package com.aldabex.take.notes.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.databinding.BackgroundPickerBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.utils.PageConfig;

public class BackgroundPickerActivity extends DialogWhenLargeActivity implements PageConfigFragment2.PageConfigListener {

  private BackgroundPickerBinding binding;

  /**
   * The cast is unchecked, and the result is null when the result intent carries no "background"
   * extra.
   */
  public static PageConfig.Type getBackgroundTypeExtra(Intent intent) {
    return (PageConfig.Type) intent.getSerializableExtra("background");
  }

  @Override protected boolean shouldFinishOnTouchOutside() {
    return true;
  }

  @Override public void attachPager(ViewPager viewPager) {
    binding.setExpanded(true);
    binding.toolbar.tabs.setupWithViewPager(viewPager);
  }

  @Override public void detachPager() {
    binding.setExpanded(false);
  }

  /**
   * Ends the picker at once with RESULT_OK, so each pick closes the screen.
   */
  @Override public void selectType(PageConfig.Type type) {
    Intent data = new Intent();
    data.putExtra("background", type);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override public String getPickerTitle() {
    return getString(R.string.background_picker_new_note_title);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = BackgroundPickerBinding.inflate(getLayoutInflater(), null);
    setContentView(binding.getRoot());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Only on first creation: after a configuration change the fragment manager restores the
    // fragment itself, and this keeps that restored instance instead of replacing it with a fresh
    // one.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.content, PageConfigFragment2.newInstance(), PageConfigFragment2.class.getName())
          .commit();
    }
  }

  @Override public PageConfig.Type getPageType() {
    return null;
  }
}
