/*
 * Boots the app's launcher activity and keeps driving it: every 100 ms of looper time it presses
 * the negative button of any showing alert dialog and builds whichever activity the current one
 * started, until an activity named NaIndex is reached or 30 s pass. The server is stopped in a
 * finally block, and screenshots are numbered by shots in the order taken.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/**
 * Starts the app under Robolectric from its launcher activity, with the web API stand-in running,
 * and follows it until the main menu is on screen. Prints each activity it reaches and saves a PNG
 * of each under target/screens/. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Incremented before each use, so the first file starts "01-" and file names sort in capture
     * order.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent's component names the launcher activity class, which is then
            // loaded by name.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = reach(Class.forName(launch.getComponent().getClassName()), launch);
            long end = System.currentTimeMillis() + 30_000;
            // Only the most recently reached activity is checked, by its simple class name.
            while (!activity.getClass().getSimpleName().equals("NaIndex")) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the main menu did not open");
                }
                run(100);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // getLatestAlertDialog keeps returning a dialog after it closes, so isShowing
                // stops a dismissed one from being pressed again.
                if (dialog != null && dialog.isShowing()) {
                    Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    System.out.println("dialog: " + shadowOf(dialog).getMessage() + " -> " + later.getText());
                    screenshot(dialog.getWindow().getDecorView(), "dialog");
                    // Pressing the negative button is how each prompt is answered before startup
                    // continues.
                    later.performClick();
                }
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is built once.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = reach(Class.forName(next.getComponent().getClassName()), next);
                }
            }
            // Three more seconds let the main menu finish loading before its final screenshot.
            run(3000);
            screenshot(activity.getWindow().getDecorView(), "NaIndex-loaded");
        } finally {
            server.stop();
        }
    }

    /**
     * setup drives the activity through create, start and resume, so its views are laid out before
     * the screenshot.
     */
    private Activity reach(Class<?> cls, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
        System.out.println("reached: " + cls.getName());
        screenshot(activity.getWindow().getDecorView(), cls.getSimpleName());
        return activity;
    }

    /** Runs the main looper for ms of clock time, so that background threads can post back. */
    private static void run(long ms) throws InterruptedException {
        // Each step advances looper time by 100 ms and sleeps 20 ms, so looper time runs ahead of
        // wall time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void screenshot(View root, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Math.max keeps both sides at least 1, since createBitmap rejects a zero width or height
        // from a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
