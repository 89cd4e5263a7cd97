/*
 * Static helpers that the data binding layer calls with attribute values from layouts; each one
 * applies its values straight to the view it is given. Image loading goes through one ImageLoader,
 * taken from the application on first use and kept in a static field. SVG assets are parsed and
 * drawn synchronously on the calling thread. The binding classes in this program also call
 * setVisible directly.
 */
package adapters;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.databinding.InverseBindingListener;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.ui.widget.RangeSliderView;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.List;

import coil.ImageLoader;
import coil.request.ImageRequest;

/**
 * The app's binding adapters: what its layouts bind beyond the framework's own attributes.
 */
public class BindingAdapters {
    private static final String TAG = "BindingAdapters";
    /**
     * Set once by imageLoader() and shared by every loadImage call.
     */
    private static ImageLoader imageLoader;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BindingAdapters() {
    }

    /** Shown when true, gone otherwise. */
    public static void setVisible(View view, boolean visible) {
        // Uses GONE, not INVISIBLE, so a hidden view also gives up its space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /** Marks an indicator as the current one. */
    public static void setActive(View view, boolean active) {
        view.setActivated(active);
    }

    public static void setContentDescription(View view, CharSequence description) {
        view.setContentDescription(description);
    }

    /** A progress value, or a running bar without one while the total is unknown. */
    public static void setProgress(ProgressBar bar, int progress, boolean indeterminate) {
        // The indeterminate mode is set first. The value is applied only in determinate mode, so
        // it is ignored while the bar runs.
        bar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            bar.setProgress(progress);
        }
    }

    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }

    public static void setTint(ImageView view, ColorStateList tint, PorterDuff.Mode mode) {
        ImageViewCompat.setImageTintList(view, tint);
        // A null mode leaves the view's current tint mode unchanged.
        if (mode != null) {
            ImageViewCompat.setImageTintMode(view, mode);
        }
    }

    public static void setEntries(Spinner spinner, String[] entries) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** Shows or hides a text, fading it in when it turns from hidden to shown. */
    public static void setTextShown(TextView view, boolean oldShown, boolean shown) {
        // Visibility is set before the fade, so the view is already visible while its alpha runs
        // from 0 to 1. A view that was already shown gets no animation.
        setVisible(view, shown);
        if (shown && !oldShown) {
            ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).start();
        }
    }

    /**
     * Two-way binding of a slider's index: the given listener (if any) hears each index change,
     * then the binding's inverse listener writes the index back.
     */
    public static void setOnIndexChangeListener(RangeSliderView view, RangeSliderView.OnIndexChangeListener listener,
                                                InverseBindingListener indexAttrChanged) {
        // Either listener may be null. The caller's listener runs before the inverse listener, so
        // it sees each index before the binding writes it back.
        view.setOnIndexChangeListener(index -> {
            if (listener != null) listener.onIndexChanged(index);
            if (indexAttrChanged != null) indexAttrChanged.onChange();
        });
    }

    /** Gives the list adapter of a RecyclerView its new items. */
    @SuppressWarnings("unchecked")
    public static <T> void setItems(RecyclerView view, List<T> items) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        // Adapters that are not ListAdapters are left untouched; a ListAdapter diffs the new list
        // against its current one.
        if (adapter instanceof ListAdapter) {
            ((ListAdapter<T, ?>) adapter).submitList(items);
        }
    }

    /**
     * Loads an image into the view: a URL, or a path inside the app's assets; the placeholder shows
     * until it arrives, and also when there is no image.
     */
    public static void loadImage(ImageView view, String url, Drawable placeholder, boolean crossfade) {
        // With no image the placeholder is set directly and no request is queued.
        if (url == null || url.isEmpty()) {
            view.setImageDrawable(placeholder);
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("file:///android_asset/" + url);
        }
        ImageRequest request = new ImageRequest.Builder(view.getContext())
                .data(uri)
                .placeholder(placeholder)
                .crossfade(crossfade)
                .target(view)
                .build();
        // The request targets the view and is only queued here; the image arrives later, with a
        // crossfade when asked for.
        imageLoader(view).enqueue(request);
    }

    /**
     * Synchronized, so concurrent first calls fetch the shared loader only once; later calls
     * return the cached one.
     */
    private static synchronized ImageLoader imageLoader(View view) {
        if (imageLoader == null) {
            imageLoader = AbstractApp.getImageLoader(); // decodes the SVG assets too
        }
        return imageLoader;
    }

    /**
     * Draws an SVG from the app's assets into the view, falling back to the placeholder when it
     * can't be read. A picture drawable needs a software layer, which the last argument asks for.
     */
    public static void loadSvg(ImageView view, String assetPath, Drawable placeholder, boolean softwareLayer) {
        try {
            // Parsing runs on the calling thread. A missing asset gives IOException and bad
            // content gives SVGParseException; both lead to the placeholder.
            SVG svg = SVG.getFromAsset(view.getContext().getAssets(), assetPath);
            if (softwareLayer) {
                // The layer type is changed only when asked for and is never reset here.
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The SVG is rendered once into a Picture, which the drawable replays each time it
            // draws.
            view.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (IOException | SVGParseException e) {
            Log.w(TAG, "can't load " + assetPath, e);
            view.setImageDrawable(placeholder);
        }
    }
}
