package com.aldabex.take.notes.binding.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * Whether the user has premium (a subscription or the purchase), as the screens show it. Starts
 * unpaid; billing sets it from what the store reports.
 */
public class PurchaseViewModel extends BaseObservable {
    private boolean purchased;

    @Bindable
    public boolean hasSubscription() {
        return purchased;
    }

    @Bindable
    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        if (this.purchased != purchased) {
            this.purchased = purchased;
            notifyPropertyChanged(34);
        }
    }
}
