/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk.pipeline;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.alrania.plugin.sdk.InputFile;

/** The files a plug-in run hands on, each with the input file it came from. */
public final class PipelinePluginOutput {
    private final OutputFiles outputFiles = new OutputFiles();

    public OutputFiles getOutputFiles() {
        return outputFiles;
    }

    public static final class OutputFiles {
        private final Map<File, InputFile> sources = new LinkedHashMap<>();

        public void add(File output, InputFile source) {
            sources.put(output, source);
        }

        /** @return each output file with its input file, in the order they were added */
        public Map<File, InputFile> asMap() {
            return sources;
        }
    }
}
