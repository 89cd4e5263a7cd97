/*
 * Abstract data-binding base for the action bar content layout: it keeps the spacer view and the
 * content frame as public fields. Its static inflate methods build the concrete binding through
 * the data binding runtime. The three-argument overload supplies DataBindingUtil's default
 * component and delegates to the four-argument one, which inflates
 * R.layout.fragment_action_bar_content.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class AbstractActionBarContentBinding extends ViewDataBinding {

    // views
    public final FrameLayout contentFrame;
    public final View spacer;

    protected AbstractActionBarContentBinding(Object bindingComponent, View root, int localFieldCount
            , View spacer
            , FrameLayout contentFrame
    ) {
        super(bindingComponent, root, localFieldCount);
        this.spacer = spacer;
        this.contentFrame = contentFrame;
    }

    public static AbstractActionBarContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AbstractActionBarContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast only holds when the binding registered for this layout is this type or a
        // subclass of it.
        return (AbstractActionBarContentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_action_bar_content, root, attachToRoot, bindingComponent);
    }
}
