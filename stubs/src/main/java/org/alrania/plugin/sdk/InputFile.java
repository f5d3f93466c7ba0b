/*
 * Stand-in for the pipeline host's plug-in SDK, which no registry serves: only the members
 * that the plug-ins here call.
 */
package org.alrania.plugin.sdk;

import java.io.File;

/** A file that the pipeline hands to a plug-in. */
public final class InputFile {
    private final File file;

    public InputFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
