/*
 * Checks that the index screen shows a modal progress dialog for about two seconds only when the
 * fine location rationale is due and the permission is not held, and shows no dialog otherwise.
 */
package tw.telvotix.favorite;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void indexShowsModalLoadingForTwoSecondsWhenRationaleIsDue() {
        // The permission itself stays ungranted here, so this flag alone is what makes the dialog
        // appear.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        Robolectric.buildActivity(index.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        // Idling 1900 ms and then 200 ms more brackets the close time: the dialog is still up at
        // 1.9 s and gone by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(d.isShowing());
    }

    @Test
    public void noLoadingWithoutRationaleOrOnceGranted() {
        // Nothing is set up yet, so the rationale is not due and no dialog is created at all.
        Robolectric.buildActivity(index.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // Setting the rationale flag and then granting the permission shows that a held permission
        // suppresses the dialog even while the flag is true.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(index.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
