/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk.pipeline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.alrania.plugin.sdk.InputFile;

/**
 * Base class of a pipeline plug-in. {@link #run()} plays the host: the settings are the JVM's
 * system properties, the input files the paths in the system property pipeline.inputFiles,
 * separated by File.pathSeparator.
 */
public abstract class PipelinePlugin {

    public abstract PluginResult run(
            PipelinePluginInput input, PipelinePluginOutput output, PipelinePluginContext context) throws Exception;

    /**
     * Runs the plug-in and prints each output file with its input file, then the result. On a
     * failure it prints the message to standard error and exits with status 1.
     */
    public void run() {
        List<InputFile> files = new ArrayList<>();
        for (String path : System.getProperty("pipeline.inputFiles", "").split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                files.add(new InputFile(new File(path)));
            }
        }
        PipelinePluginOutput output = new PipelinePluginOutput();
        try {
            PluginResult result = run(new PipelinePluginInput(files), output, new PipelinePluginContext(System.getProperties()));
            for (Map.Entry<File, InputFile> entry : output.getOutputFiles().asMap().entrySet()) {
                System.out.println(entry.getKey() + " <- " + entry.getValue().getFile());
            }
            System.out.println(result);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
