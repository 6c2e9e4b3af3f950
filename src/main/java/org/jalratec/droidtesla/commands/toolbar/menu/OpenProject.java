/*
 * Menu command that leads to the file manager for opening a project. Unless the engine is started,
 * it clears the selection and gives HelperSaveProject a callback that launches ActivityFileManager
 * for a result. The workspace activity's listenerProj is passed along with it.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.jalratec.droidtesla.ActivityFileManager;
import org.jalratec.droidtesla.ActivityWorkspace;
import org.jalratec.droidtesla.HelperSaveProject;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TFileAction;
import org.jalratec.droidtesla.engine.Engine;

public class OpenProject implements Commands.Command {
    @Override
    public boolean execute(final Context context) {
        if (Engine.getInstance().isStarted()) return true;
        TApp.getTApp().cancelSelection();
        ActivityWorkspace act = (ActivityWorkspace) context;
        HelperSaveProject.SaveCallback callback = new HelperSaveProject.SaveCallback() {
            @Override
            public void callback(Activity act) {
                Intent intent = new Intent(act, ActivityFileManager.class);
                // Passes NOTING's value under the FILE_ACTION key, the same key that SaveAsProject
                // fills with SAVE_AS.
                intent.putExtra("FILE_ACTION", TFileAction.NOTING.getVal());
                // The result comes back to the launching activity's onActivityResult with request
                // code 201.
                act.startActivityForResult(intent, 201);
            }
        };
        HelperSaveProject hsp = new HelperSaveProject();
        hsp.execute(act, false, 204, callback, act.listenerProj);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_open_proejct;
    }
}
