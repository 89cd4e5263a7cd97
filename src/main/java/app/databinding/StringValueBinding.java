/*
 * Declares the two string properties a concrete binding exposes, leaving their setters abstract;
 * the constructor passes its arguments to ViewDataBinding unchanged.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class StringValueBinding extends ViewDataBinding {
    protected String mTextTwo;
    protected String mTextOne;

    protected StringValueBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );
    }
    public abstract void setTextOne(String TextOne);

    public abstract void setTextTwo(String TextTwo);

}
