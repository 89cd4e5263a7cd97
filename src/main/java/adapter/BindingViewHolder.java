/*
 * A RecyclerView holder whose item view is the binding's root; it keeps the binding so bind code
 * can set the row's variables and rebind it.
 */
package adapter;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** A list row that keeps the binding of its layout. */
public class BindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {

    public final T mBinding;

    public BindingViewHolder(T binding) {
        super(binding.getRoot());
        this.mBinding = binding;
    }
}
