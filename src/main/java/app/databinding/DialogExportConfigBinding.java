package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldabex.take.notes.R;

public abstract class DialogExportConfigBinding extends ViewDataBinding {

    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final RadioButton radioButton;
    @NonNull
    public final RadioGroup radioGroup;
    @NonNull
    public final RadioGroup radioGroup1;
    @NonNull
    public final RadioGroup radioGroup2;
    @NonNull
    public final RadioButton radioButton1;
    @NonNull
    public final RadioButton radioButton2;
    @NonNull
    public final RadioButton radioButton3;
    @NonNull
    public final RadioButton radioButton4;
    @NonNull
    public final RadioButton radioButton5;

    /**
     * Fields are assigned in parameter order. The radio buttons and groups share types, so a
     * subclass passing them in the wrong order compiles but swaps the views.
     */
    protected DialogExportConfigBinding(Object bindingComponent, View root, int localFieldCount
            , CheckBox checkBox
            , RadioButton radioButton
            , RadioGroup radioGroup
            , RadioGroup radioGroup1
            , RadioGroup radioGroup2
            , RadioButton radioButton1
            , RadioButton radioButton2
            , RadioButton radioButton3
            , RadioButton radioButton4
            , RadioButton radioButton5) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.radioButton = radioButton;
        this.radioGroup = radioGroup;
        this.radioGroup1 = radioGroup1;
        this.radioGroup2 = radioGroup2;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
        this.radioButton4 = radioButton4;
        this.radioButton5 = radioButton5;
    }

    @Nullable
    public static DialogExportConfigBinding bind(@NonNull View root) {
        // Binds an already inflated view using the default component.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    @Deprecated
    public static DialogExportConfigBinding bind(@NonNull View root, @Nullable Object component) {
        // The cast fails if dialog_export_config maps to a binding class of another type.
        return (DialogExportConfigBinding) ViewDataBinding.bind(component, root, R.layout.dialog_export_config);
    }
}
