package org.alrania.io;

import java.io.File;
import java.io.FileFilter;

import org.alrania.system.ArgCheck;
import org.alrania.system.callback.Receiver;

/**
 * Hands each file of a folder that a filter accepts to a {@link Receiver}.
 * Files in sub folders are not visited.
 */
public final class MatchingFilesProcessor {
    private final FileFilter filter;
    private final Receiver<File> receiver;

    public MatchingFilesProcessor(FileFilter filter, Receiver<File> receiver) {
        this.filter = ArgCheck.checkNotNull(filter);
        this.receiver = ArgCheck.checkNotNull(receiver);
    }

    public void process(Folder folder) {
        for (File file : folder.listFiles(filter)) {
            receiver.handle(file);
        }
    }
}
