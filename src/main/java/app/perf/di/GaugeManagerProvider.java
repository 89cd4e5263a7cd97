/*
 * Exposes a GaugeManager as a Dagger Factory by delegating get() to the static
 * provideGaugeManager, which asks the PerfModule each time and so returns whatever
 * GaugeManager.getInstance() yields, rejecting null with a NullPointerException.
 */
package app.perf.di;

import com.google.firebase.perf.session.gauges.GaugeManager;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class GaugeManagerProvider implements Factory {
  private final PerfModule module;

  public GaugeManagerProvider(PerfModule module) {
    this.module = module;
  }

  public static GaugeManagerProvider create(PerfModule module) {
    return new GaugeManagerProvider(module);
  }

  public static GaugeManager provideGaugeManager(PerfModule module) {
    return Preconditions.checkNotNull(module.getGaugeManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public GaugeManager get() {
    return provideGaugeManager(module);
  }
}
