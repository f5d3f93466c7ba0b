/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk.pipeline;

import java.util.Properties;

import org.alrania.plugin.sdk.DataElement;
import org.alrania.plugin.sdk.DataType;

/** The settings of a plug-in run, read from properties. */
public final class PipelinePluginContext {
    private final DataElements dataElements;

    public PipelinePluginContext(Properties properties) {
        this.dataElements = new DataElements(properties);
    }

    public DataElements getDataElements() {
        return dataElements;
    }

    public static final class DataElements {
        private final Properties properties;

        DataElements(Properties properties) {
            this.properties = properties;
        }

        /** @return the element of that name as the given type, or null when it is not set */
        public DataElement get(String name, DataType type) {
            String text = properties.getProperty(name);
            if (text == null) {
                return null;
            }
            return new DataElement(type == DataType.BOOLEAN ? Boolean.valueOf(Boolean.parseBoolean(text)) : text);
        }
    }
}
