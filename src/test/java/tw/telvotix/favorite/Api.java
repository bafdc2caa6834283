package tw.telvotix.favorite;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/** Runs the API stand-in on the app's port for each test. */
final class Api extends ExternalResource {
    /** The port that the app's API strings name: the build's setting api.port. */
    static final int PORT = Integer.getInteger("api.port", 18480);
    private ApiServer server;
    private ServerSocket dropper;

    /** Binds the app's port, waiting while another run on this machine holds it. */
    private static <T> T bind(Callable<T> open) throws Exception {
        // Retries every 200 ms and rethrows the BindException after about 600 tries, roughly two
        // minutes.
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (BindException e) {
                if (i > 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    @Override
    protected void before() throws Exception {
        server = bind(() -> ApiServer.start(PORT));
    }

    @Override
    protected void after() {
        // Closing the dropper ends its accept loop with an IOException. Clearing api.data makes
        // the next server read the default data.
        server.stop();
        try {
            if (dropper != null) dropper.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.clearProperty("api.data");
    }

    /** Restarts it on a copy of places.json with each match of the regex from replaced by to. */
    void restartWith(String from, String to) throws Exception {
        server.stop();
        Path dir = Files.createTempDirectory("api");
        Path src = Path.of("stubs/apiserver").toAbsolutePath();
        // Pictures are linked rather than copied; only places.json is rewritten.
        Files.createSymbolicLink(dir.resolve("pics"), src.resolve("pics"));
        String data = Files.readString(src.resolve("places.json"));
        // Fails if the regex matches nothing, so a stale pattern cannot leave the data unchanged
        // without notice.
        assertTrue(java.util.regex.Pattern.compile(from).matcher(data).find());
        Files.writeString(dir.resolve("places.json"), data.replaceAll(from, to));
        // Set before before() so that the restarted server reads the copy.
        System.setProperty("api.data", dir.resolve("places.json").toString());
        before();
    }

    /** Keeps the port but closes every connection unanswered, as a failing server would. */
    void drop() throws Exception {
        server.stop();
        dropper = bind(() -> new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(() -> {
            try {
                while (true) dropper.accept().close();
            } catch (IOException e) {
                // closed after the test
            }
        });
        // Daemon, so the endless accept loop cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
    }
}
