/*
 * Menu command that opens the preferences activity with a plain startActivity, so no result comes
 * back. While the engine is started it does nothing and still returns true.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.jalratec.droidtesla.ActivityPreference;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.engine.Engine;

public class Settings implements Commands.Command {

    @Override
    public boolean execute(Context context) {
        if (Engine.getInstance().isStarted()) return true;
        Activity act = (Activity) context;
        Intent i = new Intent(context, ActivityPreference.class);
        act.startActivity(i);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_settings;
    }

}
