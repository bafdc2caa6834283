/*
 * Tests the launcher activity index. It opens NaIndex after its timer or an ad outcome, and opens
 * nothing if the user leaves first. The go button opens NaIndex at once. A url extra is forwarded
 * straight to MainActivity. In both of those last cases index finishes itself.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    @Test
    public void launcherOpensMainMenu() {
        index activity = Robolectric.buildActivity(index.class).setup().get();
        // with no ad the menu opens after 5 s; an ad request answers "no fill" and opens it sooner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six virtual seconds pass the five-second limit, so the menu must have started by now.
        NaIndex menu = AppTestSupport.follow(activity, NaIndex.class);
        assertNotNull(menu.cityNames);
    }

    @Test
    public void leavingBeforeTheTimersOpensNothing() {
        ActivityController<index> c = Robolectric.buildActivity(index.class).setup();
        // Back press and full teardown happen before any timer fires. Idling 6 s then runs
        // whatever is still queued, and none of it may start an activity.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void goButtonOpensMainMenuAndUrlExtraForwardsToWebScreen() {
        index activity = Robolectric.buildActivity(index.class).setup().get();
        activity.findViewById(R.id.btn_go).performClick();
        AppTestSupport.started(activity, NaIndex.class);
        // index finishes itself once it has opened the menu.
        assertTrue(activity.isFinishing());

        Intent withUrl = new Intent(RuntimeEnvironment.getApplication(), index.class).putExtra("url", "https://tripnotes.example/c.php?id=2");
        // Only create() runs, so the forwarding must happen in onCreate, before start or resume.
        index forwarding = Robolectric.buildActivity(index.class, withUrl).create().get();
        assertEquals("https://tripnotes.example/c.php?id=2", AppTestSupport.started(forwarding, MainActivity.class).getStringExtra("url"));
        assertTrue(forwarding.isFinishing());
    }
}
