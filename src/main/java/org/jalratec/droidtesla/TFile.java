package org.jalratec.droidtesla;

import java.io.File;

/**
 * A row of the file manager or the open project: a file on disk, or an example known only by its
 * name (no path). Folders sort before files, then names ignoring case.
 */
public class TFile implements Comparable<TFile> {

    private final File file;
    private final String name;

    public TFile(File file) {
        this.file = file;
        this.name = file.getName();
    }

    public TFile(String exampleName) {
        this.file = null;
        this.name = exampleName;
    }

    public String getName() {
        return name;
    }

    public String getAbsolutePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public boolean isDirectory() {
        return file != null && file.isDirectory();
    }

    public boolean isMadeFromExample() {
        return file == null;
    }

    @Override
    public int compareTo(TFile other) {
        if (isDirectory() != other.isDirectory()) {
            return isDirectory() ? -1 : 1;
        }
        return name.compareToIgnoreCase(other.name);
    }
}
