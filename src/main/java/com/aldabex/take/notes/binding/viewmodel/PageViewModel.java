package com.aldabex.take.notes.binding.viewmodel;

import android.graphics.Color;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import annotation.PaperSource;
import annotation.ReadOnlyBackground;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.database.DocumentManager;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PapyrBackground;

/**
 * The page configuration being edited on the page settings screens: the page type, its size and
 * direction (a 0 x 0 size is the infinite, scrolling page) and its paper color. The minimum size
 * is the extent of what is already drawn on the page (0 for a new page).
 */
public class PageViewModel extends BaseObservable {
    private PageConfig pageConfig;
    private final float minWidth;
    private final float minHeight;
    public final PurchaseViewModel purchaseViewModel = AbstractApp.getAppState().promoViewModel();

    public PageViewModel(PageConfig pageConfig, float minWidth, float minHeight) {
        this.pageConfig = pageConfig;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public PageConfig getPageConfig() {
        return pageConfig;
    }

    public void setPageType(PageConfig.Type type) {
        setPageConfig(new PageConfig(type, pageConfig.getOptions()));
    }

    public void setSizeWithDirection(PageConfigUtils.Size size, PageConfigUtils.Direction direction) {
        final boolean landscape = direction == PageConfigUtils.Direction.LANDSCAPE;
        final float width = landscape ? size.longSide : size.shortSide;
        final float height = landscape ? size.shortSide : size.longSide;
        final Background.Options options = pageConfig.getOptions();
        if (options.width != width || options.height != height)
            setPageConfig(new PageConfig(pageConfig.getType(), new Background.Options(width, height, options.color)));
    }

    /** The paper color. */
    public int getRotation() {
        return getPaperColor();
    }

    public void setRotation(int color) {
        final Background.Options options = pageConfig.getOptions();
        setPageConfig(new PageConfig(pageConfig.getType(), new Background.Options(options.width, options.height, color)));
    }

    private void setPageConfig(PageConfig config) {
        pageConfig = config;
        notifyChange();
    }

    /** A fixed paper size rather than the infinite page. */
    @Bindable
    public boolean isStandardSize() {
        return isFixedSize();
    }

    @Bindable
    public boolean isFixedSize() {
        return pageConfig.getOptions().width > 0 && pageConfig.getOptions().height > 0;
    }

    /**
     * The size can be chosen (the size spinner shows); a paper template brings its own size, which
     * is then only named.
     */
    @Bindable
    public boolean isScrollModeSelected() {
        return !PageConfigUtils.isPapyrType(pageConfig.getType());
    }

    /** The size's name. */
    @Bindable
    public String getFirstTitle() {
        return PageConfigUtils.getSizeNameOf(pageConfig.getOptions());
    }

    /** The page type's name. */
    @Bindable
    public String getSecondTitle() {
        return PageConfigUtils.getTypeName(pageConfig.getType());
    }

    /** Only the app's own paper types take a paper color. */
    @Bindable
    public boolean getShowSecondSpinner() {
        return !PageConfigUtils.isPapyrType(pageConfig.getType());
    }

    /** The direction matters only for a fixed size. */
    @Bindable
    public boolean getShowThirdSpinner() {
        return isFixedSize();
    }

    @Bindable
    public int getPaperColor() {
        final Integer color = pageConfig.getOptions().color;
        return color != null ? color : Color.WHITE;
    }

    /** The fixed size is smaller than what is drawn on the page. */
    @Bindable
    public boolean isBelowMinimum() {
        return isFixedSize() && (pageConfig.getOptions().width < minWidth || pageConfig.getOptions().height < minHeight);
    }

    /** A page with this configuration's background, for the preview. */
    @Bindable
    public Page2 getBackgroundRef() {
        final PageConfig.Type type = pageConfig.getType();
        Background background;
        if (type instanceof PageConfig.NativeType) {
            background = PageConfigUtils.createBackground((PageConfig.NativeType) type, pageConfig.getOptions());
        } else {
            try {
                background = new PapyrBackground((PaperSource) DocumentManager.openDoc(DocumentManager.loadPapyr(type.getId())),
                        pageConfig.getOptions());
            } catch (Exception e) {
                return null;
            }
        }
        return new ReadOnlyBackground(background);
    }
}
