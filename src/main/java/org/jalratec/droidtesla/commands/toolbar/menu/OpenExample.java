/*
 * Menu command that leads to the examples screen. Unless the engine is started, it clears the
 * selection and gives HelperSaveProject a callback that launches ActivityExamples for a result.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.jalratec.droidtesla.ActivityExamples;
import org.jalratec.droidtesla.ActivityWorkspace;
import org.jalratec.droidtesla.HelperSaveProject;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;

public class OpenExample implements Commands.Command {
    @Override
    public boolean execute(final Context context) {
        if (Engine.getInstance().isStarted()) return true;
        TApp.getTApp().cancelSelection();

        ActivityWorkspace act = (ActivityWorkspace) context;
        HelperSaveProject.SaveCallback callback = new HelperSaveProject.SaveCallback() {
            // The launch uses the Activity handed to the callback, not the outer act.
            @Override
            public void callback(Activity act) {
                Intent intent = new Intent(act, ActivityExamples.class);
                // The result comes back to that activity's onActivityResult with request code 200.
                act.startActivityForResult(intent, 200);
            }
        };
        HelperSaveProject hsp = new HelperSaveProject();
        // Uses listenerExm and 205, so the examples open once the save succeeds.
        hsp.execute(act, false, 205, callback, act.listenerExm);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_examples;
    }
}
