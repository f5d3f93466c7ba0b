package org.alrania.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.alrania.lang.KongaStringUtils;
import org.alrania.system.SystemUtils;

/**
 * Utilities for file and stream IO.
 */
public final class KongaIoUtils {

    /* --- Attributes --- */

    /** A re-usable reference to the line break definition for the local system. */
    public static final String LINE_BREAK = SystemUtils.LINE_SEPARATOR;

    /**
     * Captured once when the class loads; used by the overloads that take no charset.
     */
    private static final Charset DEFAULT_CHARSET = Charset.defaultCharset();

    /* --- Class operations --- */

    /**
     * Closes the {@link Closeable} stream without throwing any exception.
     *
     * @param  closeable the {@link Closeable} to close, null does nothing.
     *
     * @return true if the close was successful, false otherwise.
     */
    public static boolean close(Closeable closeable) {
        try {
            // A null argument counts as a successful close, so a resource that was never opened
            // can be passed from a finally block.
            if (null != closeable) {
                closeable.close();
            }
            return true;
        } catch (IOException e) {
            // Printing instead of throwing means a failing close never replaces an exception
            // already leaving the caller's try block.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes contents to file and closes the file automatically.
     *
     * @param file    the destination <code>File</code>
     * @param content the content to write
     * @param charset the charset name eg "utf-8"
     *
     * @throws IOException if an error occurs
     */
    public static void write(File file, String content, String charset) throws IOException {
        BufferedWriter writer = null;
        FileOutputStream out = null;

        try {
            // FileOutputStream creates the file or truncates an existing one, so earlier contents
            // are replaced.
            out = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(out, charset));

            writer.write(content);
            // Closed here so that a failing final flush reaches the caller.
            writer.close();

        } finally {
            // Runs even when writing throws, so the file handle is always released.
            KongaIoUtils.close(writer);
            KongaIoUtils.close(out);
        }
    }

    /**
     * Creates a text file and writes a string into it.
     * The string can be null, in which case it is treated like an empty string, ie an empty file is created.
     *
     * @param file        the file to create and write into
     * @param lineContent the string to create the file from; can be null
     *
     * @throws IOException if an error occurs
     */
    public static void createAndWrite(File file, String lineContent) throws IOException {
        // One line with no trailing break, so null or empty content gives an empty file.
        lineContent = (null == lineContent) ? "" : lineContent;
        createAndWrite(file, new String[]{ lineContent }, false);
    }

    /**
     * Creates a New File with the specified file name and write the string array to it
     *
     * @param file             the file object to create write into
     * @param lines            the line content to write to the file
     * @param lastLineLineBreak add a line break at the last line
     *
     * @throws IOException if an error occurs
     */
    public static void createAndWrite(File file, String[] lines, boolean lastLineLineBreak) throws IOException {
        createAndWrite(file, lines, DEFAULT_CHARSET.name(), lastLineLineBreak);
    }

    /**
     * Creates a New File with the specified file name and write the string array to it
     *
     * @param file             the file object to create write into
     * @param lines            the line content to write to the file
     * @param charsetName      the name of the character set to use when writing the file
     * @param lastLineLineBreak add a line break at the last line
     *
     * @throws IOException if an error occurs
     */
    public static void createAndWrite(File file, String[] lines, String charsetName, boolean lastLineLineBreak) throws IOException {
        BufferedWriter writer = null;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(out, charsetName));

            // An empty array writes nothing and leaves an empty file.
            for (int i = 0, length = lines.length; i < length; ++i) {
                // A null element is written as an empty line.
                String line = (null == lines[i]) ? "" : lines[i];
                writer.write(line);

                // Breaks go between lines, and after the last only on request: {"a","b"} gives
                // "a", break, "b", plus one more break if lastLineLineBreak is true. newLine
                // writes the platform line separator.
                if (lastLineLineBreak || (i + 1) < length) {
                    writer.newLine();
                }
            }
            writer.close();
        } finally {
            KongaIoUtils.close(writer);
            KongaIoUtils.close(out);
        }
    }

    /**
     * Reads a File and generates a <code>String[]</code> which stores the individual lines read from the file
     *
     * @param aFile the file to read from
     *
     * @return the resulting <code>String[]</code>
     *
     * @throws IOException if an error occurs
     */
    public static String[] readLines(File aFile) throws IOException {
        BufferedReader readBuf = null;

        try {
            List<String> lines = new ArrayList<String>();

            // FileReader decodes with the platform default charset; the overload taking a charset
            // name reads other encodings.
            readBuf = new BufferedReader(new FileReader(aFile));
            String readLine = "";
            // readLine strips line terminators and adds no element for a trailing break, so an
            // empty file gives an empty array.
            while ((readLine = readBuf.readLine()) != null) {
                lines.add(readLine);
            }

            return lines.toArray(new String[lines.size()]);

        } finally {
            KongaIoUtils.close(readBuf);
        }
    }

    /**
     * Reads a File and generates a <code>String[]</code> which stores the individual lines read from the file
     *
     * @param aFile       the file to read from
     * @param charsetName the name of the character set to use when reading the file
     *
     * @return the resulting <code>String[]</code>
     *
     * @throws IOException if an error occurs
     */
    public static String[] readLines(File aFile, String charsetName) throws IOException {
        BufferedReader readBuf = null;
        FileInputStream in = null;

        try {
            List<String> lines = new ArrayList<String>();

            in = new FileInputStream(aFile);
            readBuf = new BufferedReader(new InputStreamReader(in, charsetName));
            String readLine = "";
            while ((readLine = readBuf.readLine()) != null) {
                lines.add(readLine);
            }

            return lines.toArray(new String[lines.size()]);

        } finally {
            KongaIoUtils.close(readBuf);
            KongaIoUtils.close(in);
        }
    }

    /**
     * Read data from a file and convert it into a {@link String} object.
     */
    public static String read(File aFile) throws IOException {
        return read(aFile, DEFAULT_CHARSET);
    }

    /**
     * Read data from a file and convert it into a {@link String} object.
     */
    public static String read(File aFile, String charsetName) throws IOException {
        return FileUtils.readFileToString(aFile, charsetName);
    }

    /**
     * Read data from a file and convert it into a {@link String} object.
     */
    public static String read(File aFile, Charset charset) throws IOException {
        return read(aFile, charset.name());
    }

    /**
     * See {@link #inputStreamToHexString(InputStream, int)}.
     */
    public static String inputStreamToHexString(InputStream in) throws IOException {
        return inputStreamToHexString(in, 1024);
    }

    /**
     * Convenience function to convert an {@link InputStream} object to a hex
     * string. This method does not close the {@link InputStream}.
     *
     * @param in         {@link InputStream} to process
     * @param bufferSize buffer size
     *
     * @throws IOException if an error occurs
     */
    public static String inputStreamToHexString(InputStream in, int bufferSize) throws IOException {
        StringBuilder buff = new StringBuilder();
        int read = -1;
        byte[] data = new byte[bufferSize];
        // Loops until the stream reports end (-1); a zero-byte read adds nothing and continues.
        // The stream is left open for the caller.
        while ((read = in.read(data)) >= 0) {
            // Only the first read bytes are converted, because the rest of the buffer may still
            // hold an earlier chunk.
            buff.append(KongaStringUtils.toHexString(data, 0, read));
        }
        return buff.toString();
    }

    /**
     * Static utilities only; no instances.
     */
    private KongaIoUtils() {}
}
