/*
 * Runs a task once for each title the host emits and reports each run's outcome back to the host.
 * create switches to the io scheduler and uses concatMap, so runs happen one after another in the
 * order the titles arrive. A failure that the Retrier marks as retryable is reported with
 * showError and dropped, so the flow simply waits for the next title, while any other error ends
 * the flow. FragmentProgressHost gets its titles from a DocPasswordDialog that it creates lazily
 * and attaches when subscribed.
 */
package com.aldabex.take.notes.controller;

import com.aldabex.take.notes.ui.DocPasswordDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SingleTaskFlow {

    public static <T> Observable<T> create(ProgressHost host, Retrier<T> retrier) {
        return host
            .requestTitle()
            .observeOn(Schedulers.io())
            .concatMap(taskName -> runTask(retrier, host, taskName));
    }

    /**
     * The host callbacks touch UI, so results move to the main thread before the error and success
     * handlers run, then back to io.
     */
    private static <T> Observable runTask(Retrier<T> retrier, ProgressHost host, String taskName) {
        return retrier.retrySource(taskName)
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(e -> handleError(retrier, host, taskName, e))
            .doOnNext(c -> handleSuccess(host, taskName, c))
            .observeOn(Schedulers.io());
    }

    /**
     * Returning empty completes this one run without an item, so doOnNext never calls showSuccess
     * for it.
     */
    private static <T> Observable handleError(Retrier<T> retrier, ProgressHost host, String taskName, Throwable e) {
        if (retrier.shouldRetry(e)) {
            // Alert that this task should be repeated
            host.showError(taskName);
            return Observable.empty();
        } else {
            // Not retryable, pass the error on
            return Observable.error(e);
        }
    }

    private static <T> void handleSuccess(ProgressHost host, String taskName, T unused) {
        host.showSuccess(taskName);
    }

    public interface ProgressHost {
        Observable<String> requestTitle();
        void showError(String taskName);
        void showSuccess(String taskName);
    }

    public static abstract class FragmentProgressHost implements ProgressHost {

        private DocPasswordDialog fragment;

        abstract public void attachFragment(androidx.fragment.app.DialogFragment taskFragment);

        /**
         * One dialog is reused while subscribed. Clearing it on unsubscribe makes the next call
         * build a new one.
         */
        @Override
        public Observable<String> requestTitle() {
            if (fragment == null) { fragment = DocPasswordDialog.newInstance(); }

            return fragment
                .getPasswordSingle()
                .doOnSubscribe(() -> reattach())
                .doOnUnsubscribe(() -> clearFragment());
        }

        private void reattach() {
            attachFragment(fragment);
        }

        private void clearFragment() {
            fragment = null;
        }

        /**
         * The dialog is kept open in a busy state so the next title can be entered.
         */
        @Override
        public void showError(String taskName) {
            if (fragment != null) {
                // Alert that this task failed and will be repeated
                fragment.setBusyState();
            }
        }

        @Override
        public void showSuccess(String taskName) {
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    public interface Retrier<T> {
        Observable<T> retrySource(String taskName);
        boolean shouldRetry(Throwable e);
    }
}
