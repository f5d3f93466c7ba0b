/*
 * Builds lazy stream suppliers: one opens a URL, and two wrap another supplier so that each stream
 * it hands out is buffered. No stream is opened when a supplier is created; each getInput or
 * getOutput call opens a fresh one, and the caller owns it and must close it. Arguments are
 * checked in the constructors, so a null or blank one fails when the supplier is built, not later
 * when a stream is requested.
 */
package org.alrania.io;

import com.google.common.io.InputSupplier;
import com.google.common.io.OutputSupplier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.alrania.system.ArgCheck;

/** Various {@link InputSupplier} and {@link OutputSupplier} implementations */
public final class IOSuppliers {

    public static InputSupplier<InputStream> newInputStreamSupplier(final String url) {
        return new UrlInputStreamSupplier(url);
    }

    /**
     * Each getInput call opens a new connection to the same URL, so the supplier can be read from
     * more than once.
     */
    private static class UrlInputStreamSupplier implements InputSupplier<InputStream> {
        private final String url;

        public UrlInputStreamSupplier(String url) {
            // A blank URL is rejected here, but a malformed one only fails inside getInput, as a
            // MalformedURLException, which is an IOException.
            this.url = ArgCheck.checkNotBlank(url);
        }

        @Override
        public InputStream getInput() throws IOException {
            return new URL(url).openStream();
        }

        @Override
        public String toString() {
            // Describes the call this supplier will make, not any data read through it.
            return "(" + url + ").openStream";
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Buffering

    /**
     * Decorates the source argument with a {@link BufferedInputStream}.
     * A new {@link BufferedInputStream} is created every time
     * {@link InputSupplier#getInput()} is called.
     */
    public static InputSupplier<BufferedInputStream> newBufferedInputStreamSupplier(
            InputSupplier<? extends InputStream> inSupplier) {

        return new BufferedInputStreamSupplier(inSupplier);
    }

    private static class BufferedInputStreamSupplier implements InputSupplier<BufferedInputStream> {
        private final InputSupplier<? extends InputStream> unbuffered;

        public BufferedInputStreamSupplier(InputSupplier<? extends InputStream> unbufferedInSupplier) {
            this.unbuffered = ArgCheck.checkNotNull(unbufferedInSupplier);
        }

        @Override
        public BufferedInputStream getInput() throws IOException {
            // Closing the returned stream also closes the inner stream it wraps.
            return new BufferedInputStream(unbuffered.getInput());
        }
    }

    /**
     * Wraps the target argument within a {@link BufferedOutputStream}.
     * A new {@link BufferedOutputStream} is created every time
     * {@link OutputSupplier#getOutput()} is called.
     */
    public static OutputSupplier<BufferedOutputStream> newBufferedOutputStreamSupplier(
            OutputSupplier<? extends OutputStream> outSupplier) {

        return new BufferedOutputStreamSupplier(outSupplier);
    }

    private static class BufferedOutputStreamSupplier implements OutputSupplier<BufferedOutputStream> {
        private final OutputSupplier<? extends OutputStream> unbuffered;

        public BufferedOutputStreamSupplier(OutputSupplier<? extends OutputStream> unbufferedOutSupplier) {
            this.unbuffered = ArgCheck.checkNotNull(unbufferedOutSupplier);
        }

        @Override
        public BufferedOutputStream getOutput() throws IOException {
            // Written bytes stay in the buffer until flush or close, so the caller must close the
            // stream or the tail of the data is lost.
            return new BufferedOutputStream(unbuffered.getOutput());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Other

    private IOSuppliers() {}
}
