/*
 * Tests FileUtils naming helpers, folder cleaning with and without keeping folders, moving files,
 * and appending files. It also checks that write errors on a full disk are raised as IOException.
 */
package org.alrania.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesAndExtensions() {
        // Only the text after the last dot counts, and it comes back lower-cased.
        assertEquals("gz", FileUtils.getExtension(new File("a.TAR.GZ")));
        assertEquals(".txt", FileUtils.getExtension("b.txt", true));
        // A dot in a folder name is not an extension, so a file without one gives null.
        assertNull(FileUtils.getExtension(new File("dir.v2/README")));
        // The postfix goes before the extension. A null extension keeps the name's own one, and
        // ".csv" supplies one for a name that has none.
        assertEquals("test_2_r.txt", FileUtils.getPostfixFilename("test_2.txt", "_r", null));
        assertEquals("test_r.csv", FileUtils.getPostfixFilename("test", "_r", ".csv"));
        assertEquals("a_b_c", FileUtils.getSafeFileName("a:b?c", '_'));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anIllegalReplacementIsRefused() {
        FileUtils.getSafeFileName("a:b", '/');
    }

    @Test
    public void cleanFolderStructureKeepsOrRemovesFolders() throws Exception {
        File top = tmp.newFolder("top");
        // Each pass rebuilds the same tree. The trailing cleanDirectory is needed, because mkdirs
        // returns false when sub still exists from the previous pass.
        for (boolean keepFolders : new boolean[] {true, false}) {
            File sub = new File(top, "sub");
            assertTrue(sub.mkdirs());
            assertTrue(new File(sub, "f").createNewFile());
            assertTrue(new File(top, "g").createNewFile());
            FileUtils.cleanFolderStructure(top, keepFolders);
            // Keeping folders leaves only an empty "sub"; otherwise the top folder ends up empty.
            assertArrayEquals(keepFolders ? new String[] {"sub"} : new String[0], top.list());
            assertTrue(!keepFolders || FileUtils.isFolderEmpty(sub));
            org.apache.commons.io.FileUtils.cleanDirectory(top);
        }
    }

    @Test
    public void movesAndAppendsFiles() throws Exception {
        File src = tmp.newFile("src");
        KongaIoUtils.write(src, "ab", "UTF-8");
        File dest = new File(tmp.getRoot(), "dest");
        // The destination comes first. The second move, onto the now existing dest, returns false.
        assertTrue(FileUtils.moveFile(dest, src, false));
        assertFalse(src.exists());
        KongaIoUtils.write(src, "cd", "UTF-8");
        assertFalse(FileUtils.moveFile(dest, src, false));

        String joined = new File(tmp.getRoot(), "new/joined").getPath();
        // The target and its "new" parent don't exist yet, yet appending returns true. Two appends
        // give "ab" + "cd", and a missing source returns false instead of throwing.
        assertTrue(FileUtils.appendFile(joined, dest.getPath()));
        assertTrue(FileUtils.appendFile(joined, src.getPath()));
        assertEquals("abcd", KongaIoUtils.read(new File(joined), "UTF-8"));
        assertFalse(FileUtils.appendFile(joined, new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test(expected = IOException.class)
    public void appendingToAFullDiskFails() throws Exception {
        File src = tmp.newFile("src");
        KongaIoUtils.write(src, "ab", "UTF-8");
        FileUtils.appendFile("/dev/full", src.getPath());
    }
}
