package com.aldabex.take.notes.presentation;

import android.view.Display;

import com.google.android.gms.common.api.Status;

/**
 * Both overrides and every callback from createCallback are empty, so this class does no drawing
 * itself; PresentationService passes it to j5.d_2.c.
 */
public class GoogleCastRemoteDisplayPresentationService extends j5.d_2 {

    public static j5.d_2.a_2 createCallback() {
        return new j5.d_2.a_2() {
            @Override
            public void a(j5.d_2 session) {
            }

            @Override
            public void b(j5.d_2 session) {
            }

            @Override
            public void c(Status reason) {
            }

            @Override
            public void d(j5.d_2 session) {
            }
        };
    }

    @Override
    public void a(Display display) {
        // Do nothing
    }

    @Override
    public void b() {
        // Do nothing
    }
}
