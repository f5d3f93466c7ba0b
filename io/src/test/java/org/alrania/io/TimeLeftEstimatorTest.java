/*
 * Tests TimeLeftEstimator. It must refuse updates before start and progress that goes backwards,
 * and it must give -1 until the first update.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeLeftEstimatorTest {

    @Test(expected = IllegalStateException.class)
    public void updateBeforeStartIsRefused() {
        new TimeLeftEstimator(100).update(10);
    }

    @Test
    public void estimatesAfterUpdates() throws Exception {
        TimeLeftEstimator estimator = new TimeLeftEstimator(1000000000L);
        estimator.start();
        assertEquals(-1, estimator.estimateSecondsLeft());
        Thread.sleep(20);
        estimator.update(1000);
        // About 1000 units in roughly 20 ms is near 50000 per second, which leaves about 20000
        // seconds for 1e9. The wide bounds allow for timing noise.
        long left = estimator.estimateSecondsLeft();
        assertTrue("estimate " + left, left > 1000 && left < 1000000000L);
    }

    @Test(expected = IllegalArgumentException.class)
    public void progressCannotGoBack() throws Exception {
        TimeLeftEstimator estimator = new TimeLeftEstimator(100);
        estimator.start();
        Thread.sleep(2);
        estimator.update(50);
        // Progress falling from 50 to 40 must throw IllegalArgumentException.
        estimator.update(40);
    }
}
