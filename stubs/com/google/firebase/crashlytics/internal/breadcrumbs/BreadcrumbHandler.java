// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: what
// receives each breadcrumb.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
