/*
 * Abstract binding for the action_btn_page_num layout that carries a PageViewModel2 reference and
 * leaves setViewModel to a concrete subclass. inflate supplies the default binding component to
 * inflateWithBindingComponent, which inflates the layout with no parent and casts the library's
 * result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;

public abstract class ActionBtnPageNumBinding extends ViewDataBinding {
    protected PageViewModel2 mViewModel;

    protected ActionBtnPageNumBinding(Object _bindingComponent, View _root,
        int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setViewModel(@Nullable PageViewModel2 viewModel);

    @NonNull
    public static ActionBtnPageNumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithBindingComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActionBtnPageNumBinding inflateWithBindingComponent(@NonNull LayoutInflater inflater,
         Object component) {
        // With a null parent and attachToRoot false, the caller must add the returned root to a
        // container itself.
        return (ActionBtnPageNumBinding) ViewDataBinding.inflateInternal(inflater, R.layout.action_btn_page_num, null, false, component);
    }
}
