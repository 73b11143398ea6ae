/*
 * Pulls named sections out of TelriLin.Config as lists of trimmed, non-empty lines, and reads "key
 * = value" entries from those lists. Every public call rereads the file from disk, so config edits
 * saved while the program runs are seen on the next call. A missing file gives empty lists rather
 * than an error.
 */
package telrilin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Reads the sections of TelriLin.Config in the working directory, as ConfigWindow writes it.
 */
public class ParseConfig {

    /**
     * The "Name = ext" entries of [LanguageExtensions].
     */
    public static ArrayList extractLanguageAndExtension() {
        return extractSection("LanguageExtensions");
    }

    /**
     * The language names of [LanguageExtensions], in file order: the keys that valueOf and
     * AnalysisCenter.run look up. Entries that do not split into exactly two parts on "=" are
     * skipped.
     */
    public static ArrayList<String> languageNames() {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList items = extractLanguageAndExtension();
        for (int i = 0; i < items.size(); i++) {
            // "Go = go" gives "Go". "no entry" splits into one part and "A = b = c" into three, so
            // both are dropped.
            String[] item = items.get(i).toString().split("=");
            if (item.length == 2) {
                names.add(item[0].trim());
            }
        }
        return names;
    }

    /**
     * The "Start/Add/Remove = marker" entries of [Diffs].
     */
    public static ArrayList extractDiffs() {
        return extractSection("Diffs");
    }

    /**
     * The value of the last "key = value" entry of items naming key, null when none does. Entries
     * that do not split into exactly two parts on "=" are skipped.
     */
    public static String valueOf(ArrayList items, String key) {
        String value = null;
        for (int i = 0; i < items.size(); i++) {
            // split drops trailing empty parts, so "Key =" yields one part and is skipped, while
            // "= x" yields two parts with an empty key.
            String[] item = items.get(i).toString().split("=");
            if (item.length == 2 && item[0].trim().equals(key)) {
                value = item[1].trim();
            }
        }
        return value;
    }

    /**
     * The non-empty lines between [name] and [/name]; none when the file is absent.
     */
    private static ArrayList extractSection(String name) {
        ArrayList items = new ArrayList();
        File config = new File("TelriLin.Config");
        if (!config.exists()) {
            return items;
        }
        try {
            boolean inside = false;
            // The marker lines switch collecting on and off, so text outside them is ignored and
            // the entries of a section repeated in the file are joined. Markers must match exactly
            // after trimming, including case.
            for (String line : FileUtils.readLines(config)) {
                line = line.trim();
                if (line.equals("[" + name + "]")) {
                    inside = true;
                } else if (line.equals("[/" + name + "]")) {
                    inside = false;
                } else if (inside && !line.isEmpty()) {
                    items.add(line);
                }
            }
        } catch (IOException ex) {
        }
        // A read failure returns an empty list, because readLines fails before any line has been
        // added.
        return items;
    }
}
