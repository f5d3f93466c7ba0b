/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk;

/** The types a {@link DataElement} can have. */
public enum DataType {
    STRING, BOOLEAN
}
