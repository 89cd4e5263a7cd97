/*
 * A TabHost that fades the newly selected tab's content in from fully transparent on each tab
 * change, unless the animation has been turned off through setTabChangeAnimationEnabled.
 */
package com.aldabex.take.notes.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

public class AnimatedTabHost extends TabHost
{
    private boolean animateTabChange = true;

    public AnimatedTabHost(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index)
    {
        // Selecting the current tab again returns early, so no fade plays and the superclass is
        // not called.
        if (index == getCurrentTab()) return;

        super.setCurrentTab(index);

        if (animateTabChange)
        {
            View view = getCurrentView();
            if (view != null)
            {
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).start();
            }
        }
    }

    public void setTabChangeAnimationEnabled(boolean enabled)
    {
        animateTabChange = enabled;
    }
}
