package com.aldabex.take.notes.presentation;

import android.view.Display;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.google.android.gms.common.api.Status;

/**
 * Both overrides and every callback from createCallback are empty, so this class does no drawing
 * itself; PresentationService passes it to CastRemoteDisplayLocalService.startService.
 */
public class GoogleCastRemoteDisplayPresentationService extends CastRemoteDisplayLocalService {

    public static CastRemoteDisplayLocalService.Callbacks createCallback() {
        return new CastRemoteDisplayLocalService.Callbacks() {
            @Override
            public void onServiceCreated(CastRemoteDisplayLocalService session) {
            }

            @Override
            public void onRemoteDisplaySessionStarted(CastRemoteDisplayLocalService session) {
            }

            @Override
            public void onRemoteDisplaySessionError(Status reason) {
            }

            @Override
            public void onRemoteDisplaySessionEnded(CastRemoteDisplayLocalService session) {
            }
        };
    }

    @Override
    public void onCreatePresentation(Display display) {
        // Do nothing
    }

    @Override
    public void onDismissPresentation() {
        // Do nothing
    }
}
