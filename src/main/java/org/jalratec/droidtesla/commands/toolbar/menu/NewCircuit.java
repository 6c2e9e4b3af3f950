/*
 * Menu command that starts a new circuit after HelperSaveProject has handled the current project.
 * execute does nothing while the engine is started and still returns true. Otherwise it clears the
 * selection and hands HelperSaveProject a callback that calls startNew(true), together with the
 * workspace activity's listener.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;

import org.jalratec.droidtesla.ActivityWorkspace;
import org.jalratec.droidtesla.HelperSaveProject;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.TLog;

public class NewCircuit implements Commands.Command {

    @Override
    public boolean execute(final Context context) {
        if (Engine.getInstance().isStarted()) return true;
        TApp.getTApp().cancelSelection();
        // The context must be the workspace activity, because its listener field is passed on.
        ActivityWorkspace act = (ActivityWorkspace) context;
        HelperSaveProject.SaveCallback callback = new HelperSaveProject.SaveCallback() {
            // Runs only when HelperSaveProject invokes it, after execute has already returned
            // true.
            @Override
            public void callback(Activity act) {
                TLog.d("", "NewCircuit BEGIN");
                TApp.getTApp().startNew(true);
                TLog.d("", "NewCircuit END");
            }
        };
        HelperSaveProject hsp = new HelperSaveProject();
        hsp.execute(act, true, 203, callback, act.listener);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_new_project;
    }
}
