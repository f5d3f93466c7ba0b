/*
 * Tests ByteTransfer. It must copy every byte, report a start and running totals to its callback,
 * raise an error from a failing final flush, copy nothing once canceled, and refuse a chunk size
 * that is not positive.
 */
package org.alrania.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.io.ByteStreams;
import com.google.common.io.OutputSupplier;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ByteTransferTest {
    private final byte[] data = new byte[10000];
    private final ByteArrayOutputStream target = new ByteArrayOutputStream();
    /**
     * The supplier hands back the same buffer each time, so the test reads everything written from
     * target.
     */
    private final OutputSupplier<ByteArrayOutputStream> output = () -> target;

    @Test
    public void copiesAndReportsRunningTotals() throws Exception {
        // With 4096-byte chunks, 10000 bytes take two full chunks plus a last chunk of 1808. The
        // nonzero last byte lies in that last chunk, so the array comparison shows whether it was
        // copied.
        data[9999] = 7;
        final List<Long> events = new ArrayList<>();
        ByteTransfer transfer = ByteTransfer.builder(ByteStreams.newInputStreamSupplier(data), output)
            .withBufferedInput()
            .withChunkSize(4096)
            .withCallback(new ByteTransferCallback() {
                // started is recorded as -1 so the test can check that it comes before any update.
                public void started() { events.add(-1L); }
                public void update(long bytesSoFar) { events.add(bytesSoFar); }
            })
            .build();

        assertEquals(Long.valueOf(10000), transfer.call());
        assertArrayEquals(data, target.toByteArray());
        assertEquals(-1L, (long) events.get(0));
        assertEquals(10000L, (long) events.get(events.size() - 1));
    }

    @Test(expected = IOException.class)
    public void aFailingFinalFlushFailsTheTransfer() throws Exception {
        // Writes to /dev/full fail for lack of space. One byte fits in the output buffer, so the
        // failure only shows when the buffer is flushed, and it must still reach the caller as an
        // IOException.
        ByteTransfer.builder(ByteStreams.newInputStreamSupplier(new byte[1]), () -> new FileOutputStream("/dev/full"))
            .withBufferedOutput()
            .build()
            .call();
    }

    @Test
    public void canceledBeforeCallCopiesNothing() throws Exception {
        ByteTransfer transfer = new ByteTransfer(ByteStreams.newInputStreamSupplier(data), output);
        // Canceling before call returns true; call then returns 0 and writes nothing.
        assertTrue(transfer.cancel());
        assertEquals(Long.valueOf(0), transfer.call());
        assertEquals(0, target.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void chunkSizeMustBePositive() {
        ByteTransfer.builder(ByteStreams.newInputStreamSupplier(data), output).withChunkSize(0);
    }
}
