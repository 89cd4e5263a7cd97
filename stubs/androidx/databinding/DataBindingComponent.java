// Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, not served).
package androidx.databinding;

/** Marker for the binding-adapter instances a binding may use; the app's adapters are static. */
public interface DataBindingComponent {
}
