/*
 * Holds the paging state of the subscription info screen: the current index into SubscriptionPage
 * values, plus next and previous flags that data binding can observe and that are derived from
 * that index.
 */
package com.aldabex.take.notes.ui;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

public final class SquidPremiumInfoViewModel extends ViewModel {
    private final SubscriptionPage[] pages = SubscriptionPage.values();
    private final ObservableInt pageIndex = new ObservableInt();
    private final ObservableBoolean nextEnabled;
    private final ObservableBoolean previousEnabled;

    /**
     * A plain boolean, not an observable, so setReady sends no change notification to bindings.
     */
    private boolean ready;

    public SquidPremiumInfoViewModel() {
        // Passing pageIndex as a dependency makes these flags notify whenever pageIndex changes,
        // and get recomputes them each time. With five pages, index 0 gives previous false and
        // next true, and index 4 gives next false.
        previousEnabled = new ObservableBoolean(pageIndex) {
            @Override
            public boolean get() {
                return getPageIndex().get() > 0;
            }
        };
        nextEnabled = new ObservableBoolean(pageIndex) {
            @Override
            public boolean get() {
                return getPageIndex().get() < (getPages().length - 1);
            }
        };
    }

    public final ObservableInt getPageIndex() {
        return pageIndex;
    }

    public final ObservableBoolean getNextEnabled() {
        return nextEnabled;
    }

    public final ObservableBoolean getPreviousEnabled() {
        return previousEnabled;
    }

    public final boolean isReady() {
        return ready;
    }

    public final SubscriptionPage[] getPages() {
        return pages;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }
}
