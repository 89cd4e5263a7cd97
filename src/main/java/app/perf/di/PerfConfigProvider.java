/*
 * Supplies the ConfigResolver as a Dagger Factory: get() calls the static provideConfig, which
 * takes module.getPerfConfig(), that is ConfigResolver.getInstance(), on every call and throws
 * NullPointerException rather than passing on a null.
 */
package app.perf.di;

import com.google.firebase.perf.config.ConfigResolver;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PerfConfigProvider implements Factory {
  private final PerfModule module;

  public PerfConfigProvider(PerfModule module) {
    this.module = module;
  }

  public static PerfConfigProvider create(PerfModule module) {
    return new PerfConfigProvider(module);
  }

  public static ConfigResolver provideConfig(PerfModule module) {
    return Preconditions.checkNotNull(module.getPerfConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConfigResolver get() {
    return provideConfig(module);
  }
}
