/*
 * View binding for the notebooks list header. bind looks up the add, sort and text views under the
 * LinearLayout root and fails with the name of the first missing one, while inflate creates
 * list_header_notebooks and binds it. The add and sort icons are exposed as fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;

public final class ListHeaderNotebooksBinding {
    @NonNull
    public final TintedImageView addButton;
    @NonNull
    public final TintedImageView sortButton;
    @NonNull
    private final LinearLayout root;

    private ListHeaderNotebooksBinding(@NonNull LinearLayout rootView120, @NonNull TintedImageView add,
                                       @NonNull TintedImageView sort, @NonNull TextView text) {
        this.root = rootView120;
        this.addButton = add;
        this.sortButton = sort;
    }

    @NonNull
    public static ListHeaderNotebooksBinding bind(@NonNull View rootView) {
        int id;
        // Inside this block, id always holds the view currently being looked up, so breaking out
        // leaves it at the first id that returned null.
        missingId:
        {
            id = R.id.add;
            TintedImageView add = (TintedImageView) views.ViewFinder.findChildViewById(rootView, R.id.add);
            if (add != null) {
                id = R.id.sort;
                TintedImageView sort = (TintedImageView) views.ViewFinder.findChildViewById(rootView, R.id.sort);
                if (sort != null) {
                    id = R.id.text;
                    TextView text = (TextView) views.ViewFinder.findChildViewById(rootView, R.id.text);
                    if (text != null) {
                        return new ListHeaderNotebooksBinding((LinearLayout) rootView, add, sort, text);
                    }
                }
            }
            break missingId;
        }
        // Example: if add is found but sort is not, id is R.id.sort and the message ends with that
        // view's full resource name from getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListHeaderNotebooksBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListHeaderNotebooksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, so a non-null parent only supplies layout params; addView
        // attaches the view only when asked.
        View view = inflater.inflate(R.layout.list_header_notebooks, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
