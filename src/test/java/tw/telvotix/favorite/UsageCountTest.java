/*
 * Robolectric tests of the rating prompt that MainActivity shows, driven by the "user_count" int
 * in the preferences. Each start raises the count by one. The start that takes it from 50 to 51
 * shows the dialog. The neutral button puts the count back to 0, so the question comes back later.
 * Positive and negative both set "is_rank" to true. Only positive also opens the store page.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UsageCountTest {
    /**
     * The same preferences file and keys the activity is checked against; mode 0 is MODE_PRIVATE.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tw.telvotix.m_preferences", 0);

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void fiftyFirstStartAsksAndLaterStartsTheCountAgain() {
        // Seeded at 49, so the first start below takes it to 50 with no dialog and the second to
        // 51 with the dialog.
        prefs.edit().putInt("user_count", 49).commit();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("評價tripnote旅遊筆記本", shadowOf(d).getTitle().toString());
        assertEquals(51, prefs.getInt("user_count", 0));
        // The neutral button resets the count to 0 instead of stopping the question.
        AppTestSupport.answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("user_count", -1));
        start();
        // Still the same dialog object, so this start, with the count at 1, showed no new one.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void yesAndNoStopTheQuestion() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // clear() drops the is_rank left by the previous pass, so each button starts from the
            // same state.
            prefs.edit().clear().putInt("user_count", 50).commit();
            MainActivity a = start();
            AlertDialog d = AppTestSupport.answer(button);
            assertTrue(prefs.getBoolean("is_rank", false));
            Intent store = shadowOf(a).getNextStartedActivity();
            // The positive button opens the app's store page; the negative button starts nothing.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "market://details?id=tw.telvotix.favorite" : null,
                    store == null ? null : store.getDataString());
            start();
            assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
