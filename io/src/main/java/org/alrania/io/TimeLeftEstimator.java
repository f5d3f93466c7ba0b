package org.alrania.io;

import org.alrania.system.ArgCheck;
import org.alrania.system.StateCheck;

/**
 * A <code>TimeLeftEstimator</code> is useful when you're trying to estimate the time left for a total amount of
 * work.
 *
 */
public final class TimeLeftEstimator {

    private final long totalBytes;

    private long lastUpdate;
    private long bytesSoFar;

    /**
     * Negative means no rate has been measured yet, and estimateSecondsLeft then returns -1.
     */
    private double averageBytesPerSeconds = -1D;
    /**
     * Each sample weighs 1%: an average of 1000 B/s and a sample of 2000 B/s give 1010 B/s.
     */
    private final double smoothingFactor = 0.01D;

    /* --- Constructors --- */

    /**
     * Creates a new estimator.
     *
     * @param totalBytes total number of bytes; must be positive
     */
    public TimeLeftEstimator(long totalBytes) {
        this.totalBytes = ArgCheck.checkPositive(totalBytes);
    }

    /* --- Methods --- */

    public void start() {
        lastUpdate = System.currentTimeMillis();
        bytesSoFar = 0;
        averageBytesPerSeconds = -1D;
    }

    public void update(long newBytesSoFar) {
        // lastUpdate stays 0 until start sets it.
        StateCheck.checkState(lastUpdate > 0, "Must call start first");
        final long sinceLastUpdate = newBytesSoFar - bytesSoFar;
        ArgCheck.checkNotNegative(sinceLastUpdate);
        final long now = System.currentTimeMillis();
        final long msSinceLastUpdate = now - lastUpdate;
        // Zero elapsed time would divide by zero; bytesSoFar is kept, so these bytes count in the
        // next sample.
        if (msSinceLastUpdate == 0) { return; }

        // 5000 bytes in 250 ms give 20000 bytes per second.
        final double bytesPerSeconds = (double) sinceLastUpdate / ((double) msSinceLastUpdate / 1000);
        if (averageBytesPerSeconds < 0D) {
            averageBytesPerSeconds = bytesPerSeconds;
        } else {
            averageBytesPerSeconds = smoothingFactor * bytesPerSeconds + (1.0D - smoothingFactor) * averageBytesPerSeconds;
        }

        bytesSoFar = newBytesSoFar;
        lastUpdate = now;
    }

    /**
     * Estimate the number of seconds left.
     *
     * Will return an estimate of the number of seconds left to the clients, or if there wasn't any measurements, -1.
     *
     * @return the estimated seconds left, or -1 if no estimate is possible
     */
    public long estimateSecondsLeft() {
        if (averageBytesPerSeconds < 0D) { return -1; }

        final long bytesLeft = totalBytes - bytesSoFar;
        if (bytesLeft <= 0) { return 0; }

        return (long) (bytesLeft / averageBytesPerSeconds);
    }
}
