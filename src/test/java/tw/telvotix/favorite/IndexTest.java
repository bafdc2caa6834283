package tw.telvotix.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    @Test
    public void launcherOpensMainMenu() {
        index activity = Robolectric.buildActivity(index.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaIndex.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(NaIndex.class, next).setup();
    }
}
