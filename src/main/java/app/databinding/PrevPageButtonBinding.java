package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;

/**
 * Binding for the previous-page action button layout, driven by a PageViewModel2.
 */
public abstract class PrevPageButtonBinding extends ViewDataBinding {

    protected PageViewModel2 mPageViewModel;

    protected PrevPageButtonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public static PrevPageButtonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives {@link LayoutInflater} that may have Factory and Factory2 to help inflate
     * Views. If a precise LayoutInflater is not required, consider using method {@link inflate(LayoutInflater)}.
     */
    @Deprecated
    public static PrevPageButtonBinding inflate(LayoutInflater inflater,
        Object bindingComponent) {
        // Inflated with no parent and not attached, so the caller places the button.
        return (PrevPageButtonBinding) ViewDataBinding.inflateInternal(inflater, R.layout.action_btn_prev_page, null, false, bindingComponent);
    }

    public abstract void setPageViewModel(PageViewModel2 pageViewModel2);

}
