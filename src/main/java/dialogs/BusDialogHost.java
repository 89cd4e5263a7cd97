/*
 * Routes dialog requests posted on a shared EventBus to a retained fragment that shows them. An
 * activity calls attachIfAbsent once. The host registers on the bus in onCreate and unregisters in
 * onDestroy. onEventMainThread turns each DialogRequest whose presenter is a
 * LoadingDialogFragment.DialogBuilder into a LoadingDialogFragment, shown under the request's tag.
 */
package dialogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.aldabex.take.notes.ui.BaseActivity;
import com.aldabex.take.notes.ui.BaseFragment;

import de.greenrobot.event.EventBus;

import rx.Observable;

public class BusDialogHost extends BaseFragment {

    private static EventBus eventBus;

    /**
     * Creates the bus lazily on first use. The second null check inside the lock stops two racing
     * callers from each creating a bus.
     */
    public static EventBus getEventBus() {
        if (eventBus == null) {
            synchronized (BusDialogHost.class) {
                if (eventBus == null)
                    eventBus = new EventBus();
            }
        }
        return eventBus;
    }

    public static class DialogRequest<T> {
        public TokenFactory<T> presenter;
        public String tag;
        public Observable<T> source;
        public T data;

        public DialogRequest(TokenFactory<T> presenter, String tag, Observable<T> source, T data) {
            this.presenter = presenter;
            this.tag = tag;
            this.source = source;
            this.data = data;
        }
    }

    public static void attachIfAbsent(final BaseActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();

        // The class name is both the lookup tag and the add tag, so a second call on the same
        // activity finds the first host and adds nothing.
        if (fm.findFragmentByTag(BusDialogHost.class.getName()) == null) {
            BusDialogHost host = new BusDialogHost();
            fm.beginTransaction()
                    .add(host, BusDialogHost.class.getName())
                    .commit();
        }
    }

    private void showDialog(DialogRequest request) {
        LoadingDialogFragment.newInstance(request.source, request.data, (LoadingDialogFragment.DialogBuilder) request.presenter)
                .show(getParentFragmentManager(), request.tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getEventBus().unregister(this);
    }

    public void onEventMainThread(DialogRequest request) {
        if (request.presenter instanceof LoadingDialogFragment.DialogBuilder) {
            runWhenResumed(() -> showDialog(request));
        }
    }
}
