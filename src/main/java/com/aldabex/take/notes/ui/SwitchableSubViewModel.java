/*
 * Holds observable state for one switchable item as a ViewModel that data-binding layouts can read
 * and write. Each getter returns the same observable instance every time, so a binding set up once
 * keeps seeing later changes. Apart from the initial values, the class contains no logic.
 */
package com.aldabex.take.notes.ui;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

public final class SwitchableSubViewModel extends ViewModel {

    private final ObservableField<String> title = new ObservableField<>();
    private final ObservableField<String> subtitle = new ObservableField<>();
    private final ObservableBoolean licensed = new ObservableBoolean();
    private final ObservableBoolean visible = new ObservableBoolean();
    /**
     * Starts true, while the other two boolean flags start false.
     */
    private final ObservableBoolean enabled = new ObservableBoolean(true);
    private final ObservableField<String> message = new ObservableField<>();
    /**
     * All three index fields start at 0.
     */
    private final ObservableInt backgroundIndex = new ObservableInt();
    private final ObservableInt typeIndex = new ObservableInt();
    private final ObservableInt sampleIndex = new ObservableInt();
    private final ObservableField<SwitchableSub> selectedSub = new ObservableField<>();
    /**
     * A boxed Boolean with no initial value, so get returns null until something sets it; the
     * string fields and the selected item likewise start as null.
     */
    private final ObservableField<Boolean> dirty = new ObservableField<>();

    public ObservableField<String> getTitle()
    {
        return title;
    }

    public ObservableField<String> getSubtitle()
    {
        return subtitle;
    }

    public ObservableBoolean getLicensed()
    {
        return licensed;
    }

    public ObservableBoolean getVisible()
    {
        return visible;
    }

    public ObservableBoolean getEnabled()
    {
        return enabled;
    }

    public ObservableField<String> getMessage()
    {
        return message;
    }

    public ObservableInt getBackgroundIndex()
    {
        return backgroundIndex;
    }

    public ObservableInt getTypeIndex()
    {
        return typeIndex;
    }

    public ObservableInt getSampleIndex()
    {
        return sampleIndex;
    }

    public ObservableField<SwitchableSub> getSelectedSub()
    {
        return selectedSub;
    }

    public ObservableField<Boolean> getDirty()
    {
        return dirty;
    }
}
