/*
 * Drives a password dialog binding by hand: it inflates the layout under the app theme and binds a
 * TextInputViewModel. It then checks each direction of the two-way text binding, the error text
 * and the enabled state.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.TextInputViewModel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The password dialog's body: bound to its text input model, rebinding when the model changes. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogBindingTest {

    @Test
    public void fieldFollowsTheModelBothWaysAndShowsTheErrorWhenRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme wraps the bare activity so the layout's text input widgets find the theme
        // attributes they read.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme));
        View root = inflater.inflate(R.layout.dialog_password, null, false);
        // The binding class is built directly over the already inflated root, with no binding
        // component.
        PasswordDialogBinding binding = new PasswordDialogBinding2(null, root);
        // Putting the root in a window matters: data binding holds off rebinding a detached root
        // until it is attached, so the frame-driven step below would not run.
        activity.setContentView(binding.getRoot());
        TextInputViewModel model = new TextInputViewModel();
        binding.setViewModel(model);
        binding.executePendingBindings();
        EditText field = binding.passwordLayout.getEditText();
        assertNull(binding.passwordLayout.getError());

        // a change of the model is bound on the next frame
        model.setText("secret");
        assertTrue(binding.hasPendingBindings());
        // Advancing the main looper's clock by 50 ms lets the frame callback that runs the pending
        // binding fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(binding.hasPendingBindings());
        assertEquals("secret", field.getText().toString());

        // typing writes back into the model
        field.setText("typed");
        // The field's change reaches the model at once, with no pending binding to run.
        assertEquals("typed", model.getText());

        // a refused password shows the error; waiting locks the input
        model.setBusy(true);
        model.setEnabled(true);
        // Both model changes are bound together here; the test expects the error text shown and
        // the whole layout disabled.
        binding.executePendingBindings();
        assertEquals(activity.getString(R.string.doc_password_dialog_error_text), binding.passwordLayout.getError().toString());
        assertFalse(binding.passwordLayout.isEnabled());
    }
}
