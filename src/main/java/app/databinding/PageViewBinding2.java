/*
 * Abstract data binding for the page_view layout, whose root is a PageView exposed as pageView;
 * the inflate methods create that layout and return its binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.ui.widget.PageView;

public abstract class PageViewBinding2 extends ViewDataBinding {

    @NonNull
    public final PageView pageView;

    protected PageViewBinding2(Object bindingComponent, View root, int localFieldCount
            , PageView pageView) {
        super(bindingComponent, root, localFieldCount);
        this.pageView = pageView;
    }

    @Nullable
    public static PageViewBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static PageViewBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PageViewBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.page_view, root, attachToRoot, component);
    }
}
