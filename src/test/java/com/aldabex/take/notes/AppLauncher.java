/*
 * Boots the manifest's Application under Robolectric, resolves its MAIN/LAUNCHER activity, and
 * follows up to five activity starts. Each activity is built, set up and settled before the next
 * started intent is read from the application's shadow. The last activity's decor view is drawn to
 * a PNG through Screens.screenshot, and its visible tree is printed through Screens.viewTree. main
 * runs this single test through JUnitCore, turns each failure into a short message or a stack
 * trace, and exits with 0 or 1.
 */
package com.aldabex.take.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import com.aldabex.take.notes.application.App;
import org.robolectric.annotation.Config;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the system would, under Robolectric: the manifest's Application, then its
 * MAIN/LAUNCHER activity, then each activity that one starts in turn; writes
 * target/screenshots/app.png of the last one and prints its view tree.
 * Not a test (surefire ignores the name): run it with ./run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class) // the manifest's, not the tests' TestApp
public class AppLauncher {

    /**
     * Runs launch() in-process through JUnitCore so Robolectric's runner builds the sandbox; the
     * exit status is 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            Throwable t = f.getException();
            while (t.getCause() != null && !(t instanceof ClassNotFoundException)) t = t.getCause();
            if (t instanceof ClassNotFoundException) {
                System.err.println("The app can't start yet: " + t.getMessage()
                        + " is not in the build (see tools/not-compiling.txt).");
            } else {
                System.err.println(f.getTrace());
            }
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; with no launcher activity in this package, get(0) throws and the
        // run fails.
        ResolveInfo ri = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, ri.activityInfo.name);
        System.out.println("Application: " + app.getClass().getName());

        Activity activity = null;
        // Caps the chain at five hops so activities that keep starting each other cannot loop
        // forever; the first hop always runs because the launcher intent was resolved above, so
        // activity is set before it is used below.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            String name = intent.getComponent().getClassName();
            System.out.println("started: " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // let posted work (coroutines, layout) finish; Robolectric's main looper only runs when idled
            Screens.settle(Long.getLong("settleMs", 1000));
            intent = shadowOf(app).getNextStartedActivity();
            // Implicit intents carry no component, so they are resolved through the package
            // manager; one that resolves to nothing ends the chain.
            if (intent != null && intent.getComponent() == null) {
                ResolveInfo next = app.getPackageManager().resolveActivity(intent, 0);
                intent = next == null ? null : intent.setClassName(app, next.activityInfo.name);
            }
        }

        // The decor view is used so the capture covers the whole window, not just the content
        // view.
        View decor = activity.getWindow().getDecorView();
        // The output path can be changed with -Dscreenshot.
        File png = Screens.screenshot(decor, new File(System.getProperty("screenshot", "target/screenshots/app.png")));
        System.out.println("screenshot: " + png.getAbsolutePath());
        System.out.print(Screens.viewTree(decor));
    }
}
