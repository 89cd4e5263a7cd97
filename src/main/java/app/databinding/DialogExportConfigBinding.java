/*
 * Abstract binding for the export configuration dialog. It exposes its checkbox, three radio
 * groups and six radio buttons so callers can read and set the choices directly. The bind methods
 * attach it to a view already inflated from dialog_export_config.
 */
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

    /**
     * Each field is assigned once in the constructor from the views the subclass located, and all
     * ten are declared non-null.
     */
    @NonNull
    public final CheckBox checkBoxImageOption;
    @NonNull
    public final RadioButton radioBtnAllPages;
    @NonNull
    public final RadioGroup radioBtnGroupFileFormatImage;
    @NonNull
    public final RadioGroup radioBtnGroupFileFormatPdfNote;
    @NonNull
    public final RadioGroup radioBtnGroupScope;
    @NonNull
    public final RadioButton radioBtnJpg;
    @NonNull
    public final RadioButton radioBtnNote;
    @NonNull
    public final RadioButton radioBtnPdf;
    @NonNull
    public final RadioButton radioBtnPng;
    @NonNull
    public final RadioButton radioBtnSinglePage;

    /**
     * A subclass must pass the views in exactly this order. Several parameters share the
     * RadioButton or RadioGroup type, so a swapped pair still compiles.
     */
    protected DialogExportConfigBinding(Object bindingComponent, View root, int localFieldCount
            , CheckBox checkBoxImageOption
            , RadioButton radioBtnAllPages
            , RadioGroup radioBtnGroupFileFormatImage
            , RadioGroup radioBtnGroupFileFormatPdfNote
            , RadioGroup radioBtnGroupScope
            , RadioButton radioBtnJpg
            , RadioButton radioBtnNote
            , RadioButton radioBtnPdf
            , RadioButton radioBtnPng
            , RadioButton radioBtnSinglePage) {
        super(bindingComponent, root, localFieldCount);
        this.checkBoxImageOption = checkBoxImageOption;
        this.radioBtnAllPages = radioBtnAllPages;
        this.radioBtnGroupFileFormatImage = radioBtnGroupFileFormatImage;
        this.radioBtnGroupFileFormatPdfNote = radioBtnGroupFileFormatPdfNote;
        this.radioBtnGroupScope = radioBtnGroupScope;
        this.radioBtnJpg = radioBtnJpg;
        this.radioBtnNote = radioBtnNote;
        this.radioBtnPdf = radioBtnPdf;
        this.radioBtnPng = radioBtnPng;
        this.radioBtnSinglePage = radioBtnSinglePage;
    }

    @NonNull
    public static DialogExportConfigBinding bind(@NonNull View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogExportConfigBinding bind(@NonNull View root, @Nullable Object component) {
        // Binds root against the dialog_export_config layout id and casts the returned binding to
        // this type.
        return (DialogExportConfigBinding) ViewDataBinding.bind(component, root, R.layout.dialog_export_config);
    }
}
