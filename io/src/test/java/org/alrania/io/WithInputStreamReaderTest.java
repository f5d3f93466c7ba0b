/*
 * Checks that WithInputStreamReader decodes a file as UTF-8 and that run closes the reader once
 * the work returns.
 */
package org.alrania.io;

import static org.junit.Assert.assertEquals;

import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WithInputStreamReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsUtf8AndClosesTheReader() throws Exception {
        File file = tmp.newFile();
        // The accented character takes two bytes in UTF-8, so reading it back intact shows the
        // decoding is UTF-8.
        KongaIoUtils.write(file, "h\u00e9", "UTF-8");
        final InputStreamReader[] used = new InputStreamReader[1];
        String text = new WithInputStreamReader<String>(file) {
            @Override
            protected String work(InputStreamReader reader) throws IOException {
                used[0] = reader;
                return CharStreams.toString(reader);
            }
        }.run();
        assertEquals("h\u00e9", text);
        try {
            // A closed InputStreamReader throws IOException on read, so getting that exception
            // shows run closed the reader.
            used[0].read();
            throw new AssertionError("reader still open");
        } catch (IOException expected) {
            // closed
        }
    }
}
