package org.alrania.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Does some work on a resource and closes the resource afterwards.
 *
 * @param <C> the resource
 * @param <V> the result of the work
 */
public abstract class With<C extends Closeable, V> {
    private final C resource;

    protected With(C resource) {
        this.resource = resource;
    }

    /** The work to do on the resource; the resource is closed by {@link #run()}. */
    protected abstract V work(C resource) throws IOException;

    /**
     * Runs the work and closes the resource, also when the work fails.
     *
     * @return the result of the work
     */
    public V run() throws IOException {
        try {
            return work(resource);
        } finally {
            KongaIoUtils.close(resource);
        }
    }
}
