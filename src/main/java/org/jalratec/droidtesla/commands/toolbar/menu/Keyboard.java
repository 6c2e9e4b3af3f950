/*
 * Menu command that toggles the soft keyboard with SHOW_FORCED by posting the call to the
 * activity's UI thread. Any failure is logged rather than thrown, and it always returns true.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.util.TLog;

public class Keyboard implements Commands.Command {

    @Override
    public boolean execute(Context context) {
        final Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    InputMethodManager im = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggling hides the keyboard when it is already showing, so repeated taps
                    // alternate.
                    im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } catch (Throwable t) {
                    TLog.e(t);
                }
            }
        });
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_keyboard;
    }

}
