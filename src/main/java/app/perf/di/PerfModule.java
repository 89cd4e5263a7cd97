/*
 * Holds what the Factory classes in this package read: a FirebaseApp, a Clock and two Provider
 * handles, all fixed at construction. ConfigResolver, GaugeManager and RemoteConfigManager are not
 * stored; their getters call each class's static getInstance() on every call. The getters are
 * package-private, so only code in this package can reach them.
 */
package app.perf.di;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.gauges.GaugeManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import com.google.firebase.inject.Provider;
import com.google.firebase.perf.util.Clock;
import com.google.android.datatransport.TransportFactory;

public class PerfModule {

  private final FirebaseApp firebaseApp;
  private final Clock clock;
  /**
   * Both Provider fields are returned unresolved, so their components are obtained only when a
   * caller invokes get() on them.
   */
  private final Provider<RemoteConfigComponent> remoteConfigProvider;
  private final Provider<TransportFactory> transportProvider;

  public PerfModule(
      FirebaseApp firebaseApp,
      Clock clock,
      Provider<RemoteConfigComponent> remoteConfigProvider,
      Provider<TransportFactory> transportProvider) {
    this.firebaseApp = firebaseApp;
    this.clock = clock;
    this.remoteConfigProvider = remoteConfigProvider;
    this.transportProvider = transportProvider;
  }

  ConfigResolver getPerfConfig() {
    return ConfigResolver.getInstance();
  }

  FirebaseApp getFirebaseApp() {
    return firebaseApp;
  }

  Clock getClock() {
    return clock;
  }

  GaugeManager getGaugeManager() {
    return GaugeManager.getInstance();
  }

  Provider<RemoteConfigComponent> getRemoteConfigProvider() {
    return remoteConfigProvider;
  }

  RemoteConfigManager getRemoteConfigManager() {
    return RemoteConfigManager.getInstance();
  }

  Provider<TransportFactory> getTransportProvider() {
    return transportProvider;
  }
}
