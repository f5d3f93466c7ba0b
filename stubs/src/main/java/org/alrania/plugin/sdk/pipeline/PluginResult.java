/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk.pipeline;

/** How a plug-in run ended. */
public enum PluginResult {
    SUCCESS
}
