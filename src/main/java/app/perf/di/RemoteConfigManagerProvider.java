/*
 * Makes the RemoteConfigManager available as a Dagger Factory: get() delegates to the static
 * provideRemoteConfigManager, which asks the PerfModule, and so RemoteConfigManager.getInstance(),
 * on every call and throws NullPointerException with a fixed message if the result is null.
 */
package app.perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class RemoteConfigManagerProvider implements Factory {
  private final PerfModule module;

  public RemoteConfigManagerProvider(PerfModule module) {
    this.module = module;
  }

  public static RemoteConfigManagerProvider create(PerfModule module) {
    return new RemoteConfigManagerProvider(module);
  }

  public static RemoteConfigManager provideRemoteConfigManager(PerfModule module) {
    return Preconditions.checkNotNull(module.getRemoteConfigManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteConfigManager get() {
    return provideRemoteConfigManager(module);
  }
}
