/*
 * Shows a password entry dialog and emits each submitted text through a PublishSubject that
 * callers reach via getPasswordSingle. Pressing OK disables the OK button, schedules the input to
 * be re-enabled after 100 ms and publishes the text. setBusyState cancels that pending re-enable,
 * posts re-enabling of the OK button, and marks the view model disabled and busy. The subject
 * completes when the dialog is dismissed. The fragment instance is retained across configuration
 * changes, so the view model and subject outlive each rebuilt dialog view.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;

import app.databinding.PasswordDialogBinding;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.TextInputViewModel;

import rx.Observable;

import rx.subjects.PublishSubject;

public class DocPasswordDialog extends BaseDialogFragment {
    Handler handler;
    /**
     * Kept as one field so removeCallbacks in setBusyState cancels the same Runnable instance that
     * onPositiveAction posted; a fresh method reference would not match it.
     */
    Runnable enableRunnable = this::enableInput;
    MaterialDialog dialog;

    TextInputViewModel viewModel = new TextInputViewModel();

    PasswordDialogBinding binding;

    private PublishSubject<String> passwordSubject = PublishSubject.create();


    public DocPasswordDialog() {
        //Empty public constructor
    }

    private void enableInput() {
        viewModel.setEnabled(true);
    }

    private void enablePositiveButton() {
        if(dialog != null) {
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        }
    }

    private void onPositiveAction(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        // Unless setBusyState removes this first, the input becomes editable again 100 ms after
        // submitting.
        handler.postDelayed(enableRunnable, 100);
        // PublishSubject delivers the text synchronously to current subscribers on the calling
        // thread; subscribers that arrive later do not receive it.
        passwordSubject.onNext(viewModel.getText());
    }

    private void onNegativeAction(MaterialDialog materialDialog, DialogAction dialogAction) {
        dismiss();
    }


    public static DocPasswordDialog newInstance() {
        return new DocPasswordDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps viewModel, passwordSubject and handler across rotation,
        // while binding and dialog are rebuilt in onCreateDialog and cleared in onDestroyView.
        setRetainInstance(true);
        handler = new Handler();
    }

    public Observable<String> getPasswordSingle() {
        return passwordSubject.asObservable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setBusyState checks handler for null, so calls after onDestroy skip the posting and only
        // update the view model.
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        dialog = null;
    }

    public void setBusyState() {
        if(handler != null) {
            handler.removeCallbacks(enableRunnable);
            handler.post(this::enablePositiveButton);
        }
        viewModel.setEnabled(false);
        viewModel.setBusy(true);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = PasswordDialogBinding.inflate(LayoutInflater.from(requireContext()));
        binding.setViewModel(viewModel);
        dialog = new MaterialDialog.Builder(requireContext())
                .title(R.string.doc_password_dialog_title)
                .customView(binding.getRoot(), true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(this::onPositiveAction)
                .onNegative(this::onNegativeAction)
                .autoDismiss(false)
                .build();

        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(!viewModel.isEnabled());
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After completion the subject ignores further onNext calls, and subscribers get
        // onCompleted, including those that subscribe later.
        passwordSubject.onCompleted();
    }
}
