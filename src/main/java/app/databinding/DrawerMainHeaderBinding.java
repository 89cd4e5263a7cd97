package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

/**
 * An inflated binding class with fast access to inflated Views and values with the appropriate
 * type.
 * <p>
 * It contains a {@link #getRoot()} method to get the root View of an inflated Layout.
 * <p>
 * It contains a {@code inflate()} method that inflates an instance of this type.
 */
public abstract class DrawerMainHeaderBinding extends ViewDataBinding {
    /**
     * The root FrameLayout is passed separately from _root and kept under its own field.
     */
    @NonNull
    public final FrameLayout root;

    protected DrawerMainHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout _root2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = _root2;
    }

    /**
     * Uses the app-wide default binding component. As with LayoutInflater, attachToRoot true adds
     * the new view to root.
     */
    @NonNull
    public static DrawerMainHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated overload that lets a caller supply an explicit component; the default overload
     * delegates here.
     */
    @Deprecated
    @SuppressWarnings("unused")
    public static DrawerMainHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.drawer_main_header, root, attachToRoot, component);
    }

}
