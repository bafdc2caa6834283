// Stand-in for a missing part of the ad library (no ad server here to send them): the request
// timeout and refresh interval, in milliseconds, that a server would set.
package pelvarix;

public final class TimestampProvider {
    private static final TimestampProvider INSTANCE = new TimestampProvider();

    private final long timeout = 20000;
    private final long interval = 60000;

    private TimestampProvider() {
    }

    public static TimestampProvider getInstance() {
        return INSTANCE;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getInterval() {
        return interval;
    }
}
