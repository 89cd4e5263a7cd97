/*
 * Retained fragment that shows a ViewPager of page-type choices backed by a BackgroundPicker view
 * model. It talks to its host activity only through the PageConfigListener contract. The view
 * model is built once, seeded with the host's current type, and sends each choice back through
 * selectType. The pager is handed to the host between onStart and onStop, and it loses its adapter
 * when the view is destroyed.
 */
package com.aldabex.take.notes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.databinding.PagerBinding;

import com.aldabex.take.notes.binding.viewmodel.BackgroundPicker;
import com.aldabex.take.notes.ui.utils.PageConfig;

public class PageConfigFragment2 extends
        ContractFragment<PageConfigFragment2.PageConfigListener> {

    private BackgroundPicker viewModel;
    private ViewPager viewPager;

    public interface PageConfigListener {

        PageConfig.Type getPageType();

        String getPickerTitle();

        void selectType(PageConfig.Type type);

        void attachPager(ViewPager pager);

        void detachPager();
    }

    public static PageConfigFragment2 newInstance() {
        return new PageConfigFragment2();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Because the instance is retained, the view model is created only the first time.
        // Recreated views then bind to the same picker and keep its selection. getContract must
        // already be set here, which onAttach guarantees before onCreate.
        if (viewModel == null) {
            viewModel = new BackgroundPicker(
                    getContract().getPageType(), this::onTypeSelected);
        }
    }

    /**
     * This is the picker's callback, so choices always go to whichever host is currently attached.
     */
    private void onTypeSelected(PageConfig.Type type) {
        getContract().selectType(type);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        final LayoutInflater ctxInflater = LayoutInflater.from(requireContext());
        final PagerBinding binding = PagerBinding.inflate(ctxInflater, container, false);

        binding.setViewModel(viewModel);

        viewPager = binding.pager;
        viewPager.setAdapter(viewModel.getPagerAdapter());

        requireActivity().setTitle(getContract().getPickerTitle());

        return binding.getRoot();
    }

    @Override public void onDestroyView() {
        // This unhooks the pager from the view model's adapter before the view is torn down.
        viewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override public void onStart() {
        // viewPager was assigned in onCreateView, which runs before onStart, so the host always
        // receives the current pager. The host lets go of it again in onStop.
        getContract().attachPager(viewPager);
        super.onStart();
    }

    @Override public void onStop() {
        getContract().detachPager();
        super.onStop();
    }
}
