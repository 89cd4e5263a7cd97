/*
 * Supplies the Clock held by a PerfModule through Dagger's Factory interface: get() and the static
 * provideClock both read module.getClock(), and a null result throws NullPointerException instead
 * of being returned.
 */
package app.perf.di;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.google.firebase.perf.util.Clock;

public final class ClockProvider implements Factory {
  private final PerfModule module;

  public ClockProvider(PerfModule module) {
    this.module = module;
  }

  public static ClockProvider create(PerfModule module) {
    return new ClockProvider(module);
  }

  public static Clock provideClock(PerfModule module) {
    return Preconditions.checkNotNull(module.getClock(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Clock get() {
    return provideClock(module);
  }
}
