/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk.pipeline;

import java.util.List;

import org.alrania.plugin.sdk.InputFile;

/** The files a plug-in run works on. */
public final class PipelinePluginInput {
    private final InputFiles inputFiles;

    public PipelinePluginInput(List<InputFile> files) {
        this.inputFiles = new InputFiles(files);
    }

    public InputFiles getInputFiles() {
        return inputFiles;
    }

    public static final class InputFiles {
        private final List<InputFile> files;

        InputFiles(List<InputFile> files) {
            this.files = files;
        }

        public List<InputFile> getFiles() {
            return files;
        }
    }
}
