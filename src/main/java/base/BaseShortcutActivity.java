/*
 * Screen that creates a shortcut. onCreate sets RESULT_CANCELED first. If requiresNotebook is
 * true, it loads the notebooks off the main thread and then shows the dialog on the UI thread;
 * otherwise it shows the dialog at once. OK passes the label, and the chosen notebook's id or
 * null, to createShortcut.
 */
package base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.aldabex.notes.data.Notebook;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's "create shortcut" screen: asks for the shortcut's label and, when the shortcut
 * opens a notebook, which notebook; then hands both to createShortcut, which sets the result. Backing
 * out answers RESULT_CANCELED.
 */
public abstract class BaseShortcutActivity extends BaseActivity {

    /**
     * Filled once, on the UI thread, after the background load; spinner positions index into it in
     * the same order.
     */
    private final List<Notebook> notebooks = new ArrayList<>();

    protected abstract boolean requiresNotebook();

    public abstract void createShortcut(String shortcutLabel, String notebookId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that every exit short of createShortcut reports
        // cancellation.
        setResult(RESULT_CANCELED);
        if (requiresNotebook()) {
            // getNotebooks runs on a plain thread, while appending to notebooks and showing the
            // dialog are posted back to the UI thread, so notebooks is only touched there.
            new Thread(() -> {
                List<Notebook> list = AbstractApp.getRepo().getNotebooks();
                runOnUiThread(() -> {
                    notebooks.addAll(list);
                    showDialog();
                });
            }).start();
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        // The background load can finish after the activity has started closing; no dialog is
        // built then.
        if (isFinishing()) return;
        // With no notebooks there is nothing to choose, so the screen ends with a toast and the
        // cancelled result.
        if (requiresNotebook() && notebooks.isEmpty()) {
            showLongToast(R.string.shortcut_error_no_notebooks);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText label = new EditText(this);
        label.setHint(R.string.shortcut_label_hint);
        label.setText(getTitle());
        layout.addView(label);
        // Created even when unused, so the OK handler can always read it; it is added to the
        // layout only when a notebook is needed.
        Spinner spinner = new Spinner(this);
        if (requiresNotebook()) {
            List<String> names = new ArrayList<>();
            for (Notebook notebook : notebooks) names.add(notebook.getName());
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
            layout.addView(spinner);
            spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                    // Picking a notebook replaces whatever label was typed with that notebook's
                    // name.
                    label.setText(notebooks.get(position).getName());
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }
        new AlertDialog.Builder(this)
                .setTitle(getTitle())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The position indexes notebooks because names was built from it in order; the
                    // list is non-empty here, or showDialog would have returned earlier.
                    String notebookId = requiresNotebook()
                            ? notebooks.get(spinner.getSelectedItemPosition()).getId() : null;
                    createShortcut(label.getText().toString(), notebookId);
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }
}
