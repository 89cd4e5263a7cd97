// Stand-in for com.google.firebase:firebase-crashlytics, which no Maven registry serves: a
// source of breadcrumbs that hands each one to the handler registered with it.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler);
}
