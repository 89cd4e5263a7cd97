/*
 * Hosts the page view and ties it to an InputController that receives input and zoom requests. The
 * host must call setup once the view exists. setup builds the controller, hands it to the page
 * container and binds the view model. Activation follows the fragment's started state: onStart and
 * onStop activate and deactivate the controller, and setup activates it at once if the fragment is
 * already started. Zoom events from the event bus are forwarded to the controller's page
 * controller.
 */
package com.aldabex.take.notes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.PageViewBinding;

import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.controller.InputController;
import com.aldabex.take.notes.controller.ToolController;
import com.aldabex.take.notes.ui.widget.PageView;
import com.aldabex.take.notes.ui.widget.PageViewContainer;

import events.PageResizeEvent;
import events.PageScrollEvent;
import events.ZoomChangedEvent;

import de.greenrobot.event.EventBus;

public class PageViewFragment extends BaseFragment {
    /**
     * Null until setup runs. onStart and onStop skip it while it is null.
     */
    private InputController inputController;
    private PageView pageView;
    private PageViewContainer pageViewContainer;
    /**
     * Set in onCreateView. setup and getViewModel both read it, so they require the view to exist.
     */
    private PageViewBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PageViewBinding.inflate(inflater, container, false);
        pageViewContainer = binding.pageView;
        pageView = pageViewContainer.getPageView();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister(this) call in onStop. If setup has not run yet, inputController is null,
        // and setup activates it later.
        EventBus.getDefault().register(this);
        if (inputController != null) {
            inputController.activate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (inputController != null) {
            inputController.deactivate();
        }
    }

    public InputController getInputController() {
        return inputController;
    }

    public PageViewModel2 getViewModel() {
        return binding.getViewModel();
    }

    public View getPageViewContainer() {
        return pageViewContainer;
    }

    public void setup(ToolController toolController, UiModeInterface uiModeController,
                      View.OnDragListener dragListener, PageViewModel2 viewModel) {
        inputController = new InputController(this, pageViewContainer, toolController, uiModeController);
        // If onStart already ran, it skipped activation because the controller was still null, so
        // activation happens here.
        if (isStarted()) {
            inputController.activate();
        }
        pageViewContainer.setInputController(inputController);
        pageView.setOnDragListener(dragListener);
        binding.setViewModel(viewModel);
    }

    /**
     * Receives events only between onStart and onStop. It requires setup to have run, since it
     * calls through inputController.
     */
    public void onEventMainThread(ZoomChangedEvent event) {
        switch (event.mode) {
            case WIDTH:
                inputController.getPageController().zoomToWidth();
                break;
            case HEIGHT:
                inputController.getPageController().zoomToHeight();
                break;
            case SCREEN:
                inputController.getPageController().zoomToScreen();
                break;
            // Any other mode treats value as a percentage; for example, 150 gives a zoom of 1.5.
            default:
                // Percentage
                final float zoom = event.value / 100.0F;
                inputController.getPageController().setZoom(zoom);
                break;
        }
    }

    // Posts a scroll event for the page view.
    public void postScrollEvent(int deltaX, int deltaY) {
        EventBus.getDefault().post(new PageScrollEvent(pageView, deltaX, deltaY));
    }

    // Posts a resize event for the page view.
    public void postResizeEvent(int deltaWidth, int deltaHeight) {
        EventBus.getDefault().post(new PageResizeEvent(pageView, deltaWidth, deltaHeight));
    }
}
