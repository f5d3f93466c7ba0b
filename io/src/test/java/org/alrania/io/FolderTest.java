/*
 * Walks one Folder through its whole life. It is created on disk, written, listed, filtered,
 * copied and measured, then deleted.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsWritesListsCopiesAndDeletes() throws Exception {
        // The name arguments nest, so this folder is a/b under the temporary root.
        Folder folder = new Folder(tmp.getRoot(), "a", "b");
        assertTrue(folder.createOnDisk());
        folder.writeFileInUTF8("keep.txt", "12345");
        folder.writeFileInUTF8("drop.log", "x");
        assertTrue(folder.subFolder("sub").createOnDisk());
        assertEquals(ImmutableSet.of("keep.txt", "drop.log", "sub"), folder.getNamesOfFilesAndFolders());
        assertEquals(1, folder.listSubFolders().length);

        // An empty result means every matching file was deleted.
        assertTrue(folder.deleteFiles(new FileFilter() {
            public boolean accept(File f) { return f.getName().endsWith(".log"); }
        }).isEmpty());
        assertEquals(ImmutableSet.of("keep.txt", "sub"), folder.getNamesOfFilesAndFolders());

        Folder copy = new Folder(tmp.getRoot(), "copy");
        folder.copyTo(copy);
        // Counts come from the copy after drop.log was deleted: one file ("12345", 5 bytes) and
        // the one sub folder.
        Folder.Stats stats = copy.getStats();
        assertEquals(1, stats.getNumberOfFiles());
        assertEquals(1, stats.getNumberOfFolders());
        assertEquals(5, stats.getTotalSizeInBytes());

        assertTrue(folder.delete());
        assertFalse(folder.exists());
        // A folder that no longer exists counts as empty.
        assertTrue(folder.isEmpty());
    }
}
