/*
 * Opens a file as a character reader and passes it to With as its resource, with V as the result
 * type; the one-argument constructor decodes the file as UTF-8.
 */
package org.alrania.io;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class WithInputStreamReader<V> extends With<InputStreamReader, V> {

    public WithInputStreamReader(File file) throws IOException {
        this(file, Charsets.UTF_8.name());
    }

    public WithInputStreamReader(File file, String charsetName) throws IOException {
        // A missing file or an unknown charset name fails here with an IOException, so super is
        // never reached.
        super(new InputStreamReader(new FileInputStream(file), charsetName));
    }
}
