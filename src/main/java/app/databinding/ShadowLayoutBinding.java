/*
 * Abstract binding for a layout rooted at a ShadowLayout; it holds one PageTypeItemViewModel in a
 * protected field and leaves its setter to subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.binding.viewmodel.PageTypeItemViewModel;
import com.zennerix.android.common.view.ShadowLayout;

public abstract class ShadowLayoutBinding extends ViewDataBinding {

    protected PageTypeItemViewModel mViewModel;

    protected ShadowLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, ShadowLayout root) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(PageTypeItemViewModel viewModel);

}
