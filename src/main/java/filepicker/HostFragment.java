/*
 * Fragment base that casts its host activity to the contract type T in onAttach and drops the
 * reference in onDetach, so getContract returns the host only between those two calls and null
 * otherwise.
 */
package filepicker;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public abstract class HostFragment<T> extends Fragment {

    private T host;

    @Override
    public void onAttach(Activity activity) {
        try {
            //noinspection unchecked
            host = (T) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    activity.getClass().getSimpleName()
                            + " does not implement "
                            + getClass().getSimpleName()
                            + "'s contract interface.",
                    e
            );
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment does not keep the activity alive.
        host = null;
    }

    public final T getContract() {
        return host;
    }

}
