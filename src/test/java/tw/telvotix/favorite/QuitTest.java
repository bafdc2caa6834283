package tw.telvotix.favorite;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {
    @Test
    public void quitFromOptionsMenuClosesEachScreenAsItResumes() {
        MainMenu.updateAvailable = false;
        ActivityController<?>[] screens = {
            Robolectric.buildActivity(NaIndex.class).setup(),
            Robolectric.buildActivity(favorite_list.class).setup(),
            Robolectric.buildActivity(preference.class).setup(),
            Robolectric.buildActivity(map_view_v3.class, new Intent().putExtra("pType", "favorite")).setup()};
        MainActivity web = Robolectric.buildActivity(MainActivity.class).setup().get();
        FavoriteListTest.menuAction(web, "quit");
        assertTrue(web.isFinishing());
        finish f = AppTestSupport.follow(web, finish.class);
        assertTrue(f.isFinishing());
        assertTrue(MainMenu.updateAvailable);
        for (ActivityController<?> c : screens) {
            assertFalse(((Activity) c.get()).isFinishing());
            c.pause().resume();
            assertTrue(c.get().getClass().getName(), ((Activity) c.get()).isFinishing());
        }
    }
}
