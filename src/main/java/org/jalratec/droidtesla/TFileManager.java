/*
 * Filesystem helpers for a file browser: listing folders and project files, and copying, moving,
 * renaming and deleting single files or whole trees. get recognises a project file by a marker
 * near its top. Copies go through doCopyFile, which throws TFileException carrying a string
 * resource id when the target already exists. Directory copies first run check, so a folder is
 * never copied into itself or its own subtree. Moves are a copy followed by a recursive delete, so
 * a copy that throws leaves the source untouched.
 */
package org.jalratec.droidtesla;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class TFileManager {

    /**
     * Lists the subfolders of dir, plus the files whose first four lines contain "tesla_version",
     * sorted in TFile order. dir must be a listable directory.
     */
    public static ArrayList<TFile> get(File dir) {
        File[] files = dir.listFiles();
        ArrayList<TFile> result = new ArrayList<TFile>();
        for (int i = 0; i < files.length; i++) {
            try {
                boolean add = files[i].isDirectory();
                if (!add) {
                    // a project file has the version marker within its first four lines
                    int max = 4;
                    BufferedReader reader = new BufferedReader(new FileReader(files[i]));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // max counts the lines read, so a file without the marker is read for at
                        // most four lines and never in full.
                        if (max > 0) {
                            max--;
                            if (line.contains("tesla_version")) {
                                add = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    reader.close();
                }
                if (add) {
                    result.add(new TFile(files[i]));
                }
            } catch (Exception e) {
                // An exception for one entry is printed and only that entry is skipped; the rest
                // of the directory is still listed.
                e.printStackTrace();
            }
        }
        // The order comes from TFile's own comparison.
        Collections.sort(result);
        return result;
    }


    public static boolean renameFile(File from, File to) {
        // Returns false without renaming when the target exists. Otherwise it returns renameTo's
        // result, which can also be false, for example across filesystems.
        return !to.exists() && from.renameTo(to);
    }

    public static void copyFile(File input, File output) throws FileNotFoundException, IOException {
        doCopyFile(input, output);
    }

    public static void moveFile(File input, File output) throws FileNotFoundException, IOException {
        // The input is deleted only after doCopyFile returns normally.
        doCopyFile(input, output);
        delete(input);
    }

    public static void doCopyFile(File input, File output) throws IOException {
        // An existing output is reported as an error, not overwritten.
        if (output.exists()) {
            throw new TFileException(R.string.file_already_exist, output.getName());
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(input).getChannel();
            output.createNewFile();
            destination = new FileOutputStream(output).getChannel();
            // Copies source.size() bytes, starting at position 0 of the new destination file.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed even when the transfer throws; a channel that is still null
            // was never opened.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    public static void move(File file, File directory) throws FileNotFoundException, IOException {
        copy(file, directory);
        delete(file);
    }

    public static boolean createDir(File where, String name) {
        return new File(where, name).mkdir();
    }

    public static void copy(File file, File directory) throws FileNotFoundException, IOException {
        // A directory becomes directory/name, is created empty and then filled. A plain file is
        // copied under its own name into directory.
        if (file.isDirectory()) {
            check(file, directory);
            File target = new File(directory, file.getName());
            if (target.exists()) {
                throw new TFileException(R.string.folder_already_exist, target.getName());
            }
            target.mkdir();
            doCopyDirectory(file, target);
        } else {
            doCopyFile(file, new File(directory, file.getName()));
        }
    }

    /**
     * Throws if basePath is file itself or any folder below it; for example, copying /a into
     * /a/b/c finds /a/b/c while recursing through /a/b. File.equals compares abstract paths, not
     * canonical locations.
     */
    private static void check(File file, File basePath) {
        if (file.equals(basePath)) {
            throw new TFileException(R.string.folder_is_a_subfolder);
        }
        File[] files = file.listFiles();
        if (file.isDirectory()) {
            for (File f : files) {
                if (f.equals(basePath)) {
                    throw new TFileException(R.string.folder_is_a_subfolder);
                }
                if (f.isDirectory()) {
                    check(f, basePath);
                }
            }
        }
    }

    private static void doCopyDirectory(File directory, File path) throws FileNotFoundException, IOException {
        File files[] = directory.listFiles();
        // Missing subfolders are created before recursing. Files go through doCopyFile, so one
        // existing target stops the copy partway with TFileException.
        for (File fils : files) {
            File next = new File(path, fils.getName());
            if (fils.isDirectory()) {
                if (!next.exists()) {
                    next.mkdirs();
                }
                doCopyDirectory(fils, next);
            } else {
                doCopyFile(fils, next);
            }
        }
    }

    public static void delete(File file) {
        // Children are removed depth-first before their folder, since File.delete does not remove
        // a non-empty directory. doDelete discards delete's boolean result.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                delete(f);
            }
            doDelete(file);
        } else {
            doDelete(file);
        }
    }

    private static void doDelete(File file) {
        file.delete();
    }
}
