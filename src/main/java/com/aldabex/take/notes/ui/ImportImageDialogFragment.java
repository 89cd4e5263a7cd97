/*
 * Offers a choice between taking a photo and picking an image, and reports the choice by posting
 * an ImportImageEvent on the default EventBus. onCreateDialog builds both intents first and keeps
 * them in fields. The click handlers then post the matching intent and dismiss the dialog. The
 * camera intent points its capture output at a fresh temporary file in the share directory, and if
 * that file cannot be created the gallery event is posted straight away.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import app.databinding.AddImageDialogBinding;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.AppUtils;
import com.aldabex.take.notes.utils.ShareUtils;

import events.ImportImageEvent;

import java.io.File;
import java.io.IOException;

import de.greenrobot.event.EventBus;

public class ImportImageDialogFragment extends BaseDialogFragment {

    /**
     * Built in onCreateDialog; null when the temporary capture file could not be created.
     */
    private Intent cameraIntent;
    private Intent galleryIntent;

    private void postCameraResult() {
        // The output Uri is read back from the intent's EXTRA_OUTPUT extra, the same value
        // createCameraIntent stored, and the true flag marks the event as a camera import.
        EventBus.getDefault().post(new ImportImageEvent(cameraIntent, true, (Uri) cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        dismiss();
    }

    private static Intent createCameraIntent(@NonNull Context context) {
        File imageFile = new File(ShareUtils.getShareDir(context), "tempImageImport");
        // A file left from an earlier capture is removed first so that createNewFile starts from
        // an empty file; neither boolean result is checked.
        imageFile.delete();

        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
            // Nulling the file makes the method return null, which onCreateDialog treats as having
            // no camera option.
            imageFile = null;
        }

        Intent cameraIntent = null;

        if (imageFile != null) {
            final Uri imageUri;

            // Below API 24 the camera app is given a file Uri, so the file is first made readable
            // and writable by everyone; from API 24 on, a Uri from ShareUtils.getUriForFile is
            // used instead.
            if (Build.VERSION.SDK_INT < 24) {
                //noinspection ResultOfMethodCallIgnored
                imageFile.setReadable(true, false);
                //noinspection ResultOfMethodCallIgnored
                imageFile.setWritable(true, false);
                imageUri = Uri.fromFile(imageFile);
            } else {
                imageUri = ShareUtils.getUriForFile(context, imageFile);
            }

            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        return cameraIntent;
    }

    private void postGalleryResult() {
        // The false flag and null Uri mark a gallery import, since no output location is known at
        // this point.
        EventBus.getDefault().post(new ImportImageEvent(galleryIntent, false, null));
        dismiss();
    }

    private void onCameraClicked(View v) {
        postCameraResult();
    }

    private void onGalleryClicked(View v) {
        postGalleryResult();
    }

    public static ImportImageDialogFragment newInstance() {
        ImportImageDialogFragment fragment = new ImportImageDialogFragment();

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cameraIntent = createCameraIntent(requireContext());
        galleryIntent = AppUtils.createGetContentIntent(
                getString(R.string.import_image_intent_chooser_other_subtitle),
                requireContext(),
                "image/*"
        );

        // With no camera intent the gallery event is posted and dismiss is called at once, while
        // the dialog below is still built and returned.
        if (cameraIntent == null) {
            postGalleryResult();
        }

        final AddImageDialogBinding binding = AddImageDialogBinding.inflate(LayoutInflater.from(requireContext()));
        binding.primaryText.setOnClickListener(this::onCameraClicked);
        binding.secondaryText.setOnClickListener(this::onGalleryClicked);

        return new MaterialDialog.Builder(requireContext())
                .customView(binding.getRoot(), false)
                .build();
    }

}
