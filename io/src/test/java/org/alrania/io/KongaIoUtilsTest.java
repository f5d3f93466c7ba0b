/*
 * Tests KongaIoUtils line writing and reading, full-disk error reporting, and hex conversion of a
 * stream.
 */
package org.alrania.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KongaIoUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAndReadsLines() throws Exception {
        File file = tmp.newFile();
        // A null entry is written as an empty line. The text read back shows a line break after
        // every line, the last one included.
        KongaIoUtils.createAndWrite(file, new String[] {"a", null, "c"}, "UTF-8", true);
        assertArrayEquals(new String[] {"a", "", "c"}, KongaIoUtils.readLines(file, "UTF-8"));
        assertEquals("a" + KongaIoUtils.LINE_BREAK + KongaIoUtils.LINE_BREAK + "c" + KongaIoUtils.LINE_BREAK,
            KongaIoUtils.read(file, "UTF-8"));
        // Writing a null string leaves a file with no lines.
        KongaIoUtils.createAndWrite(file, (String) null);
        assertEquals(0, KongaIoUtils.readLines(file).length);
    }

    @Test(expected = IOException.class)
    public void writeReportsAFullDisk() throws Exception {
        // /dev/full fails every write, and the error must reach the caller.
        KongaIoUtils.write(new File("/dev/full"), "x", "UTF-8");
    }

    @Test(expected = IOException.class)
    public void createAndWriteReportsAFullDisk() throws Exception {
        KongaIoUtils.createAndWrite(new File("/dev/full"), new String[] {"x"}, "UTF-8", false);
    }

    @Test
    public void hexOfAStreamReadInChunks() throws Exception {
        byte[] bytes = {1, -2, 3};
        // Three bytes read in chunks of 2 give two reads. Each byte becomes two lower-case hex
        // digits, so -2 gives "fe".
        assertEquals("01fe03", KongaIoUtils.inputStreamToHexString(new ByteArrayInputStream(bytes), 2));
    }
}
