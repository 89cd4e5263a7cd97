/*
 * Receives analytics connector messages, takes out the event name and its params bundle, and hands
 * them to one of two receivers. The receiver is chosen by the params' "_o" value; both receivers
 * are set from outside through the two setters.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

class AnalyticsEventRouter implements AnalyticsConnector.AnalyticsConnectorListener {

    private AnalyticsEventReceiver crashlyticsTarget;

    private AnalyticsEventReceiver defaultTarget;

    private static void dispatch(AnalyticsEventReceiver receiver, String name, Bundle bundle) {
        // A target not yet set through its setter drops the event without error.
        if (receiver == null) {
            return;
        }
        receiver.onEvent(name, bundle);
    }

    // Events from the Crashlytics origin go to the Crashlytics target, all others to the default one.
    private void route(String name, Bundle bundle) {
        dispatch("clx".equals(bundle.getString("_o")) ? this.crashlyticsTarget : this.defaultTarget, name, bundle);
    }

    @Override
    public void onMessageTriggered(int i, Bundle bundle) {
        Logger.getLogger().v(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));
        // Messages with no bundle or no "name" are ignored. A missing "params" bundle becomes an
        // empty one, so route can read "_o" from it without a null check.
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

    public void setDefaultTarget(AnalyticsEventReceiver receiver) {
        this.defaultTarget = receiver;
    }

    public void setCrashlyticsTarget(AnalyticsEventReceiver receiver) {
        this.crashlyticsTarget = receiver;
    }
}
// class AnalyticsEventRouter
