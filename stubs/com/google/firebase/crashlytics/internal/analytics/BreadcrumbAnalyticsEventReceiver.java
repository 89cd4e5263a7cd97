// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: turns
// each analytics event into a breadcrumb ("$A$:" and the event as JSON) for the registered handler.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {

    private static final String BREADCRUMB_PREFIX = "$A$:";

    private BreadcrumbHandler breadcrumbHandler;

    @Override
    public void onEvent(String name, Bundle params) {
        BreadcrumbHandler handler = breadcrumbHandler;
        if (handler == null) {
            return;
        }
        try {
            handler.handleBreadcrumb(BREADCRUMB_PREFIX + serializeEvent(name, params));
        } catch (JSONException e) {
            Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
        }
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
        Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    private static String serializeEvent(String name, Bundle params) throws JSONException {
        JSONObject parameters = new JSONObject();
        for (String key : params.keySet()) {
            parameters.put(key, params.get(key));
        }
        return new JSONObject().put("name", name).put("parameters", parameters).toString();
    }
}
