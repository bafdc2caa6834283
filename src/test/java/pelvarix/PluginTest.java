/*
 * Runs Plugin.execute against a bridge that records each result along with the name of the thread
 * that sent it. Actions declared not synchronous, "echo" and "fail", run on the single "pool"
 * thread; the others run on the caller's thread, a null result is sent as NO_RESULT, and a thrown
 * exception becomes an ERROR carrying its message.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import c.api.Plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

public class PluginTest {
    /**
     * Naming the thread "pool" lets a recorded entry show whether the action ran there.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor(r -> new Thread(r, "pool"));
    /** What reached the web view: "callbackId status message thread". */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final Plugin plugin = new Plugin() {
        @Override
        public PluginResult execute(String action, JSONArray args, String callbackId) {
            if (action.equals("fail")) {
                throw new IllegalStateException("broken");
            }
            return action.equals("none") ? null : new PluginResult(PluginResult.Status.OK, args.optString(0));
        }

        @Override
        public boolean isSynch(String action) {
            // Only "echo" and "fail" are asynchronous, so "sync" and "none" run on the caller's
            // thread.
            return !action.equals("echo") && !action.equals("fail");
        }
    };

    {
        plugin.initialize(() -> pool, new WebViewBridge() {
            public void sendPluginResult(PluginResult result, String callbackId) {
                sent.add(callbackId + " " + result.getStatus() + " " + result.getMessage() + " " + Thread.currentThread().getName());
            }

            public void sendJavascript(String statement) {
            }
        });
    }

    @After
    public void stopPool() {
        pool.shutdownNow();
    }

    private void run(String action, String callbackId) throws Exception {
        // execute returns true for every action here, including the one that throws, since the
        // failure reaches the bridge as a result.
        assertTrue(plugin.execute(action, new JSONArray().put("hi"), new CallbackContext(callbackId, plugin.webView)));
    }

    @Test
    public void actionsRunOnThePoolUnlessSynchronous() throws Exception {
        String caller = Thread.currentThread().getName();
        run("echo", "1");
        run("sync", "2");
        run("none", "3");
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // Sorted because the pool's entry may arrive after the synchronous ones.
        assertEquals(List.of("1 OK hi pool", "2 OK hi " + caller, "3 NO_RESULT null " + caller),
                sent.stream().sorted().toList());
    }

    @Test
    public void aThrowingActionBecomesAnError() throws Exception {
        run("fail", "4");
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // The exception's message "broken" becomes the result message, sent from the pool thread.
        assertEquals(List.of("4 ERROR broken pool"), sent);
    }
}
