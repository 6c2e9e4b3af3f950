/*
 * Menu command that starts a new subcircuit once HelperSaveProject has handled the open project.
 * It does nothing while the engine is started.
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

public class NewSubcircuit implements Commands.Command {
    @Override
    public boolean execute(final Context context) {
        // Same flow as NewCircuit, but it calls startNew(false), passes false to
        // HelperSaveProject, and uses the same listener.
        if (Engine.getInstance().isStarted()) return true;
        TApp.getTApp().cancelSelection();
        // The context must be the workspace activity, whose listener field is passed on.
        ActivityWorkspace act = (ActivityWorkspace) context;
        HelperSaveProject.SaveCallback callback = new HelperSaveProject.SaveCallback() {
            // The Activity passed in here is the one HelperSaveProject supplies, and it hides the
            // outer act; the body does not use it.
            @Override
            public void callback(Activity act) {
                TLog.d("", "NewSubcircuit BEGIN");
                TApp.getTApp().startNew(false);
                TLog.d("", "NewSubcircuit END");
            }
        };
        HelperSaveProject hsp = new HelperSaveProject();
        hsp.execute(act, false, 203, callback, act.listener);
        // Returns true at once, before the callback has run.
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_new_subcircuit;
    }
}
