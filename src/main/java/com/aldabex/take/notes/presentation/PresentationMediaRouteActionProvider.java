package com.aldabex.take.notes.presentation;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.Keep;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.event.EventBus;

/**
 * A media route action provider with an additional callback.
 */
@Keep
public class PresentationMediaRouteActionProvider extends MediaRouteActionProvider {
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

    /**
     * The listener is stored first so that a button built later by onCreateMediaRouteButton gets
     * it too.
     */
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
     * calling super.d().
     */
    public static class PresentationRouteButton extends MediaRouteButton {
        /**
         * This is the selector callers ask for. The selector passed to super can differ from it;
         * see refreshRouteSelector.
         */
        private c1.u_2 routeSelector = c1.u_2.c;
        private RouterCallback callback;
        private StartPresentationListener startPresentationListener;
        private GlobalRouteHackProvider globalRouteHackProvider;
        private c1.v_2 router;
        /**
         * While detached, setRouteSelector only stores the new selector, and onAttachedToWindow
         * registers it later.
         */
        private boolean attachedToWindow = false;
        public PresentationRouteButton(Context context) {
            super(context);
            initRouter();
        }
        private void initRouter() {
            router = c1.v_2.i(getContext());
            callback = new RouterCallback();
        }
        private void applyRouteSelector() {
            if (globalRouteHackProvider != null)
                router.s(globalRouteHackProvider);
            super.setRouteSelector(routeSelector);
        }
        @Override
        public boolean d() {
            c1.v_2.i_2 route = c1.v_2.i(getContext()).m();
            // This is the same condition as in refreshRouteSelector. When it holds, false is
            // returned and super.d() is never reached.
            boolean useGlobalHack = route.F(routeSelector) && PresentationService.isLocalLiveVideoRoute(route) && !PresentationService.isPresentingOnDisplay(route);
            if (useGlobalHack) {
                applyRouteSelector();
                if (startPresentationListener != null)
                    startPresentationListener.onStartPresentation();
                return false;
            } else {
                return super.d();
            }
        }
        /**
         * While the condition holds, super receives the requested categories with LIVE_VIDEO
         * swapped for the hack category. Otherwise applyRouteSelector restores the requested
         * selector. The provider is created once and reused on later calls.
         */
        void refreshRouteSelector() {
            c1.v_2.i_2 route = c1.v_2.i(getContext()).m();
            boolean useGlobalHack = route.F(routeSelector) && PresentationService.isLocalLiveVideoRoute(route) && !PresentationService.isPresentingOnDisplay(route);

            if (useGlobalHack) {
                // The categories are copied so that the requested routeSelector stays unchanged.
                List<String> categories = new ArrayList<>(routeSelector.e());
                categories.remove("android.media.intent.category.LIVE_VIDEO");
                categories.add("com.zennerix.mediarouter.provider.CATEGORY_GLOBAL_ROUTE_HACK");
                if (globalRouteHackProvider == null)
                    globalRouteHackProvider = new GlobalRouteHackProvider(getContext());
                router.d(globalRouteHackProvider);
                super.setRouteSelector(new c1.u_2.a_2().a(categories).d());
            } else {
                applyRouteSelector();
            }
        }
        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            attachedToWindow = true;
            // No router.a call is made when f() is true. The same check guards every a and q call,
            // so they stay paired.
            if (!routeSelector.f()) {
                router.a(routeSelector, callback);
            }
            EventBus.getDefault().register(this);
            // This runs once attached, so the selector matches the route at the time the button
            // appears.
            refreshRouteSelector();
        }
        @Override
        public void onDetachedFromWindow() {
            attachedToWindow = false;
            if (!routeSelector.f()) {
                router.q(callback);
            }
            EventBus.getDefault().unregister(this);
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
         * moved from the old selector to the new one before the field changes, so each q matches
         * its earlier a.
         */
        @Override
        public void setRouteSelector(c1.u_2 selector) {
            if (selector == null) {
                throw new IllegalArgumentException("selector must not be null");
            } else if (!routeSelector.equals(selector)) {
                if (attachedToWindow) {
                    if (!routeSelector.f()) {
                        router.q(callback);
                    }
                    if (!selector.f()) {
                        router.a(selector, callback);
                    }
                }
                routeSelector = selector;
                refreshRouteSelector();
            }
        }
        private class RouterCallback extends c1.v_2.b_2 {
            @Override
            public void h(c1.v_2 router, c1.v_2.i_2 info) {
                // Each h callback re-checks whether the category swap applies.
                refreshRouteSelector();
            }
        }
    }

    /**
     * Publishes a single route, "global_route_hack" labelled "Ignore", whose filter carries only
     * the category that refreshRouteSelector swaps in.
     */
    private static class GlobalRouteHackProvider extends c1.o_2 {

        GlobalRouteHackProvider(Context context) {
            super(context);

            IntentFilter filter = new IntentFilter();
            filter.addCategory("com.zennerix.mediarouter.provider.CATEGORY_GLOBAL_ROUTE_HACK");

            c1.m_2 routeDescriptor = new c1.m_2.a_2("global_route_hack", "Ignore")
                    .a(filter)
                    .e();
            c1.p_2 descriptor = new c1.p_2.a_2()
                    .a(routeDescriptor)
                    .c();

            x(descriptor);
        }
    }
}
