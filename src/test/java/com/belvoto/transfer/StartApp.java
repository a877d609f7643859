/*
 * Launches the activity that the package manager names as the package's launch entry and runs it
 * through create, start and resume. It then draws the activity's decor view into an ARGB bitmap
 * and writes that bitmap as a PNG. The output path comes from the screenshot system property,
 * defaulting to target/screenshot.png relative to the working directory. The final check proves
 * only that a non-empty file was written.
 */
package com.belvoto.transfer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher would, under Robolectric, and saves a screenshot of its window
 * (README: "Start the app"). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startAndSaveScreenshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the launcher component by name lets the run follow whichever activity the
        // manifest marks as launcher; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        View window = activity.getWindow().getDecorView();
        // The decor view was laid out during setup, so its size is known here; createBitmap throws
        // on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + screen.getSimpleName() + ": " + file.getAbsolutePath());
        assertTrue(file.length() > 0);
    }
}
