/*
 * Shows the page settings: a header with the current page type, a color button and two spinners
 * for orientation and size, plus a content area whose click opens an explanatory dialog.
 * Everything is read and written through the PageViewModel obtained from the host contract, and
 * the host is also asked to open the type list, apply changes and supply the title texts. A change
 * on either spinner writes size and direction together, taking the other value from the other
 * spinner's current position. The color picker popup is created lazily and kept, so that a back
 * press can close it before the host navigates away.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.databinding.AbstractSpinnerBinding;
import app.databinding.PageConfigContentBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ColorPickerViewModel;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.widget.AbsolutePopupView;
import com.aldabex.take.notes.ui.widget.ColorPickerPopupView;

public class PageConfigFragment extends ContractFragment<PageConfigFragment.PageConfigHost> {

    /**
     * Created on the first color-button click and reused afterwards; null until then, which
     * handleBackPress checks.
     */
    private ColorPickerPopupView colorPickerPopup;

    private final ColorPickerPopupView.OnColorChangeListener backgroundColorListener = this::onBackgroundColorPicked;

    private void onBackgroundColorPicked(int color, boolean done, boolean changed) {
        // Only the final pick is written, and intermediate changes with done false are ignored.
        // The color goes to setRotation, the same property onColorButtonClicked reads back for the
        // preview.
        if (done) {
            getContract().getViewModel().setRotation(color);
        }
    }

    private void onPageTypeClicked(View v) {
        getContract().openPageTypes();
    }

    private static void onFirstSpinnerClicked(Spinner spinner, View v) {
        // Clicking the surrounding layout opens the spinner's dropdown as if the spinner itself
        // had been tapped.
        spinner.performClick();
    }

    private static void onSecondSpinnerClicked(Spinner spinner, View v) {
        spinner.performClick();
    }

    private void onColorButtonClicked(View v) {
        if (colorPickerPopup == null) {
            colorPickerPopup = new ColorPickerPopupView(requireActivity(), ColorPickerViewModel.ColorPickerMode.BACKGROUND);
            colorPickerPopup.setColorChangeListener(backgroundColorListener);
        }

        // Each time it opens, the popup previews the value currently stored in the view model.
        colorPickerPopup.previewColor(getContract().getViewModel().getRotation());

        final View decorView = requireActivity().findViewById(android.R.id.content);
        // The popup is centred using half the content view's width and height; a 1080 by 1920
        // view, for example, places it at 540, 960.
        colorPickerPopup.showAtLocation(
                decorView,
                AbsolutePopupView.PopupDirection.CENTER,
                decorView.getWidth() / 2,
                decorView.getHeight() / 2,
                false
        );
    }

    private void onInfoClicked(View v) {
        ContentOutsidePageDialogFragment.newInstance().show(getParentFragmentManager(), ContentOutsidePageDialogFragment.class.getName());
    }

    public static PageConfigFragment newInstance() {
        return new PageConfigFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that this fragment inflates the apply menu item and sets its title.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.page_config, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PageViewModel viewModel = getContract().getViewModel();

        final PageConfigContentBinding binding = PageConfigContentBinding.inflate(
                LayoutInflater.from(requireContext()),
                container,
                false
        );
        // executePendingBindings applies the view model values to the views immediately rather
        // than on the next frame.
        binding.setViewModel(getContract().getViewModel());
        binding.executePendingBindings();

        final AbstractSpinnerBinding headerBinding = binding.headerLayout;
        final Spinner firstSpinner = headerBinding.firstSpinner;
        final Spinner secondSpinner = headerBinding.secondSpinner;

        headerBinding.includedBinding.getRoot()
                .setOnClickListener(this::onPageTypeClicked);
        headerBinding.firstLayout
                .setOnClickListener(this::onColorButtonClicked);
        headerBinding.secondLayout
                .setOnClickListener((view) -> onFirstSpinnerClicked(firstSpinner, view));
        headerBinding.thirdLayout
                .setOnClickListener((view) -> onSecondSpinnerClicked(secondSpinner, view));

        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View spinner, int position, long id) {
                // The orientation spinner's position gives the direction and the size spinner's
                // current position gives the size, so both values are written in one call.
                getContract().getViewModel().setSizeWithDirection(
                        PageConfigUtils.sizeFromIndex(secondSpinner.getSelectedItemPosition()),
                        PageConfigUtils.directionFromIndex(position)
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View spinner, int position, long id) {
                // Mirror of the listener above: this position gives the size and the orientation
                // spinner supplies the direction.
                getContract().getViewModel().setSizeWithDirection(
                        PageConfigUtils.sizeFromIndex(position),
                        PageConfigUtils.directionFromIndex(firstSpinner.getSelectedItemPosition())
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        binding.contentLayout.container.getRoot().setOnClickListener(this::onInfoClicked);

        // Initial selections come from the stored page options only on first creation; after a
        // restore the spinners keep their restored positions.
        if (savedInstanceState == null) {
            final PageConfig config = viewModel.getPageConfig();
            secondSpinner.setSelection(PageConfigUtils.sizeIndexOf(config.getOptions()));
            firstSpinner.setSelection(PageConfigUtils.orientationIndexOf(config.getOptions()));
        }

        // The activity title is taken from the host each time the view is created.
        requireActivity().setTitle(getContract().getDialogTitle());

        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id != R.id.menu_item_apply) {
            return super.onOptionsItemSelected(item);
        } else {
            getContract().applyChanges();
            return true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The apply item's title is supplied by the host, so the same menu can serve different
        // hosts.
        menu.findItem(R.id.menu_item_apply).setTitle(getContract().getApplyTitle());
    }

    /**
     * Returns true when an open color picker was closed, which tells the activity not to navigate
     * up; otherwise returns false.
     */
    public boolean handleBackPress() {
        if (colorPickerPopup != null && colorPickerPopup.isShowing()) {
            colorPickerPopup.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Contract the hosting activity must fulfil; getContract returns it, and every view model
     * access in this fragment goes through it.
     */
    public interface PageConfigHost {

        PageViewModel getViewModel();

        void applyChanges();

        void openPageTypes();

        String getApplyTitle();

        String getDialogTitle();
    }

    /**
     * Informational dialog showing the explanation text with an OK button; it holds no state.
     */
    public static class ContentOutsidePageDialogFragment extends BaseDialogFragment {

        public static ContentOutsidePageDialogFragment newInstance() {
            ContentOutsidePageDialogFragment fragment = new ContentOutsidePageDialogFragment();

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new MaterialDialog.Builder(requireContext())
                    .content(R.string.content_outside_page_dialog_text)
                    .positiveText(R.string.ok)
                    .build();
        }

    }

}
