/*
 * Robolectric tests of the version check that index makes when it starts. When the server reports
 * a newer version, a dialog naming 1.0.1 appears. It holds back the main menu, even past the 5 s
 * skip timer, until the negative button is pressed; then NaIndex starts and index finishes. When
 * the versions match, no dialog appears. start() shares the static MainMenu fields with the app,
 * so it sets and clears them around each build.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public final Api api = new Api();

    /** Starts index on its no-ad branch (this model skips the ad) and waits for the version reply. */
    private index start() {
        // Set before the activity is built because the model is read while setup runs. It is
        // cleared afterwards because static fields outlive the activity and would leak into later
        // tests.
        MainMenu.deviceModel = "Xperia Z";
        // Cleared so the wait below ends only on the reply to this start, not on a value left by
        // an earlier test.
        MainMenu.latestVersion = null;
        AppTestSupport.reset();
        index a = Robolectric.buildActivity(index.class).setup().get();
        MainMenu.deviceModel = null;
        AppTestSupport.until(() -> MainMenu.latestVersion != null);
        return a;
    }

    @Test
    public void newerVersionAsksAndLaterOpensMainMenu() {
        index a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("1.0.1"));
        // the 5 s skip timer must not open the menu behind the dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Only this answer lets the menu open: NaIndex is the next started activity, and index is
        // finishing.
        AppTestSupport.answer(DialogInterface.BUTTON_NEGATIVE);
        AppTestSupport.started(a, NaIndex.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        api.restartWith("\"version\": \"1.0.1\"", "\"version\": \"1.0.0\"");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
