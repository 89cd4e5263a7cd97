/*
 * Hosts the page configuration screen, switching one content container between a settings fragment
 * and a page type list while keeping a single PageViewModel across configuration changes. The view
 * model comes from the retained non-configuration instance, or else from the subclass's
 * createViewModel, and both fragments reach it through their host interfaces. Choosing a type in
 * the list stores it in the view model and returns to the settings. Back and the home button go
 * from the list to the settings, and from the settings to the subclass's navigateUp unless the
 * settings fragment consumes the press. The toolbar home icon shows an arrow over the list and an
 * X over the settings.
 */
package com.aldabex.take.notes.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.databinding.PageConfigBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.balysv.materialmenu.MaterialMenuDrawable;

public abstract class PageConfigActivity extends DialogWhenLargeActivity implements PageConfigFragment.PageConfigHost, PageConfigFragment2.PageConfigListener {

    private PageViewModel viewModel;

    private PageConfigBinding binding;
    private MaterialMenuDrawable menuDrawable;

    /**
     * Checks the fragment actually sitting in the content container rather than a flag, so the
     * answer stays correct after the fragment manager restores its state.
     */
    private boolean isPageTypeShown() {
        return getSupportFragmentManager().findFragmentById(R.id.content) instanceof PageConfigFragment2;
    }

    private void showPageTypeFragment() {
        // An existing instance found by its class-name tag is reused; the tag passed to replace
        // below is what keeps this lookup working.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PageConfigFragment2.class.getName());
        if (fragment == null) {
            fragment = PageConfigFragment2.newInstance();
        }

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, fragment, PageConfigFragment2.class.getName())
                .commit();
        // The arrow icon signals that home leads back to the settings, and invalidating the menu
        // lets the options menu be rebuilt for the new content.
        menuDrawable.animateIconState(MaterialMenuDrawable.IconState.ARROW, false);
        supportInvalidateOptionsMenu();
    }

    private void showConfigFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PageConfigFragment.class.getName());
        if (fragment == null) {
            fragment = PageConfigFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, fragment, PageConfigFragment.class.getName())
                .commit();
        menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X, false);
        supportInvalidateOptionsMenu();
    }

    @Override
    public PageConfig.Type getPageType() {
        return viewModel.getPageConfig().getType();
    }

    @Override
    public void openPageTypes() {
        showPageTypeFragment();
    }

    @Override
    public void attachPager(ViewPager pager) {
        // The binding's editable flag is set while a pager is attached, and the toolbar tabs
        // follow that pager's pages.
        binding.setEditable(true);
        binding.toolbar.tabs.setupWithViewPager(pager);
    }

    @Override
    public void detachPager() {
        binding.setEditable(false);
    }

    @Override
    public void selectType(final PageConfig.Type type) {
        // The not-licensed screen is shown only when the type requires a license and the user is
        // an EDU user without a licence. In that case the page type stays unchanged.
        if (PageConfigUtils.requiresLicense(type)
                && !AbstractApp.getPurchaseLibrary().isEduLicensed()
                && AbstractApp.getPurchaseLibrary().isEduUser()) {
            startActivity(EduUserNotLicensedDialogActivity.createIntent(this));
        } else {
            viewModel.setPageType(type);
            showConfigFragment();
        }
    }

    @Override
    protected boolean showCloseIcon() {
        return false;
    }

    @Override
    protected boolean shouldFinishOnTouchOutside() {
        return false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returning the view model here is what lets onCreate get it back from
        // getLastCustomNonConfigurationInstance after a configuration change.
        return viewModel;
    }

    @Override
    public String getPickerTitle() {
        return getString(R.string.background_picker_title);
    }

    @Override
    public PageViewModel getViewModel() {
        return viewModel;
    }

    public abstract PageViewModel createViewModel();

    @Override
    public void onBackPressed() {
        // Back from the type list returns to the settings fragment instead of leaving the screen.
        if (isPageTypeShown()) {
            showConfigFragment();
        } else {
            final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content);

            boolean shouldNavigateUp = true;
            if (contentFragment instanceof PageConfigFragment) {
                // The settings fragment returns true when it consumed back, for example by closing
                // its open color picker, and navigateUp is then skipped.
                shouldNavigateUp = !((PageConfigFragment) contentFragment).handleBackPress();
            }

            if (shouldNavigateUp) {
                navigateUp();
            }
        }
    }

    public abstract void navigateUp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view model is put in place before super.onCreate, so it is already set when restored
        // fragments start asking the host for it.
        viewModel = (PageViewModel) getLastCustomNonConfigurationInstance();
        if (viewModel == null) {
            viewModel = createViewModel();
        }

        super.onCreate(savedInstanceState);

        binding = PageConfigBinding.inflate(getLayoutInflater(), null);
        setContentView(binding.getRoot());

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        menuDrawable = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        getSupportActionBar().setHomeAsUpIndicator(menuDrawable);

        // Only a fresh start adds the settings fragment; after a restore the fragment manager
        // brings back whichever fragment was shown, and the icon is set to match it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, PageConfigFragment.newInstance(), PageConfigFragment.class.getName())
                    .commit();
            menuDrawable.setIconState(MaterialMenuDrawable.IconState.X);
        } else if (isPageTypeShown()) {
            menuDrawable.setIconState(MaterialMenuDrawable.IconState.ARROW);
        } else {
            menuDrawable.setIconState(MaterialMenuDrawable.IconState.X);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The home button is routed through onBackPressed, so the fragment switching there applies
        // to it as well.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            return true;
        }
    }

}
