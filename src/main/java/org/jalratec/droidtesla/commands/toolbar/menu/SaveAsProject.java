/*
 * Menu command that opens ActivityFileManager with FILE_ACTION set to SAVE_AS and request code
 * 202. Unlike the open commands, it does not go through HelperSaveProject. While the engine is
 * started it does nothing.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.jalratec.droidtesla.ActivityFileManager;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TFileAction;
import org.jalratec.droidtesla.engine.Engine;

public class SaveAsProject implements Commands.Command {

    @Override
    public boolean execute(Context context) {
        if (Engine.getInstance().isStarted()) return true;
        Intent intent = new Intent(context, ActivityFileManager.class);
        intent.putExtra("FILE_ACTION", TFileAction.SAVE_AS.getVal());
        // The context must be an Activity, because startActivityForResult is called on it.
        Activity act = (Activity) context;
        act.startActivityForResult(intent, 202);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_save_as;
    }
}
