/*
 * Static file helpers for the tree scan and the patch reader. dirlist returns sorted names, so
 * every walk visits a directory in a stable order, and getFileCount recurses through it while
 * adding to one shared static counter.
 */
package telrilin;

import java.io.File;
import java.util.Arrays;

/**
 * File and path helpers for the source tree scan.
 */
public class Helper {

    /**
     * Running count of getFileCount. Callers reset it before a new count.
     */
    public static int countedFiles = 0;

    /**
     * Adds the files with this extension in dir and its subdirectories to countedFiles.
     */
    public static int getFileCount(String dir, String extension) {
        for (String name : dirlist(dir)) {
            File file = new File(dir, name);
            if (file.isDirectory()) {
                // The nested call adds straight into countedFiles, so its return value is not
                // needed. For example, a tree holding a.c and sub/b.c, counted for "c" from 0,
                // ends at 2.
                getFileCount(file.getPath(), extension);
            } else if (getExtension(file).equals(extension)) {
                countedFiles++;
            }
        }
        return countedFiles;
    }

    /**
     * The names in a directory, sorted; none when it is not one.
     */
    public static String[] dirlist(String dir) {
        String[] names = new File(dir).list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    /**
     * The path less its leading "dir/", as shown in the tree.
     */
    public static String removeOtherDirectories(String dir, String path) {
        // getPath drops a trailing separator, so "src/" and "src" both give the prefix "src/"
        // where the separator is a slash, and "src/main/a.c" becomes "main/a.c".
        String prefix = new File(dir).getPath() + File.separator;
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }

    /**
     * What follows the last dot of the name, "" when there is none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The result has no dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc" and "Makefile"
        // gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
