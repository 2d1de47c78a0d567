/*
 * Renders the app's launcher activity in Robolectric with native graphics and writes the drawn
 * window to target/start.png. The launcher class is looked up at run time from the package
 * manager's launch intent rather than named in the code, so it follows whichever activity the
 * manifest marks as launcher.
 */
package com.velnedor.strangerchat;

import android.app.Activity;
import android.content.Context;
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

// The app's start (README): launches the launcher activity as the phone does and saves a picture of
// its window under target/. The default test run does not pick it up.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class COM_VELNEDOR_Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the named class is not an Activity, and a package with no launcher
        // gives a null intent here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View window = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        // setup() has created, started and resumed the activity with a layout pass, so the decor
        // view has a size; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the launcher: " + file.getAbsolutePath());
    }
}
