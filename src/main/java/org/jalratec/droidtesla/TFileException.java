package org.jalratec.droidtesla;

/**
 * A file operation the user asked for cannot be done. The message is the localized string resId
 * formatted with args, ready to be shown.
 */
public class TFileException extends RuntimeException {

    public TFileException(int resId, Object... args) {
        super(TApp.getTApp().getString(resId, args));
    }
}
