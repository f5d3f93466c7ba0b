package org.alrania.io;

import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for file names, paths and folder contents; this class is not instantiable.
 */
public final class FileUtils {
    public static final FileFilter DIRECTORIES = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    public static final FileFilter ALL_FILES = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    };

    public static final FileFilter ACCEPT_ALL = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return true;
        }
    };

    public static String getExtension(File f) {
        return getExtension(f, false);
    }

    public static String getExtension(File f, boolean includeDot) {
        // The extension is lower-cased and taken after the last dot of the name only. So
        // "dir.v2/README" has none and "a.TAR.GZ" gives "gz". A name with no dot, or one ending in
        // a dot, yields null, never an empty string.
        String ext = StringUtils.substringAfterLast(f.getName(), ".").toLowerCase();
        if (ext.isEmpty())
            return null;
        return includeDot ? "." + ext : ext;
    }

    public static String getExtension(String fileName, boolean includeDot) {
        return getExtension(new File(fileName), includeDot);
    }

    public static String getFileDir(File f) {
        // The result depends on the disk. It is null when the file does not exist, is neither a
        // directory nor a regular file, or has no parent. A non-null result ends with a separator.
        if (f.isDirectory())
            return f.getPath() + File.separator;
        else if(f.isFile() && (f.getParentFile() != null))
            return f.getParent() + File.separator;

        return null;
    }

    //Remove extension from the file name
    public static String stripExtension(File f) {
        return FilenameUtils.removeExtension(f.getName());
    }

    public static int countFilesRecursively(File folder, FileFilter filter) {
        int fileCount = 0;

        if (folder.isDirectory()) {
            // The filter also applies to subdirectories, so a folder it rejects is not descended
            // into. With ALL_FILES only the top level is counted.
            for (File f : folder.listFiles(filter)) {
                if (f.isDirectory()) {
                    fileCount += countFilesRecursively(f, filter);
                } else {
                    ++fileCount;
                }
            }
        }
        return fileCount;
    }

    public static void deleteFilesRecursively(File folder) {
        // Children are deleted before their parent so that each directory is empty when its own
        // delete runs. The folder itself stays.
        for (File file : Folder.listFiles(folder, ACCEPT_ALL)) {
            if (file.isDirectory()) {
                deleteFilesRecursively(file);
            }
            file.delete();
        }
    }

    public static File getFileWithCorrectExtension(File file, String[] exts, boolean strict) {
        String extension = getExtension(file);

        // When strict is true the comparison ignores case; otherwise it is exact. The file's
        // extension is already lower-case, so in exact mode only lower-case entries can match. A
        // leading dot in an entry is ignored.
        for (String ext : exts)
            if (areEqual(StringUtils.removeStart(ext, "."), extension, strict))
                return file; // extension OK

        // exts must not be empty. The first entry is appended to the full name after one trailing
        // dot is dropped. "report." with {"txt"} gives "report.txt", and "data.csv" with {".xml"}
        // gives "data.csv.xml".
        String correctExt = exts[0];
        if (!correctExt.startsWith("."))
            correctExt = "." + correctExt;
        return new File(file.getParent(), StringUtils.removeEnd(file.getName(), ".") + correctExt);
    }

    private static boolean areEqual(String s1, String s2, boolean strict) {
        return strict ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
    }

    public static File getRootFolder(File file) {
        File prev = file.getParentFile();
        // A file without a parent is its own root. For the relative path "a/b/c.txt" the result is
        // "a".
        if (prev == null) return file;

        File next = prev.getParentFile();
        while(next != null) {
            prev = next;
            next = next.getParentFile();
        }
        return prev;
    }

    // Recursively deletes the files below folder. If keepFolders is set,
    // the sub folders are kept, otherwise they are removed as well.
    public static void cleanFolderStructure(File folder, boolean keepFolders) throws IOException {
        if (!folder.isDirectory()) {
            return;
        }

        // Subfolders are cleaned first, depth first, so with keepFolders the whole tree of empty
        // folders remains. The folder itself is never deleted.
        File[] subfolders = folder.listFiles(DIRECTORIES);
        if (subfolders != null) {
            for (File subfolder : subfolders) {
                cleanFolderStructure(subfolder, keepFolders);
            }
        }

        if (keepFolders) {
            File[] subfiles = folder.listFiles(ALL_FILES);
            if (subfiles != null) {
                for (File file : subfiles) {
                    org.apache.commons.io.FileUtils.forceDelete(file);
                }
            }
        } else {
            org.apache.commons.io.FileUtils.cleanDirectory(folder);
        }
    }

    public static String base64EncodeFile(File file) throws IOException {
        // The whole file is read into memory. Chunked output breaks lines every 76 characters with
        // CRLF; since it is ASCII, it decodes the same under UTF-8.
        byte[] chunked = Base64.encodeBase64Chunked(org.apache.commons.io.FileUtils.readFileToByteArray(file));
        return new String(chunked, "UTF-8");
    }

    public static String getSafeFileName(String fileName, char replacement) {
        Preconditions.checkArgument(replacement != 0, "replacement cannot be 0");

        String safeName = fileName;
        for (char illegal : illegalChars()) {
            // The check sits inside the loop, so it throws only when the replacement equals one of
            // the illegal characters. Example: "a:b?c" with '_' gives "a_b_c".
            Preconditions.checkArgument(illegal != replacement, "The replacement character is not allowed");
            safeName = safeName.replace(illegal, replacement);
        }
        return safeName;
    }

    public static boolean isFolderEmpty(File folder) {
        if (folder.isDirectory()) {
            String[] content = folder.list();
            // A null listing (an I/O error) counts as empty. A missing path or a regular file
            // throws instead.
            return (content == null) || (content.length == 0);
        }
        throw new IllegalArgumentException(folder + " is not a folder");
    }

    /** Joins the provided path parts and returns the absolute path. */
    public static String joinPath(String ... pathParts) {
        // A relative result is resolved against the current working directory.
        return join(pathParts).getAbsolutePath();
    }

    public static File join(String ... pathParts) {
        // At least one part is required; an empty array throws ArrayIndexOutOfBoundsException.
        File file = new File(pathParts[0]);
        if (pathParts.length > 1) {
            return appendToPath(file, Arrays.copyOfRange(pathParts, 1, pathParts.length));
        }
        return file;
    }

    public static File appendToPath(File file, String ... subfileParts) {
        for (String subfilePart : subfileParts) {
            file = new File(file, subfilePart);
        }
        return file;
    }

    public static String leftTrimPath(File file, int requiredLen) {
        String path = file.getAbsolutePath();
        int pathLen = path.length();
        if (path.length() <= requiredLen) {
            return path;
        }
        String left = "..."; // the left trimmed part that signals that something has been cut
        // Example: for "/home/user/projects/app/src/Main.java" (37 characters) and requiredLen 20,
        // startIndex is 37 - 20 + 3 = 20. The next separator is at 23, so the result is
        // ".../src/Main.java". The result never exceeds requiredLen, and requiredLen must be at
        // least 3.
        int startIndex = pathLen - requiredLen + left.length();
        int endOfFolder = path.indexOf(File.separator, startIndex);
        if (endOfFolder >= 0) {
            startIndex = endOfFolder;
        }
        return left + path.substring(startIndex);
    }

    /**
     * Adds a postfix to a given filename before its extension.
     * I.e.: appending a postfix "_result" to "test_2.txt"
     * leads to "test_2_result.txt".
     *
     * If there's no extension, the default extension will be added.
     * If the default extension is also null (or empty),
     * the postfix is appended at the end of the filename.
     *
     * @param filename The name of the file
     * @param postfix  The postfix to be added
     * @param defaultExt (can be null) This extension will be used, if none of the given filename is found.
     * @return The new filename with the given postfix
     */
    public static String getPostfixFilename(String filename, String postfix, String defaultExt) {
        String newFilename;

        // getExtension lower-cases, so the extension is replaced by its lower-case form:
        // "Test.TXT" with "_r" gives "Test_r.txt". defaultExt is appended as given, so it must
        // include its own dot.
        String ext = getExtension(filename, true);
        if ((ext == null) || ext.isEmpty()) {
            if ((defaultExt != null) && !defaultExt.isEmpty()) {
                newFilename = filename + postfix + defaultExt;
            } else {
                // we can not determine the extension. Append the postfix at the end
                newFilename = filename + postfix;
            }

        } else {
            newFilename = filename.substring(0, filename.length() - ext.length()) + postfix + ext;
        }

        return newFilename;
    }


    public static boolean createFileDirIfNotExists(String filename, boolean deleteFile) {
        File file = new File(filename);
        // A bare file name has no parent, so nothing is created and deleteFile has no effect.
        if (file.getParentFile() == null) {
            // no parent directory to create => success
            return true;
        }

        if (file.getParentFile().exists()) {
            // The file can exist only if the parent already existed; after mkdirs there is nothing
            // to delete.
            if (deleteFile && file.exists() && file.isFile()) {
                file.delete();
            }
            return true;
        }

        return file.getParentFile().mkdirs();
    }

    public static void writeStringToFile(File file, String content, Charset charset) throws IOException {
        org.apache.commons.io.FileUtils.writeStringToFile(file, content, charset.name());
    }

    /**
     * Takes some content String and stores it into the file.
     * This method creates the directory for the given filename
     * if it's not already existing, and deletes an existing file first.
     *
     * @param filename name of the file to write to
     * @param content the content to be written
     * @throws IOException
     */
    public static boolean writeContentToFile(String filename, String content, Charset charset) throws IOException {
        // Returns false only when the parent folders cannot be created; write errors throw.
        if (!createFileDirIfNotExists(filename, true)) {
            return false;
        }

        org.apache.commons.io.FileUtils.writeStringToFile(new File(filename), content, charset.name());
        return true;
    }


    /**
     * Renames the source file to the destination file name.
     *
     * @param destFileName The destination file name including the path
     * @param srcFileName  The name of the source file including the path
     * @param overwrite    If an existing destination file is to be
     *                     overwritten, set it to true
     * @return True, if the file could be moved, otherwise false if the
     *         source file does not exist or the destination file exists
     *         but the overwrite flag is not set to true.
     *
     * @throws IOException
     */
    public static boolean moveFile(String destFileName, String srcFileName, boolean overwrite) throws IOException {
        return moveFile(new File(destFileName), new File(srcFileName), overwrite);
    }

    /**
     * Note the argument order: destination first.
     */
    public static boolean moveFile(File destFile, File srcFile, boolean overwrite) throws IOException {
        // Does the source file exist?
        if (!srcFile.exists()) {
            return false;
        }
        // Does the destination file already exist?
        if (destFile.exists()) {
            if (overwrite == false) {
                return false;
            } else {
                // overwrite is true, but let's make sure that the destination file can be deleted
                if (!destFile.delete()) {
                    throw new IOException("File " + destFile.getAbsolutePath() + " cannot be overwritten!");
                }
            }
        }

        return srcFile.renameTo(destFile);
    }

    /**
     * Appends the content of the file at srcFileName to the file at destFileName.
     * Creates the destFileName if required and the parent folders.
     *
     * @param destFileName The full path to the file to where inputFile will be appended.
     * @param srcFileName The full path to the file to be appended.
     */
    public static boolean appendFile(String destFileName, String srcFileName) throws IOException {
        boolean isCreated = createFileDirIfNotExists(destFileName, false);
        if (!isCreated) {
            return false;
        }

        File srcFile = new File(srcFileName);
        // This is checked after the destination folders are created, so a missing source still
        // leaves them on disk.
        if (!srcFile.exists()) {
            return false;
        }

        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            inStream = new BufferedInputStream(new FileInputStream(srcFileName));
            // Opened in append mode, which creates the destination file if it is missing.
            outStream = new BufferedOutputStream(new FileOutputStream(destFileName, true));

            byte[] buffer = new byte[32*1024];
            int bytesRead = 0;
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
            // Closed here so that a failing final flush reaches the caller.
            outStream.close();
        } finally {
            KongaIoUtils.close(inStream);
            KongaIoUtils.close(outStream);
        }

        return true;
    }

    /** Characters that are not allowed in file names. */
    private static final char[] ILLEGAL_CHARS = {'\\', '/', ':', '?', '*', '"', '<', '>', '|'};

    /** Returns a defensive copy of the characters that are not allowed in file names. */
    public static char[] illegalChars() {
        // Cloned so that callers cannot alter the shared array.
        return ILLEGAL_CHARS.clone();
    }

    private FileUtils() {}
}
