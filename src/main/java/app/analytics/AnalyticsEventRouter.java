package app.analytics;

import android.os.Bundle;

import i8.a_2;

import java.util.Locale;

import m8.f_2;

import n8.b_2;

/**
 * Turns connector messages into named events and routes them by origin.
 */
class AnalyticsEventRouter implements a_2.b_2 {

    private n8.b_2 crashlyticsTarget;

    private b_2 defaultTarget;

    private static void dispatch(b_2 receiver, String name, Bundle bundle) {
        // Targets stay unset until analytics is connected; events arriving earlier are dropped.
        if (receiver == null) {
            return;
        }
        receiver.p(name, bundle);
    }

    // Events from the Crashlytics origin go to the Crashlytics target, all others to the default one.
    private void route(String name, Bundle bundle) {
        // An absent "_o" entry is routed to the default target.
        dispatch("clx".equals(bundle.getString("_o")) ? this.crashlyticsTarget : this.defaultTarget, name, bundle);
    }

    @Override // i8.a_2$b_2
    public void a(int i, Bundle bundle) {
        f_2.f().i(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));
        // Messages without a bundle or a name are ignored. Missing params become an empty Bundle
        // so route can always read them.
        if (bundle == null) {
            return;
        }
        String string = bundle.getString("name");
        if (string != null) {
            Bundle bundle2 = bundle.getBundle("params");
            if (bundle2 == null) {
                bundle2 = new Bundle();
            }
            route(string, bundle2);
        }
    }

    public void setDefaultTarget(b_2 receiver) {
        this.defaultTarget = receiver;
    }

    public void setCrashlyticsTarget(n8.b_2 receiver) {
        this.crashlyticsTarget = receiver;
    }
}
// class AnalyticsEventRouter
