package tw.telvotix.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the tests share: MainMenu's statics reset, the main looper, started activities, menus and dialogs. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Puts back the MainMenu statics that screens and tests set: the quit flag, location and map zoom. */
    static void reset() {
        // These are static fields and keep values set by earlier tests unless put back here.
        MainMenu.quitRequested = false;
        MainMenu.longitude = MainMenu.latitude = null;
        MainMenu.gpsLocation = MainMenu.networkLocation = null;
        MainMenu.mapZoomLevel = 0;
    }

    /** Clicks the screen's more button, then the options-menu item with that id. */
    static void choose(Activity a, int item) {
        a.findViewById(R.id.btn_more).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly rather than through a click on the popup.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
    }

    /** Clicks button (DialogInterface.BUTTON_...) of the latest dialog, runs what it posts, and returns the dialog. */
    static AlertDialog answer(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        // Runs what the button posted, so callers can assert its effects right away.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** Runs the main looper for ms of clock time, letting background threads post back. */
    static void idle(long ms) {
        // Wall-clock bound. Each round advances the looper clock 50 ms but sleeps only 20 ms, so
        // idle(1000) runs about 50 rounds and roughly 2.5 s of looper time.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity that from started: asserts its class and returns its intent. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the activity that from started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Waits until the image view shows a picture width px wide (a downloaded one, not the placeholder). */
    static void showsPicture(Supplier<ImageView> view, int width) {
        // Matching the width tells a downloaded picture from the placeholder.
        until(() -> view.get().getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.get().getDrawable()).getBitmap().getWidth() == width);
    }

    /** Asserts that the laid-out text view has room inside its paddings for its CJK text (one em a character). */
    static void readable(View v) {
        TextView t = (TextView) v;
        float em = t.getTextSize();
        // For example, 4 characters at 20 px need 80 px of width and 20 px of height inside the
        // paddings.
        assertTrue(t.getText() + " cut", t.getWidth() - t.getPaddingLeft() - t.getPaddingRight() >= em * t.length()
                && t.getHeight() - t.getPaddingTop() - t.getPaddingBottom() >= em);
    }

    /** Runs due main-looper work (clock held) until done, for at most about 15 s. */
    static void until(BooleanSupplier done) {
        // 500 rounds of 30 ms plus idle time. idle() runs only tasks already due and never
        // advances the clock, so delayed posts stay queued.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
