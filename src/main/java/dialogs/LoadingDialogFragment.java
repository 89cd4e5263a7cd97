/*
 * Shows a dialog built by a DialogBuilder and keeps it in step with an Observable. newInstance
 * stores the source, the first data and the builder. onCreate subscribes to the source on the main
 * thread, and onCreateDialog asks the builder for the dialog. Each non-null emission goes to
 * updateDialog along with the previous value, and completion or error dismisses the fragment.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.ui.BaseDialogFragment;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

public class LoadingDialogFragment<T> extends BaseDialogFragment {

    public abstract static class DialogBuilder<T> extends TokenFactory<T> {

        public abstract MaterialDialog createDialog(Context context, T content);

        public abstract void updateDialog(MaterialDialog dialog, T content, T oldContent);

        public abstract boolean isCancelable();

    }


    private Observable<T> source;

    private T data;

    private DialogBuilder<T> builder;

    private MaterialDialog dialog;

    public static <T> LoadingDialogFragment newInstance(Observable<T> source, T data, DialogBuilder builder) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.source = source;
        fragment.data = data;
        fragment.builder = builder;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps source, data and builder, which live only in fields, across
        // configuration changes.
        setRetainInstance(true);
        // A fragment restored after the process was killed has no source or builder, which are
        // not saved, so it closes.
        if (source == null) {
            dismiss();
            return;
        }
        source.share()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onError(Throwable e) {
                        AnalyticsEvents.logException(e);
                        dismissLoading();
                    }

                    @Override
                    public void onCompleted() {
                        dismissLoading();
                    }

                    @Override
                    public void onNext(T data) {
                        // Null emissions are ignored, so data keeps the last non-null value.
                        if (data != null) {
                            // Between onDestroyView and the next onCreateDialog the dialog is
                            // null. The value is still stored, so the rebuilt dialog starts from
                            // it.
                            if (dialog != null) {
                                builder.updateDialog(dialog, data, LoadingDialogFragment.this.data);
                            }
                            LoadingDialogFragment.this.data = data;
                        }
                    }
                });

    }

    public void dismissLoading() {
        runWhenReady(this::dismiss);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes onNext skip updates to a dialog whose view is gone.
        dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = builder.createDialog(requireContext(), data);
        setCancelable(builder.isCancelable());
        return dialog;
    }


}
