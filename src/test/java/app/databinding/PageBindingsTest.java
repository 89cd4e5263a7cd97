/*
 * Inflates three generated binding classes in a Robolectric activity, sets their models, and
 * checks the views after executePendingBindings, which runs pending bindings at once instead of
 * waiting for a frame. The third test changes the purchase model taken from AbstractApp's app
 * state, not one made by the test.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.binding.viewmodel.ItemViewModel;
import com.aldabex.take.notes.binding.viewmodel.PageTypeItemViewModel;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.binding.viewmodel.PurchaseViewModel;
import com.aldabex.take.notes.ui.UiModeInterface;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor's page view, page grid cells and background picker items follow their models. */
@RunWith(RobolectricTestRunner.class)
public class PageBindingsTest {
    /**
     * Bindings inflate from a fully set-up activity's context so theme and resources resolve.
     */
    private final LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void aLoadedPageIsShownInPlaceOfTheProgressBar() {
        PageViewBinding binding = PageViewBinding.inflate(inflater, null, false);
        PageViewModel2 model = new PageViewModel2(false);
        binding.setViewModel(model);
        binding.executePendingBindings();
        // Before a session is attached, the progress bar is what shows.
        assertEquals(View.VISIBLE, binding.progressBar.getVisibility());

        // toBlocking().value() waits for the attach to finish, so the model has its page before
        // the next bind.
        model.attachSession(NoteDocument.Opener.createWithBlankPage("n", null,
                new PageConfig(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)))).toBlocking().value();
        binding.executePendingBindings();
        // The checks below follow both the session and the UI mode having been bound, each in its
        // own executePendingBindings.
        model.setUiMode(UiModeInterface.UiMode.EDIT_NORMAL);
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.progressBar.getVisibility());
        assertEquals(View.VISIBLE, binding.pageView.getVisibility());
    }

    @Test
    public void aCellLightsUpWhenCheckedAndNumbersItsPosition() {
        PageGridItemBinding binding = PageGridItemBinding.inflate(inflater, null, false);
        ItemViewModel item = new ItemViewModel("p", 0, false);
        binding.setGridItemViewModel(item);
        binding.executePendingBindings();
        // The number label is taken as the root's third child, so reordering the layout breaks
        // this lookup.
        TextView number = (TextView) ((ViewGroup) binding.getRoot()).getChildAt(2);
        // Position 0 appears as "1", and count 4 below as "5", so the label shows the value plus
        // one.
        assertEquals("1", number.getText().toString());
        item.setChecked(true);
        binding.executePendingBindings();
        assertTrue(number.isActivated());
        item.setCount(4);
        binding.executePendingBindings();
        assertEquals("5", number.getText().toString());
    }

    @Test
    public void aPremiumPaperShowsItsLockOnlyWithoutASubscription() {
        // Inflated by layout id; the cast expects ShadowLayoutBinding as that layout's binding.
        ShadowLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.background_picker_item, null, false);
        binding.setViewModel(new PageTypeItemViewModel(PageConfig.PapyrType.CORNELL_BASIC_BLANK));
        binding.executePendingBindings();
        View lock = ((ViewGroup) binding.getRoot()).getChildAt(1);
        // With no purchase, the lock of CORNELL_BASIC_BLANK shows.
        assertEquals(View.VISIBLE, lock.getVisibility());
        PurchaseViewModel purchase = AbstractApp.getAppState().promoViewModel();
        purchase.setPurchased(true);
        binding.executePendingBindings();
        // The reset comes after the last executePendingBindings, so the view still holds the
        // purchased state checked below, while the app-wide model is left unpurchased.
        purchase.setPurchased(false);
        assertEquals(View.GONE, lock.getVisibility());
    }
}
