/*
 * Hands out the FirebaseApp stored in a PerfModule as a Dagger Factory; get() forwards to the
 * static provideFirebaseApp, which reads the module on every call and throws NullPointerException
 * with a fixed message if it returns null.
 */
package app.perf.di;

import com.google.firebase.FirebaseApp;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class FirebaseAppProvider implements Factory {
  private final PerfModule module;

  public FirebaseAppProvider(PerfModule module) {
    this.module = module;
  }

  public static FirebaseAppProvider create(PerfModule module) {
    return new FirebaseAppProvider(module);
  }

  public static FirebaseApp provideFirebaseApp(PerfModule module) {
    return Preconditions.checkNotNull(module.getFirebaseApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FirebaseApp get() {
    return provideFirebaseApp(module);
  }
}
