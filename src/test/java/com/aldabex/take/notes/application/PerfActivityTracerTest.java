/*
 * Registers PerfInitProvider the way process start would. It then drives one activity through two
 * start-to-stop spans, adds a stray stop, and checks that exactly two activity traces were logged
 * under the FirebasePerformance tag.
 */
package com.aldabex.take.notes.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** PerfInitProvider, created at process start, traces each activity's started span. */
@RunWith(RobolectricTestRunner.class)
public class PerfActivityTracerTest {

    @Test
    public void eachStartedSpanOfAnActivityIsOneTrace() {
        Robolectric.setupContentProvider(PerfInitProvider.class);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The first span runs from setup's start to this stop.
        controller.pause().stop();
        controller.start().resume().pause().stop();
        // a stop with no trace running records nothing
        PerfActivityTracer.getInstance().onActivityStopped(controller.get());

        List<String> traces = ShadowLog.getLogsForTag("FirebasePerformance").stream()
                .map(l -> l.msg).filter(m -> m.startsWith("trace Activity:")).collect(Collectors.toList());
        // Two started spans give two traces, and the stray stop adds none.
        assertEquals(2, traces.size());
    }
}
