package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.aldabex.take.notes.R;
import com.aldabex.takenotes.data.Page2;

/**
 * A page view container for previews that sets a page's metadata scale by its background type
 * before showing the page. It can also overlay a premium banner on the page view.
 */
public class PagePreviewContainer extends PageViewContainer {
    public PagePreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPage(Page2 page) {
        if(page != null) {
            // Pages with a document or image background get a scale of 0.001; all other pages get
            // 1.0. The passed page object itself is changed, and null is passed on unchanged.
            if (page.getBackground().isDocumentBackground() || page.getBackground().isImageBackground()) {
                page.getMetadata().setScale(0.001f);
            }
            else {
                page.getMetadata().setScale(1.0f);
            }
        }

        super.setPage(page);
    }

    public void setShowPremium(boolean premium) {
        // The banner is set as the page view's foreground, and null removes it.
        if(premium) {
            // Display as banner
            pageView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.premium_banner));
        }
        else {
            // Remove banner
            pageView.setForeground(null);
        }
    }
}
