package org.jalratec.droidtesla;

/**
 * A copy or move waiting for a paste: the source path and the action.
 */
public class TFileActionOnFile {

    public final String fileAbsolutePath;
    public final TFileAction action;

    public TFileActionOnFile(String fileAbsolutePath, TFileAction action) {
        this.fileAbsolutePath = fileAbsolutePath;
        this.action = action;
    }
}
