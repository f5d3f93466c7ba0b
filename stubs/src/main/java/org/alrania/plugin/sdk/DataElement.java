/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk;

/** A value that the pipeline hands to a plug-in. */
public final class DataElement {
    private final Object value;

    public DataElement(Object value) {
        this.value = value;
    }

    /** A String for {@link DataType#STRING}, a Boolean for {@link DataType#BOOLEAN}. */
    public Object getValue() {
        return value;
    }
}
