package com.aldabex.take.notes.binding.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;

/**
 * One page type in the background picker: its name, its thumbnail in the assets, and whether it is
 * a premium (Papyr) paper, whose lock shows while the user has no subscription.
 */
public class PageTypeItemViewModel extends BaseObservable {
    private final PageConfig.Type type;

    public final PurchaseViewModel secondaryViewModel = AbstractApp.getAppState().promoViewModel();

    public PageTypeItemViewModel(PageConfig.Type type) {
        this.type = type;
    }

    public PageConfig.Type getType() {
        return type;
    }

    @Bindable
    public String getTitle() {
        return PageConfigUtils.getTypeName(type);
    }

    @Bindable
    public String getImageUrl() {
        return "file:///android_asset/" + PageConfigUtils.getThumbnailPath(type);
    }

    @Bindable
    public boolean isLocked() {
        return PageConfigUtils.isPapyrType(type);
    }
}
