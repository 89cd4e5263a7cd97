/*
 * Abstract binding for a page grid item: it exposes the page image view and keeps a grid item
 * model and a page model in protected fields that the subclass setters fill. inflate goes through
 * inflateInternal with R.layout.page_grid_item, and the three-argument form supplies the default
 * binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.ItemViewModel;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;

public abstract class PageGridItemBinding extends ViewDataBinding {

    public final ImageView pageImage;
    protected ItemViewModel mGridItemViewModel;

    protected PageViewModel2 mPageViewModel;

    /**
     * pageImage comes from slot 1 of the subclass's mapped array; the other bound views stay
     * private to the subclass.
     */
    protected PageGridItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView pageImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pageImage = pageImage;
    }
    public static PageGridItemBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives {@link LayoutInflater} that may have Factory and Factory2 to help inflate
     * Views. If a precise LayoutInflater is not required, consider using method {@link inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @Deprecated
    public static PageGridItemBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (PageGridItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.page_grid_item, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations also register the model for change notifications, so later property changes
     * trigger a rebind.
     */
    public abstract void setPageViewModel(PageViewModel2 pageViewModel2);

    public abstract void setGridItemViewModel(ItemViewModel ItemViewModel);

    public ItemViewModel getGridItemViewModel() {
        return mGridItemViewModel;
    }
}
