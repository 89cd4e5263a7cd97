/*
 * Supplies, as a Dagger Factory, the Provider of RemoteConfigComponent stored in the PerfModule
 * rather than the component itself, so get() never resolves the component; the static
 * provideRemoteConfigProvider only checks that the handle is not null and throws
 * NullPointerException if it is.
 */
package app.perf.di;

import com.google.firebase.remoteconfig.RemoteConfigComponent;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.google.firebase.inject.Provider;

public final class RemoteConfigProvider implements Factory {
  private final PerfModule module;

  public RemoteConfigProvider(PerfModule module) {
    this.module = module;
  }

  public static RemoteConfigProvider create(PerfModule module) {
    return new RemoteConfigProvider(module);
  }

  public static Provider<RemoteConfigComponent> provideRemoteConfigProvider(PerfModule module) {
    return Preconditions.checkNotNull(module.getRemoteConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Provider<RemoteConfigComponent> get() {
    return provideRemoteConfigProvider(module);
  }
}
