package org.jalratec.droidtesla;

/**
 * What the file manager was asked to do (the FILE_ACTION extra) or what waits for a paste. The
 * value is the ordinal, so a missing extra (0) means NOTING, i.e. open a file.
 */
public enum TFileAction {
    NOTING, SAVE, SAVE_AS, COPY, MOVE, RENAME, NEW_DIR;

    public int getVal() {
        return ordinal();
    }

    public static TFileAction getEnum(int val) {
        return values()[val];
    }
}
