/*
 * Media route action provider whose button, while the selected route is the device's own
 * live-video route and nothing is shown on its display yet, swaps LIVE_VIDEO for a private
 * category served by a one-route provider, and on click calls a start listener instead of opening
 * the route dialog. The provider creates each button and passes it the listener. The button
 * re-evaluates the swap when attached, on each router onRouteChanged, on a
 * PresentationRefreshEvent from the bus, and whenever its selector changes.
 */
package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.Keep;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.event.EventBus;

/**
 * A media route action provider with an additional callback.
 */
@Keep
public class PresentationMediaRouteActionProvider extends MediaRouteActionProvider {
    /**
     * Kept so buttons created later in onCreateMediaRouteButton receive the same listener.
     */
    private StartPresentationListener mOnStartPresentationListener;

    public PresentationMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        PresentationRouteButton button = new PresentationRouteButton(getContext());
        button.setOnStartPresentationListener(mOnStartPresentationListener);
        return button;
    }

    public void setOnStartPresentationListener(StartPresentationListener l) {
        mOnStartPresentationListener = l;

        // Set the listener on the media button if available (might have not been created yet)
        MediaRouteButton button = getMediaRouteButton();
        if (button != null && button instanceof PresentationRouteButton) {
            ((PresentationRouteButton) button).setOnStartPresentationListener(l);
        }
    }

    public interface StartPresentationListener {
        void onStartPresentation();
    }

    /**
     * A button that, when the current route is the device's own live-video route and nothing is
     * shown on that route's display, restores its selector and notifies the listener instead of
     * calling super.showDialog().
     */
    public static class PresentationRouteButton extends MediaRouteButton {
        /**
         * The selector set by callers; super may hold a swapped copy, but this field keeps the
         * original so applyRouteSelector can restore it and the swap test can match against it.
         */
        private MediaRouteSelector routeSelector = MediaRouteSelector.EMPTY;
        private RouterCallback callback;
        private StartPresentationListener startPresentationListener;
        /**
         * Created on the first swap and reused afterwards; added to the router on each swap and
         * removed on restore or detach.
         */
        private GlobalRouteHackProvider globalRouteHackProvider;
        private MediaRouter router;
        /**
         * Lets setRouteSelector move the router callback only while the button is attached and the
         * callback is registered.
         */
        private boolean attachedToWindow = false;
        public PresentationRouteButton(Context context) {
            super(context);
            initRouter();
        }
        private void initRouter() {
            router = MediaRouter.getInstance(getContext());
            callback = new RouterCallback();
        }
        /**
         * Undoes the swap: removes the extra provider, if one was created, and hands super the
         * original selector.
         */
        private void applyRouteSelector() {
            if (globalRouteHackProvider != null)
                router.removeProvider(globalRouteHackProvider);
            super.setRouteSelector(routeSelector);
        }
        @Override
        public boolean showDialog() {
            MediaRouter.RouteInfo route = MediaRouter.getInstance(getContext()).getSelectedRoute();
            // This is the same condition as in refreshRouteSelector. When it holds, false is
            // returned and super.showDialog() is never reached.
            boolean useGlobalHack = route.matchesSelector(routeSelector) && PresentationService.isPresentationRoute(route) && !PresentationService.isPresentingOnDisplay(route);
            // The original selector is restored before the listener runs; returning false tells
            // the caller that no dialog was shown.
            if (useGlobalHack) {
                applyRouteSelector();
                if (startPresentationListener != null)
                    startPresentationListener.onStartPresentation();
                return false;
            } else {
                return super.showDialog();
            }
        }
        void refreshRouteSelector() {
            MediaRouter.RouteInfo route = MediaRouter.getInstance(getContext()).getSelectedRoute();
            // The swap applies only when the selected route matches the original selector, is the
            // local live-video route per isPresentationRoute, and has no presentation on its
            // display yet.
            boolean useGlobalHack = route.matchesSelector(routeSelector) && PresentationService.isPresentationRoute(route) && !PresentationService.isPresentingOnDisplay(route);

            if (useGlobalHack) {
                // Example: an original selector with categories [LIVE_VIDEO, X] becomes [X,
                // CATEGORY_GLOBAL_ROUTE_HACK], a category carried by the single route that
                // GlobalRouteHackProvider publishes.
                List<String> categories = new ArrayList<>(routeSelector.getControlCategories());
                categories.remove("android.media.intent.category.LIVE_VIDEO");
                categories.add("com.zennerix.mediarouter.provider.CATEGORY_GLOBAL_ROUTE_HACK");
                if (globalRouteHackProvider == null)
                    globalRouteHackProvider = new GlobalRouteHackProvider(getContext());
                router.addProvider(globalRouteHackProvider);
                super.setRouteSelector(new MediaRouteSelector.Builder().addControlCategories(categories).build());
            } else {
                applyRouteSelector();
            }
        }
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            attachedToWindow = true;
            // No addCallback call is made for an empty selector. The same check guards every
            // addCallback and removeCallback call, so they stay paired.
            if (!routeSelector.isEmpty()) {
                router.addCallback(routeSelector, callback);
            }
            // Registration lets PresentationRefreshEvent, which PresentationService posts in
            // onDestroy once it has cleared its display, trigger a re-check; refreshRouteSelector
            // then sets the starting selector state.
            EventBus.getDefault().register(this);
            refreshRouteSelector();
        }
        @Override
        public void onDetachedFromWindow() {
            attachedToWindow = false;
            if (!routeSelector.isEmpty()) {
                router.removeCallback(callback);
            }
            EventBus.getDefault().unregister(this);
            // Drops the extra provider so its route is registered only while a button is attached;
            // reattaching runs refreshRouteSelector again and re-adds it if the swap still
            // applies.
            if (globalRouteHackProvider != null)
                router.removeProvider(globalRouteHackProvider);
            super.onDetachedFromWindow();
        }
        @SuppressWarnings("unused")
        public void onEventMainThread(PresentationRefreshEvent event) {
            refreshRouteSelector();
        }
        public void setOnStartPresentationListener(StartPresentationListener l) {
            startPresentationListener = l;
        }
        /**
         * A null selector is rejected and an equal one is ignored. While attached, the callback is
         * moved from the old selector to the new one before the field changes, so each
         * removeCallback matches its earlier addCallback.
         */
        @Override
        public void setRouteSelector(MediaRouteSelector selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            } else if (!routeSelector.equals(selector)) {
                if (attachedToWindow) {
                    if (!routeSelector.isEmpty()) {
                        router.removeCallback(callback);
                    }
                    if (!selector.isEmpty()) {
                        router.addCallback(selector, callback);
                    }
                }
                // The field changes before refreshRouteSelector runs, so both the swap test and
                // applyRouteSelector use the new selector.
                routeSelector = selector;
                refreshRouteSelector();
            }
        }
        private class RouterCallback extends MediaRouter.Callback {
            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                // Each onRouteChanged callback re-checks whether the category swap applies.
                refreshRouteSelector();
            }
        }
    }

    /**
     * Provider publishing one route, with id global_route_hack and name Ignore, whose only control
     * filter carries CATEGORY_GLOBAL_ROUTE_HACK, giving the swapped selector a route to match.
     */
    private static class GlobalRouteHackProvider extends MediaRouteProvider {

        GlobalRouteHackProvider(Context context) {
            super(context);

            IntentFilter filter = new IntentFilter();
            filter.addCategory("com.zennerix.mediarouter.provider.CATEGORY_GLOBAL_ROUTE_HACK");

            MediaRouteDescriptor routeDescriptor = new MediaRouteDescriptor.Builder("global_route_hack", "Ignore")
                    .addControlFilter(filter)
                    .build();
            MediaRouteProviderDescriptor descriptor = new MediaRouteProviderDescriptor.Builder()
                    .addRoute(routeDescriptor)
                    .build();

            // setDescriptor publishes that route to any MediaRouter the provider is added to.
            setDescriptor(descriptor);
        }
    }
}
