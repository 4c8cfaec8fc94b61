package com.welmeza.fun;

import android.app.Activity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as on a fresh install: launches the manifest's MAIN/LAUNCHER activity, prints its
 * view tree and writes target/screenshots/launch.png. Its name does not end in Test, so `mvn test`
 * skips it: run it with `mvn -q -Prun test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Activity a = Fan.launch(false, false);
        System.out.println("launcher activity: " + a.getClass().getName());
        System.out.println(Fan.tree(a.getWindow().getDecorView(), ""));
        File png = Fan.save(a.getWindow().getDecorView(), new File("target/screenshots/launch.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
