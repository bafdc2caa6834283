/*
 * Tests push handling in MyFirebaseMessagingService: a message with a url data field schedules
 * MyWorker, and a message's notification opens MainActivity carrying that url. WorkManager is
 * started through its init content provider, and the @After method clears WorkManagerImpl's static
 * instances by reflection so the next test gets a fresh one. receive builds the service and passes
 * it a RemoteMessage, while notifications and succeeded read back Robolectric's posted
 * notifications and the worker's state.
 */
package tw.telvotix.favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void forgetWorkManager() throws Exception {
        // If either field is left set, WorkManager.getInstance in the next test would return the
        // instance built for this one.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void receive(java.util.Map<String, String> data, RemoteMessage.Notification n) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, n));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void startWorkManager() {
        // Acquiring a client makes Robolectric create the init provider; a null client means no
        // provider is registered under that authority.
        try (ContentProviderClient c = ctx.getContentResolver().acquireContentProviderClient("tw.telvotix.favorite.workmanager-init")) {
            assertNotNull(c);
        }
    }

    @Test
    public void dataMessageRunsWorkerAndNotificationOpensItsUrl() throws Exception {
        startWorkManager();
        receive(Collections.singletonMap("url", "https://tripnotes.example/c.php?id=4"), new RemoteMessage.Notification("標題", "內容"));
        // Waits until the first worker run reports SUCCEEDED before the second message is sent.
        AppTestSupport.until(() -> succeeded());
        receive(Collections.singletonMap("url", "https://tripnotes.example/c.php?id=13"), new RemoteMessage.Notification("標題", "內容"));
        // The notification read first carries the second message's url, id=13, not id=4.
        Notification n = notifications().get(0);
        assertEquals("標題", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://tripnotes.example/c.php?id=13", open.getStringExtra("url"));
    }

    @Test
    public void notificationOnlyOpensMainActivityWithoutUrlAndDataOnlyShowsNone() throws Exception {
        receive(null, new RemoteMessage.Notification("t", "b"));
        // A notification without data opens an intent that has no url extra.
        assertNull(shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("url"));
        startWorkManager();
        // Data without a notification adds no notification, so the count stays 1, yet it still
        // queues one worker.
        receive(Collections.singletonMap("url", "u"), null);
        assertEquals(1, notifications().size());
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosByTag(MyWorker.class.getName()).get(5, TimeUnit.SECONDS).size());
    }

    private boolean succeeded() {
        try {
            // Only the first work info is checked; each query waits at most 5 s, and any failure
            // becomes an AssertionError.
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosByTag(MyWorker.class.getName()).get(5, TimeUnit.SECONDS);
            return !infos.isEmpty() && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
