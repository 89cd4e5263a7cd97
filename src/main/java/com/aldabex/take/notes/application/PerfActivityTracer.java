package com.aldabex.take.notes.application;

import android.app.Activity;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.aldabex.take.notes.utils.NoOpActivityCallbacks;

import java.util.HashMap;

/**
 * Automatic trace for each Activity that has been started. Each Activity can be visited many times
 * over the course of the app, so traces match "lifespans" of time the Activity is STARTED, are
 * assigned the name of the Activity class itself.
 */
public class PerfActivityTracer extends NoOpActivityCallbacks {

  private static final PerfActivityTracer INSTANCE = new PerfActivityTracer();

  public static PerfActivityTracer getInstance() {
    return INSTANCE;
  }

  /**
   * Keyed by instance, so two live instances of one class get separate traces with the same simple
   * name.
   */
  private final HashMap<Activity, Trace> traces = new HashMap<>();

  private PerfActivityTracer() {}

  @Override
  public void onActivityStarted(Activity activity) {
    traces.put(activity, FirebasePerformance.startTrace(activity.getClass().getSimpleName()));
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Stopping an activity that has no recorded trace does nothing.
    Trace trace = traces.remove(activity);
    if (trace != null) {
      trace.stop();
    }
  }
}
