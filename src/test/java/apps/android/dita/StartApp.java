/*
 * Launches the app under Robolectric and keeps building whichever activity the current screen
 * starts, so the last screen set up is the one drawn. NATIVE graphics mode on the class makes the
 * drawing produce real pixels for the PNG.
 */
package apps.android.dita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): Android's part is played by Robolectric. The Application from
 * the manifest runs first, then the launcher Intent is followed from screen to screen; the screen
 * it reaches is printed and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The class is loaded by name from the Intent's component and must be an Activity
            // subclass, or asSubclass throws ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Started: " + type.getName());
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // getNextStartedActivity returns null when nothing more was started, which ends the
            // loop with screen holding the last activity set up.
            intent = shadowOf(app).getNextStartedActivity();
            // An Intent without a component, such as an implicit one, names no class to build, so
            // the walk stops at the current screen.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Asked for outside the app: " + intent);
                intent = null;
            }
        }
        View root = screen.getWindow().getDecorView();
        // setup has laid out the decor view, so its width and height size the bitmap, and drawing
        // onto a Canvas over it renders the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // Quality 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Saved: " + png.getAbsolutePath());
    }
}
