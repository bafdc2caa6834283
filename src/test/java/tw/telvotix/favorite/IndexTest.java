package tw.telvotix.favorite;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
        // with no ad the menu opens after 5 s; an ad request answers "no fill" and opens it sooner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        NaIndex menu = AppTestSupport.follow(activity, NaIndex.class);
        assertNotNull(menu.cityNames);
    }
}
