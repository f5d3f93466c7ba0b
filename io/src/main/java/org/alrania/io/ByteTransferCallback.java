package org.alrania.io;

/**
 * Is told about the progress of a {@link ByteTransfer}.
 */
public interface ByteTransferCallback {

    /** A callback that ignores every notification. */
    ByteTransferCallback NONE = new ByteTransferCallback() {
        @Override
        public void started() {}

        @Override
        public void update(long bytesSoFar) {}
    };

    /** Called once, before any stream is opened. */
    void started();

    /** Called after each chunk, with the number of bytes transferred so far. */
    void update(long bytesSoFar);
}
