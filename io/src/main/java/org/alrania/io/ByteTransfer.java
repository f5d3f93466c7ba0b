package org.alrania.io;

import com.google.common.io.CountingOutputStream;
import com.google.common.io.InputSupplier;
import com.google.common.io.OutputSupplier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.alrania.system.ArgCheck;
import org.alrania.system.thread.Cancelable;

/**
 * Copies data from an {@link InputStream} to an {@link OutputStream}.
 * The streams are obtained from an {@link InputSupplier} and an
 * {@link OutputSupplier}. The transfer runs on the calling thread and
 * copies the data in chunks. The callback is notified when the transfer
 * starts and after every chunk of data transferred. Both streams are
 * closed when the transfer ends.
 */
public final class ByteTransfer implements Callable<Long>, Cancelable {
    /**
     * Used when no chunk size is set; the builder accepts only positive values.
     */
    private static final int DEFAULT_CHUNK_SIZE = 4 * 1024; // 4 KB

    private final InputSupplier<? extends InputStream> inputSupplier;
    private final OutputSupplier<? extends OutputStream> outputSupplier;

    private volatile boolean canceled; // canceled iff the transfer is canceled
    /**
     * These streams are assigned under this object's lock in connect() and read under the same
     * lock in cancel(). A cancel on another thread therefore sees any stream that is already open.
     */
    private InputStream inStream;
    private CountingOutputStream outStream;

    private final int chunkSize;
    private final boolean bufferInput;
    private final boolean bufferOutput;
    private final ByteTransferCallback callback;

    ////////////////////////////////////////////////////////////////////////////
    // Creation

    public static final class Builder {
        private InputSupplier<? extends InputStream> inputSupplier;
        private OutputSupplier<? extends OutputStream> outputSupplier;
        private ByteTransferCallback callback = ByteTransferCallback.NONE;
        private int chunkSize = DEFAULT_CHUNK_SIZE;
        private boolean bufferInput;
        private boolean bufferOutput;

        public Builder(
            InputSupplier<? extends InputStream> inSupplier,
            OutputSupplier<? extends OutputStream> outSupplier) {

            inputSupplier = ArgCheck.checkNotNull(inSupplier);
            outputSupplier = ArgCheck.checkNotNull(outSupplier);
        }

        /**
         * Decorates the source with a {@link BufferedInputStream}
         * to which data requests are delegated.
         */
        public Builder withBufferedInput() {
            // Replaces the supplier with a buffering one, so each stream it hands out is a
            // BufferedInputStream.
            inputSupplier = IOSuppliers.newBufferedInputStreamSupplier(inputSupplier);
            return this;
        }

        /**
         * Wraps the target within a {@link BufferedOutputStream}
         * to which data requests are delegated.
         */
        public Builder withBufferedOutput() {
            outputSupplier = IOSuppliers.newBufferedOutputStreamSupplier(outputSupplier);
            return this;
        }

        public Builder withChunkSize(int size) {
            chunkSize = ArgCheck.checkPositive(size);
            return this;
        }

        public Builder withCallback(ByteTransferCallback callback) {
            this.callback = ArgCheck.checkNotNull(callback);
            return this;
        }

        public ByteTransfer build() {
            return new ByteTransfer(inputSupplier, outputSupplier, chunkSize, bufferInput, bufferOutput, callback);
        }
    }

    public static Builder builder(
            InputSupplier<? extends InputStream> inSupplier,
            OutputSupplier<? extends OutputStream> outSupplier) {
        return new Builder(inSupplier, outSupplier);
    }

    /**
     * Copies bytes from the supplied {@link InputStream} into the
     * supplied {@link OutputStream}.
     *
     * @param inSupplier the stream of bytes to copy from
     * @param outSupplier the stream to copy bytes to
     */
    public ByteTransfer(
            InputSupplier<? extends InputStream> inSupplier,
            OutputSupplier<? extends OutputStream> outSupplier) {

        this(inSupplier, outSupplier, ByteTransferCallback.NONE);
    }

    /**
     * Copies bytes from the supplied {@link InputStream} into the
     * supplied {@link OutputStream}. This version allows to specify
     * a callback.
     *
     * @param inSupplier the stream of bytes to copy from
     * @param outSupplier the stream to copy bytes to
     * @param callback the callback that is notified about the progress of the transfer
     */
    public ByteTransfer(
            InputSupplier<? extends InputStream> inSupplier,
            OutputSupplier<? extends OutputStream> outSupplier,
            ByteTransferCallback callback) {

        this(inSupplier, outSupplier, DEFAULT_CHUNK_SIZE,
            false, false, callback);
    }

    private ByteTransfer(
            InputSupplier<? extends InputStream> inSupplier,
            OutputSupplier<? extends OutputStream> outSupplier,
            int chunkSize,
            boolean bufferInput,
            boolean bufferOutput,
            ByteTransferCallback callback) {

        inputSupplier = ArgCheck.checkNotNull(inSupplier);
        outputSupplier = ArgCheck.checkNotNull(outSupplier);
        this.chunkSize = chunkSize;
        this.bufferInput = bufferInput;
        this.bufferOutput = bufferOutput;
        this.callback = ArgCheck.checkNotNull(callback);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Copy

    /**
     * Connects to the {@link InputStream} and {@link OutputStream} and
     * transfers the bytes on the current thread until there is no more
     * to read or the transfer has been canceled.
     *
     * @return the amount of transferred bytes, or 0 if the transfer has
     *         been canceled before it started.
     * @throws Exception if the source {@link InputStream} or the target
     *                   {@link OutputStream} could not be connected
     *                   to or the transfer fails in another way
     */
    @Override
    public Long call() throws Exception {
        // A transfer canceled before it runs returns 0 without opening any stream and without
        // calling started().
        if (canceled) return 0L;
        callback.started();

        try {
            connect();
            // A cancel can arrive while a supplier is still opening its stream. That stream was
            // not yet visible to cancel(), so the flag is checked again here and the finally block
            // closes the stream.
            if (canceled) return 0L;

            byte[] buffer = new byte[chunkSize];
            for (int bytesRead; !canceled && (bytesRead = inStream.read(buffer, 0, chunkSize)) != -1;) {
                outStream.write(buffer, 0, bytesRead);
                // The callback gets the running total, not the chunk size. With full 4096-byte
                // reads of a 10000-byte source it sees 4096, 8192, then 10000.
                callback.update(outStream.getCount());
            }
            // Closed here so that a failing final flush fails the transfer; cancel() has closed it
            // already. After a cancel between chunks, this is the partial count written so far.
            outStream.close();
            return outStream.getCount();
        } finally {
            // Both streams are closed on every exit, including the early return after connect and
            // a failing supplier. A stream that was never opened is still null here.
            KongaIoUtils.close(inStream);
            KongaIoUtils.close(outStream);
        }
    }

    private void connect() throws IOException {
        // Streams are opened outside the lock so a slow supplier does not block cancel(); only the
        // assignment is synchronized.
        InputStream tempIn = inputSupplier.getInput();
        synchronized (this) {
            inStream = bufferInput ? new BufferedInputStream(tempIn) : tempIn;
        }

        // If opening the output fails, the input is already assigned and the finally block in
        // call() closes it.
        OutputStream tempOut = outputSupplier.getOutput();
        synchronized (this) {
            outStream = new CountingOutputStream(
                bufferOutput ? new BufferedOutputStream(tempOut) : tempOut);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Cancel

    @Override
    public boolean cancel() {
        // Repeated calls return false; only the first call closes the streams.
        if (this.canceled) return false; // == already canceled
        this.canceled = true;

        // close the streams if they are not null (closing will also
        // interrupt a (blocking) read operation on the stream)
        synchronized (this) {
            // Either stream may still be null if connect() has not reached it yet. In that case
            // call() sees the flag and closes the stream itself.
            if (inStream != null) {
                KongaIoUtils.close(inStream);
            }
            if (outStream != null) {
                KongaIoUtils.close(outStream);
            }
        }
        return true;
    }
}
