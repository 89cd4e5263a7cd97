package compat;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import e.f_2;

/**
 * A {@link PreferenceActivity} which implements and proxies the necessary calls to be used
 * with the support action bar.
 */
public abstract class DelegatingPreferenceActivity
        extends PreferenceActivity {

    private f_2 delegate;

    /**
     * Created on first use and cached, so every proxied call, including those made during
     * onCreate, reaches the same delegate instance.
     */
    private f_2 getDelegate() {
        if (delegate == null) {
            delegate = f_2.g(this, null);
        }
        return delegate;
    }

    /**
     * Content calls go only to the delegate and never to the PreferenceActivity implementation,
     * since none of these overrides calls super.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().d(view, params);
    }

    public e.a_2 getSupportActionBar() {
        return getDelegate().n();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().E(toolbar);
    }

    @SuppressWarnings("deprecation")
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().m();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().p();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().q(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate calls come before super.onCreate, while every other lifecycle override here
        // calls super first; keep this order when editing.
        getDelegate().o();
        getDelegate().r(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().s();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().t(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().u();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().x();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().G(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().B(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().C(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().D(view, params);
    }
}
