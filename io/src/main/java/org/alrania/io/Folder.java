package org.alrania.io;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Set;

import org.alrania.lang.Arrays2;
import org.alrania.system.callback.Receiver;

/**
 * A folder on the hard disk or the network.
 * Makes {@link File} simpler to work with. If an object needs
 * only to work with {@link File}s of a certain parent folder,
 * that object should better depend on a {@link Folder} than on
 * a {@link File}.
 */
public final class Folder {
    // full path to folder
    private final File path;

    /**
     * Maps arrays of directories to Folder objects, as used by listSubFolders().
     */
    public static final Function<File, Folder> FILE_TO_FOLDER = new Function<File, Folder>() {
        @Override
        public Folder apply(File file) {
            return new Folder(file);
        }
    };

    ////////////////////////////////////////////////////////////////////////////
    // Construction

    /**
     * @param file the underlying file
     * @return the parent of the file as a Folder or null if the file has no parent
     */
    public static Folder parentOf(File file) {
        File parent = file.getParentFile();
        return parent == null ? null : new Folder(parent);
    }

    /** Creates a new folder as a sub folder of <code>parent</code> */
    public Folder(String parent, String child) {
        this(new File(parent, child));
    }

    /** Creates a new folder as a sub folder of <code>parent</code> */
    public Folder(Folder parent, String ... paths) {
        this(parent.asJavaFile(), paths);
    }

    /** Creates a new folder as a sub folder of <code>parent</code> */
    public Folder(File parent, String ... paths) {
        // Each part adds one more nested level; with no parts the folder is parent itself. Nothing
        // is created on disk.
        File file = parent;
        for (String path : paths) {
            file = new File(file, path);
        }
        this.path = file;
    }

    public Folder(String path) {
        this(new File(path));
    }

    public Folder(File path) {
        this.path = Preconditions.checkNotNull(path, "path");
    }

    ////////////////////////////////////////////////////////////////////////////
    // Path and name

    public File asJavaFile() {
        return path;
    }

    public String getName() {
        return path.getName();
    }

    public String getAbsolutePath() {
        return path.getAbsolutePath();
    }

    public String getCanonicalPath() throws IOException {
        return path.getCanonicalPath();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Info

    public boolean exists() {
        return path.exists();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Operations on this folder

    /**
     * Creates the folder on disk if it did not exist already.
     * @return true if it already existed or could be created,
     *         false if it did not exist and could not be created
     */
    public boolean createOnDisk() {
        // If the path exists as a regular file, mkdirs fails and false is returned.
        if (path.exists() && path.isDirectory()) return true;
        return path.mkdirs();
    }

    public Folder parent() {
        return parentOf(path);
    }

    public boolean contains(File file) {
        // Only direct children match, and paths are compared as given, not canonicalized.
        // Existence on disk is not checked.
        return path.equals(file.getParentFile());
    }

    public boolean contains(String fileName) {
        // Returns true for any plain name. A name containing a separator has a deeper parent and
        // gives false.
        return contains(getFile(fileName));
    }

    public Folder subFolder(String name) {
        return new Folder(this.path, name);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Operations on files inside this folder

    public File getFile(String name) {
        return new File(path, name);
    }

    public File[] listFiles() {
        // listFiles returns null when the path is not a directory or cannot be read; callers
        // always get an array.
        File[] res = path.listFiles();
        return res != null ? res : new File[0];
    }

    public File[] listFiles(FileFilter filter) {
        File[] res = path.listFiles(filter);
        return res != null ? res : new File[0];
    }

    /** @return non directories in this folder, hence only files.
     * Does not return files in sub directories of this folder */
    public File[] listNonFolders() {
        return listFiles(FileUtils.ALL_FILES);
    }

    public Folder[] listSubFolders() {
        // A missing or unreadable folder yields an empty array.
        File[] dirs = path.listFiles(FileUtils.DIRECTORIES);
        return dirs == null
            ? new Folder[0]
            : Arrays2.transform(dirs, Folder.class, FILE_TO_FOLDER);
    }

    public boolean isEmpty() {
        // Also true when the folder does not exist.
        return listFiles(FileUtils.ACCEPT_ALL).length == 0;
    }

    public boolean delete() {
        // A missing folder counts as deleted.
        if (!path.exists()) return true;
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(path);
            return true;
        } catch (IOException e) {
            // Some content may already have been removed when this returns false.
            return false;
        }
    }

    public Set<File> deleteFiles(FileFilter filter) {
        final Set<File> notDeleted = Sets.newHashSet();
        // Files whose delete fails are collected; an empty set means every matching file was
        // deleted.
        new MatchingFilesProcessor(filter, new Receiver<File>() {
            @Override
            public void handle(File file) {
                if (!file.delete()) {
                    notDeleted.add(file);
                }
            }
        }).process(this);

        return notDeleted;
    }

    public void copyTo(Folder other) throws IOException {
        // The destination is created first. copyDirectory then copies the contents of this folder
        // into it.
        if (!other.createOnDisk()) {
            throw new IOException("Could not create the destination folder " + other);
        }
        org.apache.commons.io.FileUtils.copyDirectory(path, other.path);
    }

    /**
     * Copies a file into this folder.
     * @param src the file to copy, including its path
     * @return the copied file in this folder
     */
    public File copyFileToThisFolder(File src) throws IOException {
        org.apache.commons.io.FileUtils.copyFileToDirectory(src, path);
        File copiedSrc = getFile(src.getName());
        // A copy that does not throw but leaves no file of that name is still reported as an
        // IOException.
        if (!copiedSrc.exists()) {
            throw new IOException("Failed to copy the file.");
        }
        return copiedSrc;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Writing to files

    public void writeFileInUTF8(String name, String content) throws IOException {
        writeFile(name, content, "UTF-8");
    }

    public void writeFile(String fileName, String content, String charsetName) throws IOException {
        File file = new File(path, fileName);
        org.apache.commons.io.FileUtils.writeStringToFile(file, content, charsetName);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Equality

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Folder) {
            Folder other = (Folder) obj;
            // Equality and the hash code follow File, so "a/../b" and "b" are different folders.
            return this.path.equals(other.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Utilities

    // same as listFiles(), but as a static method

    public static File[] listFiles(File folder, FileFilter filter) {
        return new Folder(folder).listFiles(filter);
    }

    public Set<String> getNamesOfFilesAndFolders() {
        Set<String> names = Sets.newHashSet();
        for (File file : listFiles()) {
            names.add(file.getName());
        }
        return names;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Stats

    public Stats getStats() {
        return new Stats(this);
    }

    public static final class Stats {
        private int numberOfFiles;
        private int numberOfFolders;
        private long totalSizeInBytes;

        /**
         * The counts are taken once, when the object is built; later changes on disk are not
         * reflected.
         */
        public Stats(Folder folder) {
            processDirectory(folder.path);
        }

        private void processDirectory(File path) {
            for (File sub : new Folder(path).listFiles()) {
                // Every subfolder is counted and then descended into. Anything that is not a
                // directory counts as a file and adds its length.
                if (sub.isDirectory()) {
                    numberOfFolders++;
                    processDirectory(sub);
                } else {
                    numberOfFiles++;
                    totalSizeInBytes += sub.length();
                }
            }
        }

        public int getNumberOfFiles() {
            return numberOfFiles;
        }

        public int getNumberOfFolders() {
            return numberOfFolders;
        }

        /**
         * only accounts for the size of the files itself.
         * Does not consider the size of the parent folders. */
        public long getTotalSizeInBytes() {
            return totalSizeInBytes;
        }

        /**
         * @return true if the folder has no files and no sub-folders,
         *          false otherwise.
         */
        public boolean isEmpty() {
            return numberOfFiles == 0 && numberOfFolders == 0;
        }

        @Override
        public String toString() {
            return String.format("%d file(s), %d folder(s), total size: %d b",
                numberOfFiles, numberOfFolders, totalSizeInBytes);
        }
    }
}
