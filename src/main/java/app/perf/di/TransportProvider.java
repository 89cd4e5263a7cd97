/*
 * Exposes the module's Provider of TransportFactory through Dagger's Factory interface without
 * resolving it: get() calls the static provideTransportProvider, which returns
 * module.getTransportProvider() unchanged unless it is null, in which case a NullPointerException
 * is thrown.
 */
package app.perf.di;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.google.firebase.inject.Provider;
import com.google.android.datatransport.TransportFactory;

public final class TransportProvider implements Factory {
  private final PerfModule module;

  public TransportProvider(PerfModule module) {
    this.module = module;
  }

  public static TransportProvider create(PerfModule module) {
    return new TransportProvider(module);
  }

  public static Provider<TransportFactory> provideTransportProvider(PerfModule module) {
    return Preconditions.checkNotNull(module.getTransportProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Provider<TransportFactory> get() {
    return provideTransportProvider(module);
  }
}
